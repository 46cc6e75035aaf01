// Stand-in for the BGA QR code library (not served): the scanner view. The camera is a device, so
// the camera and flashlight calls only keep their state and no frame is ever scanned; a picture
// file is really decoded by decodeQRCode(path), synchronously, and the text (or null when nothing
// is found) goes to Delegate.onScanQRCodeSuccess.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {

        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private static final int MAX_PICTURE_SIDE = 1024;

    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraStarted;
    private boolean flashlightOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(View.GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
        flashlightOn = false;
        scanBoxView.setVisibility(View.GONE);
    }

    public void startSpotAndShowRect() {
        scanBoxView.setVisibility(View.VISIBLE);
    }

    public void changeToScanQRCodeStyle() {
        scanBoxView.setTipText("将二维码放入框内，即可自动扫描");
    }

    public void openFlashlight() {
        flashlightOn = cameraStarted;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * This runs on the caller's thread and calls the delegate before returning, unlike the
     * library, which decodes in a background task.
     */
    public void decodeQRCode(String picturePath) {
        String result = null;
        Bitmap bitmap = picturePath == null ? null : loadPicture(picturePath);
        if (bitmap != null) {
            result = decode(bitmap);
        }
        if (delegate != null) {
            delegate.onScanQRCodeSuccess(result);
        }
    }

    /** The text of the code in the picture, or null. */
    protected abstract String decode(Bitmap bitmap);

    private static Bitmap loadPicture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_PICTURE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
