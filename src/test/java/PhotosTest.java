/*
 * Walks the photo carousel. Photo 2 opens a detail screen whose download key opens a link, while
 * firing on photo 4 opens a link straight from the carousel.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PhotosTest extends MidletHarness {
    @Test
    public void carouselDetailDownloadAndLastPhotoLink() throws Exception {
        myLauncher launcher = start(false);
        waitForMenu();
        press(DOWN);
        press(DOWN);
        press(FIRE);
        CommandScreen gallery = waitForText("Photo 1/4");
        press(RIGHT);
        waitForText("Photo 2/4");
        waitForSpin();
        press(FIRE);
        waitFor("the detail screen", () -> current() != gallery);
        assertTrue(tracking().endsWith("g"));
        press(SOFT_LEFT);
        // The download link is links[6] plus the unique id, and k follows the g logged when the
        // detail screen opened.
        assertEquals(launcher.settings.links[6] + "&uid=" + uid(), waitForUrl(1));
        assertTrue(tracking().endsWith("gk"));
        press(SOFT_RIGHT);
        waitFor("the carousel", () -> current() == gallery);

        press(RIGHT);
        waitForSpin();
        press(RIGHT);
        waitForText("Photo 4/4");
        waitForSpin();
        press(FIRE);
        // Photo 4 opens links[8] and logs i, and the carousel stays the current screen.
        assertEquals(launcher.settings.links[8] + "&uid=" + uid(), waitForUrl(2));
        assertTrue(tracking().endsWith("gki"));
        assertSame(gallery, current());
        press(SOFT_RIGHT);
        waitForMenu();
    }
}
