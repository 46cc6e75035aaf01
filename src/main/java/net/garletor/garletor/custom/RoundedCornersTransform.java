/*
 * A Glide bitmap transformation that redraws each image at its own size with the top two corners
 * rounded and the bottom two left square, using a radius given in dp.
 */
package net.garletor.garletor.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 设置圆角的类
 */
public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * Each instance keeps its own radius, used for drawing and in its cache key.
     */
    private float radius = 0f;//图片的圆角
    public RoundedCornersTransform(Context context) {//图片圆角默认弧度是8 如果要修改弧度直接调用下边的构造函数
        this(context, 8);
    }
    public RoundedCornersTransform(Context context, int radiusDp) {//图片圆角弧度
        super(context);
        // Converts dp to pixels with the system display density; for example, 8 dp at density 2.0
        // gives 16 px.
        radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }
    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the result keeps the source's size.
        return roundBitmap(bitmapPool, bitmap);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // A pooled ARGB_8888 bitmap of the same size is reused when the pool has one; otherwise a
        // new one is created.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // 使下面两个角不是圆角
        canvas.drawRect(0, rectF.bottom - radius, radius, rectF.bottom, paint);
        canvas.drawRect(rectF.right - radius, rectF.bottom - radius, rectF.right, rectF.bottom, paint);

        return result;
    }
    @Override
    public String getId() {
        // The radius is part of the cache key, so transforms with different radii are cached
        // separately; 16 px gives the class name followed by 16.
        return getClass().getName() + Math.round(radius);
    }
}
