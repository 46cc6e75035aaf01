// Stand-in for the JVerification one-key login SDK (not served): there is no SIM or carrier here.
// init() succeeds; checkVerifyEnable() is false unless a test sets verifyEnable. loginAuth() answers
// at once: the page-event listener gets onEvent(2, "auth page opened"), then the VerifyListener
// gets (6000, "onekey:<phone>", "CM", null) when a test has set phone (the token the server
// stand-in understands), else (6001, "fetch loginToken failed", "", null).
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {

    /** Test switch: whether one-key login is available (a SIM with data). */
    public static boolean verifyEnable = false;
    /** Test switch: the phone number of the SIM; null makes loginAuth fail. */
    public static String phone = null;
    /** Test record: whether the SDK's login page counts as open. */
    public static boolean authPageShown;

    private static boolean initSuccess;

    public static void init(Context context) {
        initSuccess = true;
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static boolean checkVerifyEnable(Context context) {
        return verifyEnable;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portraitConfig, JVerifyUIConfig landscapeConfig) {
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        authPageShown = true;
        if (settings != null && settings.getAuthPageEventListener() != null) {
            settings.getAuthPageEventListener().onEvent(2, "auth page opened");
        }
        if (phone != null) {
            if (settings != null && settings.isAutoFinish()) {
                authPageShown = false;
            }
            listener.onResult(6000, "onekey:" + phone, "CM", null);
        } else {
            authPageShown = false;
            listener.onResult(6001, "fetch loginToken failed", "", null);
        }
    }

    public static void dismissLoginAuthActivity() {
        authPageShown = false;
    }

    public static void clearPreLoginCache() {
    }
}
