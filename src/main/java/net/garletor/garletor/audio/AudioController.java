/*
 * Keeps at most one app-wide floating window. A show first hides any current view, then adds the
 * new one as a square anchored at the bottom-right through the application's WindowManager. The
 * overlay window type is chosen by API level. The static floatingView is set only after a
 * successful add and is cleared before removal, so getFloatingView reflects what is actually
 * attached.
 */
package net.garletor.garletor.audio;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import net.garletor.garletor.tools.DensityUtils;

/**
 * Holds the one floating overlay view (the cover shown after the player closes). Showing a new
 * view removes the previous one.
 */
public class AudioController {
    private static final int SIZE_DP = 56;
    private static final int MARGIN_RIGHT_DP = 16;
    private static final int MARGIN_BOTTOM_DP = 120;
    /**
     * The attached view, shared by every caller; showing another replaces it.
     */
    private static View floatingView;

    /**
     * Null when nothing is shown, including after a failed show.
     */
    public static View getFloatingView() {
        return floatingView;
    }

    /**
     * Without the overlay permission addView throws; that is caught and nothing is shown.
     */
    public static void showFloatingView(View view) {
        // The old view is removed even when the new one is null, so passing null just hides.
        hideFloatingView();
        if (view == null) {
            return;
        }
        // The application context's WindowManager attaches the overlay independently of any
        // activity window.
        Context context = view.getContext().getApplicationContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int type;
        // TYPE_PHONE is deprecated from API 26, where overlays must use TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        int size = DensityUtils.dip2px(context, SIZE_DP);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With END and BOTTOM gravity, x and y are offsets measured from the right and bottom
        // edges.
        params.gravity = Gravity.END | Gravity.BOTTOM;
        params.x = DensityUtils.dip2px(context, MARGIN_RIGHT_DP);
        params.y = DensityUtils.dip2px(context, MARGIN_BOTTOM_DP);

        try {
            windowManager.addView(view, params);
            // Recorded only once addView has returned, so a failed show leaves it null.
            floatingView = view;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideFloatingView() {
        if (floatingView == null) {
            return;
        }
        View view = floatingView;
        // Cleared before removeView, so a failing removal still leaves nothing recorded and a
        // second hide returns at once.
        floatingView = null;
        try {
            WindowManager windowManager = (WindowManager) view.getContext().getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
