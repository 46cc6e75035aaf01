/*
 * Carries a playback status code and a progress value as a float.
 */
package net.garletor.garletor.model;

public class AudioProgressToH5Model {
    public int status;
    public float progress;
}
