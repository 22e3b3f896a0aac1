/*
 * Checks DataUtil.parseDateDiff against a GregorianCalendar computed in the test, using one span
 * that contains every unit forward and a second span backward. It also checks that unreadable text
 * is refused with that text in the message.
 */
package pl.meldenix.bungeetools;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import pl.meldenix.bungeetools.bungee.utils.DataUtil;

class DataUtilTest {

    @Test
    void readsEveryUnitIntoTheFutureAndThePast() {
        // parseDateDiff reads the clock itself, so its result is bounded by readings taken just
        // before and just after the call.
        long before = System.currentTimeMillis();
        long future = DataUtil.parseDateDiff("1y2mo3w4d5h6m7s", true);
        long past = DataUtil.parseDateDiff("1h30m", false);
        long after = System.currentTimeMillis();

        assertTrue(expected(before) <= future && future <= expected(after), "1y2mo3w4d5h6m7s gave " + future);
        // 1h30m back is 5,400,000 ms, which is 90 minutes times 60,000 ms.
        assertTrue(before - 5_400_000 <= past && past <= after - 5_400_000, "past 1h30m gave " + past);
    }

    @Test
    void refusesTextItCannotRead() {
        // These cover an unknown unit, empty text, a number after its unit, and a trailing space,
        // which the whole-string match rejects.
        for (String text : new String[]{"30x", "", "m30", "30m "}) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> DataUtil.parseDateDiff(text, true));
            assertTrue(e.getMessage().contains(text), e.getMessage());
        }
    }

    private static long expected(long now) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.YEAR, 1);
        calendar.add(Calendar.MONTH, 2);
        calendar.add(Calendar.WEEK_OF_YEAR, 3);
        calendar.add(Calendar.DAY_OF_MONTH, 4);
        calendar.add(Calendar.HOUR_OF_DAY, 5);
        calendar.add(Calendar.MINUTE, 6);
        calendar.add(Calendar.SECOND, 7);
        return calendar.getTimeInMillis();
    }
}
