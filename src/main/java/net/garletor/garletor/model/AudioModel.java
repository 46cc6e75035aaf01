/*
 * Serializable record of one audio post, held in memory and in the JSON list that AudioRepository
 * stores. Its three upData methods each copy a separate group of fields from another instance.
 * This lets content, like and comment counts, and play position each be refreshed on their own.
 */
package net.garletor.garletor.model;

import java.io.Serializable;

public class AudioModel implements Serializable{
    public String title;
    public String audio_thumb;
    public String content;
    public String audio;
    public String time;
    public User user;
    public String post_id;
    public int has_like;
    public int like_count;
    public String path;

    public String size;

    public boolean downFinish;
    public int downProgress;
    public int comment_count;
    public int playRecordTime;

    /**
     * Copies the content and download fields only; post_id, the counts, like state, downProgress
     * and playRecordTime keep their current values.
     */
    public void upData(AudioModel audioModel){
        title = audioModel.title;
        content = audioModel.content;
        audio_thumb = audioModel.audio_thumb;
        audio = audioModel.audio;
        time = audioModel.time;
        size = audioModel.size;
        downFinish = audioModel.downFinish;
        path = audioModel.path;
        user = audioModel.user;
    }

    public void upDataLikeAndComment(AudioModel audioModel){
        comment_count = audioModel.comment_count;
        like_count = audioModel.like_count;
        has_like = audioModel.has_like;
    }

    public void upDataPlayRecordTime(int playRecordTime){
        this.playRecordTime = playRecordTime;
    }

    public class User implements Serializable{
        public String name;
    }
}
