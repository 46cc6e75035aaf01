// Stand-in for the Umeng share SDK (not served): the SDK's holder of the application context.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {

    public static String getPackageName() {
        Context context = application();
        return context == null ? null : context.getPackageName();
    }

    /** The SDK is never initialised here, so the running application is looked up instead. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
