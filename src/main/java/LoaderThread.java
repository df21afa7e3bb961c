import javax.microedition.io.ConnectionNotFoundException;

/**
 * Hands one URL to the device on a thread of its own; with quitAfter the MIDlet ends afterwards.
 */
public class LoaderThread extends Thread {
    private myLauncher launcher;
    private String url;
    private boolean quitAfter;

    public LoaderThread(myLauncher launcher, String url, boolean quitAfter) {
        this.launcher = launcher;
        this.url = url;
        this.quitAfter = quitAfter;
    }

    public void run() {
        try {
            launcher.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
        if (quitAfter) {
            launcher.confirmQuit();
        }
    }
}
