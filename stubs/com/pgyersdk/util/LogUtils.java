// Stand-in for the app-distribution SDK's logger (the SDK is not served): writes to android.util.Log.
package com.pgyersdk.util;

import android.util.Log;

public class LogUtils {

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }
}
