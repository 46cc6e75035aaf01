/*
 * Keeps a JSON list of downloaded audio entries in SharedPreferences, next to the files
 * themselves, which sit in the app's external files folder under audio and are named by post_id.
 * Every read goes through getRealDataAndClear, which drops entries whose file is gone and writes
 * the pruned list back, so the folder decides what the list holds. downAudio creates the empty
 * target file, adds the entry with downFinish false once the download reports its length, then
 * marks it finished, measures its duration and saves it again. It posts progress models on the
 * EventBus along the way. Two helpers read a file's duration with MediaPlayer, one blocking and
 * one with a callback.
 */
package net.garletor.garletor.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.audio.AudioPlayer;
import net.garletor.garletor.model.AudioDownloadModel;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.DownloadListener;
import net.garletor.garletor.tools.DownloadUtils;
import net.garletor.garletor.tools.ToastUtils;
import net.garletor.garletor.tools.UrlUtil;
import net.garletor.garletor.tools.file.FileUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 音频文件管理器
 */
public class AudioFileManager {

    /**
     * Preferences key for the JSON array; the play history class uses the same key string, but in
     * a different preferences file.
     */
    private static String key = "audioList";

    public static String fileDirName = "audio";

    /**
     * 添加音频
     */
    public static void addAudio(Context context, AudioModel audio) {
        // Appends to the pruned list, so later reads keep the new entry only while its file exists
        // under the audio folder; downAudio creates that file before this is called.
        Gson gson = new Gson();
        List<AudioModel> audios = getAudioList(context);
        audios.add(audio);
        String result = gson.toJson(audios);
        SharedPreferences.Editor editor = context.getSharedPreferences(Contacts.SP_FILENAME_AUDIO, Context.MODE_PRIVATE).edit();
        editor.putString(key, result);
        editor.commit();
    }

    /**
     * 只保留文件仍存在的音频信息并写回,需要时更新指定音频的信息
     */
    private static List<AudioModel> getRealDataAndClear(Context context, boolean isUpData, AudioModel upDataAudioModel) {
        List<AudioModel> finalAudioModelList = new ArrayList<>();
        Gson gson = new Gson();
        String result = context.getSharedPreferences(Contacts.SP_FILENAME_AUDIO, Context.MODE_PRIVATE).getString(key, null);
        if (TextUtils.isEmpty(result)) {
            return finalAudioModelList;
        }
        List<AudioModel> audios = gson.fromJson(result, new TypeToken<List<AudioModel>>() {
        }.getType());

        File fileDir = context.getExternalFilesDir(fileDirName);
        if (fileDir != null && !fileDir.exists()) {
            fileDir.mkdirs();
        }
        if (fileDir != null && audios != null) {
            // The outer loop runs over files, so the result follows the directory listing order
            // rather than the stored order. An entry matches when the file name without its suffix
            // equals its post_id, e.g. 42.mp3 matches post_id 42.
            for (File file : fileDir.listFiles()) {
                for (AudioModel audio : audios) {
                    String presentFileName = FileUtils.getFileNameWithoutSuffix(file.getName());
                    if (presentFileName.equals(getFileName(audio.post_id))) {
                        finalAudioModelList.add(audio);
                    }
                }
            }
        }

        //根据传入音频的post_id更新对应的音频信息
        if (isUpData) {
            // Applies upData to the matching entry before the write below, so the update reaches
            // storage in the same pass that prunes.
            for (int i = 0; i < finalAudioModelList.size(); i++) {
                if (upDataAudioModel.post_id.equals(finalAudioModelList.get(i).post_id)) {
                    finalAudioModelList.get(i).upData(upDataAudioModel);
                }
            }
        }

        //真实的音频列表信息取出后, 置入进去
        String resultN = gson.toJson(finalAudioModelList);
        SharedPreferences.Editor editor = context.getSharedPreferences(Contacts.SP_FILENAME_AUDIO, Context.MODE_PRIVATE).edit();
        editor.putString(key, resultN);
        // commit writes synchronously, so every list read, getAudioCount included, rewrites the
        // preferences file on the calling thread. An empty store returns earlier and writes
        // nothing.
        editor.commit();
        return finalAudioModelList;
    }

    /**
     * 更新赞和评论数
     */
    public static void updateLikeAndComment(Context context, AudioModel info) {
        // Unlike updataAudio, this edits the stored list as it is, without checking files, so
        // entries whose file is gone stay until the next pruning read.
        Gson gson = new Gson();
        String result = context.getSharedPreferences(Contacts.SP_FILENAME_AUDIO, Context.MODE_PRIVATE).getString(key, null);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        List<AudioModel> audios = gson.fromJson(result, new TypeToken<List<AudioModel>>() {
        }.getType());
        if (audios == null || audios.size() == 0) {
            return;
        }
        //根据传入音频的post_id更新赞和评论数
        for (int i = 0; i < audios.size(); i++) {
            if (info.post_id.equals(audios.get(i).post_id)) {
                audios.get(i).upDataLikeAndComment(info);
            }
        }
        //置入更新后的列表数据
        String resultN = gson.toJson(audios);
        SharedPreferences.Editor editor = context.getSharedPreferences(Contacts.SP_FILENAME_AUDIO, Context.MODE_PRIVATE).edit();
        editor.putString(key, resultN);
        editor.commit();
    }

    //更新已保存的音频信息
    public static void updataAudio(Context context, AudioModel info) {
        getRealDataAndClear(context, true, info);
    }

    public static List<AudioModel> getAudioList(Context context) {
        return getRealDataAndClear(context, false, null);
    }

    public static int getAudioCount(Context context) {
        return getAudioList(context).size();
    }

    //从音频列表中根据音频id 取得音频模块
    public static AudioModel getAudioModelFromModel(Context context, AudioModel model) {
        // Returns the stored entry with the same post_id, or null when there is none or its file
        // is gone.
        List<AudioModel> existsList = getAudioList(context);
        for (int i = 0; i < existsList.size(); i++) {
            if (existsList.get(i).post_id.equals(model.post_id)) {
                return existsList.get(i);
            }
        }
        return null;
    }

    /**
     * 获取audio文件夹下的指定文件 包含路径和名字
     */
    private static File getAudioFile(Context context, AudioModel info) {
        // Creates the audio folder if needed. The result is folder/post_id.suffix, e.g. post_id 42
        // with an audio URL whose suffix is mp3 gives .../audio/42.mp3.
        File file = new File(context.getExternalFilesDir(fileDirName).getAbsolutePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        String suffix = FileUtils.getSuffix(info.audio);
        return new File(file.getAbsoluteFile() + File.separator + getFileName(info.post_id) + "." + suffix);
    }

    /**
     * 删除上次未下载完的音频信息和文件,防止占用存储空间, 包括SP和文件夹
     */
    public static void clearNoDownFinishAudioFromStartApp(Context context) {
        // An entry still without downFinish never reached onFinishDownload; its path was set in
        // onStartDownload. The final re-read then prunes these entries, since their files are
        // gone.
        List<AudioModel> existsList = getAudioList(context);
        for (int i = 0; i < existsList.size(); i++) {
            if (!existsList.get(i).downFinish) {
                File file = new File(existsList.get(i).path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        getRealDataAndClear(context, false, null);
    }


    /**
     * 根据audioModel 删除文件
     */
    public static boolean deleteFileByAudioModel(Context context, AudioModel audioModel) {
        // Finds the file from post_id and the URL suffix, not from the stored path; returns false
        // when the file is absent or cannot be deleted.
        File file = getAudioFile(context, audioModel);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 下载音频
     */
    public static void downAudio(final Context context, final AudioModel audioModel, final DownLoadServiice.DownSuccessListener listener) {
        //进度数据模型
        final AudioDownloadModel audioDownloadModel = new AudioDownloadModel();
        audioDownloadModel.url = audioModel.audio;
        // -1 means no progress yet, so the first real value, even 0, differs from it and gets
        // posted.
        audioDownloadModel.progress = -1;
        //已在列表中则不再重复下载
        List<AudioModel> existsList = getAudioList(context);
        for (int i = 0; i < existsList.size(); i++) {
            // A matching post_id means this audio is either finished, in which case a progress-100
            // event is posted so listeners show it complete, or still downloading, since the entry
            // is added when a download starts.
            if (existsList.get(i).post_id.equals(audioModel.post_id)) {
                if (existsList.get(i).downFinish) {
                    ToastUtils.showShortToastCenter(GarletorApplication.appContext, "已经下载");
                    audioDownloadModel.progress = 100;
                    EventBus.getDefault().post(audioDownloadModel);//发送事件,通知更新文件下载进度信息
                } else {
                    ToastUtils.showShortToastCenter(GarletorApplication.appContext, "正在下载中");
                }
                return;
            }
        }
        final File audioFile = getAudioFile(context, audioModel);
        try {
            // Creating the file up front lets the entry added in onStartDownload survive later
            // pruning reads before any data arrives. An IOException here is only logged, and the
            // download still goes ahead.
            if (!audioFile.exists()) {
                audioFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The audio URL is split into the base URL given to DownloadUtils and the rest after it,
        // which becomes the relative path of the download.
        final String baseUrl = UrlUtil.parse(audioModel.audio).baseUrl;
        final String url = audioModel.audio.split(baseUrl)[1];
        DownloadUtils downloadUtils = new DownloadUtils(baseUrl,
                new DownloadListener() {
                    @Override
                    public void onStartDownload(long length) {//开始下载,已经获得文件大小
                        // Saving the entry here, still with downFinish false, is what makes a
                        // repeat downAudio call show the downloading message instead of starting
                        // again.
                        audioModel.size = String.valueOf(length);
                        audioModel.path = audioFile.getAbsolutePath();
                        addAudio(context, audioModel);
                    }

                    @Override
                    public void onProgress(int progress) {//文件的下载进度变化
                        // Posts only when the value changes, and posts the same audioDownloadModel
                        // instance each time.
                        if (audioDownloadModel.progress != progress) {//下载进度有更新
                            audioDownloadModel.progress = progress;
                            //同时更新当前播放的Music模型的下载进度
                            if (AudioPlayer.get().getMusic() != null && audioModel.post_id.equals(AudioPlayer.get().getMusic().post_id)) {
                                AudioPlayer.get().getMusic().downProgress = progress;
                            }
                            EventBus.getDefault().post(audioDownloadModel);//发送事件,通知更新文件下载进度信息
                        }
                    }

                    @Override
                    public void onFail(String errorInfo) {//下载失败
                        // The partial file goes, so the next list read drops the entry and a
                        // retry downloads again.
                        audioFile.delete();
                    }

                    @Override
                    public void onFinishDownload(File file) {//下载完成
                        // downFinish and time are set before updataAudio so that both reach
                        // storage, and the listener then gets the updated model.
                        audioModel.downFinish = true;//文件下载完成
                        // Milliseconds, read from the path saved in onStartDownload; 0 if the file
                        // cannot be opened.
                        audioModel.time = getAudioFileVoiceTime(audioModel.path) + "";//获取时间长度
                        updataAudio(context, audioModel);//更新具体是否下载完成信息
                        //回传更新后的音频信息
                        listener.downSuccess(audioModel);
                        //同时标记当前播放的Music模型下载完成
                        audioDownloadModel.downFinish = true;
                        if (AudioPlayer.get().getMusic() != null && audioModel.post_id.equals(AudioPlayer.get().getMusic().post_id)) {
                            AudioPlayer.get().getMusic().downFinish = true;
                        }
                        EventBus.getDefault().post(audioDownloadModel);
                    }

                });
        downloadUtils.download(url, audioFile);
    }

    /**
     * 返回的是毫秒
     */
    public static long getAudioFileVoiceTime(String path) {
        // Returns 0 for an empty path or on an IOException from opening or preparing. prepare
        // blocks the calling thread until the file is parsed.
        if (path == null || path.isEmpty()) {
            return 0;
        }
        long duration = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            duration = player.getDuration();
            // Stop only a prepared player; on one that failed to prepare it throws.
            player.stop();
        } catch (IOException e) {
        }
        // Reset and release run on both the success and the IOException path, so the player is
        // freed either way.
        player.reset();
        player.release();
        return duration;
    }

    /**
     * Preparation is asynchronous; the listener is not called at all for an empty path or on
     * IOException.
     */
    public static void getAudioFileVoiceTimeAsync(String path, final OnGetAudioTimeListener onGetAudioTimeListener) {
        if (path == null || path.isEmpty()) {
            return;
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    onGetAudioTimeListener.onGetTime(mp.getDuration());
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                }
            });
            // A failed preparation reports 0, as getAudioFileVoiceTime does, and frees the player.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    onGetAudioTimeListener.onGetTime(0);
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    return true;
                }
            });
        } catch (IOException e) {
            // Never prepared, so not stopped: stop would throw.
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    //获取文件MediaPlayer duration
    public interface OnGetAudioTimeListener {
        void onGetTime(long time);
    }

    //音频文件的标记
    private static String getFileName(String name) {
        // Identity mapping used both for file naming in getAudioFile and for matching in
        // getRealDataAndClear. Changing it would leave files already saved under the old names
        // unmatched, and the next read would drop their entries.
        return name;
    }

}
