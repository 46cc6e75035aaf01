/*
 * Draws a centred row of fixed-size dots and colours the one at the index last passed to
 * onPageSelected. A finished tap is mapped back to a dot index. Both onDraw and onTouchEvent place
 * dots through startX, so taps and drawing always agree on where each dot sits.
 */
package net.garletor.garletor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.garletor.garletor.tools.DensityUtils;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * Page indicator of the image viewer: one dot per page, the current one in the selected colour;
 * tapping a dot reports its index.
 */
public class CirclePageNavigator extends View implements IPagerNavigator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius and the gap between dots, in pixels, fixed from 3 dp and 8 dp when the view is
     * built.
     */
    private final int radius;
    private final int spacing;
    private int circleCount;
    private int currentIndex;
    private int normalCircleColor;
    private int selectedCircleColor;
    private OnCircleClickListener circleClickListener;

    public CirclePageNavigator(Context context) {
        super(context);
        radius = DensityUtils.dip2px(context, 3);
        spacing = DensityUtils.dip2px(context, 8);
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        invalidate();
    }

    public void setNormalCircleColor(int normalCircleColor) {
        this.normalCircleColor = normalCircleColor;
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        this.selectedCircleColor = selectedCircleColor;
    }

    public void setCircleClickListener(OnCircleClickListener circleClickListener) {
        this.circleClickListener = circleClickListener;
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        invalidate();
    }

    /**
     * Centre x of the first dot: the row is n dots of 2*radius plus n-1 gaps, centred in the
     * width. With width 100, three dots, radius 3 and spacing 8, the row is 34 wide, so the first
     * centre is 33+3=36 and the others are at 50 and 64.
     */
    private int startX() {
        return (getWidth() - (circleCount * 2 * radius + (circleCount - 1) * spacing)) / 2 + radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = startX();
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == currentIndex ? selectedCircleColor : normalCircleColor);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
            x += 2 * radius + spacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && circleClickListener != null && circleCount > 0) {
            // Rounds to the nearest dot centre. With the row above, a tap at x=57 gives 21/14=1.5,
            // which rounds to 2. A tap at x=28 gives -1 and is dropped below.
            int index = Math.round((event.getX() - startX()) / (2 * radius + spacing));
            if (index >= 0 && index < circleCount) {
                circleClickListener.onCircleClick(index);
            }
        }
        // Returns true for every event, ACTION_DOWN included, so the view keeps receiving the
        // gesture and its ACTION_UP arrives.
        return true;
    }

    public interface OnCircleClickListener {
        void onCircleClick(int position);
    }
}
