package net.garletor.garletor.audio;

import java.util.Locale;

public class SystemUtils {

    /**
     * Replaces "mm" and "ss" in the pattern with two-digit minutes and seconds. Minutes are not
     * wrapped at 60, so 3725000 ms with "mm:ss" gives "62:05".
     */
    public static String formatTime(String pattern, long milli) {
        long minutes = milli / 60000;
        // Seconds within the current minute: 3725000 ms is 3725 s, and 3725 % 60 gives 5.
        long seconds = milli / 1000 % 60;
        String mm = String.format(Locale.US, "%02d", minutes);
        String ss = String.format(Locale.US, "%02d", seconds);
        return pattern.replace("mm", mm).replace("ss", ss);
    }
}
