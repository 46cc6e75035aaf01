package net.garletor.garletor.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.AudioPlayerActivity;
import net.garletor.garletor.model.AudioModel;

/**
 * Audio playback notification. While playing it keeps PlayService in the foreground; when paused
 * it stays as an ordinary notification. Every call is a no-op before init or without a model.
 */
public class Notifier {
    /**
     * One id for the foreground start and for notify, so each call replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 0x111;
    /**
     * A channel's importance is fixed once it exists; creating it again with this id does not
     * change it.
     */
    private static final String CHANNEL_ID = "garletorAudio";
    private PlayService playService;
    private NotificationManager notificationManager;

    public static Notifier get() {
        return SingletonHolder.instance;
    }

    private Notifier() {
    }

    public void init(PlayService playService) {
        this.playService = playService;
        // Runs again for each new service instance, so the notifications always go through the
        // current service.
        notificationManager = (NotificationManager) playService.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later drop notifications without a channel. IMPORTANCE_LOW is silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "爱发电", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void showPlay(AudioModel music) {
        if (music == null || playService == null) {
            return;
        }
        Notification notification = buildNotification(playService, music, true);
        try {
            // startForeground also posts the notification.
            playService.startForeground(NOTIFICATION_ID, notification);
        } catch (RuntimeException e) {
            // Android 12+ refuses a foreground start from the background; the notification is
            // still shown, only without foreground status.
            e.printStackTrace();
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    public void showPause(AudioModel music) {
        if (music == null || playService == null) {
            return;
        }
        // false keeps the notification on screen after leaving the foreground.
        playService.stopForeground(false);
        notificationManager.notify(NOTIFICATION_ID, buildNotification(playService, music, false));
    }

    public void cancelAll() {
        if (notificationManager == null) {
            return;
        }
        // Removes every notification this app has posted, not only the player's.
        notificationManager.cancelAll();
    }

    private Notification buildNotification(Context context, AudioModel music, boolean isPlaying) {
        Intent intent = new Intent(context, AudioPlayerActivity.class);
        // putExtra requires AudioModel to be Parcelable or Serializable.
        intent.putExtra("audioModel", music);
        intent.putExtra(Extras.EXTRA_NOTIFICATION, true);
        // Needed to start an activity from a notification, outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Android 12 and later reject a PendingIntent without a mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_UPDATE_CURRENT with the same request code reuses one PendingIntent and replaces its
        // extras, so a tap opens the latest track.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.afd_logo)
                .setCustomContentView(getRemoteViews(context, music, isPlaying));
        return builder.build();
    }

    /**
     * iv_play_pause only shows the state; it has no click action of its own, so a tap on it opens
     * the player like the rest of the notification.
     */
    private RemoteViews getRemoteViews(Context context, AudioModel music, boolean isPlaying) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.afd_logo);
        remoteViews.setTextViewText(R.id.tv_title, music.title);
        // A track without a user gets an empty subtitle.
        remoteViews.setTextViewText(R.id.tv_subtitle, music.user != null ? music.user.name : "");

        // Night mode is taken as a dark notification, which gets the light icons.
        boolean isNight = (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        int icon;
        if (isPlaying) {
            icon = isNight ? R.drawable.ic_status_bar_pause_light_selector : R.drawable.ic_status_bar_pause_dark_selector;
        } else {
            icon = isNight ? R.drawable.ic_status_bar_play_light_selector : R.drawable.ic_status_bar_play_dark_selector;
        }
        remoteViews.setImageViewResource(R.id.iv_play_pause, icon);
        return remoteViews;
    }

    private static class SingletonHolder {
        private static final Notifier instance = new Notifier();
    }
}
