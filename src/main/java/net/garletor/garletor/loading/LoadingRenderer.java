package net.garletor.garletor.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Draws one frame of a looping animation into a Drawable owned by LoadingView. A repeating
 * animator feeds a progress from 0 to 1 per cycle into computeRender and redraws the drawable on
 * every frame.
 */
public abstract class LoadingRenderer {
    private static final long DEFAULT_DURATION = 1333;
    private static final float DEFAULT_SIZE_DP = 40f;

    protected long mDuration;
    protected float mWidth;
    protected float mHeight;
    protected final Rect mBounds = new Rect();

    private final ValueAnimator mRenderAnimator;
    private Drawable mDrawable;

    protected LoadingRenderer(Context context) {
        // The default intrinsic size is 40dp on both sides, so density 2 gives 80 px.
        mWidth = mHeight = DEFAULT_SIZE_DP * context.getResources().getDisplayMetrics().density;
        mDuration = DEFAULT_DURATION;

        mRenderAnimator = ValueAnimator.ofFloat(0f, 1f);
        mRenderAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRenderAnimator.setRepeatMode(ValueAnimator.RESTART);
        mRenderAnimator.setInterpolator(new LinearInterpolator());
        mRenderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                computeRender((float) animation.getAnimatedValue());
                if (mDrawable != null) {
                    mDrawable.invalidateSelf();
                }
            }
        });
    }

    /**
     * Draws the current frame inside bounds.
     */
    protected abstract void draw(Canvas canvas, Rect bounds);

    /**
     * Updates the frame state for a progress between 0 and 1 within the current cycle.
     */
    protected abstract void computeRender(float renderProgress);

    protected abstract void setAlpha(int alpha);

    protected abstract void setColorFilter(ColorFilter cf);

    /**
     * Returns to the first frame; called on start and stop.
     */
    protected abstract void reset();

    void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    void setBounds(Rect bounds) {
        mBounds.set(bounds);
    }

    void draw(Canvas canvas) {
        draw(canvas, mBounds);
    }

    void start() {
        // Calling start while already started keeps the current cycle running instead of jumping
        // back to the first frame.
        if (mRenderAnimator.isStarted()) {
            return;
        }
        // The state is reset before the animator runs, so the first update starts from the first
        // frame.
        reset();
        // The duration is applied on every start, so a changed mDuration takes effect on the next
        // start.
        mRenderAnimator.setDuration(mDuration);
        mRenderAnimator.start();
    }

    void stop() {
        // Cancelling first means no later update overwrites the reset state; the invalidate then
        // redraws the first frame.
        mRenderAnimator.cancel();
        reset();
        if (mDrawable != null) {
            mDrawable.invalidateSelf();
        }
    }

    boolean isRunning() {
        return mRenderAnimator.isRunning();
    }
}
