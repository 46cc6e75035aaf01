/*
 * Dispatches push broadcasts by their action string. A received notification posts an empty
 * RequestCheckModel on the default EventBus. An opened notification parses a JSON extra and starts
 * a screen. Registration and custom-message actions fall through silently, and any other action is
 * only logged. The NotificationManager is looked up on the first broadcast and cached in the
 * receiver instance.
 */
package net.garletor.garletor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import net.garletor.garletor.activity.InitialActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.model.RequestCheckModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyJpushReceiver extends BroadcastReceiver{
    private static final String TAG = "MyReceiver";

    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == notificationManager) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // May be null (a broadcast without extras); handleNotificationOpened then opens nothing.
        Bundle bundle = intent.getExtras();
        if("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())){
            // registration needs no handling
        }else if("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())){
            // custom messages need no handling
        }else if("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            handleNotificationReceived(context,bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            handleNotificationOpened(context, bundle);
        } else {
            Log.e(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    private void handleNotificationReceived(Context context, Bundle bundle){
        // Neither the context nor the bundle is read; the posted event carries no data of its own.
        EventBus.getDefault().post(new RequestCheckModel());
    }

    private void handleNotificationOpened(Context context, Bundle bundle){
        if (bundle == null) {
            Log.e(TAG, "Unexpected: notification opened without extras");
            return;
        }
        // A missing key gives null here, and the JSONObject constructor then throws; the catch
        // below logs it and returns.
        String extraJson = bundle.getString("cn.jpush.android.EXTRA");

        String url;
        try {
            // optString returns an empty string for a missing url key, which sends the flow to the
            // fallback branch below.
            url = new JSONObject(extraJson).optString("url");
        }catch (Exception e){
            Log.e(TAG, "Unexpected: extras is not a valid json", e);
            return;
        }

        // A receiver's context is no activity, so both starts add FLAG_ACTIVITY_NEW_TASK. An empty
        // url falls back to restarting the app's initial screen in a new task.
        if(!TextUtils.isEmpty(url)){
            WebViewActivity.startInNewTask(context, url);
        }else{
            InitialActivity.startNewTask(context);
        }
    }
}
