/*
 * Hosts the feedback screen as a full-window activity whose look is set beforehand through static
 * setters. Those setters write static fields here and in FeedbackView and FeedbackSettings, so
 * they must run before the activity is created for onCreate to see them. onCreate reads the image
 * path from the "imgFile" intent extra and builds a FeedbackView around it. finish then stops the
 * shake detector, drops the screenshot view, deletes the image file and releases the shared
 * presenter.
 */
package com.pgyersdk.feedback;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pgyersdk.io.FileUtils;
import com.pgyersdk.ui.statusbar.StatusBarHelper;
import com.pgyersdk.feedback.settings.FeedbackSettings;
import com.pgyersdk.util.ActivityHelper;

import java.io.File;

public class FeedbackActivity extends Activity {

    private FeedbackView feedbackView;
    /**
     * Static, so it is shared by every instance and read at each onCreate.
     */
    private static boolean translucentStatusBar = false;
    private String imageFile;

    public FeedbackActivity() {
    }

    public static void setTranslucentStatusBar(Boolean isEnable) {
        translucentStatusBar = isEnable;
    }

    /**
     * The string must be one Color.parseColor accepts, because onCreate parses it when the
     * translucent status bar is on.
     */
    public static void setStatusBarColor(String colorStr) {
        FeedbackView.defaultStatusBarColor = colorStr;
        FeedbackView.statusBarColor = colorStr;
    }

    private void setTranslucentFlag(boolean on) {
        Window win = this.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            // Clears only the translucent-status bit and leaves the other window flags as they
            // were.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static void setTitle(String title) {
        FeedbackSettings.title = title;
    }

    public static void setSubtitle(String subtitle) {
        FeedbackView.subtitle = subtitle;
    }

    @Override
    public void finish() {
        super.finish();
        releaseResources();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
        if (translucentStatusBar) {
            // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older devices get just the
            // StatusBarHelper tinting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentFlag(true);
            }
            StatusBarHelper helper = new StatusBarHelper(this);
            helper.setTranslucent(true);
            helper.setColor(Color.parseColor(FeedbackView.statusBarColor));
        }
        imageFile = getIntent().getStringExtra("imgFile");
        feedbackView = new FeedbackView(this, imageFile);
        setContentView(feedbackView);
    }


    private void releaseResources() {
        // Stops the detector so shakes no longer reopen feedback once this screen is gone.
        feedbackView.screenshotTrigger.stopDetector();
        feedbackView.screenshotView.destroyDrawingCache();
        feedbackView.screenshotView = null;
        feedbackView = null;

        FileUtils.deleteFile(new File(imageFile));
        // Needs a built FeedbackManager, since getInstance throws without one.
        FeedbackManager.getInstance().getPresenter().release();
    }

}
