package net.garletor.garletor.audio;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.text.TextUtils;

import net.garletor.garletor.model.AudioModel;

/**
 * Publishes the current track and play state to the system (lock screen, headset buttons) and
 * routes its transport controls back to AudioPlayer. Every call is a no-op before init.
 */
public class MediaSessionManager {
    private static final String TAG = "MediaSessionManager";
    /**
     * Only these actions are offered, so the system shows no skip buttons.
     */
    private static final long MEDIA_SESSION_ACTIONS = PlaybackState.ACTION_PLAY
            | PlaybackState.ACTION_PAUSE
            | PlaybackState.ACTION_PLAY_PAUSE
            | PlaybackState.ACTION_STOP
            | PlaybackState.ACTION_SEEK_TO;
    private MediaSession mediaSession;

    public static MediaSessionManager get() {
        return SingletonHolder.instance;
    }

    private MediaSessionManager() {
    }

    /**
     * A session from an earlier service instance is released first.
     */
    public void init(PlayService playService) {
        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = new MediaSession(playService, TAG);
        // The callback is set before activation, so the first commands already reach it.
        mediaSession.setCallback(callback);
        mediaSession.setActive(true);
    }

    /**
     * Preparing counts as playing, since playback starts as soon as it is prepared.
     */
    public void updatePlaybackState() {
        if (mediaSession == null) {
            return;
        }
        AudioPlayer player = AudioPlayer.get();
        // Anything else, including stopped, is reported as paused.
        int state = (player.isPlaying() || player.isPreparing()) ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
        mediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(MEDIA_SESSION_ACTIONS)
                .setState(state, player.getAudioPosition(), 1f)
                .build());
    }

    public void updateMetaData(AudioModel music) {
        if (mediaSession == null) {
            return;
        }
        if (music == null) {
            // Null metadata clears the track from the lock screen.
            mediaSession.setMetadata(null);
            return;
        }
        mediaSession.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, music.title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, music.user != null ? music.user.name : null)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, parseDuration(music.time))
                .build());
    }

    /**
     * time is a millisecond count as a string; empty or non-numeric gives 0.
     */
    private static long parseDuration(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed: " 183000 " gives 183000.
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * playPause toggles, so play and pause only call it when it moves the right way.
     */
    private final MediaSession.Callback callback = new MediaSession.Callback() {
        @Override
        public void onPlay() {
            // Preparing is excluded, so a play during preparation does not toggle the track off.
            if (!AudioPlayer.get().isPlaying() && !AudioPlayer.get().isPreparing()) {
                AudioPlayer.get().playPause();
            }
        }

        @Override
        public void onPause() {
            if (AudioPlayer.get().isPlaying()) {
                AudioPlayer.get().playPause();
            }
        }

        @Override
        public void onStop() {
            AudioPlayer.get().stopPlayer();
        }

        @Override
        public void onSeekTo(long pos) {
            // Narrowed to int, as seekTo takes it.
            AudioPlayer.get().seekTo((int) pos);
        }
    };

    /**
     * Built on the first get; class initialisation makes that thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final MediaSessionManager instance = new MediaSessionManager();
    }
}
