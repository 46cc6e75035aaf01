package net.garletor.garletor.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Spinner view. The renderer set with setLoadingRenderer animates only while the view is attached
 * and shown, and stops when it is detached or hidden.
 */
public class LoadingView extends ImageView {
    private LoadingRenderer mRenderer;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The drawable gets the view's full size, so the renderer draws in the real bounds.
        setScaleType(ScaleType.FIT_XY);
    }

    public void setLoadingRenderer(LoadingRenderer renderer) {
        if (mRenderer != null) {
            // The old renderer is stopped so it no longer animates a drawable that is being
            // replaced.
            mRenderer.stop();
        }
        mRenderer = renderer;
        // Each renderer gets its own drawable, and the drawable's constructor links the renderer
        // back to it for invalidation.
        setImageDrawable(new LoadingDrawable(renderer));
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // isAttachedToWindow is still true inside this callback, so updateAnimation would start
        // the renderer again; it is stopped directly instead.
        if (mRenderer != null) {
            mRenderer.stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be an ancestor, so hiding or showing any parent also stops or starts the
        // animation.
        updateAnimation();
    }

    /**
     * isShown is false unless this view and all its ancestors are visible and it is attached.
     */
    private void updateAnimation() {
        if (mRenderer == null) {
            return;
        }
        if (isAttachedToWindow() && isShown()) {
            mRenderer.start();
        } else {
            mRenderer.stop();
        }
    }

    /**
     * Hands drawing, alpha and colour filter to the renderer.
     */
    private static class LoadingDrawable extends Drawable {
        private final LoadingRenderer mRenderer;

        LoadingDrawable(LoadingRenderer renderer) {
            mRenderer = renderer;
            mRenderer.setDrawable(this);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            mRenderer.setBounds(bounds);
        }

        @Override
        public void draw(Canvas canvas) {
            // Nothing is drawn until bounds are set, because the renderer takes its size from
            // them.
            if (!getBounds().isEmpty()) {
                mRenderer.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            mRenderer.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mRenderer.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because the arc covers only part of the bounds.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) mRenderer.mWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) mRenderer.mHeight;
        }
    }
}
