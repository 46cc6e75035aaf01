package com.pgyersdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Decodes the file at a reduced sample size, then stretches the result to exactly targetWidth
     * by targetHeight, so the aspect ratio is not kept. Returns null when the file cannot be
     * decoded.
     */
    public static Bitmap loadScaledBitmap(Context context, String imagePath, int targetWidth, int targetHeight) {
        // Pick a sample size from the bounds of the image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(context, imagePath, targetWidth);

        // Decode bitmap with inSampleSize set
        Bitmap decodeFile = BitmapFactory.decodeFile(imagePath, options);
        return scaleBitmap(decodeFile, targetWidth, targetHeight);
    }

    /**
     * Reads only the image header to get its width, so no pixel memory is allocated for this pass.
     */
    private static int calculateInSampleSize(Context context, String imagePath, int targetWidth) {
        // Decode only the bounds of the image
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize: the largest power of two that keeps the sampled width at least
        // targetWidth
        int rawWidth = options.outWidth;
        int inSampleSize = 1;

        // Doubles only while the next sampled width still reaches targetWidth, so the decoded
        // width never ends up under the target. Example: raw width 1000, target 300 gives 1, 2,
        // and 1000/4 = 250 stops the loop at 2.
        while (rawWidth / (inSampleSize * 2) >= targetWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Resizes to the exact width and height with filtering on. A null bitmap gives null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (null != bitmap) {
            float scaleWidth = ((float) width) / bitmap.getWidth();
            float scaleHeight = ((float) height) / bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return null;
    }

    public static Boolean saveBitmap(Bitmap bitmap, String savePath) {
        if (null == bitmap) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath);
            // Always writes JPEG at quality 100, whatever the extension of savePath.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return true;
        } catch (Exception e) {
            LogUtils.error("PgyerSDK", "Could not save screenshot.", e);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the input is not valid Base64 or the bytes do not decode to an image.
     */
    public static Bitmap decodeBase64(String input) {
        Bitmap bitmap = null;
        try {
            byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
