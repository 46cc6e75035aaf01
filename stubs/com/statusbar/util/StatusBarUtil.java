// Stand-in for the StatusBarUtil library (not served): colours the window's status bar.
package com.statusbar.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Sets the status bar to color darkened by statusBarAlpha (0 keeps the color as it is); a light
     * result also asks for dark status bar icons.
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        float keep = 1 - statusBarAlpha / 255f;
        int barColor = Color.argb(255, (int) (Color.red(color) * keep + 0.5f),
                (int) (Color.green(color) * keep + 0.5f), (int) (Color.blue(color) * keep + 0.5f));
        window.setStatusBarColor(barColor);

        View decor = window.peekDecorView();
        if (decor == null) {
            return;
        }
        int flags = decor.getSystemUiVisibility();
        double luminance = (0.299 * Color.red(barColor) + 0.587 * Color.green(barColor)
                + 0.114 * Color.blue(barColor)) / 255;
        if (luminance > 0.7) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
