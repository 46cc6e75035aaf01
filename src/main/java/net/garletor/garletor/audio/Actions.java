/*
 * Broadcast action strings: the system's volume-changed action and this app's stop action.
 */
package net.garletor.garletor.audio;

public interface Actions {
    public static final String VOLUME_CHANGED_ACTION =
            "android.media.VOLUME_CHANGED_ACTION";
    String ACTION_STOP = "net.garletor.garletor.ACTION_STOP";

}
