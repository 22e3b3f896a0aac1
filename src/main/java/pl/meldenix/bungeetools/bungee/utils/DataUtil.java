package pl.meldenix.bungeetools.bungee.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataUtil {

    private static final Pattern UNIT = Pattern.compile("(\\d+)(y|mo|w|d|h|m|s)");

    /**
     * This method turns a written span (e.g. 30m, 1h30m, 2d) into a date
     * @param time span with units y, mo, w, d, h, m, s
     * @param future true for the span after now, false for before now
     * @return date in epoch milliseconds
     */
    public static long parseDateDiff(String time, boolean future) {
        if (time == null || !time.matches("(" + UNIT.pattern() + ")+")) {
            throw new IllegalArgumentException("Illegal date format: " + time);
        }
        Calendar calendar = new GregorianCalendar();
        Matcher matcher = UNIT.matcher(time);
        while (matcher.find()) {
            int amount = Integer.parseInt(matcher.group(1)) * (future ? 1 : -1);
            switch (matcher.group(2)) {
                case "y": calendar.add(Calendar.YEAR, amount); break;
                case "mo": calendar.add(Calendar.MONTH, amount); break;
                case "w": calendar.add(Calendar.WEEK_OF_YEAR, amount); break;
                case "d": calendar.add(Calendar.DAY_OF_MONTH, amount); break;
                case "h": calendar.add(Calendar.HOUR_OF_DAY, amount); break;
                case "m": calendar.add(Calendar.MINUTE, amount); break;
                default: calendar.add(Calendar.SECOND, amount);
            }
        }
        return calendar.getTimeInMillis();
    }
}
