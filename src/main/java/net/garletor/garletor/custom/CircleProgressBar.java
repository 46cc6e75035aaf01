/*
 * Draws a single stroked arc centred in the padded area. setProgress clamps and stores the value
 * and asks for a redraw, and onDraw turns the stored value into a sweep angle.
 */
package net.garletor.garletor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.garletor.garletor.R;

/**
 * Ring that fills clockwise from the top, progress/100 of a full turn, in the main colour.
 */
public class CircleProgressBar extends View {
    private static final float STROKE_WIDTH_DP = 2f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.mainColor));
    }

    /**
     * Clamped to 0..100.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the arc path, so half its width is taken off each side to keep
        // it inside the view. A 40 px square with a 4 px stroke gives radius 18.
        float radius = (Math.min(width, height) - paint.getStrokeWidth()) / 2f;
        // Nothing is drawn when the padded area is too small for the stroke or there is no
        // progress.
        if (radius <= 0 || progress == 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90 degrees, the top. Progress 25 sweeps 90 degrees clockwise, to the
        // right-hand side.
        canvas.drawArc(arcBounds, -90f, 360f * progress / 100f, false, paint);
    }
}
