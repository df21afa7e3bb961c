/*
 * Pauses the MIDlet while its MDS list is open, shows another Form, and expects startApp to bring
 * the list back.
 */
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseResumeTest extends MidletHarness {
    @Test
    public void theOpenListShowsAgainAfterAPause() throws Exception {
        myLauncher launcher = start(false);
        waitForMenu();
        press(FIRE);
        waitFor("the MDS list", () -> current() instanceof ServiceScreen);
        launcher.pauseApp();
        // Without this replacement the last wait would pass even if startApp did nothing.
        launcher.display.setCurrent(new Form("appel"));
        waitFor("another screen", () -> current() instanceof Form);
        launcher.startApp();
        waitFor("the MDS list again", () -> current() instanceof ServiceScreen);
    }
}
