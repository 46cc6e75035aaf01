/*
 * Formats a millisecond epoch timestamp as text with one of the listed patterns.
 */
package net.garletor.garletor.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static String PATTERN_HOUR_MINUTE_SEC = "HH:mm:ss";
    public static String PATTERN_DATE = "yyyy-MM-dd";
    /**
     * 时间戳转时间
     */
    public static String stampToDate(String pattern,long timestamp) {
        // A new formatter is made on every call because SimpleDateFormat instances are not
        // thread-safe; output uses the device's default time zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date(timestamp);
        return simpleDateFormat.format(date);
    }

}
