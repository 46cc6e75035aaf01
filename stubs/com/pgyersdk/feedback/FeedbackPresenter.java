// Stand-in for the app-distribution SDK's feedback presenter (the SDK is not served). There is no
// feedback server and no dialog here: show() (either ShowType) writes a screenshot placeholder
// image into the cache folder and starts FeedbackActivity with it (extra "imgFile", new task), then
// calls Callback.onShow(); dismiss() calls Callback.onDismiss(); release() (the feedback screen
// closing) forgets the shown state and, if it was shown, also calls onDismiss() so a shake counts
// again. Nothing happens before the SDK counts as initialised (PgyerProvider created).
package com.pgyersdk.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.pgyersdk.PgyerProvider;
import com.pgyersdk.util.ImageUtils;

import java.io.File;

public class FeedbackPresenter {

    public interface Callback {
        void onShow();

        void onDismiss();
    }

    /** Size of the placeholder screenshot, in pixels. */
    private static final int SHOT_WIDTH = 360;
    private static final int SHOT_HEIGHT = 640;

    private final int height;
    private final FeedbackManager.ShowType showType;
    private final String extras;
    private Callback callback;
    private boolean showing;

    public FeedbackPresenter(int height, FeedbackManager.ShowType showType, String extras) {
        this.height = height;
        this.showType = showType;
        this.extras = extras;
    }

    public FeedbackPresenter(FeedbackManager.ShowType showType, String extras) {
        this(-1, showType, extras);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Test record: whether the feedback screen was shown and not yet dismissed or released. */
    public boolean isShowing() {
        return showing;
    }

    public void show() {
        Context context = PgyerProvider.context;
        if (context == null || showing) {
            return;
        }
        File shot = new File(context.getCacheDir(), "pgyer_feedback_" + System.currentTimeMillis() + ".jpg");
        Bitmap placeholder = Bitmap.createBitmap(SHOT_WIDTH, SHOT_HEIGHT, Bitmap.Config.ARGB_8888);
        placeholder.eraseColor(Color.LTGRAY);
        ImageUtils.saveBitmap(placeholder, shot.getAbsolutePath());
        placeholder.recycle();

        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("imgFile", shot.getAbsolutePath());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        showing = true;
        if (callback != null) {
            callback.onShow();
        }
    }

    public void dismiss() {
        showing = false;
        if (callback != null) {
            callback.onDismiss();
        }
    }

    public void release() {
        if (showing) {
            dismiss();
        }
    }
}
