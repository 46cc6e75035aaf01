/*
 * Runs a QQ login through the Tencent SDK and reports the outcome through a Callback. The
 * constructor builds one shared IUiListener, and login() creates the Tencent instance on first
 * use, checks that QQ is installed and starts the login with that listener. The host activity must
 * forward its onActivityResult here so the SDK can deliver the result to the listener. The
 * listener turns a JSON response into an access token, or an SDK error into an error code and
 * message.
 */
package net.garletor.garletor.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import net.garletor.garletor.GarletorApplication;

import org.json.JSONObject;

public class QQAuth {

    private final Activity activity;
    private final Callback callback;

    /**
     * Created on the first login() and reused by later ones; it stays null until then.
     */
    private Tencent tencent;
    /**
     * Shared by login() and onActivityResult so the same listener gets the result that the login
     * started.
     */
    private IUiListener listener;

    public interface Callback {
        void onSuccess(String accessToken);

        void onError(int code, String msg);

        void onCancel();
    }

    public QQAuth(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        initListener();
    }

    /**
     * Each failure reports code 400 through the callback and returns without starting a login.
     */
    public void login() {
        initTencent();

        if (tencent == null) {
            callbackError(400, "QQ登录初始化失败，请稍后重试");
            return;
        }

        boolean qqInstalled = tencent.isQQInstalled(activity.getApplicationContext());
        boolean supportSSOLogin = tencent.isSupportSSOLogin(activity);
        Log.i("QQAuth", "prepare login, qqInstalled=" + qqInstalled + ", supportSSOLogin=" + supportSSOLogin);

        // A missing QQ app stops the login, while missing SSO support only logs a warning and
        // still calls tencent.login.
        if (!qqInstalled) {
            callbackError(400, "请先安装QQ");
            return;
        }

        if (!supportSSOLogin) {
            Log.w("QQAuth", "QQ is installed but SSO login is not supported, fallback to web auth.");
        }

        // Requests scope "all" and turns off the SDK's download-link prompt.
        Map<String, Object> loginParams = new HashMap<>();
        loginParams.put(com.tencent.connect.common.Constants.KEY_SCOPE, "all");
        loginParams.put(com.tencent.connect.common.Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);
        tencent.login(activity, listener, loginParams);
    }

    /**
     * Returns false for any request code other than the SDK's login and app-bar codes, so the
     * caller can handle those itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != com.tencent.connect.common.Constants.REQUEST_LOGIN
                && requestCode != com.tencent.connect.common.Constants.REQUEST_APPBAR) {
            return false;
        }

        // Rebuilds the listener if it is somehow null, so the SDK always gets a non-null listener.
        if (listener == null) {
            initListener();
        }

        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        return true;
    }

    private void initTencent() {
        // The three cached app-info resets run on every call, even when the instance already
        // exists.
        Tencent.resetTargetAppInfoCache();
        Tencent.resetQQAppInfoCache();
        Tencent.resetTimAppInfoCache();

        if (tencent == null) {
            Tencent.setIsPermissionGranted(true);
            tencent = Tencent.createInstance(
                    GarletorApplication.QQ_APPID,
                    activity.getApplicationContext(),
                    "net.garletor.garletor.fileprovider"
            );
        }

        if (listener == null) {
            initListener();
        }
    }

    private void initListener() {
        listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // A response that is not a JSONObject, or one with no non-empty "access_token",
                // counts as a failure with code 400.
                if (!(response instanceof JSONObject)) {
                    callbackError(400, "QQ授权失败");
                    return;
                }

                String accessToken = ((JSONObject) response).optString("access_token");
                if (TextUtils.isEmpty(accessToken)) {
                    callbackError(400, "QQ授权失败");
                    return;
                }

                if (callback != null) {
                    callback.onSuccess(accessToken);
                }
            }

            @Override
            public void onError(UiError e) {
                // A null UiError falls back to code 400, and an empty or missing message falls
                // back to the default text.
                int code = e != null ? e.errorCode : 400;
                String message = (e != null && !TextUtils.isEmpty(e.errorMessage)) ? e.errorMessage : "QQ授权失败";
                callbackError(code, message);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onWarning(int warningCode) {
            }
        };
    }

    /**
     * Errors are dropped quietly when no callback was given.
     */
    private void callbackError(int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }
}
