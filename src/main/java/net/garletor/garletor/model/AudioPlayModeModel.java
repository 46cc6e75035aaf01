/*
 * Serializable holder of the play mode, one of the three constants below; list loop is the
 * default.
 */
package net.garletor.garletor.model;

import java.io.Serializable;

public class AudioPlayModeModel implements Serializable {
    public static final int LIST_LOOP = 0;
    public static final int ONE_LOOP = 1;
    public static final int RANDOM = 2;

    /**
     * 0:列表循环
     * 1:单曲循环
     * 2:随机播放
     */
    public int playMode = LIST_LOOP;
}
