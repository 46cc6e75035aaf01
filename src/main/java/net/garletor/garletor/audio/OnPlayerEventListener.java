/*
 * Callbacks for track change, start, pause, progress and buffering; BottomPlayView implements
 * every one as a no-op.
 */
package net.garletor.garletor.audio;

import net.garletor.garletor.model.AudioModel;

/**
 * music play listener
 */
public interface OnPlayerEventListener {

    void onChange(AudioModel music);

    void onPlayerStart();

    void onPlayerPause();

    void onPublish(int progress);

    void onBufferingUpdate(int percent);

}
