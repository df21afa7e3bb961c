/*
 * Opens the MDS and VIP lists from the menu and checks their item counts, the links their entries
 * open with the user id, and the tracking letter each one adds. The last test builds a list with a
 * count of zero.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ServiceLinksTest extends MidletHarness {
    @Test
    public void mdsEntryGivesItsCodeAndLinkWithTheId() throws Exception {
        myLauncher launcher = start(false);
        waitForMenu();
        press(FIRE);
        waitFor("the MDS list", () -> current() instanceof ServiceScreen);
        // The default settings give five MDS entries, and the screen holds one item besides them.
        assertEquals(5 + 1, ((CommandScreen) current()).items.size());
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(launcher.settings.links[2] + "&uid=" + uid(), waitForUrl(1));
        assertTrue(tracking().endsWith("c"));
        press(SOFT_RIGHT);
        waitForMenu();
    }

    @Test
    public void vipListThroughTheSelectionSoftKey() throws Exception {
        myLauncher launcher = start(false);
        waitForMenu();
        press(DOWN);
        press(FIRE);
        waitFor("the VIP list", () -> current() instanceof ServiceScreen);
        assertEquals(launcher.settings.vipCount + 1, ((CommandScreen) current()).items.size());
        press(DOWN);
        // Here the entry is chosen with the left soft key instead of fire, and it opens links[14].
        press(SOFT_LEFT);
        assertEquals(launcher.settings.links[14] + "&uid=" + uid(), waitForUrl(1));
        assertTrue(tracking().endsWith("s"));
        press(SOFT_RIGHT);
        waitForMenu();
    }

    @Test
    public void aCountOfZeroAttachesNoList() throws Exception {
        myLauncher launcher = start(false);
        waitForMenu();
        ServiceMenu menu = new ServiceMenu(launcher);
        menu.show(0, "MDS", "MDS");
        menu.showScreen();
        waitFor("the list", () -> current() instanceof ServiceScreen);
        // With a count of zero the list item is not added, and the screen holds exactly mdsCount
        // items.
        assertFalse(((CommandScreen) current()).items.contains(menu.list));
        assertEquals(launcher.settings.mdsCount, ((CommandScreen) current()).items.size());
    }
}
