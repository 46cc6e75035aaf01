// Stand-in for the app-distribution SDK's activity set-up (the SDK is not served): nothing to set up.
package com.pgyersdk.util;

import android.app.Activity;

public class ActivityHelper {

    public static void setup(Activity activity) {
    }
}
