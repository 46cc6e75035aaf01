// Stand-in for the app-distribution SDK's checks (the SDK is not served). The SDK needs no init
// here: it counts as initialised once its manifest provider (PgyerProvider) has set the context.
package com.pgyersdk.util;

import com.pgyersdk.PgyerProvider;

public class Validator {

    public static boolean isInitialized() {
        return PgyerProvider.context != null;
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }
}
