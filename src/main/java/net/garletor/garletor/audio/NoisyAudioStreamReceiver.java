package net.garletor.garletor.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by AudioPlayer only while playing, so the toggle pauses when headphones are
 * unplugged.
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // While playing this toggle pauses; received while paused, it would start playback.
        AudioPlayer.get().playPause();
    }
}
