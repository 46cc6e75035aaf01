// Stand-in for the Umeng share SDK (not served): a share thumbnail, from a URL or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    /** Test-readable: the image URL, or null for a bitmap. */
    public final String url;
    /** Test-readable: the bitmap, or null for a URL. */
    public final Bitmap bitmap;

    public UMImage(Context context, String url) {
        this.url = url;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
        this.bitmap = bitmap;
    }
}
