/*
 * Tests SyncSettings directly: header parsing, a serialize/deserialize round trip, rejection of a
 * changed marker or a cut stream, larger counts on update, empty time fields and the expiry rule.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class SyncSettingsTest {
    /**
     * parseHeader reads this as 5, 4, 4, 4, then 24 images and 19 links as two-digit fields, then
     * three names each after a two-digit length (13, 17, 14), and 60 receive seconds last.
     */
    static final String DEFAULT = "5444241913Congrats Mick17SOMEWHERE Trailer14Congrats Steph60";
    static final long DAY = 24L * 60 * 60 * 1000;

    static SyncSettings small() {
        SyncSettings s = new SyncSettings();
        // By the same layout this gives counts 3, 2, 1, 0, one image, two links, three names and 7
        // seconds, so imageData[0] and links[0..1] are the slots filled below.
        s.config = "3210010202ab03cde04fghi07";
        s.startTimeText = "100";
        s.endTimeText = "200";
        s.parseHeader();
        s.videoData = new byte[] {9, 8};
        s.imageData[0] = new byte[] {1, 2, 3};
        s.links[0] = "http://a/0";
        s.links[1] = "http://a/1";
        return s;
    }

    @Test
    public void parseHeaderReadsDefaultConfig() {
        SyncSettings s = new SyncSettings();
        s.config = DEFAULT;
        s.parseHeader();
        assertArrayEquals(new int[] {5, 4, 4, 4, 24, 19, 60}, new int[] {s.mdsCount, s.photoCount,
                s.videoCount, s.vipCount, s.imageCount, s.linkCount, s.receiveSeconds});
        assertArrayEquals(new String[] {"Congrats Mick", "SOMEWHERE Trailer", "Congrats Steph"}, s.videoNames);
    }

    @Test
    public void deserializeRoundTripsAndRejectsWrongMarker() {
        byte[] record = small().serialize();
        SyncSettings read = new SyncSettings();
        assertTrue(read.deserialize(new ByteArrayInputStream(record)));
        assertEquals("3210010202ab03cde04fghi07", read.config);
        assertEquals(1, read.imageCount);
        assertArrayEquals(new byte[] {1, 2, 3}, read.imageData[0]);
        assertArrayEquals(new byte[] {9, 8}, read.videoData);
        assertArrayEquals(new String[] {"http://a/0", "http://a/1"}, read.links);
        assertEquals("100", read.startTimeText);
        assertEquals("200", read.endTimeText);

        // Renaming the IMAGE marker in the raw record must make deserialize return false rather
        // than misread the sections.
        byte[] bad = new String(record, java.nio.charset.StandardCharsets.ISO_8859_1)
                .replace("IMAGE", "IMAGX").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        assertFalse(new SyncSettings().deserialize(new ByteArrayInputStream(bad)));
    }

    @Test
    public void deserializeFailsOnABrokenStreamAndGrowsForLargerCounts() {
        byte[] record = small().serialize();
        // Only the first 40 bytes are given, and reading past them throws instead of returning end
        // of stream, imitating a dropped connection.
        InputStream broken = new FilterInputStream(new ByteArrayInputStream(record, 0, 40)) {
            public int read(byte[] b, int off, int len) throws IOException {
                if (available() == 0) throw new IOException("connection lost");
                return super.read(b, off, len);
            }
        };
        assertFalse(new SyncSettings().deserialize(broken));

        SyncSettings device = small();
        SyncSettings update = small();
        // An image count of 02 and a link count of 03 are each one larger than in small(), so
        // deserialize must enlarge the device's arrays to hold imageData[1] and links[2].
        update.config = "3210020302ab03cde04fghi07";
        update.parseHeader();
        update.imageData[1] = new byte[] {4};
        update.links[2] = "http://a/2";
        assertTrue(device.deserialize(new ByteArrayInputStream(update.serialize())));
        assertArrayEquals(new byte[] {4}, device.imageData[1]);
        assertEquals("http://a/2", device.links[2]);
    }

    @Test
    public void emptyTimeFieldsKeepHeldWindow() {
        SyncSettings update = small();
        update.startTimeText = "";
        update.endTimeText = "";
        SyncSettings device = new SyncSettings();
        device.startTimeText = "1213480805000";
        device.endTimeText = "1217541605000";
        // Empty start and end texts in the update leave the device's own window values in place.
        assertTrue(device.deserialize(new ByteArrayInputStream(update.serialize())));
        assertEquals("1213480805000", device.startTimeText);
        assertEquals("1217541605000", device.endTimeText);
    }

    static boolean expired(long start, long end, long now) {
        SyncSettings s = new SyncSettings();
        s.startTimeText = Long.toString(start);
        s.endTimeText = Long.toString(end);
        // currentTime is set directly, so the result does not depend on the clock.
        s.currentTime = now;
        return s.isExpired();
    }

    @Test
    public void isExpiredPastEndOrSixtyDaysAfterStart() {
        long start = 1213480805000L;
        // Passing the end (day 11 of a 10-day window) expires. Inside a 100-day window, day 61
        // expires and day 59 does not, which shows the 60-day limit from the start.
        assertTrue(expired(start, start + 10 * DAY, start + 11 * DAY));
        assertTrue(expired(start, start + 100 * DAY, start + 61 * DAY));
        assertFalse(expired(start, start + 100 * DAY, start + 59 * DAY));
    }
}
