/*
 * Describes a video item whose type defaults to video; setIsPlay writes status as play for true
 * and pause for false.
 */
package net.garletor.garletor.model;

public class H5VideoModel {
    public String type = "video";
    public String post_id;
    public String cover;
    public String title;
    public String content;
    public String status;
    public boolean isFromWeb;

    public void setIsPlay(boolean isPlay) {
        if (isPlay) {
            status = "play";
        } else
            status = "pause";
    }

}
