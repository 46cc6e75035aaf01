/*
 * Shows one status-bar notification for the video last stored in VideoManager, with its title,
 * text, cover and a play/pause button. showPlay and showPause repost it under one fixed id, so
 * each call replaces the last one. When the call does not come from the web page, they first set
 * the model's play flag and post the model on EventBus. The button sends a broadcast that
 * StatusBarVideoReceiver turns into playStatusToggle, which picks showPause or showPlay from the
 * model's status. Button icons follow a guess at the system notification theme, made by inflating
 * a default notification layout and comparing its text colour with black.
 */
package net.garletor.garletor.video;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.os.BuildCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.model.H5VideoModel;
import net.garletor.garletor.service.ApiConfig;

import org.greenrobot.eventbus.EventBus;

/**
 * 播放通知
 * SingletonHolder 创建单例
 */
public class NotifierVideo {
    /**
     * Used both by notify and by the cover NotificationTarget, so a late cover load reposts over
     * the same notification rather than adding a second one.
     */
    private static final int NOTIFICATION_ID = 274;
    /**
     * Set once in init; cancelAll checks it for null, but the show methods use it directly.
     */
    private NotificationManager notificationManager;

    /**
     * The holder class creates the instance on the first get() call, and class initialisation runs
     * it only once. The constructor reads GarletorApplication.getInstance(), so get() must not run
     * before the application exists.
     */
    public static NotifierVideo get() {
        return SingletonHolder.instance;
    }

    private NotifierVideo() {
        init();
    }

    private void init() {
        notificationManager =
                (NotificationManager) GarletorApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later drop notifications that have no channel. The id "garletorVideo" must
        // stay equal to the one set in buildNotification. IMPORTANCE_LOW shows the notification
        // without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) GarletorApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = "garletorVideo";
            String channelName = "爱发电";

            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * 状态栏播放暂停切换
     */
    public void playStatusToggle() {
        // Without a played model there is nothing to toggle. A status of "play" means the video is
        // playing, so the toggle pauses it.
        if (VideoManager.get().getLastPlayVideoModel() == null) {
            return;
        }
        // A null or any other status fails this equals check and falls through to showPlay.
        if ("play".equals(VideoManager.get().getLastPlayVideoModel().status)) {
            // 0-toPause from play
            showPause(false);
        }
        else {
            // 1-toPlay  from paused
            showPlay(false);
        }
    }

    /**
     * 播放中的通知
     */
    public void showPlay(boolean fromWeb) {
        if(! fromWeb) {      // 不来自网页
            H5VideoModel videoModel = VideoManager.get().getLastPlayVideoModel();
            // The flag is set before posting so that subscribers receive the model already in its
            // new state.
            videoModel.setIsPlay(true);
            EventBus.getDefault().post(videoModel);
        }
        // Reusing NOTIFICATION_ID replaces the notification already shown, turning the button from
        // play to pause.
        notificationManager.notify(NOTIFICATION_ID, buildNotification(GarletorApplication.getInstance(), true));
    }

    /**
     * 停止播放中的通知
     */
    public void showPause(boolean fromWeb) {
        if(! fromWeb) {      // 不来自网页
            // if 是来自状态栏 ? 给web发送消息
            H5VideoModel videoModel = VideoManager.get().getLastPlayVideoModel();
            videoModel.setIsPlay(false);
            EventBus.getDefault().post(videoModel);
        }
        notificationManager.notify(NOTIFICATION_ID, buildNotification(GarletorApplication.getInstance(), false));
    }

    public void cancelAll() {
        if (notificationManager == null) {
            return;
        }
        // Cancels every notification posted through this manager, not only NOTIFICATION_ID.
        notificationManager.cancelAll();
    }

    /**
     * @param isPlay    是否在播放，   有暂停/播放区别
     */
    private Notification buildNotification(Context context, boolean isPlay) {
        // The target page is the base URL plus "p/" plus the post id; a post_id of "abc" gives the
        // base URL followed by "p/abc".
        Intent intent = WebViewActivity.intentToMeFromNotifier(context,
                ApiConfig.getBaseUrl() + "p/" + VideoManager.get().getLastPlayVideoModel().post_id);

        intent.putExtra("net.garletor.garletor.notification", true);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT with the fixed request code 0 makes the newest URL overwrite the
        // extras of the earlier PendingIntent. From Android 12, a mutability flag must be given or
        // creating the PendingIntent throws.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (BuildCompat.isAtLeastS()) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        RemoteViews remoteViews = getRemoteViews(context, isPlay);

        // The builder gets no channel here; on Android O and later it is set just below to the
        // channel made in init.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context).setContentIntent(pendingIntent).setSmallIcon(
                        R.drawable.afd_logo).setCustomContentView(remoteViews);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "garletorVideo";
            builder.setChannelId(channelId);
        }

        // The Notification is built before the cover load starts because the NotificationTarget
        // needs this object to repost it once the bitmap arrives.
        Notification notification = builder.build();

        // 加载封面
        if(!TextUtils.isEmpty(VideoManager.get().getLastPlayVideoModel().cover)) {
            // When Glide delivers the bitmap, the target writes it into iv_icon of these
            // RemoteViews and notifies again with NOTIFICATION_ID.
            NotificationTarget notificationTarget =
                    new NotificationTarget(GarletorApplication.getInstance(), remoteViews, R.id.iv_icon, notification,
                            NOTIFICATION_ID);

            Glide.with(context.getApplicationContext())
                    .load(VideoManager.get().getLastPlayVideoModel().cover)
                    .asBitmap()
                    .into(notificationTarget);
        }
        return notification;
    }

    private RemoteViews getRemoteViews(Context context, boolean isPlay) {
        // A fresh RemoteViews is made on every build, so nothing from the previous notification's
        // views carries over.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);

        if(TextUtils.isEmpty(VideoManager.get().getLastPlayVideoModel().cover)) { // 如果没cover的话 (要不没这么快就加载出来啊)
            remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.afd_logo);
        }

        remoteViews.setTextViewText(R.id.tv_title, VideoManager.get().getLastPlayVideoModel().title);
        remoteViews.setTextViewText(R.id.tv_subtitle, VideoManager.get().getLastPlayVideoModel().content);

        // 是否是浅色通知 Light notification theme
        boolean isLight = isLightNotificationTheme(GarletorApplication.getInstance());

        Intent broadcast;
        PendingIntent broadcastIntent;

        // Any exception while wiring the button is swallowed, so the notification is still posted,
        // but the button then has no icon or click action set here.
        try {
            // 播放暂停切换 PendingIntent
            broadcast = new Intent(StatusBarVideoReceiver.ACTION_STATUS_BAR);
            // The receiver acts on this extra value, so the extra is what triggers the toggle.
            broadcast.putExtra(StatusBarVideoReceiver.EXTRA, StatusBarVideoReceiver.EXTRA_PLAY_PAUSE);
            // Setting the package limits delivery of the broadcast to this app's own receivers.
            broadcast.setPackage(context.getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (BuildCompat.isAtLeastS()) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            broadcastIntent = PendingIntent.getBroadcast(context, 0, broadcast, flags);
            // The icon shows the action a tap will take: pause while playing, play while paused.
            remoteViews.setImageViewResource(R.id.iv_play_pause, getPlayIconRes(isLight, isPlay));
            // 绑定事件
            remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, broadcastIntent);
        } catch (Exception ignored) {
        }

        return remoteViews;
    }

    /**
     * isLight means the system text is near black, so the dark icon variants are chosen; otherwise
     * the light variants are used.
     */
    private int getPlayIconRes(boolean isLight, boolean isPlay) {
        if(isPlay) {
            return isLight ? R.drawable.ic_status_bar_pause_dark_selector : R.drawable.ic_status_bar_pause_light_selector;
        }
        else {
            return isLight ? R.drawable.ic_status_bar_play_dark_selector : R.drawable.ic_status_bar_play_light_selector;
        }
    }

    /**
     * Dark text is taken to mean a light background. For text 0xFF212121, the distance from black
     * is sqrt(3·33²) ≈ 57, which is below 180, so the theme counts as light.
     */
    private boolean isLightNotificationTheme(Context context) {
        int textColor = getNotificationTextColor(context);

        return isSimilarColor(Color.BLACK, textColor);
    }

    private int getNotificationTextColor(Context context) {
        // An empty notification is built only to read the system's default content layout from it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.build();
        RemoteViews contentView = notification.contentView;

        if (contentView == null) {
            // With no content view, black is returned, which makes the theme count as light.
            return Color.BLACK;
        }

        int layoutId = contentView.getLayoutId();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);

        // The system title view is preferred; only when it is absent is the text colour guessed
        // from the largest text.
        TextView titleTextView = viewGroup.findViewById(android.R.id.title);
        if (titleTextView != null) {
            return titleTextView.getCurrentTextColor();
        }
        else {
            return findTextColor(viewGroup);
        }
    }

    /**
     * Picks the TextView with the largest text size. The strict > keeps the first one found on
     * ties, and with no TextViews black is returned.
     */
    private int findTextColor(ViewGroup viewGroup) {
        List<TextView> textViewList = new ArrayList<>();
        findTextView(viewGroup, textViewList);
        float textSize = -1;
        TextView targetTextView = null;
        for (TextView textView : textViewList) {
            if (textView.getTextSize() > textSize) {
                textSize = textView.getTextSize();
                targetTextView = textView;
            }
        }

        if (targetTextView != null) {
            return targetTextView.getCurrentTextColor();
        }

        return Color.BLACK;
    }

    /**
     * Walks the tree depth-first, collecting leaf TextViews in child order; ViewGroups are only
     * descended into, not collected.
     */
    private void findTextView(View view, List<TextView> textViewList) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                findTextView(childView, textViewList);
            }
        }
        else if (view instanceof TextView) {
            textViewList.add((TextView) view);
        }
    }

    private boolean isSimilarColor(int color1, int color2) {
        // Forcing alpha to 0xff makes only the RGB channels count. The largest possible distance
        // is about 441, so the 180 limit accepts colours within roughly 40% of it; white against
        // black gives 441 and is not similar.
        color1 = color1 | 0xff000000;
        color2 = color2 | 0xff000000;

        int diffR = Color.red(color1) - Color.red(color2);
        int diffG = Color.green(color1) - Color.green(color2);
        int diffB = Color.blue(color1) - Color.blue(color2);
        double distance = Math.sqrt(diffR * diffR + diffG * diffG + diffB * diffB);

        return distance < 180;
    }

    /**
     * The instance is created the first time get() touches this holder class.
     */
    private static class SingletonHolder {
        private static NotifierVideo instance = new NotifierVideo();
    }
}
