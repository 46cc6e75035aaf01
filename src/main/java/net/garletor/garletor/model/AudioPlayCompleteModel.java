/*
 * Carries the audio item that completed and the item before it, both set by the only constructor.
 */
package net.garletor.garletor.model;

public class AudioPlayCompleteModel {
    public AudioModel audioModel;
    public AudioModel preAudioModel;

    public AudioPlayCompleteModel(AudioModel audioModel, AudioModel preAudioModel) {
        this.audioModel = audioModel;
        this.preAudioModel = preAudioModel;
    }
}
