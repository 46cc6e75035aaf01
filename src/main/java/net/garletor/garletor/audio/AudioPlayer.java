/*
 * Plays one audio track at a time through one MediaPlayer held in a lazily created singleton; init
 * must run before any other call. setMusic picks a track and play loads it asynchronously; the
 * prepared callback starts playback and resumes from the saved position. A state field (idle,
 * preparing, playing, paused) gates starting, pausing, stopping and seeking. While playing, two
 * main-thread handlers publish progress each second and save the position to play history every
 * five seconds. On completion the play mode picks the next track from history or the local list,
 * and an error during playback reloads the current one; either way the post is fetched from the
 * server and played through the same path.
 */
package net.garletor.garletor.audio;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioModelFromServer;
import net.garletor.garletor.model.AudioPlayCompleteModel;
import net.garletor.garletor.model.AudioPlayModeModel;
import net.garletor.garletor.model.AudioPlayStatusModel;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.ShowLoadingModel;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.service.AudioPlayHistoryManager;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;
import net.garletor.garletor.tools.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class AudioPlayer {
    /**
     * State values; 2 and 3 are also the status codes posted in AudioPlayStatusModel for playing
     * and paused, and completion posts -1.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;//缓冲
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;
    /**
     * Progress is published every 1000 ms and the position is saved every 5000 ms. 5000 is also
     * the margin near the end within which a saved position is dropped.
     */
    private static final long TIME_UPDATE = 1000L;
    private static final long TIME_PLAY_RECORD = 5000L;
    private static final String TAG = "AfdAudioPlayer";
    /**
     * addOnPlayEventListener refuses duplicates; each event reaches the listeners in the order
     * they were added.
     */
    private final List<OnPlayerEventListener> listeners = new ArrayList<>();
    private AudioModel music;
    private Context context;
    private MediaPlayer mediaPlayer;
    private AudioFocusManager audioFocusManager;
    private Handler handler;
    private Handler playTimeRecordHandler;
    private int state = STATE_IDLE;
    private NoisyAudioStreamReceiver noisyReceiver;
    private IntentFilter noisyFilter;
    private WifiManager.WifiLock mWifiLock;
    /**
     * Reset to 0 only in onPrepared, so it counts errors in a row across retries; reloading on
     * error happens at most five times in a row.
     */
    private int errorCount = 0;
    /**
     * Absolute wall-clock time in ms at which the sleep timer pauses playback; it is set to 0 once
     * the timer has fired.
     */
    private long mSleepTimeStamp;
    private Handler mSleepHandler;
    private Runnable mSleepRunnable;
    /**
     * Index into speedList; 2 selects 1.0x after init or resetPlayerSpeedPosition.
     */
    public int currentSpeedPosition = 0;
    private List<Float> speedList = new ArrayList<>();

    private int playListSource = 0;//0 历史 1 本地下载界面

    public int getPlayListSource() {
        return playListSource;
    }

    public void setPlayListSource(int playListSource) {
        this.playListSource = playListSource;
    }

    private AudioPlayer() {

    }

    /**
     * Holder idiom: the instance is created when SingletonHolder is first loaded, which the JVM
     * does once and thread-safely.
     */
    public static AudioPlayer get() {
        return SingletonHolder.instance;
    }

    /**
     * Requires a non-null model, because post_id is read at once. The saved position is copied
     * only when it is positive, so a model that carries its own playRecordTime keeps it when
     * history has none. Does not load or play; call play or playPause afterwards.
     */
    public void setMusic(AudioModel music) {
        this.music = music;

        AudioModel saveModel = AudioPlayHistoryManager.getAudioModelFormPlayHistory(music.post_id);
        if (saveModel != null) {
            if (saveModel.playRecordTime > 0) {
                music.playRecordTime = saveModel.playRecordTime;
            }
        }
    }

    public AudioModel getMusic() {
        return music;
    }

    public void init(Context context) {
        // Set up once; a second PlayService start keeps the running player.
        if (mediaPlayer != null) {
            return;
        }
        // Keeps the application context, whose lifetime matches the singleton's, for receiver
        // registration and toasts.
        this.context = context.getApplicationContext();
        audioFocusManager = new AudioFocusManager(context);
        mediaPlayer = new MediaPlayer();
        handler = new Handler(Looper.getMainLooper());
        // Separate handlers let the progress and record runnables be removed independently of each
        // other.
        playTimeRecordHandler = new Handler(Looper.getMainLooper());
        noisyReceiver = new NoisyAudioStreamReceiver();
        noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isAutoPlayComplete = false;
                // Because only a successful preparation clears this count, failed reloads keep
                // adding to it.
                errorCount++;
                // A failed preparation goes back to IDLE, so the next tap loads the track again.
                if (isPreparing()) {
                    state = STATE_IDLE;
                }
                // Retries only for an error during playback. The position is saved to play
                // history, then the same post is fetched again through requestAudio. An error
                // during preparation has already set IDLE above, so it is never retried here.
                if (music != null && isPlaying() && errorCount <= 5) {
                    AudioPlayHistoryManager.updatePlayRecord(AudioPlayer.get().getMusic(), mediaPlayer.getCurrentPosition());
                    changeAudioByPlayComplete(music);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completionPlayer();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                errorCount = 0;
                // Duration listeners receive the track length before playback starts.
                if (onGetTimeListenerList != null && onGetTimeListenerList.size() > 0) {
                    for (int j = 0; j < onGetTimeListenerList.size(); j++) {
                        onGetTimeListenerList.get(j).onGetTime(mp.getDuration());
                    }
                }

                isAutoPlayComplete = false;

                // play() set PREPARING for the async preparation; startPlayer only proceeds from
                // PREPARING or PAUSE.
                state = STATE_PREPARING;
                for (OnPlayerEventListener listener : listeners) {
                    listener.onChange(music);
                }
                Notifier.get().showPlay(music);
                MediaSessionManager.get().updateMetaData(music);
                MediaSessionManager.get().updatePlaybackState();
                // If audio focus is refused, state stays PREPARING and the seek below is ignored,
                // because seekTo acts only while playing or paused.
                startPlayer();
                try {
                    if (music.playRecordTime > 0) {
                        // Resume rule: time is parsed as an integer and compared with the saved
                        // position. For example, time 300000 with playRecordTime 297000 leaves
                        // 3000, which is not above 5000, so the record is cleared and playback
                        // starts from 0. A non-numeric time throws, and the whole resume step is
                        // skipped.
                        if (Integer.parseInt(music.time) - music.playRecordTime <= TIME_PLAY_RECORD) {
                            music.playRecordTime = 0;
                            AudioPlayHistoryManager.updatePlayRecord(music, music.playRecordTime);
                        }
                        seekTo(music.playRecordTime);
                    }
                } catch (Exception e) {

                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                for (OnPlayerEventListener listener : listeners) {
                    listener.onBufferingUpdate(percent);
                }
            }
        });
        // Six speeds in ascending order; index 2 is 1.0x.
        speedList.clear();
        speedList.add(0.5f);
        speedList.add(0.75f);
        speedList.add(1.0f);
        speedList.add(1.25f);
        speedList.add(1.5f);
        speedList.add(2.0f);
        currentSpeedPosition = 2;

    }

    public void resetPlayerSpeedPosition() {
        currentSpeedPosition = 2;
    }

    /**
     * 修改播放器倍速模式
     */
    public void nextPlayerSpeed() {
        //仅支持6.0及以上的系统
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only moves the index, wrapping from 2.0x back to 0.5x. applyPlayerSpeed applies
            // it. Below API 23 the index never changes.
            if (currentSpeedPosition >= (speedList.size() - 1)) {
                currentSpeedPosition = 0;
            } else {
                currentSpeedPosition++;
            }

        }
    }


    /**
     * Reads the current PlaybackParams and writes them back only when their speed differs from the
     * selected entry.
     */
    public void applyPlayerSpeed() {
        //仅支持6.0及以上的系统
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams mPlaybackParams = AudioPlayer.get().getMediaPlayer().getPlaybackParams();

            if (mPlaybackParams.getSpeed() == speedList.get(currentSpeedPosition)) {
                return;
            }

            mPlaybackParams.setSpeed(speedList.get(currentSpeedPosition));
            AudioPlayer.get().getMediaPlayer().setPlaybackParams(mPlaybackParams);
        }
    }

    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        // Duplicates are ignored, so a listener registered twice is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnPlayEventListener(OnPlayerEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loads the current track from scratch whatever the state. reset clears the previous source,
     * and PREPARING is set only after prepareAsync is queued, so onPrepared completes the start.
     * If setDataSource throws, state is left as it was and a toast is shown.
     */
    public void play() {
        if (music == null) {
            return;
        }

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(music.path);
            mediaPlayer.prepareAsync();
            state = STATE_PREPARING;
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showShortToastCenter(context, "当前歌曲无法播放");
        }
    }

    /**
     * timeMillis is an absolute time, not a duration: the delay is timeMillis minus now, so now +
     * 1,800,000 pauses after 30 minutes. Any pending timer is cancelled first, so a new call
     * replaces it. A time that is not in the future only cancels, though getSleepTime still
     * returns it.
     */
    public void setSleepTime(long timeMillis) {
        mSleepTimeStamp = timeMillis;
        try {
            if (mSleepHandler != null && mSleepRunnable != null) {
                mSleepHandler.removeCallbacks(mSleepRunnable);
            }
        } catch (Exception e) {
        }
        if (mSleepTimeStamp - System.currentTimeMillis() <= 0) {
            return;
        }
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, such as the main thread.
        mSleepHandler = new Handler();
        mSleepRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before pausing so that getSleepTime reports no timer once it has fired.
                mSleepTimeStamp = 0;
                if (AudioPlayer.get().isPlaying()) {
                    AudioPlayer.get().pausePlayer();
                }
            }
        };
        mSleepHandler.postDelayed(mSleepRunnable, mSleepTimeStamp - System.currentTimeMillis());
    }

    public long getSleepTime() {
        return mSleepTimeStamp;
    }

    /**
     * Toggle driven by state: a tap while buffering cancels the load, a tap while playing pauses,
     * a tap while paused resumes, and a tap while idle loads the track anew.
     */
    public void playPause() {
        if (isPreparing()) {
            stopPlayer();
        } else if (isPlaying()) {
            pausePlayer();
        } else if (isPausing()) {
            startPlayer();
        } else {
            play();
        }
    }

    /**
     * Acts only from PREPARING or PAUSE, and only if audio focus is granted; otherwise nothing
     * changes and no event is posted.
     */
    public void startPlayer() {
        if (!isPreparing() && !isPausing()) {
            return;
        }

        if (audioFocusManager.requestAudioFocus()) {
            mediaPlayer.start();
            state = STATE_PLAYING;
            // Starts both periodic runnables; each reposts itself until pausePlayer removes it.
            handler.post(mPublishRunnable);
            playTimeRecordHandler.post(mPlayTimeRecordRunnable);
            Notifier.get().showPlay(music);
            MediaSessionManager.get().updatePlaybackState();
            // Registered only here, right after entering PLAYING, and unregistered only in
            // pausePlayer when leaving PLAYING, so the two calls stay paired.
            context.registerReceiver(noisyReceiver, noisyFilter);
            for (OnPlayerEventListener listener : listeners) {
                listener.onPlayerStart();
            }
            EventBus.getDefault().post(new AudioPlayStatusModel(2, music.post_id, mediaPlayer.getCurrentPosition(), music.time, music.audio, "audio"));
        }
    }

    public void pausePlayer() {
        pausePlayer(true, false);
    }

    /**
     * Does nothing unless playing. abandonAudioFocus false keeps focus; isInterceptPostPause true
     * suppresses the paused status event so the caller can post its own.
     */
    public void pausePlayer(boolean abandonAudioFocus, boolean isInterceptPostPause) {
        if (!isPlaying()) {
            return;
        }

        mediaPlayer.pause();
        state = STATE_PAUSE;
        handler.removeCallbacks(mPublishRunnable);
        playTimeRecordHandler.removeCallbacks(mPlayTimeRecordRunnable);
        Notifier.get().showPause(music);
        MediaSessionManager.get().updatePlaybackState();
        context.unregisterReceiver(noisyReceiver);
        if (abandonAudioFocus) {
            audioFocusManager.abandonAudioFocus();
        }
        for (OnPlayerEventListener listener : listeners) {
            listener.onPlayerPause();
        }
        if (!isInterceptPostPause) {

            EventBus.getDefault().post(new AudioPlayStatusModel(3, music.post_id, mediaPlayer.getCurrentPosition(), music.time, music.audio, "audio"));
        }
    }


    /**
     * Goes through pausePlayer first so the runnables, the receiver and focus are released, then
     * resets MediaPlayer. IDLE makes the next playPause load the track again. From PREPARING,
     * pausePlayer returns at once and only the reset applies.
     */
    public void stopPlayer() {
        if (isIdle()) {
            return;
        }
        pausePlayer();
        mediaPlayer.reset();
        state = STATE_IDLE;
    }

    /**
     * 发送暂停状态，用于 pausePlayer 未发送暂停通知时由外部补发
     */
    public void sendPause() {
        // requestAudio calls this before stopPlayer(true), so the event carries the position
        // reached by the old track.
        EventBus.getDefault().post(new AudioPlayStatusModel(3, music.post_id, mediaPlayer.getCurrentPosition(), music.time, music.audio, "audio"));
    }

    /**
     * 停止播放，且不发送暂停通知
     *
     * @param isInterceptPostPause 方法里未使用
     */
    public void stopPlayer(boolean isInterceptPostPause) {
        if (isIdle()) {
            return;
        }
        pausePlayer(true, true);
        mediaPlayer.reset();
        state = STATE_IDLE;
    }

    /**
     * 用来处理放完成后回调
     */
    public void completionPlayer() {
        if (isIdle()) {
            return;
        }

        // The -1 completion status is posted first, and the pause below suppresses its own event,
        // so status observers see completion rather than a pause.
        EventBus.getDefault().post(new AudioPlayStatusModel(-1, music.post_id, mediaPlayer.getCurrentPosition(), music.time, music.audio, "audio"));

        pausePlayer(true, true);
        mediaPlayer.reset();
        state = STATE_IDLE;
        //播放完成后将播放记录时间归零
        music.playRecordTime = 0;
        AudioPlayHistoryManager.updatePlayRecord(music, music.playRecordTime);
        // Source 0 picks from play history in reverse order; any other value picks from the local
        // audio list. A null result, such as when the current track is not in the list, leaves the
        // player IDLE.
        if (playListSource == 0) {
            changeAudioByPlayComplete(getNextAudio(AudioPlayHistoryManager.getAudioPlayHistroyListByReverse()));
        } else {
            changeAudioByPlayComplete(getNextAudio(AudioRepository.getAudioList(GarletorApplication.appContext)));
        }
    }

    /**
     * Ignored while idle or preparing. Listeners get the target position at once instead of
     * waiting for the next one-second publish.
     */
    public void seekTo(int msec) {
        if (isPlaying() || isPausing()) {
            mediaPlayer.seekTo(msec);
            MediaSessionManager.get().updatePlaybackState();
            for (OnPlayerEventListener listener : listeners) {
                listener.onPublish(msec);
            }
        }
    }

    /**
     * Returns 0 while idle or preparing.
     */
    public long getAudioPosition() {
        if (isPlaying() || isPausing()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPausing() {
        return state == STATE_PAUSE;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    /**
     * 获取音乐总长的回调
     */
    public interface OnGetTimeListener {
        void onGetTime(long time);
    }

    public void addOnGetTimeListener(OnGetTimeListener onGetTimeListener) {
        if (!onGetTimeListenerList.contains(onGetTimeListener)) {
            onGetTimeListenerList.add(onGetTimeListener);
        }
    }

    public void removeOnGetTimeListener(OnGetTimeListener onGetTimeListener) {
        if (onGetTimeListenerList.contains(onGetTimeListener)) {
            onGetTimeListenerList.remove(onGetTimeListener);
        }
    }

    private List<OnGetTimeListener> onGetTimeListenerList = new ArrayList<>();

    private static class SingletonHolder {
        private static AudioPlayer instance = new AudioPlayer();
    }

    /**
     * Reposts itself every second even when not playing; only pausePlayer removes it. Each tick
     * while playing posts status 2 with the current position and calls onPublish.
     */
    private Runnable mPublishRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) { // 确保在播放状态更新进度
                EventBus.getDefault().post(new AudioPlayStatusModel(2, music.post_id, mediaPlayer.getCurrentPosition(), music.time, music.audio, "audio"));
                for (OnPlayerEventListener listener : listeners) {
                    listener.onPublish(mediaPlayer.getCurrentPosition());
                }
            }
            handler.postDelayed(this, TIME_UPDATE);
        }
    };

    /**
     * Saves the position to play history every five seconds while playing, so a stop that skips
     * the save loses at most about five seconds of progress.
     */
    private Runnable mPlayTimeRecordRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) { // 确保在播放状态更新进度
                AudioPlayHistoryManager.updatePlayRecord(AudioPlayer.get().getMusic(), mediaPlayer.getCurrentPosition());
            }
            playTimeRecordHandler.postDelayed(this, TIME_PLAY_RECORD);
        }
    };

    /**
     * Reads the mode from preferences; when none is stored, 0 is written and returned.
     * getNextAudio treats 0 as list order, 1 as repeat and 2 as shuffle.
     */
    private int getPlayMode() {
        AudioPlayModeModel playModeModel = SharedPreferencesUtils.get(GarletorApplication.appContext
                , Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, AudioPlayModeModel.class);

        if (playModeModel == null) {
            playModeModel = new AudioPlayModeModel();
            playModeModel.playMode = 0;
            SharedPreferencesUtils.set(GarletorApplication.appContext
                    , Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, playModeModel);
        }
        return playModeModel.playMode;
    }

    /**
     * Set true when a fetched next track is about to play, and back to false on prepare or error.
     */
    public boolean isAutoPlayComplete = false;

    /**
     * Shows the loading indicator, then fetches the post again by its id; only the id of the model
     * is used. A null model does nothing.
     */
    private void changeAudioByPlayComplete(AudioModel audioModel) {
        if (audioModel == null) {
            return;
        }

        EventBus.getDefault().post(new ShowLoadingModel(true));
        requestAudio(audioModel.post_id);
    }

    private void requestAudio(String post_id) {

        // On success the fetched post becomes the current track. Its audio URL is used as the
        // path, setMusic restores its saved position and the speed index returns to 1.0x. The old
        // track is then stopped without a second pause event, and playPause from IDLE calls play.
        RequestService.getAudioDetail(post_id, new BaseObserver<BaseModel<AudioModelFromServer>>() {
            @Override
            protected void onSuccees(BaseModel<AudioModelFromServer> audioModelBaseModel) throws Exception {
                isAutoPlayComplete = true;
                // Posted before setMusic, so getMusic still returns the track that just ended.
                EventBus.getDefault().post(new AudioPlayCompleteModel(audioModelBaseModel.data.post, AudioPlayer.get().getMusic()));


                audioModelBaseModel.data.post.path = audioModelBaseModel.data.post.audio;
                if (AudioPlayer.get().isPlaying()) {
                    AudioPlayer.get().sendPause();
                }
                AudioPlayer.get().setMusic(audioModelBaseModel.data.post);
                AudioPlayer.get().resetPlayerSpeedPosition();
                AudioPlayer.get().stopPlayer(true);
                AudioPlayer.get().playPause();
            }

            @Override
            protected void onApiError(int errCode, String errorMsg) throws Exception {
                // Failures only hide the loading indicator; the player stays as it was.
                EventBus.getDefault().post(new ShowLoadingModel(false));
            }

            @Override
            protected void onFail(Throwable e, boolean isNetWorkError) throws Exception {
                EventBus.getDefault().post(new ShowLoadingModel(false));
            }
        });
    }


    /**
     * Mode 0 returns the entry after the current post id, wrapping from last to first: in a list
     * of three, the third yields the first. The loop does not stop at the first match, so with
     * duplicate ids the last match decides, and an id missing from the list yields null. Mode 1
     * returns the current track. Mode 2 draws at random and, when the list has more than one
     * entry, draws again while the draw matches the current id. Other modes and a null list give
     * null.
     */
    private AudioModel getNextAudio(List<AudioModel> audioModelList) {
        AudioModel currentModel = AudioPlayer.get().getMusic();
        AudioModel nextModel = null;
        if (audioModelList == null) {
            return null;
        }

        if (getPlayMode() == 0) {
            for (int i = 0; i < audioModelList.size(); i++) {
                if (currentModel.post_id.equals(audioModelList.get(i).post_id)) {
                    int nextIndex = i + 1;
                    if (nextIndex >= audioModelList.size()) {
                        nextIndex = 0;
                    }
                    nextModel = audioModelList.get(nextIndex);
                }
            }
        } else if (getPlayMode() == 1) {
            nextModel = currentModel;
        } else if (getPlayMode() == 2) {
            // 随机播放
            int randomIndex = (int) (Math.random() * audioModelList.size());
            nextModel = audioModelList.get(randomIndex);
            while (audioModelList.size() > 1 && nextModel.post_id.equals(currentModel.post_id)) {
                //如果列表长度大于1 且下一首和当前是相同播放，则重随一次
                randomIndex = (int) (Math.random() * audioModelList.size());
                nextModel = audioModelList.get(randomIndex);
            }

        }
        return nextModel;
    }

    /**
     * Fills the same six speeds if the list is empty, so it can be used before init.
     */
    public List<Float> getSpeedList() {
        if (speedList == null) {
            speedList = new ArrayList<>();
        }
        if (speedList.size() == 0) {
            speedList.add(0.5f);
            speedList.add(0.75f);
            speedList.add(1.0f);
            speedList.add(1.25f);
            speedList.add(1.5f);
            speedList.add(2.0f);
        }
        return speedList;
    }
}
