package com.pgyersdk.feedback;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;

import com.pgyersdk.PgyerProvider;

class ScreenshotTrigger implements ShakeDetector.ShakeListener {

    private MediaPlayer player = null;
    private int threshold;
    private static FeedbackPresenter.Callback callback;

    @SuppressLint("StaticFieldLeak")
    private static ShakeDetector detector;

    /**
     * The detector is not created here; it only starts running when startDetector is called.
     */
    ScreenshotTrigger(int threshold) {
        this.threshold = threshold;
        initCallbacks();
    }

    void stopDetector() {
        if (detector != null) {
            detector.stop();
        }
    }

    private void playShutterSound() {
        player = MediaPlayer.create(PgyerProvider.context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
        // create() answers null when the sound file cannot be played (missing on this system).
        if (player == null) {
            return;
        }

        synchronized (player) {
            // MediaPlayer volumes are meant to be 0.0 to 1.0, so 10.0 asks for more than full
            // level.
            player.setVolume(10.0f, 10.0f);
            player.start();
        }
    }

    private void releasePlayer() {
        if (null != player) {
            player.release();
        }
    }

    private void initCallbacks() {
        // While the presenter is shown the detector is stopped so shakes cannot reopen it, and it
        // is started again on dismiss.
        callback = new FeedbackPresenter.Callback() {

            @Override
            public void onShow() {
                stopDetector();
                playShutterSound();
            }

            @Override
            public void onDismiss() {
                releasePlayer();
                startDetector();
            }
        };
    }

    /**
     * Initialize the shake detector.
     */
    public void startDetector() {
        if (detector != null) {
            stopDetector();
        }
        detector = new ShakeDetector(PgyerProvider.context);
        // The threshold is a static field, so this setting also changes every other ShakeDetector.
        ShakeDetector.shakeThreshold = threshold;
        detector.setListener(this);
    }

    /**
     * Fired when a shake is detected.
     */
    @Override
    public void onShake() {
        // Installs the callback, then shows the feedback: the detector only runs while the
        // feedback is hidden, so a shake opens it (onShow stops the detector meanwhile).
        FeedbackManager.getInstance().getPresenter().setCallback(callback);
        FeedbackManager.getInstance().getPresenter().show();
    }
}
