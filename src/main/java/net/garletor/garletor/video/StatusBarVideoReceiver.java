/*
 * Handles the broadcast sent by the notification's play/pause button and forwards it to
 * NotifierVideo.playStatusToggle.
 */
package net.garletor.garletor.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class StatusBarVideoReceiver extends BroadcastReceiver {
    public static final String ACTION_STATUS_BAR = "net.garletor.garletor.STATUS_BAR_ACTIONS_VIDEO";
    public static final String EXTRA = "extra";
    public static final String EXTRA_PLAY_PAUSE = "play_pause_toggle";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are dropped, but the action string itself is not compared.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        // TextUtils.equals returns false for a missing extra, so such intents are ignored.
        if (TextUtils.equals(intent.getStringExtra(EXTRA), EXTRA_PLAY_PAUSE)) {
            // 播放暂停状态切换, 接收到状态栏通知发来的广播
            NotifierVideo.get().playStatusToggle();
            return;
        }
    }
}
