// Stand-in for the JPush SDK (not served): a push notification as the receiver sees it.
package cn.jpush.android.api;

public class NotificationMessage {

    /** The notification's extras, a JSON object text (the app reads "url"). */
    public String notificationExtras;
}
