/*
 * Exercises the toolkit widgets on one started MIDlet: where soft keys put screen commands, focus
 * and item commands in an ItemForm, text wrapping, carousel frame counts, and a sub-menu item and
 * colour fill built without their optional parts. The listeners log each command in got as
 * screen:label or text:label.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ToolkitTest extends MidletHarness {
    final Vector<String> got = new Vector<String>();
    final CommandListener screenListener = (Command c, Displayable d) -> got.add("screen:" + c.getLabel());
    final ItemCommandListener itemListener = (Command c, FormItem item) -> got.add(((TextItem) item).text + ":" + c.getLabel());

    /**
     * Runs once for the class. Each test builds its own screens and drives them directly, never
     * through the display.
     */
    @BeforeClass
    public static void device() throws Exception {
        start(false);
    }

    static void key(CommandScreen screen, int keyCode) {
        // Every key follows a paint at 240x320, so each key is handled by a screen already drawn
        // at that size.
        screen.paint(Image.createImage(240, 320).getGraphics());
        screen.keyPressed(keyCode);
    }

    @Test
    public void softKeysPlaceBackOnTheRightAndTheRestInOptions() {
        ItemForm form = new ItemForm(null, StyleRegistry.mainBackgroundStyle);
        form.setCommandListener(screenListener);
        Command ok = new Command("Ok", Command.OK, 1);
        Command back = new Command("Retour", Command.BACK, 10);
        Command exit = new Command("Quitter", Command.EXIT, 5);
        form.addCommand(back);
        form.addCommand(ok);
        // With only BACK and OK present, OK takes the left key and BACK the right.
        key(form, SOFT_LEFT);
        key(form, SOFT_RIGHT);
        assertEquals("[screen:Ok, screen:Retour]", got.toString());

        // EXIT has the lower priority value: it takes the right key, and Retour joins Ok in Options
        form.addCommand(exit);
        got.clear();
        // The right key now fires Quitter, and the left opens Options, where DOWN and then FIRE
        // pick Retour below Ok.
        key(form, SOFT_RIGHT);
        key(form, SOFT_LEFT);
        key(form, DOWN);
        key(form, FIRE);
        assertEquals("[screen:Quitter, screen:Retour]", got.toString());

        // without EXIT, Retour goes back to the right key and Ok alone to the left
        form.removeCommand(exit);
        got.clear();
        key(form, SOFT_LEFT);
        key(form, SOFT_RIGHT);
        assertEquals("[screen:Ok, screen:Retour]", got.toString());
    }

    @Test
    public void focusSkipsPlainItemsAndItemCommandsGoToTheirItem() {
        ItemForm form = new ItemForm(null, StyleRegistry.mainBackgroundStyle);
        form.setCommandListener(screenListener);
        form.addCommand(new Command("Retour", Command.BACK, 10));
        form.appendText("titre", StyleRegistry.quitStyle);
        Command open = new Command("Voir", Command.ITEM, 1);
        for (String text : new String[] {"un", "deux"}) {
            TextItem item = new TextItem(null, text);
            item.setCommand(open);
            item.setListener(itemListener);
            item.addCommand(open);
            form.append(item, StyleRegistry.menuItemStyle);
        }
        form.showNotify();
        // The left key sends Voir for the focused 'un'. DOWN moves to 'deux' and FIRE sends it.
        // DOWN past the end and UP past 'un' stay put, because the title cannot take focus. Left
        // again gives 'un' and right gives Retour.
        key(form, SOFT_LEFT);
        key(form, DOWN);
        key(form, FIRE);
        key(form, DOWN);
        key(form, UP);
        key(form, UP);
        key(form, SOFT_LEFT);
        key(form, SOFT_RIGHT);
        assertEquals("[un:Voir, deux:Voir, un:Voir, screen:Retour]", got.toString());
    }

    @Test
    public void textWrapsToTheWidthAndBreaksAtNewLines() {
        TextItem item = new TextItem(null, "un deux trois quatre cinq six sept huit neuf dix\nonze", StyleRegistry.transparentStyle);
        item.layout(100, 100);
        Font font = StyleRegistry.transparentStyle.getFont();
        // The line count is the content height over one font line, so more than two lines shows
        // the long sentence wrapped within 100.
        int lines = item.contentHeight / font.getHeight();
        assertTrue(lines > 2);
        assertTrue(item.contentWidth <= 100);
        assertTrue(item.contentWidth > font.stringWidth("un deux"));

        item.setText("un\ndeux");
        item.layout(100, 100);
        // With explicit newlines each part takes one line, and the width is that of the wider
        // part, 'deux'.
        assertEquals(2 * font.getHeight(), item.contentHeight);
        assertEquals(font.stringWidth("deux"), item.contentWidth);
    }

    @Test
    public void carouselTakesTheLastFrameCountAndLaysOutWithoutShadow() {
        Image[] images = {Image.createImage(10, 20), Image.createImage(10, 20), Image.createImage(10, 20)};
        CarouselView carousel = new CarouselView("", null, 2, "", 0, StyleRegistry.carouselItemStyle);
        carousel.setFrames(images, 3, 0);
        // A second call with count 2 over the same three images must replace the earlier count of
        // 3.
        carousel.setFrames(images, 2, 0);
        carousel.direction = 1;
        assertEquals(1, carousel.nextIndex());
        // The laid-out height is the 20-pixel image height with nothing added.
        carousel.layoutContent(0, 240);
        assertEquals(20, carousel.contentHeight);
    }

    @Test
    public void arrowItemWithoutPopupAndSourcelessFillTakeKeysAndPaint() {
        SubMenuItem item = new SubMenuItem(new Command("Plus", Command.ITEM, 1), null, StyleRegistry.menuItemStyle);
        item.hasArrow = true;
        // The item is made with a null second argument. FIRE must still be consumed, and onHide
        // must not fail without it.
        assertTrue(item.handleKey(FIRE, 8));
        item.onHide();
        // A ColorFill made with no arguments must paint a 1x1 area without error.
        new ColorFill().paint(0, 0, 1, 1, Image.createImage(1, 1).getGraphics());
    }
}
