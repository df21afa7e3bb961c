/*
 * Opens the video carousel from the menu and checks both paths. Without a local file, an entry
 * opens its link and logs m or p. With a .3gp under c:/videos, the first entry plays and its soft
 * keys change when the clip ends. The download link then opens, and no file connection stays open.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.microemu.cldc.file.FileSystemConnectorImpl;
import org.microemu.microedition.ImplFactory;

public class VideosTest extends MidletHarness {
    static CommandScreen openVideos() throws Exception {
        waitForMenu();
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        return waitForText("Vid\u00e9o 1/4");
    }

    @Test
    public void withoutLocalCopyTheEntriesGiveTheirLinks() throws Exception {
        myLauncher launcher = start(false);
        openVideos();
        press(FIRE);
        // Without a local copy links[9] opens with no uid appended, unlike the download link
        // below.
        assertEquals(launcher.settings.links[9], waitForUrl(1));
        assertTrue(tracking().endsWith("m"));
        press(LEFT);
        waitForText("Vid\u00e9o 4/4");
        waitForSpin();
        press(FIRE);
        assertEquals(launcher.settings.links[12], waitForUrl(2));
        assertTrue(tracking().endsWith("mp"));
        press(SOFT_RIGHT);
        waitForMenu();
    }

    @Test
    public void localCopyPlaysStopsAndDownloads() throws Exception {
        myLauncher launcher = start(false);
        File dir = new File(home, ".microemulator/filesystem/c:/videos");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, launcher.settings.videoNames[0] + ".3gp"));
        out.write(new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p'});
        out.close();
        // The emulator's list of open file connections is read by reflection, so its size before
        // and after shows whether any were left open.
        List<?> open = (List<?>) field(FileSystemConnectorImpl.class, ImplFactory.getCGFImplementation("file://localhost/c:/"), "openConnection");
        int openBefore = open.size();
        CommandScreen menu = openVideos();
        press(FIRE);
        waitFor("the video screen", () -> current() != menu);
        assertTrue(tracking().endsWith("m"));
        waitFor("playing", () -> screenText().indexOf("Chargement") == -1);
        // While playing, the bar offers Stop and Télécharger. At the clip's end it offers
        // Télécharger and Lire, with Retour in both.
        assertEquals("|Stop|T\u00e9l\u00e9charger||Retour|", barLabels());
        waitFor("the end of the clip", () -> {
            try {
                return barLabels().equals("|T\u00e9l\u00e9charger|Lire||Retour|");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        press(SOFT_LEFT);
        press(DOWN);
        press(FIRE);
        // This menu choice opens links[9] with the uid and adds q to the log, and it is the only
        // URL opened so far.
        assertEquals(launcher.settings.links[9] + "&uid=" + uid(), waitForUrl(1));
        assertTrue(tracking().endsWith("mq"));
        assertTrue(urls.size() == 1);
        press(SOFT_LEFT);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(SOFT_RIGHT);
        waitForText("Vid\u00e9o 1/4");
        assertEquals("the checks and the playback leave no file open", openBefore, open.size());
    }
}
