/*
 * Tells whether a theme string names the dark theme, either for the instance field or for a value
 * passed in.
 */
package net.garletor.garletor.model;

import android.text.TextUtils;

public class ThemeColorModel {
    public String garletor_theme;

    public boolean isNightTheme() {
        // Only the exact, case-sensitive value dark counts; null or empty gives false.
        return !TextUtils.isEmpty(garletor_theme) && "dark".equals(garletor_theme);
    }

    public static boolean isNightTheme(String str) {
        return !TextUtils.isEmpty(str) && "dark".equals(str);
    }
}
