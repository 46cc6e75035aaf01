package net.garletor.garletor.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Requests focus before playback and reacts when another app takes it: a permanent loss pauses,
 * a transient loss pauses and resumes on regain, and ducking halves the volume until regain.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private static final float DUCK_VOLUME = 0.5f;
    private final AudioManager audioManager;
    /**
     * Set only when a transient loss paused a playing track, so regaining focus never starts a
     * track the user paused.
     */
    private boolean isPausedByFocusLossTransient;
    private boolean isDucked;

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestAudioFocus() {
        // Only an immediate grant counts as true.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // The volume is restored before any resume, so a resumed track never plays at the
                // ducked level.
                if (isDucked) {
                    setVolume(1f);
                    isDucked = false;
                }
                if (isPausedByFocusLossTransient) {
                    isPausedByFocusLossTransient = false;
                    AudioPlayer.get().startPlayer();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // No regain follows a permanent loss, so the volume is restored here.
                if (isDucked) {
                    setVolume(1f);
                    isDucked = false;
                }
                // Cleared so a later gain cannot restart the paused track.
                isPausedByFocusLossTransient = false;
                AudioPlayer.get().pausePlayer();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Focus is kept, so the regain callback still arrives.
                if (AudioPlayer.get().isPlaying()) {
                    // Paused only if playing, so a paused track stays paused after regain.
                    isPausedByFocusLossTransient = true;
                    AudioPlayer.get().pausePlayer(false, false);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducks only while playing; otherwise isDucked stays false and a regain leaves the
                // volume alone.
                if (AudioPlayer.get().isPlaying()) {
                    setVolume(DUCK_VOLUME);
                    isDucked = true;
                }
                break;
            default:
                break;
        }
    }

    private void setVolume(float volume) {
        MediaPlayer mediaPlayer = AudioPlayer.get().getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
