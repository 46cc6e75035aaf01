/*
 * Keeps the list of downloaded audio posts as a Gson JSON array in private SharedPreferences, and
 * stores the audio files in the app's external audio folder. Every list read goes through
 * refreshList. It keeps only entries whose post id matches the base name of a file in that folder,
 * then writes the list back, so entries without files disappear on the next read. download adds an
 * entry once the content length is known. It reports progress and completion through EventBus and
 * the caller's callback, then stores the finished fields through syncAudio. The duration helpers
 * open a file with MediaPlayer, either blocking or through listeners.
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
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.constant.FileDownloader;
import net.garletor.garletor.constant.ProgressListener;
import net.garletor.garletor.constant.UrlParser;
import net.garletor.garletor.constant.util.FileNameUtil;
import net.garletor.garletor.model.AudioDownloadModel;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.tools.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class AudioRepository {
    /**
     * Subfolder name passed to getExternalFilesDir; each file inside is named with a post id plus
     * an extension.
     */
    public static String audioDir = "audio";

    /**
     * Key of the JSON string inside the preferences file named by AppConstants.audioModelListKey.
     */
    private static String listKey = "audioList";

    public static void saveAudio(Context context, AudioModel audioModel) {
        // Appends without checking for an entry with the same post id. The list it appends to is
        // already pruned, so the new entry survives only while a matching file exists. commit
        // writes synchronously.
        Gson gson = new Gson();
        List<AudioModel> list = getAudioList(context);
        list.add(audioModel);
        String json = gson.toJson(list);
        SharedPreferences.Editor sp = context.getSharedPreferences(AppConstants.audioModelListKey, Context.MODE_PRIVATE).edit();
        sp.putString(listKey, json);
        sp.commit();
    }

    private static List<AudioModel> refreshList(Context context, boolean sync, AudioModel audioModel) {
        // Rebuilds the list from the folder. Entries come out in file-listing order, and an entry
        // is added once for each matching file, so two files with the same base name add it twice.
        // With sync set, matching entries take audioModel's content fields. The result is always
        // written back, so every read also prunes storage.
        List<AudioModel> list = new ArrayList<>(), result;
        Gson gson = new Gson();

        String json = context.getSharedPreferences(AppConstants.audioModelListKey, Context.MODE_PRIVATE).getString(listKey, null);
        // Nothing stored: returns an empty list and leaves storage untouched.
        if (TextUtils.isEmpty(json)) {
            return list;
        }

        // result is null when the stored JSON is the literal null; then nothing is kept and an
        // empty array is written back.
        result = gson.fromJson(json, new TypeToken<List<AudioModel>>() {
        }.getType());
        File dir = context.getExternalFilesDir(audioDir);
        // dir is null when external storage is unavailable.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (dir != null && result != null) {
            // An entry is kept only when FileNameUtil.getBaseName of a file's name equals its post
            // id; stored entries with no such file are dropped.
            for (File file : dir.listFiles()) {
                for (AudioModel item : result) {
                    String filename = FileNameUtil.getBaseName(file.getName());
                    if (filename.equals(normalizePostId(item.post_id))) {
                        list.add(item);
                    }
                }
            }
        }
//        遍历本地文件后,本地列表仍然有audio curAudio则进行同步
        if (sync) {
            // audioModel must be non-null here. Only entries that survived pruning receive upData.
            for (int i = 0; i < list.size(); i++) {
                if (audioModel.post_id.equals(list.get(i).post_id)) {
                    list.get(i).upData(audioModel);
                }
            }
        }

        // Writing back even when nothing changed is what makes every read persist the pruned list.
        json = gson.toJson(list);
        SharedPreferences.Editor sp = context.getSharedPreferences(AppConstants.audioModelListKey, Context.MODE_PRIVATE).edit();
        sp.putString(listKey, json);
        sp.commit();

        return list;
    }

    /**
     * 更新点赞数和评论数
     *
     * @param context
     * @param audioModel
     */
    public static void updateLikeAndComment(Context context, AudioModel audioModel) {
        // Unlike the other methods, this skips refreshList. It updates counts and like state on
        // every stored entry with the same post id, including entries whose file is gone, then
        // writes the list back.
        List<AudioModel> list;
        Gson gson = new Gson();

        String json = context.getSharedPreferences(AppConstants.audioModelListKey, Context.MODE_PRIVATE).getString(listKey, null);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        list = gson.fromJson(json, new TypeToken<List<AudioModel>>() {
        }.getType());
        // An empty or null stored array returns without writing anything.
        if (list == null || list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (audioModel.post_id.equals(list.get(i).post_id)) {
                list.get(i).upDataLikeAndComment(audioModel);
            }
        }
        json = gson.toJson(list);
        SharedPreferences.Editor sp = context.getSharedPreferences(AppConstants.audioModelListKey, Context.MODE_PRIVATE).edit();
        sp.putString(listKey, json);
        sp.commit();
    }

    /**
     * Copies audioModel's content fields into its stored entry, but only if that entry still has a
     * file.
     */
    public static void syncAudio(Context context, AudioModel audioModel) {
        refreshList(context, true, audioModel);
    }

    /**
     * Each call lists the folder and rewrites preferences, so repeated calls repeat that disk
     * work.
     */
    public static List<AudioModel> getAudioList(Context context) {
        return refreshList(context, false, null);
    }

    public static int getAudioCount(Context context) {
        return getAudioList(context).size();
    }

    /**
     * Matches on post id and returns the stored instance, not the argument. It returns null when
     * no entry with a file matches.
     */
    public static AudioModel findAudio(Context context, AudioModel audioModel) {
        List<AudioModel> list = getAudioList(context);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).post_id.equals(audioModel.post_id)) {
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * Builds dir/postId.ext; null if external storage is unavailable or the path resolves outside
     * the audio directory.
     */
    private static File getAudioFile(Context context, AudioModel audioModel) {
        if (context.getExternalFilesDir(audioDir) == null) {
            return null;
        }
        File dir = new File(context.getExternalFilesDir(audioDir).getAbsolutePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The extension is taken from the audio URL, so the file name depends on both the post id
        // and the URL.
        String ext = FileNameUtil.getExtension(audioModel.audio);

        File file = new File(dir.getAbsoluteFile() + File.separator + normalizePostId(audioModel.post_id) + "." + ext);

        // A post id with path parts such as ../ makes the canonical path leave dir, and then null
        // is returned.
        if (!isInsideDir(dir, file)) {
            return null;
        }
        return file;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. Adding the separator
     * stops a sibling folder such as audio2 from matching audio. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static void deleteUnfinished(Context context) {
        // Deletes the partial files of entries not marked finished, then refreshes so those
        // entries drop out of the stored list.
        List<AudioModel> list = getAudioList(context);
        for (int i = 0; i < list.size(); i++) {
            // path is set only once content length is known; without it there is no file.
            if (list.get(i).downFinish == false && list.get(i).path != null) {
                File file = new File(list.get(i).path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        refreshList(context, false, null);
    }

    /**
     * Returns true only when the file existed and was deleted. The stored entry is left alone here
     * but disappears on the next list read.
     */
    public static boolean deleteAudioFile(Context context, AudioModel audioModel) {
        File file = getAudioFile(context, audioModel);
        if (file != null && file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static void download(final Context context, final AudioModel audioModel, final DownLoadServiice.DownloadCallback callback) {
        // Stops at once for any post already in the stored list. Otherwise it creates the target
        // file, splits the audio URL into host and relative path, and starts FileDownloader with a
        // listener.
        final AudioDownloadModel audioDownloadModel = new AudioDownloadModel();
        audioDownloadModel.url = audioModel.audio;
        // -1 means nothing has been reported yet, so the first real value, even 0, counts as a
        // change and is posted.
        audioDownloadModel.progress = -1;

        List<AudioModel> list = getAudioList(context);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).post_id.equals(audioModel.post_id)) {
                // A finished post posts progress 100 again so listeners show it as done; an
                // unfinished one only shows a toast.
                if (list.get(i).downFinish) {
                    ToastUtils.showShortToastCenter(GarletorApplication.context, "已经下载");
                    audioDownloadModel.progress = 100;
                    EventBus.getDefault().post(audioDownloadModel);
                } else {
                    ToastUtils.showShortToastCenter(GarletorApplication.context, "正在下载中");
                }
                return;
            }
        }

        final File audioFile = getAudioFile(context, audioModel);
        // With no usable file the callback still runs, so the service can drop the item.
        if (audioFile == null) {
            callback.onFinished(audioModel);
            return;
        }
        try {
            // The empty file exists before any entry is saved, so the refreshList inside saveAudio
            // finds it and keeps the new entry.
            if (!audioFile.exists()) {
                audioFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String hostUrl = UrlParser.parseUrl(audioModel.audio).baseUrl;
        // split treats hostUrl as a regular expression; element 1 is the piece after the first
        // match, used as the path relative to hostUrl.
        String relativeUrl = audioModel.audio.split(hostUrl)[1];
        FileDownloader downloader = new FileDownloader(hostUrl, new ProgressListener() {
            @Override
            public void onContentLength(long contentLength) {
                // 设置音频模型文件大小
                audioModel.size = String.valueOf(contentLength);
                // Setting path and saving here is what lists the post, so a second request for it
                // stops at the check above.
                audioModel.path = audioFile.getAbsolutePath();
                saveAudio(context, audioModel);
            }

            @Override
            public void onProgress(int progress) {
                // Posts only when the value changes. The same event instance is reposted each
                // time.
                if (audioDownloadModel.progress != progress) {
                    audioDownloadModel.progress = progress;
                    // Marks the current playing audio when it is the one downloading.
                    if (AudioPlayer.get().getMusic() != null && audioModel.post_id.equals(AudioPlayer.get().getMusic().post_id)) {
                        AudioPlayer.get().getMusic().downProgress = progress;
                    }
                    EventBus.getDefault().post(audioDownloadModel);
                }
            }

            @Override
            public void onFinished(final File file) {
                // downFinish and time are set before syncAudio so that upData copies them into the
                // stored entry.
                audioModel.downFinish = true;
                // getDuration gives milliseconds, or 0 on failure, and the value is stored as a
                // string.
                audioModel.time = getDuration(audioModel.path) + "";
                syncAudio(context, audioModel);
                callback.onFinished(audioModel);

                // The event goes out last, after the stored list and the callback have been
                // updated.
                audioDownloadModel.downFinish = true;
                if (AudioPlayer.get().getMusic() != null && audioModel.post_id.equals(AudioPlayer.get().getMusic().post_id)) {
                    AudioPlayer.get().getMusic().downFinish = true;
                }

                EventBus.getDefault().post(audioDownloadModel);
            }

            // The partial file goes, so the next list read drops the entry and a retry downloads
            // again; the callback lets the service drop the item.
            @Override
            public void onFailed(String msg) {
                audioFile.delete();
                callback.onFinished(audioModel);
            }
        });
        downloader.download(relativeUrl, audioFile);
    }

    /*同步获取音频时长*/
    public static long getDuration(String path) {
        // Runs prepare on the calling thread, so it blocks while the file is read. A null or empty
        // path gives 0 without creating a player.
        if (path == null || path.isEmpty()) {
            return 0;
        }
        // Stays 0 when setDataSource or prepare throws an IOException.
        long duration = 0;
        MediaPlayer mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            duration = mMediaPlayer.getDuration();
            // Stop only a prepared player; on one that failed to prepare it throws.
            mMediaPlayer.stop();
        } catch (IOException e) {

        }
        // Runs after success or an IOException, freeing the player's native resources.
        mMediaPlayer.reset();
        mMediaPlayer.release();
        return duration;
    }

    /*异步获取音频时长*/
    public static void getDurationAsync(String path, final DurationCallback callback) {
        // A null or empty path returns without ever calling the callback.
        if (path == null || path.isEmpty()) {
            return;
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            // On success, reports the duration in milliseconds, then stops, resets and releases
            // the player.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    callback.onDurationReady(mp.getDuration());
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                }
            });
            // A failed preparation reports 0, as getDuration does, and frees the player.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    callback.onDurationReady(0);
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // a completion listener.
                    return true;
                }
            });
        } catch (IOException e) {
            // Never prepared, so not stopped: stop would throw.
            mediaPlayer.reset();
            mediaPlayer.release();
        }

    }

    /**
     * Receives a duration in milliseconds, or 0 after a preparation error.
     */
    public interface DurationCallback {
        void onDurationReady(long duration);
    }

    /**
     * Returns the id unchanged. File naming and list matching both pass through it, so the two
     * stay in step.
     */
    private static String normalizePostId(String postId) {
        return postId;
    }
}
