// Stand-in for the app-distribution SDK's message table (the SDK is not served): only the messages
// the app's copies ask for (1060: no accelerometer for the shake detector).
package com.pgyersdk.strings;

public class StringTable {

    public static String getString(int id) {
        switch (id) {
            case 1060:
                return "Accelerometer is not available, shake to feedback is off";
            default:
                return "PgyerSDK message " + id;
        }
    }
}
