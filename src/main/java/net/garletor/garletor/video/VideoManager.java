/*
 * Process-wide holder, created lazily through an inner class, for the last played video model that
 * the notification code reads on every build.
 */
package net.garletor.garletor.video;

import net.garletor.garletor.model.H5VideoModel;

/**
 * 单例  SingletonHolder
 */
public class VideoManager {
    /**
     * 上次播放视频
     */
    private H5VideoModel lastPlayVideoModel;

    public static VideoManager get() {
        return SingletonHolder.instance;
    }

    private VideoManager() {
    }

    //静态内部类，用于实现单例
    private static class SingletonHolder {
        private static VideoManager instance = new VideoManager();
    }

    public H5VideoModel getLastPlayVideoModel() {
        return lastPlayVideoModel;
    }

    /**
     * Later notification builds read whatever model is set here; null makes playStatusToggle
     * return without doing anything.
     */
    public void setLastPlayVideoModel(H5VideoModel lastPlayVideoModel) {
        this.lastPlayVideoModel = lastPlayVideoModel;
    }
}
