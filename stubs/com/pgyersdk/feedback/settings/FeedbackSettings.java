// Stand-in for the app-distribution SDK's feedback texts (the SDK is not served): the screen title.
package com.pgyersdk.feedback.settings;

public class FeedbackSettings {

    /** Title of the feedback screen; FeedbackActivity.setTitle replaces it. */
    public static String title = "意见反馈";
}
