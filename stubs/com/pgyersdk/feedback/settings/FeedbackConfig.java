// Stand-in for the app-distribution SDK's feedback configuration (the SDK is not served): it only
// keeps the user the feedback would be sent for (there is no feedback server here).
package com.pgyersdk.feedback.settings;

public class FeedbackConfig {

    private static String userId;
    private static String userName;

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
