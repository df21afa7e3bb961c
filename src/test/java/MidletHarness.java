import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the real myLauncher in MicroEmulator's Headless host, in this JVM, and drives the screen
 * it shows. Every URL the MIDlet hands to the device is kept in urls.
 */
public class MidletHarness {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final String URL_MESSAGE = "following URL: ";
    static final Vector<String> urls = new Vector<String>();
    static File home;

    static {
        Message.addListener((level, title, text, e) -> {
            if (text != null && text.indexOf(URL_MESSAGE) != -1) {
                urls.add(text.substring(text.indexOf(URL_MESSAGE) + URL_MESSAGE.length()).trim());
            }
        });
    }

    /** A start on a fresh device; fileRms keeps the records in the home folder for a later start. */
    static myLauncher start(boolean fileRms) throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("midlet").toFile();
            System.setProperty("user.home", home.getPath());
        }
        delete(new File(home, ".microemulator"));
        urls.clear();
        return restart(fileRms);
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    /** A new start of the MIDlet in the same home folder, as a new run of the device would make. */
    static myLauncher restart(boolean fileRms) throws Exception {
        myLauncher before = myLauncher.instance;
        myLauncher.trackingStore = null;
        Headless.main(new String[] {"--rms", fileRms ? "file" : "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "--impl", "org.microemu.cldc.file.FileSystem", "myLauncher"});
        waitFor("the MIDlet", () -> myLauncher.instance != before && current() != null);
        return myLauncher.instance;
    }

    static myLauncher launcher() {
        return myLauncher.instance;
    }

    static Displayable current() {
        return myLauncher.instance.display == null ? null : myLauncher.instance.display.getCurrent();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the current screen shows the text. */
    static CommandScreen waitForText(String text) throws InterruptedException {
        waitFor("\"" + text + "\" on screen", () -> screenText().indexOf(text) != -1);
        return (CommandScreen) current();
    }

    static CommandScreen waitForMenu() throws InterruptedException {
        return waitForText("Vid\u00e9os");
    }

    /** Paints the current screen, as the device would, and gives the texts of its items. */
    static synchronized String screenText() {
        Displayable d = current();
        if (!(d instanceof CommandScreen)) {
            return "";
        }
        CommandScreen screen = (CommandScreen) d;
        screen.paint(Image.createImage(240, 320).getGraphics());
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < screen.items.size(); i++) {
            Object item = screen.items.get(i);
            if (item instanceof TextItem) {
                text.append(((TextItem) item).text).append('\n');
            }
        }
        return text.toString();
    }

    /** A key press on the current screen, after it has been painted. */
    static synchronized void press(int keyCode) {
        screenText();
        ((CommandScreen) current()).keyPressed(keyCode);
    }

    /** The labels of the commands on the current screen's soft-key bar, options list included. */
    static String barLabels() throws Exception {
        Object bar = field(CommandScreen.class, current(), "menuBar");
        StringBuffer labels = new StringBuffer();
        CommandList options = ((MenuScreen) bar).menuCommands;
        for (int i = 0; i < options.size(); i++) {
            labels.append(((Command) options.get(i)).getLabel()).append('|');
        }
        for (String name : new String[] {"primaryCommand", "secondaryCommand"}) {
            Command c = (Command) field(MenuScreen.class, bar, name);
            labels.append(c == null ? "" : c.getLabel()).append('|');
        }
        return labels.toString();
    }

    /** Waits until the carousel on the current screen has ended its spin; it takes no key before. */
    static void waitForSpin() throws Exception {
        Object carousel = ((CommandScreen) current()).items.get(0);
        waitFor("the spin", () -> {
            try {
                return field(CarouselView.class, carousel, "animThread") == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static String waitForUrl(int count) throws InterruptedException {
        waitFor("URL " + count, () -> urls.size() >= count);
        return urls.get(count - 1);
    }

    static String tracking() {
        return myLauncher.trackingStore.trackingBuffer.toString();
    }

    static String uid() {
        return myLauncher.trackingStore.getUniqueId();
    }
}
