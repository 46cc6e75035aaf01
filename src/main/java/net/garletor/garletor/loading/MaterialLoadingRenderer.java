/*
 * computeRender turns the animator's 0..1 progress into a start angle, a sweep and a colour. draw
 * only reads those fields to stroke an arc centred in the bounds. A drop in progress marks a new
 * cycle, which advances the angle offset and the colour index. reset returns to the first frame.
 * The Builder overrides width, duration and colours, then resets again.
 */
package net.garletor.garletor.loading;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Material style spinner: a rotating arc that grows to MAX_SWEEP in the first half of each cycle
 * and shrinks back from its tail in the second half. Each cycle ends by fading into the next
 * colour.
 */
public class MaterialLoadingRenderer extends LoadingRenderer {
    private static final Interpolator SWEEP_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    private static final ArgbEvaluator COLOR_EVALUATOR = new ArgbEvaluator();

    private static final float MIN_SWEEP = 10f;
    private static final float MAX_SWEEP = 290f;
    /**
     * Extra rotation per cycle on top of the arc's own movement.
     */
    private static final float ROTATION_PER_CYCLE = 216f;
    /**
     * Progress from which the colour blends toward the next one. From 0.75 to 1 the blend fraction
     * runs from 0 to 1, so progress 0.875 is halfway.
     */
    private static final float COLOR_CHANGE_START = 0.75f;
    private static final float DEFAULT_STROKE_WIDTH_DP = 2.5f;
    private static final int DEFAULT_COLOR = Color.BLACK;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();

    private float mStrokeWidth;
    private int[] mColors;
    private int mColorIndex;
    private int mCurrentColor;
    private int mAlpha = 255;

    /**
     * Angle where the current cycle starts; each cycle begins where the previous one ended.
     */
    private float mCycleOffset;
    private float mLastProgress;
    private float mStartAngle;
    private float mSweepAngle;

    private MaterialLoadingRenderer(Context context) {
        super(context);
        mStrokeWidth = DEFAULT_STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        mColors = new int[]{DEFAULT_COLOR};
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        reset();
    }

    @Override
    protected void draw(Canvas canvas, Rect bounds) {
        float size = Math.min(bounds.width(), bounds.height());
        // Half the stroke lies outside the path on each side, so the radius leaves room for it
        // within the shorter side of the bounds.
        float radius = (size - mStrokeWidth) / 2f;
        if (radius <= 0) {
            return;
        }
        mArcBounds.set(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius,
                bounds.exactCenterX() + radius, bounds.exactCenterY() + radius);
        mPaint.setStrokeWidth(mStrokeWidth);
        // setColor also sets the paint's alpha, so the drawable's alpha is applied on top.
        mPaint.setColor(mCurrentColor);
        // For example, a colour alpha of 255 with a drawable alpha of 128 gives 128.
        mPaint.setAlpha(Color.alpha(mCurrentColor) * mAlpha / 255);
        // -90 puts angle 0 at the top.
        canvas.drawArc(mArcBounds, mStartAngle - 90f, mSweepAngle, false, mPaint);
    }

    @Override
    protected void computeRender(float renderProgress) {
        // The animator restarted, so a new cycle begins where the last one ended.
        if (renderProgress < mLastProgress) {
            // The offset moves by the previous cycle's total travel so the arc does not jump. A
            // cycle ends at offset+216+280 with a 10-degree sweep. The next starts at
            // offset+216+290-10 with the same sweep, which is 136 degrees on after the modulo.
            mCycleOffset = (mCycleOffset + ROTATION_PER_CYCLE + MAX_SWEEP - MIN_SWEEP) % 360f;
            mColorIndex = (mColorIndex + 1) % mColors.length;
        }
        mLastProgress = renderProgress;

        float head;
        float tail;
        if (renderProgress <= 0.5f) {
            // First half: the head grows from 10 to 290 degrees while the tail stays put. At
            // progress 0.25 the interpolator gives 0.5, so the head is at 150.
            head = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * SWEEP_INTERPOLATOR.getInterpolation(renderProgress / 0.5f);
            tail = 0f;
        } else {
            head = MAX_SWEEP;
            // Second half: the head holds while the tail catches up from 0 to 280, leaving a
            // 10-degree sweep at progress 1.
            tail = (MAX_SWEEP - MIN_SWEEP) * SWEEP_INTERPOLATOR.getInterpolation((renderProgress - 0.5f) / 0.5f);
        }
        // The whole arc also turns steadily, by up to 216 degrees per cycle. At progress 0.75 the
        // start is offset+162+140 and the sweep is 150.
        mStartAngle = mCycleOffset + ROTATION_PER_CYCLE * renderProgress + tail;
        mSweepAngle = head - tail;

        int color = mColors[mColorIndex];
        if (renderProgress > COLOR_CHANGE_START && mColors.length > 1) {
            int next = mColors[(mColorIndex + 1) % mColors.length];
            float fraction = (renderProgress - COLOR_CHANGE_START) / (1f - COLOR_CHANGE_START);
            // At progress 1 the colour is fully the next one. The wrap then makes it the current
            // colour, so the colour never jumps.
            color = (int) COLOR_EVALUATOR.evaluate(fraction, color, next);
        }
        mCurrentColor = color;
    }

    @Override
    protected void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    protected void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    protected void reset() {
        mCycleOffset = 0f;
        // Zeroing the last progress keeps the first frame after a start from being taken for a
        // wrap.
        mLastProgress = 0f;
        mColorIndex = 0;
        mStartAngle = 0f;
        mSweepAngle = MIN_SWEEP;
        // Needs mColors already set. The Builder resets again after replacing the colours, so this
        // picks up the new first colour.
        mCurrentColor = mColors[0];
    }

    public static class Builder {
        private final Context mContext;
        /**
         * -1 means unset, and build keeps the renderer's defaults for any value not above zero. A
         * duration applies when LoadingRenderer.start next runs.
         */
        private int mStrokeWidth = -1;
        private int mDuration = -1;
        private int[] mColors;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * In pixels.
         */
        public Builder setStrokeWidth(int strokeWidth) {
            mStrokeWidth = strokeWidth;
            return this;
        }

        /**
         * Length of one grow-and-shrink cycle in milliseconds.
         */
        public Builder setDuration(int duration) {
            mDuration = duration;
            return this;
        }

        /**
         * One colour per cycle, in turn.
         */
        public Builder setColors(int[] colors) {
            mColors = colors;
            return this;
        }

        public MaterialLoadingRenderer build() {
            MaterialLoadingRenderer renderer = new MaterialLoadingRenderer(mContext);
            if (mStrokeWidth > 0) {
                renderer.mStrokeWidth = mStrokeWidth;
            }
            if (mDuration > 0) {
                renderer.mDuration = mDuration;
            }
            if (mColors != null && mColors.length > 0) {
                // A copy, so later changes to the caller's array do not alter the renderer.
                renderer.mColors = mColors.clone();
            }
            renderer.reset();
            return renderer;
        }
    }
}
