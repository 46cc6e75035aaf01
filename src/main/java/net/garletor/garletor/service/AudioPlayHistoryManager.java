/*
 * Keeps a play history of up to 50 audio entries, oldest first. It is stored as JSON in its own
 * SharedPreferences file and held in a static list that, once loaded, is what every method reads
 * and edits. getAudioPlayHistroyList loads that list lazily, and addAudioPlayHistroy appends or
 * reorders it and saves it. The remove and update methods act only on the cached list, so they do
 * nothing until a load or an add has happened in the process. Writes use apply, so they reach disk
 * asynchronously.
 */
package net.garletor.garletor.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.audio.AudioPlayer;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.tools.Contacts;

/**管理播放记录的list
 *
 */
public class AudioPlayHistoryManager {

    private static String key = "audioList";
    private static Gson gson = new Gson();
    /**
     * Null until the first successful load or add; getAudioPlayHistroyList hands out this same
     * list object, not a copy.
     */
    private static List<AudioModel> mAudioPlayHistroyList;//本类初次使用,下次查询的缓存
    private static final int maxCount = 50;// 最大保留数目

    //增加播放记录, 已存在且不是自动播放完成时移到末尾
    public static void addAudioPlayHistroy(AudioModel audioModel) {
        // Null from the getter means nothing is stored yet; the new list becomes the cache at the
        // end.
        List<AudioModel> audioModels = getAudioPlayHistroyList();
        if (audioModels == null) {
            audioModels = new ArrayList<>();
        }
        boolean isExistsForMineList = false;
        int isExistsIndex = 0;
        AudioModel changeAudioModel = null;
        for (int i = 0; i < audioModels.size(); i++) {
            if (audioModels.get(i).post_id.equals(audioModel.post_id)) {
                isExistsForMineList = true;
                isExistsIndex = i;
                changeAudioModel = audioModels.get(i);
                break;
            }
        }
        if (!isExistsForMineList) {
            // At the cap, the oldest entry at index 0 is dropped first: with 50 stored, adding a
            // new one removes one entry and leaves 50.
            if (audioModels.size() >= maxCount) {
                audioModels.remove(0);
            }
            audioModels.add(audioModel);
        } else {
            // When the player reports an automatic completion, the existing entry keeps its place.
            // Otherwise the stored object, not the passed one, moves to the end, so its saved
            // fields are kept.
            if (!AudioPlayer.get().isAutoPlayComplete) {//移到列表末尾
                audioModels.remove(isExistsIndex);
                audioModels.add(changeAudioModel);
            }

        }
        String result = gson.toJson(audioModels);
        SharedPreferences.Editor editor = GarletorApplication.appContext.getSharedPreferences(Contacts.SP_FILENAME_AUDIO_PLAY_HISTROY, Context.MODE_PRIVATE).edit();
        editor.putString(key, result);
        editor.apply();
        mAudioPlayHistroyList = audioModels;
    }

    //取得播放记录的反向列表
    public static List<AudioModel> getAudioPlayHistroyListByReverse() {
        List<AudioModel> list = getAudioPlayHistroyList();
        List<AudioModel> temp = new ArrayList<>();
        if (list != null && list.size() > 0) {
            temp.addAll(list);
        }
        // Reverses a copy, so the cache keeps oldest-first order while the result lists the newest
        // first; with nothing stored it is an empty list, never null.
        Collections.reverse(temp);
        return temp;
    }

    public static List<AudioModel> getAudioPlayHistroyList() {
        if (mAudioPlayHistroyList != null) {
            return mAudioPlayHistroyList;
        }
        String result = GarletorApplication.appContext.getSharedPreferences(Contacts.SP_FILENAME_AUDIO_PLAY_HISTROY, Context.MODE_PRIVATE).getString(key, null);
        // Nothing stored returns null without caching, so the next call reads the preferences
        // again.
        if (TextUtils.isEmpty(result)) {
            return mAudioPlayHistroyList;
        }
        mAudioPlayHistroyList = gson.fromJson(result, new TypeToken<List<AudioModel>>() {}.getType());
        return mAudioPlayHistroyList;
    }

    //删除播放记录
    public static void removePlayRecord(AudioModel audioModel) {
        // Only the cache is checked: if nothing has loaded the history yet, this returns without
        // touching storage.
        if (mAudioPlayHistroyList == null) {
            return;
        }
        for (int i = 0; i < mAudioPlayHistroyList.size(); i++) {
            if (mAudioPlayHistroyList.get(i).post_id.equals(audioModel.post_id)) {
                mAudioPlayHistroyList.remove(i);
                break;
            }
        }
        // The list is saved even when no entry matched.
        String result = gson.toJson(mAudioPlayHistroyList);
        SharedPreferences.Editor editor = GarletorApplication.appContext.getSharedPreferences(Contacts.SP_FILENAME_AUDIO_PLAY_HISTROY, Context.MODE_PRIVATE).edit();
        editor.putString(key, result);
        editor.apply();
    }

    //更新播放记录
    public static void updatePlayRecord(AudioModel audioModel, int recordTime) {
        if (mAudioPlayHistroyList == null) {
            return;
        }
        for (int i = 0; i < mAudioPlayHistroyList.size(); i++) {
            if (mAudioPlayHistroyList.get(i).post_id.equals(audioModel.post_id)) {
                //更新音频播放记录时间
                mAudioPlayHistroyList.get(i).upDataPlayRecordTime(recordTime);
                break;
            }
        }
        String result = gson.toJson(mAudioPlayHistroyList);
        SharedPreferences.Editor editor = GarletorApplication.appContext.getSharedPreferences(Contacts.SP_FILENAME_AUDIO_PLAY_HISTROY, Context.MODE_PRIVATE).edit();
        editor.putString(key, result);
        editor.apply();
    }

    //在播放历史记录列表中,根据post_id查询播放历史音频记录
    public static AudioModel getAudioModelFormPlayHistory(String post_id) {
        List<AudioModel> list = getAudioPlayHistroyList();
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).post_id.equals(post_id)) {
                return list.get(i);
            }
        }
        return null;
    }

}
