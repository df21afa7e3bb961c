/*
 * Builds the main menu as an ItemForm of four TextItems, each carrying the shared selectCommand
 * and reporting to this object as its item listener, plus the launcher's quit command reported to
 * the launcher. show only builds the screen; resume puts it on the display, but only after release
 * has been called. onItemCommand picks the item by identity and calls the launcher with the
 * matching count from its settings.
 */
import javax.microedition.lcdui.Command;

/**
 * The main menu: MDS, VIP, Photos and Vidéos, and the launcher's Quitter. Built while the splash
 * is up, shown once the splash has ended.
 */
public class MainMenuScreen implements ItemCommandListener {
    private myLauncher launcher;
    private ItemForm screen;
    private TextItem mdsItem;
    private TextItem vipItem;
    private TextItem photoItem;
    private TextItem videoItem;
    /**
     * Set by release; until then resume does nothing.
     */
    private boolean released = false;

    /**
     * One Command object shared by all four entries.
     */
    public Command selectCommand = new Command("Selection", Command.ITEM, 1);

    public MainMenuScreen(myLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * Builds once; later calls do nothing, and show itself never makes the screen current.
     */
    public void show() {
        if (screen == null) {
            screen = new ItemForm(null, StyleRegistry.mainBackgroundStyle);
            mdsItem = addEntry("MDS");
            vipItem = addEntry("VIP");
            photoItem = addEntry("Photos");
            videoItem = addEntry("Vid\u00e9os");
            screen.addCommand(launcher.quitCommand);
            screen.setCommandListener(launcher);
        }
    }

    private TextItem addEntry(String text) {
        TextItem item = new TextItem(null, text);
        item.setCommand(selectCommand);
        item.setListener(this);
        item.addCommand(selectCommand);
        screen.append(item, StyleRegistry.menuItemStyle);
        return item;
    }

    public void release() {
        released = true;
    }

    public void resume() {
        if (released) {
            launcher.display.setCurrent(screen);
        }
    }

    /**
     * The command is not looked at: every command from an entry acts the same, and which launcher
     * method runs depends only on the item.
     */
    public void onItemCommand(Command c, FormItem item) {
        SyncSettings settings = launcher.settings;
        if (item == mdsItem) {
            launcher.showServiceMenu(settings.mdsCount, "MDS", "MDS");
        } else if (item == vipItem) {
            launcher.showServiceMenu(settings.vipCount, "VIP", "VIP");
        } else if (item == photoItem) {
            launcher.showPhotos(settings.photoCount);
        } else if (item == videoItem) {
            launcher.showVideos(settings.videoCount);
        }
    }
}
