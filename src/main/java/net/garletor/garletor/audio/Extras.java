/*
 * Shared string constants naming music list, music, notification and uid keys.
 */
package net.garletor.garletor.audio;

public interface Extras {

    String MUSIC_LIST_TYPE = "music_list_type";

    String MUSIC = "music";

    String EXTRA_NOTIFICATION = "net.garletor.garletor.notification";

    String TING_UID = "ting_uid";
}
