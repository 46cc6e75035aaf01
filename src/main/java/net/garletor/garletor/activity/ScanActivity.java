/*
 * Scans QR codes from the camera or from a gallery image, and opens only links on the app's own
 * hosts in WebViewActivity, finishing after every decode result. The ZXingView is set up in
 * onStart (camera, QR-only mode, spotting), stopped in onStop and released in onDestroy, so
 * scanning restarts each time the screen becomes visible again. Camera frames and picked images
 * both report back through the QRCodeView.Delegate callbacks; a picked image is first resolved to
 * a file path through the media store. The flashOn flag mirrors the torch state and sets the
 * toggle button's label.
 */
package net.garletor.garletor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import net.garletor.garletor.R;
import net.garletor.garletor.service.ApiConfig;
import net.garletor.garletor.tools.DensityUtils;

import static net.garletor.garletor.tools.ToastUtils.showShortToastCenter;

public class ScanActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {
    private static final String TAG = "ScanActivity";
    /**
     * Request code matched in onActivityResult to recognise the result coming back from the image
     * picker.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 666;

    private ZXingView zxingView;
    private TextView scanImageView;
    private TextView lightView;
    private ImageView backView;
    /**
     * Starts false, matching the torch being off when the camera starts.
     */
    private boolean flashOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);
        zxingView = findViewById(R.id.zxingview);
        scanImageView = findViewById(R.id.tv_scan_scanimage);
        lightView = findViewById(R.id.tv_scan_light);
        backView = findViewById(R.id.iv_scan_back);
        zxingView.setDelegate(this);

        scanImageView.setOnClickListener(this);
        lightView.setOnClickListener(this);
        backView.setOnClickListener(this);


        // getStatusBarHeight throws when the system dimension cannot be resolved; in that case 27
        // dp converted to pixels is used instead.
        int statusBarHeight;
        try {
            statusBarHeight = getStatusBarHeight(this);
        } catch (Exception e) {
            statusBarHeight = DensityUtils.dip2px(this, 27);
        }
        // Pushing the back icon down by the status bar height keeps it below the status bar; the
        // cast requires its parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backView.getLayoutParams();
        lp.topMargin = statusBarHeight;
        backView.setLayoutParams(lp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        zxingView.startCamera();
        zxingView.changeToScanQRCodeStyle();
        // Limits decoding to QR codes; the null hint map leaves the library's defaults in place.
        zxingView.setType(BarcodeType.ONLY_QR_CODE, null);
        zxingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // Pairs with startCamera in onStart, so the camera is held only while the screen is
        // visible.
        zxingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zxingView.onDestroy();
        super.onDestroy();
    }


    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback on every decode callback, including one with a null
        // result.
        vibrator.vibrate(200);
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // A null result means no code was decoded; the screen closes in that case as well.
        if (result == null) {
            showShortToastCenter(ScanActivity.this, "未识别到二维码");
            finish();
            return;
        }
        // Only links pointing at the app's own site are opened; the separator keeps out hosts
        // that merely begin with the app's host name
        if (result.startsWith(ApiConfig.prodHost + ApiConfig.pathSeparator) || result.startsWith(ApiConfig.testHost + ApiConfig.pathSeparator)) {
            WebViewActivity.startWithUrl(this, result);
        } else {
            showShortToastCenter(ScanActivity.this, "未识别到正确的二维码");
        }
        // Finishing after every result means each launch handles one scan.
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // The dark-scene hint is appended at most once and removed by cutting the tip at its first
        // occurrence; for example, a tip "Scan" becomes "Scan" plus the hint while dark, and
        // returns to "Scan" once light. Any text after the hint is cut along with it.
        String tipText = zxingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                zxingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                zxingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_scan_scanimage:
                checkStoragePermission();
                break;
            case R.id.tv_scan_light:
                // Toggles the torch and swaps the button label so that the label always names the
                // next action.
                if (!flashOn) {
                    flashOn = true;
                    zxingView.openFlashlight();
                    lightView.setText("关闭照明灯");
                } else {
                    flashOn = false;
                    zxingView.closeFlashlight();
                    lightView.setText("打开照明灯");
                }
                break;
            case R.id.iv_scan_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Spotting is restarted whatever the picker returned, so live scanning resumes even after
        // the picker is cancelled.
        zxingView.startSpotAndShowRect();
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_IMAGE) {
            Uri uri = data.getData();
            // The returned content URI is turned into a file path with no selection filter,
            // because decodeQRCode is called here with a path.
            String photoPath = getImagePath(uri, null);
            zxingView.decodeQRCode(photoPath);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ScanActivity.class);
        context.startActivity(intent);
    }

    private void pickImage() {
        Intent intent;
        // Before KitKat a generic request for openable image content is used; from KitKat on, the
        // pick goes directly against external images in the media store.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        startActivityForResult(Intent.createChooser(intent, "Chooser"), REQUEST_CODE_PICK_IMAGE);
    }

    public void checkStoragePermission() {
        // When write permission is missing, this tap only makes the request, with request code 1,
        // and the picker is not opened.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            pickImage();
        }
    }


    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows;
     * a non-null cursor is closed before returning.
     */
    public String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; an unknown name gives
     * identifier 0, getDimensionPixelSize then throws, and onCreate catches that.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resourceId);
    }

}
