// Stand-in for the Tencent QQ SDK (not served): there is no QQ app here, so isQQInstalled() is
// false unless a test sets qqInstalled. With it set, login() answers at once with
// onComplete({"access_token":"qq:<openId>","openid":<openId>}), the token form the server stand-in
// resolves to a QQ account; with openId null it answers onCancel().
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Tencent {

    /** Test switch: whether the QQ app counts as installed. */
    public static boolean qqInstalled = false;
    /** Test switch: the QQ account that logs in (null: the user cancels). */
    public static String openId = "qq_test_openid";
    /** Test record: the last value given to setIsPermissionGranted. */
    public static boolean permissionGranted;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        // Ignores all three arguments and builds a new object each call; the library ties its
        // instance to the app id.
        return new Tencent();
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static void resetTargetAppInfoCache() {
    }

    public static void resetQQAppInfoCache() {
    }

    public static void resetTimAppInfoCache() {
    }

    /** login() answers at once, so no result ever comes back through an activity. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isQQInstalled(Context context) {
        return qqInstalled;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return qqInstalled;
    }

    public int login(Activity activity, IUiListener listener, Map<String, Object> params) {
        if (!qqInstalled) {
            listener.onError(new UiError(-6, "QQ is not installed"));
            return -1;
        }
        if (openId == null) {
            listener.onCancel();
            return 0;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", "qq:" + openId);
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
        return 0;
    }
}
