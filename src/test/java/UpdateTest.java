/*
 * Covers the update offer that follows a restart on expired settings. Refusing goes to the menu,
 * and accepting posts the id, time and tracking log to a local SyncServer and installs its answer.
 * An unreachable server keeps the progress at step one until it is cancelled.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

public class UpdateTest extends MidletHarness {
    static final String OFFER = "Mettre \u00e0 jour ?";
    /**
     * Regular expression for the five progress lines. (?s) lets the pattern span the newlines, and
     * the receive step accepts any number of seconds.
     */
    static final String STEPS = "(?s) 1\\. Connexion\\.\\.\n 2\\. Demande en cours\\.\\.\n 3\\. R\u00e9ception: \\d+s\n"
            + " 4\\. Mise \u00e0 jour en cours\\.\\.\n 5\\. Installation r\u00e9ussie!\n";

    /** A first start stores the defaults of 2008; the next start finds them expired. */
    static void expiredStart(int proxyPort) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        start(true);
        waitForMenu();
        restart(true);
        waitForText(OFFER);
        // a person answers after the splash has filled its bar and waits behind the offer
        VideoCanvas splash = (VideoCanvas) field(myLauncher.class, launcher(), "splashScreen");
        waitFor("the splash behind the offer", () -> splash.phase == 1);
    }

    @Test
    public void noLeadsToTheMenu() throws Exception {
        expiredStart(1);
        press(SOFT_RIGHT);
        waitForMenu();
    }

    @Test
    public void yesPostsTheLogAndInstallsTheAnswer() throws Exception {
        File data = new File("stubs/syncdata");
        SyncServer server = new SyncServer(0, data);
        server.start();
        try {
            expiredStart(server.getPort());
            String log = tracking();
            UpdateManager manager = (UpdateManager) field(myLauncher.class, launcher(), "updateManager");
            press(SOFT_LEFT);
            waitForText("5. Installation r\u00e9ussie!");
            assertTrue(screenText().matches(STEPS));
            assertEquals(uid(), server.lastId);
            assertEquals("1213480805000", server.lastTime);
            // The posted log is the one read before accepting, with zzz appended. After the update
            // the local log restarts as # plus currentTime and an underscore.
            assertEquals(log + "zzz", server.lastTracking);
            assertEquals("#" + launcher().settings.currentTime + "_", tracking());

            SyncSettings stored = new SyncSettings();
            assertTrue(stored.loadFromStore());
            // Loaded back from the record store, the config matches config.txt trimmed, the same
            // way SyncServer reads it.
            String config = new String(Files.readAllBytes(new File(data, "config.txt").toPath()), "ISO-8859-1").trim();
            assertEquals(config, stored.config);
            assertEquals("1217541605000", stored.endTimeText);

            press(SOFT_LEFT);
            waitForMenu();
            press(FIRE);
            waitFor("the MDS list", () -> current() instanceof ServiceScreen);
            press(FIRE);
            // The first MDS link now comes from the installed settings, as the redirV4 in it
            // shows.
            assertEquals(stored.links[0] + "&uid=" + uid(), waitForUrl(1));
            assertTrue(stored.links[0].indexOf("redirV4") != -1);

            // the same offer made again runs a second update
            press(SOFT_RIGHT);
            waitForMenu();
            // reset and showDialog offer the update again without a restart, and the second run
            // must show the same five steps.
            manager.reset();
            manager.showDialog();
            waitForText(OFFER);
            press(SOFT_LEFT);
            waitForText("5. Installation r\u00e9ussie!");
            assertTrue(screenText().matches(STEPS));
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownStaysAtItsStepAndCancelLeadsToTheMenu() throws Exception {
        // Binding and then closing a socket gives a local port with nothing listening on it.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        expiredStart(port);
        press(SOFT_LEFT);
        waitForText(" 1. Connexion..");
        // After a second the screen must still show only step 1, so a refused connection does not
        // advance the progress.
        Thread.sleep(1000);
        assertEquals(" 1. Connexion..\n", screenText());
        press(SOFT_RIGHT);
        waitForMenu();
    }
}
