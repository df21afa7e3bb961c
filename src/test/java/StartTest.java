/*
 * Checks a first start: the splash canvas comes first, then the four-entry menu, a fifty-character
 * unique id and default settings stored in RIPDATA. A second test pins epochCalendar to hour zero
 * whatever the local hour is.
 */
import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenMenuAndFirstStartStoresIdAndDefaults() throws Exception {
        myLauncher launcher = MidletHarness.start(false);
        assertTrue(MidletHarness.current() instanceof VideoCanvas);
        MidletHarness.waitForMenu();
        assertEquals("MDS\nVIP\nPhotos\nVid\u00e9os\n", MidletHarness.screenText());

        String id = MidletHarness.uid();
        assertEquals(50, id.length());
        // A fresh TrackingStore reads the same id, which shows the id was persisted and not only
        // held in memory.
        TrackingStore reread = new TrackingStore(launcher);
        assertEquals(id, reread.getUniqueId());

        RecordStore rs = RecordStore.openRecordStore("RIPDATA", false);
        SyncSettings stored = new SyncSettings();
        assertTrue(stored.deserialize(new java.io.ByteArrayInputStream(rs.enumerateRecords(null, null, false).nextRecord())));
        rs.closeRecordStore();
        assertEquals("5444241913Congrats Mick17SOMEWHERE Trailer14Congrats Steph60", stored.config);
        assertEquals("http://wap.sync.example/redirV3.php?id=18", stored.links[18]);
    }

    @Test
    public void epochIsMidnightInTheAfternoonToo() {
        TimeZone held = TimeZone.getDefault();
        // Picks an offset that makes the local hour 14. At 09 GMT the offset is 5, giving GMT+5,
        // so a calendar that kept the current hour would fail.
        int offset = 14 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "-" : "+") + Math.abs(offset)));
        try {
            assertEquals(0, ByteCodec.epochCalendar().get(Calendar.HOUR_OF_DAY));
        } finally {
            TimeZone.setDefault(held);
        }
    }
}
