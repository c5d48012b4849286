/*
 * Checks TextUtils.parseTimestamp against seconds computed by GregorianCalendar for the same
 * wall-clock time in the default zone, covering slash dates with AM/PM and dash dates with and
 * without a Z.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;

/** TextUtils.parseTimestamp: both date forms, read in the default time zone, in seconds. */
public class TimestampTest {
    private static long local(int hour) {
        // Month 4 is May because Calendar months count from 0; dividing milliseconds by 1000 gives
        // seconds.
        return new GregorianCalendar(2009, 4, 1, hour, 4, 5).getTime().getTime() / 1000;
    }

    @Test
    public void slashDateWithTwelveHourClock() {
        assertEquals(local(15), TextUtils.parseTimestamp("5/1/2009 3:04:05 PM"));
        assertEquals(local(3), TextUtils.parseTimestamp("5/1/2009 3:04:05 AM"));
        // 12 PM maps to hour 12 and 12 AM to hour 0.
        assertEquals(local(12), TextUtils.parseTimestamp("5/1/2009 12:04:05 PM"));
        assertEquals(local(0), TextUtils.parseTimestamp("5/1/2009 12:04:05 AM"));
    }

    @Test
    public void dashDateWithOptionalZ() {
        assertEquals(local(15), TextUtils.parseTimestamp("2009-05-01T15:04:05Z"));
        // A trailing Z does not switch to UTC: both forms give local time.
        assertEquals(local(15), TextUtils.parseTimestamp("2009-05-01T15:04:05"));
    }
}
