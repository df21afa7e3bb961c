/*
 * Lists one ImageTextItem per picture and tracks the highlighted entry itself rather than through
 * the container's focus: select swaps the entries' styles between transparentStyle and
 * focusedStyle. keyPressed handles UP, DOWN and FIRE here and passes every other key to the
 * ItemForm, so the soft keys still reach the bar. FIRE calls openItem on the listener, so
 * setListener must have run before FIRE is pressed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * One service list (MDS or VIP): a picture per entry, one of them highlighted; UP/DOWN move the
 * highlight and FIRE opens the highlighted entry.
 */
public class ServiceScreen extends ItemForm {
    private ServiceMenu menu;
    private ImageTextItem[] entries = new ImageTextItem[0];
    /**
     * An index into entries; it starts at 0.
     */
    private int selected;

    public ServiceScreen(String title, ItemStyle style) {
        super(title, style);
    }

    public void setListener(ServiceMenu menu) {
        this.menu = menu;
    }

    /**
     * Shows images[first] to images[first + count - 1], never past total.
     */
    public void configure(byte[][] images, int count, int total, int first) {
        // With total 10, first 8 and count 4, count drops to 2 and images 8 and 9 are shown.
        if (first + count > total) {
            count = total - first;
        }
        entries = new ImageTextItem[count];
        for (int i = 0; i < count; i++) {
            Image img = null;
            if (images[first + i] != null) {
                // A null picture gives an entry with no image rather than being skipped.
                img = Image.createImage(images[first + i], 0, images[first + i].length);
            }
            entries[i] = new ImageTextItem(null, img, 0, null, null);
            append(entries[i], StyleRegistry.transparentStyle);
        }
        // With no entries select(0) is out of range and returns at once.
        select(0);
    }

    private void select(int index) {
        // Out-of-range moves are ignored, so UP on the first entry and DOWN on the last do
        // nothing; there is no wrap-round.
        if (index < 0 || index >= entries.length) {
            return;
        }
        // Guards the old index, which may lie past the end of a shorter entries array.
        if (selected < entries.length) {
            entries[selected].setStyle(StyleRegistry.transparentStyle);
        }
        selected = index;
        entries[selected].setStyle(StyleRegistry.focusedStyle);
        // Marks the containers above for layout again after the style change.
        entries[selected].invalidateParents();
        repaint();
    }

    public int getSelectedIndex() {
        return selected;
    }

    protected void keyPressed(int keyCode) {
        int action = gameActionOf(keyCode);
        if (action == Canvas.UP) {
            select(selected - 1);
        } else if (action == Canvas.DOWN) {
            select(selected + 1);
        } else if (action == Canvas.FIRE) {
            menu.openItem();
        } else {
            super.keyPressed(keyCode);
        }
    }
}
