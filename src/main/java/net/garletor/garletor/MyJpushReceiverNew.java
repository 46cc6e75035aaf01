package net.garletor.garletor;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import net.garletor.garletor.activity.InitialActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.model.RequestCheckModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyJpushReceiverNew extends JPushMessageReceiver {

  @Override public void onRegister(Context context, String registrationId) {
    super.onRegister(context, registrationId);
  }

  @Override public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    super.onNotifyMessageArrived(context, notificationMessage);
    // Each arriving notification posts a RequestCheckModel event so subscribers can refresh state
    // before the user taps it.
    postCheckRequest();
  }

  @Override public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    openNotificationTarget(context,notificationMessage.notificationExtras);
  }

  private void postCheckRequest() {
    EventBus.getDefault().post(new RequestCheckModel());

  }

  private void openNotificationTarget(Context context,String extraJson) {
    String url;
    try {
      // Extras that are null or not valid JSON throw here and the method returns without opening
      // anything, so a malformed payload leaves the tap ignored.
      url = new JSONObject(extraJson).optString("url");
    } catch (Exception e) {
      return;
    }
    // optString yields an empty string when "url" is absent, so a missing link falls through to
    // InitialActivity rather than opening a blank web view. The context is the receiver's, not an
    // activity, so both starts add FLAG_ACTIVITY_NEW_TASK (without it the start throws).
    if (!TextUtils.isEmpty(url)) {
      // 打开自定义的Activity（新任务）
      WebViewActivity.startInNewTask(context, url);
    } else {
      // 打开主界面（新任务）
      InitialActivity.startNewTask(context);
    }
  }



}
