// Stand-in for the app-distribution SDK's feedback view (the SDK is not served): a plain column
// with the title, the optional subtitle, the screenshot (screenshotView), a text box and a close
// button that finishes the hosting activity. Nothing is sent anywhere (no feedback server here).
package com.pgyersdk.feedback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pgyersdk.feedback.settings.FeedbackSettings;
import com.pgyersdk.util.ImageUtils;

import java.io.File;

public class FeedbackView extends LinearLayout {

    public static String defaultStatusBarColor = "#000000";
    public static String statusBarColor = "#000000";
    public static String subtitle;

    /** Width the screenshot is scaled to, in pixels. */
    private static final int SHOT_WIDTH = 360;

    public ScreenshotTrigger screenshotTrigger;
    public View screenshotView;

    public FeedbackView(final Activity activity, String imgFile) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        screenshotTrigger = new ScreenshotTrigger(ShakeDetector.shakeThreshold);

        TextView title = new TextView(activity);
        title.setText(FeedbackSettings.title);
        title.setTextSize(18);
        addView(title);

        if (!TextUtils.isEmpty(subtitle)) {
            TextView sub = new TextView(activity);
            sub.setText(subtitle);
            addView(sub);
        }

        ImageView shot = new ImageView(activity);
        shot.setAdjustViewBounds(true);
        Bitmap bitmap = loadShot(activity, imgFile);
        if (bitmap != null) {
            shot.setImageBitmap(bitmap);
        }
        screenshotView = shot;
        addView(shot);

        EditText messageView = new EditText(activity);
        messageView.setHint("请输入反馈内容");
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        addView(close);
    }

    private static Bitmap loadShot(Activity activity, String imgFile) {
        if (imgFile == null || !new File(imgFile).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int height = Math.max(1, (int) ((long) SHOT_WIDTH * bounds.outHeight / bounds.outWidth));
        return ImageUtils.loadScaledBitmap(activity, imgFile, SHOT_WIDTH, height);
    }
}
