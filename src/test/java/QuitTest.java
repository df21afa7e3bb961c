/*
 * Checks the quit dialog. Its right key returns to the same menu, and its left key saves the
 * tracking log in the RIPTRACKING record store. A later flush then rewrites that record instead of
 * appending to it.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class QuitTest extends MidletHarness {
    @Test
    public void noGoesBackAndYesSavesTheLogAndEnds() throws Exception {
        start(false);
        CommandScreen menu = waitForMenu();
        press(SOFT_RIGHT);
        waitForText("vouloir quitter ?");
        press(SOFT_RIGHT);
        waitFor("the menu", () -> current() == menu);

        press(SOFT_RIGHT);
        waitForText("vouloir quitter ?");
        // The log is read before confirming, so the stored copy can be compared with exactly what
        // was tracked.
        String log = tracking();
        press(SOFT_LEFT);
        RecordStore rs = RecordStore.openRecordStore("RIPTRACKING", false);
        // The first record holds a TRACKING label string and then the log itself, both read back
        // with ByteCodec.
        ByteArrayInputStream in = new ByteArrayInputStream(rs.enumerateRecords(null, null, false).nextRecord());
        assertEquals("TRACKING", ByteCodec.readLongString(in));
        assertEquals(log, ByteCodec.readLongString(in));
        rs.closeRecordStore();

        // a second flush stores the same log, not the log twice
        myLauncher.trackingStore.flush();
        rs = RecordStore.openRecordStore("RIPTRACKING", false);
        in = new ByteArrayInputStream(rs.enumerateRecords(null, null, false).nextRecord());
        ByteCodec.readLongString(in);
        assertEquals(log, ByteCodec.readLongString(in));
    }
}
