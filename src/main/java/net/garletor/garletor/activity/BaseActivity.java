/*
 * Shared base screen for the app's activities. onCreate locks portrait orientation, registers with
 * the default EventBus, asks for storage permission and binds PlayService, and onDestroy undoes
 * the binding and the registration. The bound service arrives asynchronously through the inner
 * connection, which fills playService and then calls the onPlayServiceConnected hook, so
 * subclasses should use playService only from that hook onward. The two setContentView variants
 * pick the status bar colour. The remaining helpers cover status bar styling, web cookies and
 * analytics session tracking in onResume and onPause.
 */
package net.garletor.garletor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.statusbar.util.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import net.garletor.garletor.R;
import net.garletor.garletor.audio.PlayService;
import net.garletor.garletor.model.EmptyModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity 基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Null until the service connects with a PlayBinder. Only PlayServiceConnection fills it, so
     * read it only after onPlayServiceConnected has run.
     */
    protected PlayService playService;
    /**
     * Kept so onDestroy can unbind the same connection object that bindService received.
     */
    private ServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The check skips a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs on every creation while write permission is missing. The result arrives with
        // request code 1 in onRequestPermissionsResult, which is not overridden here.
        requestStoragePermission();

        bindPlayService();
    }

    /**
     * 绑定播放Service
     */
    private void bindPlayService() {
        Intent intent = new Intent();
        intent.setClass(this, PlayService.class);
        serviceConnection = new PlayServiceConnection();
        // BIND_AUTO_CREATE starts the service if it is not running. The connection callback comes
        // later on the main thread, after onCreate has returned.
        bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
    }

    /**
     * Every layout set this way gets a white status bar; setContentViewWithStatusBar gives the
     * main colour instead.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        setStatusBarWhite();
    }

    public void setContentViewWithStatusBar(int layoutResId) {
        super.setContentView(layoutResId);
        setStatusBarMainColor();
    }

    /**
     * Asks for write and read together but checks only write, so an already granted write
     * permission skips the whole request.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    public boolean isStoragePermissionDenied() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent can time each screen's visible
        // period; the two must stay balanced.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        // Balances the register in onCreate; without it EventBus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * PlayService连接成功
     */
    protected void onPlayServiceConnected() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(EmptyModel event) {

    }

    /**
     * 状态栏设为白色
     */
    protected void setStatusBarWhite() {
        // The colour is applied only on API 23 and above; older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        }
    }

    protected void setStatusBarMainColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.mainColor), 0);
        }
    }

    protected void setStatusBarDay() {
        setStatusBarWhite();
    }

    protected void setStatusBarNight() {
        // Unlike the day and main-colour variants, this one applies without an API-level check.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bgColor_night), 0);
    }

    public int getStatusBarHeight() {
        return ScanActivity.getStatusBarHeight(this);
    }

    /**
     * Sets the auth_token cookie for the app's hosts; right after a bind it is also flushed.
     */
    public void synchronousWebCookies(String url, String token, boolean flush) {
        WebViewActivity.syncCookies(this, url, token);
        if (flush) {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * No screen shows a dialog of its own.
     */
    public boolean isDialogShowing() {
        return false;
    }

    public void dismissDialog() {
    }

    /**
     * Lets content lie under a see-through status bar. Below KitKat it does nothing. From Lollipop
     * it clears the translucent flag, lets the window draw the bar background and sets that
     * background transparent. On KitKat alone it falls back to the translucent flag.
     */
    public static void makeStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // ORs onto the current flags so existing system UI settings survive; LAYOUT_STABLE
            // plus LAYOUT_FULLSCREEN let content extend under the bar.
            int option = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            window.getDecorView().setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Activity与PlayService绑定
     */
    private class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // A binder of another kind (or none) leaves playService null.
            if (iBinder instanceof PlayService.PlayBinder) {
                playService = ((PlayService.PlayBinder) iBinder).getService();
                // The hook runs right after playService is set, so overrides can use the service
                // at once.
                onPlayServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }
}
