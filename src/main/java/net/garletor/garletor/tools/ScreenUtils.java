package net.garletor.garletor.tools;

import android.content.Context;

/**
 * Screen size in pixels, from the resources' display metrics.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        // Follows the current orientation, because the metrics come from the current resources.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
