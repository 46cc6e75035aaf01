/*
 * Shows a draggable mini player bar with the current audio's cover, a play/pause button, a
 * progress ring and a loading indicator, and routes taps to the shared AudioPlayer or to the
 * player and playlist screens. The constructor registers the view with EventBus and with
 * AudioPlayer as a time and play-event listener, and onDetachedFromWindow removes all three.
 * setMusic prefers a finished download, compares post_id with the player's track to decide whether
 * to restart, and hands the model to the player. onGetTime then writes the reported time into the
 * model, records history and persists it so a later init can restore it. Dragging moves this view
 * horizontally and its parent vertically, and saves both on release.
 */
package net.garletor.garletor.audio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.activity.AudioPlayListActivity;
import net.garletor.garletor.activity.AudioPlayerActivity;
import net.garletor.garletor.custom.CircleProgressBar;
import net.garletor.garletor.custom.RoundedCornersTransform;
import net.garletor.garletor.tools.DensityUtils;
import net.garletor.garletor.loading.LoadingView;
import net.garletor.garletor.loading.MaterialLoadingRenderer;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioPlayStatusModel;
import net.garletor.garletor.model.IsShowBottomPlayBarModel;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.service.AudioPlayHistoryManager;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示在最底部的音频播放栏
 */
public class BottomPlayView extends FrameLayout implements OnPlayerEventListener, AudioPlayer.OnGetTimeListener {

    private ImageView iv_bottom_img;
    private ImageView iv_bottom_play;
    private ImageView iv_bottom_playlist;
    private AudioModel mAudioModel;
    private CircleProgressBar cpb;
    private LoadingView loadingview;
    private LinearLayout ll_cardview;
    private FrameLayout fl_bottom_close;
    private Context context;
    /**
     * True when the requested track differs from the player's current one, or the player has none;
     * setMusic then resets speed and position and stops the player before starting.
     */
    private boolean isRestart = false;
    OnMusicPlayListener onMusicPlayListener;

    private boolean isNight = false;
    /**
     * Static, so every instance shares it; the close button sets it, and while it is true neither
     * setMusic nor a show event makes the bar visible.
     */
    public static boolean dissmissBottomPlayViewFlag = false;
    /**
     * Set by init when it puts a saved model into an empty player; the first play tap clears it,
     * and while it is true setViewData hides the loading indicator.
     */
    public static boolean isLastPlaySetAndNoPlaying = false; // 最后一次播放的数据，App恢复时设置过，并未播放过

    //设置可拖动的音频播放器保存屏幕位置
    private void savePosition(Context context) {
        // 获取 SharedPreferences 对象
        SharedPreferences sharedPreferences = context.getSharedPreferences("BottomPlayViewPreferences", Context.MODE_PRIVATE);
        // 获取 SharedPreferences 的编辑器对象
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 保存数据
        editor.putFloat("BottomPlayViewX", getX());
        editor.putFloat("BottomPlayViewY", getY());
        // The parent's Y is saved separately because vertical dragging moves the parent, not this
        // view; the cast assumes the view is attached.
        editor.putFloat("BottomPlayParentViewY", ((ViewGroup) getParent()).getY());
        editor.apply(); // 提交修改
    }

    // 恢复 View 的位置
    public void restorePosition(Context context) {

        // 获取 SharedPreferences 对象
        SharedPreferences sharedPreferences = context.getSharedPreferences("BottomPlayViewPreferences", Context.MODE_PRIVATE);
        // 读取保存的数据，默认值为 0
        float restoredX = sharedPreferences.getFloat("BottomPlayViewX", 0);
        float restoredY = sharedPreferences.getFloat("BottomPlayViewY", 0);
        setX(restoredX);
        setY(restoredY);
        // Unlike X and Y, which default to 0, the parent's Y falls back to 1750 when nothing was
        // saved.
        float restoredParentY = sharedPreferences.getFloat("BottomPlayParentViewY", 1750);
        ViewGroup parent = (ViewGroup) getParent();
        // Restore may run before attachment; the parent step is skipped then, but X and Y are
        // still applied.
        if (null != parent) {
            parent.setY(restoredParentY);
        }
    }

    /**
     * Offsets captured on ACTION_DOWN so the finger keeps its relative spot while dragging: X 100
     * and raw X 700 give dX -600, so a move to raw X 750 sets X to 150.
     */
    private float dX;
    private float dY;
    /**
     * Lets ACTION_UP tell a tap, with no move after the down, from a drag.
     */
    private int lastAction;

    //设置了触摸事件，这样就可以拖动音频播放控件控制整个View了
    private boolean shouldDrag(MotionEvent event) {
        // Touches less than 600 px right of the edge, measured as raw X minus getX, are not drags:
        // with getX 0, raw X 450 gives 450 < 600, so false.
        if (event.getRawX() - getX() < 600) {
            return false; // 控件左侧600像素内不响应拖动事件
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 当用户按下时，记录触摸点与控件位置的偏移
                dX = getX() - event.getRawX();
                // The vertical offset uses the parent's Y because the move step sets the parent's
                // Y, not this view's own Y.
                dY = ((ViewGroup) getParent()).getY() - event.getRawY();
                lastAction = MotionEvent.ACTION_DOWN;
                // dX, dY and lastAction are recorded before this check; returning false on a down
                // means Android delivers no further events of that gesture to this view.
                if (!shouldDrag(event)) {
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                lastAction = MotionEvent.ACTION_MOVE;
                if (!shouldDrag(event)) {
                    return false;
                }
                float newX = event.getRawX() + dX;
                float newY = event.getRawY() + dY;
                setX(newX);
                ViewGroup parent = (ViewGroup) getParent();
                if (null != parent) {
                    // Vertical motion is applied to the parent, matching dY, which was taken from
                    // the parent's Y.
                    parent.setY(newY);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Outside the drag zone an up reports a click only if no move came after the down,
                // and stays unconsumed either way.
                if (!shouldDrag(event)) {
                    if (lastAction == MotionEvent.ACTION_DOWN) {
                        performClick();
                    }
                    return false;
                }
                // 保存最后的位置信息
                savePosition(getContext());
                return true;
            default:
                // Other actions, such as cancel, fall through to FrameLayout.
                return super.onTouchEvent(event);
        }

        // Down and move events inside the drag zone are consumed.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();

    }

    public BottomPlayView(Context context) {
        this(context, null);
    }

    public BottomPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // so init must run after this to find them.
        LayoutInflater.from(context).inflate(R.layout.view_bottom_play, this, true);
        init();
    }

    private void init() {
        ll_cardview = findViewById(R.id.ll_cardview);
        iv_bottom_img = findViewById(R.id.iv_bottom_img);
        iv_bottom_play = findViewById(R.id.iv_bottom_play);
        iv_bottom_playlist = findViewById(R.id.iv_bottom_playlist);
        fl_bottom_close = findViewById(R.id.fl_bottom_close);
        loadingview = findViewById(R.id.loadingview);
        cpb = findViewById(R.id.cpb);

        // The guard keeps EventBus from throwing on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        AudioPlayer.get().addOnGetTimeListener(this);
        AudioPlayer.get().addOnPlayEventListener(this);

        iv_bottom_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudioModel == null) {
                    return;
                }
                // Opening screens casts the context to Activity, so the view must be built with an
                // Activity context.
                AudioPlayerActivity.start(context, mAudioModel, false);
                ((Activity) context).overridePendingTransition(R.anim.activity_start_audio, R.anim.activity_stay);
            }
        });
        iv_bottom_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudioModel == null) {
                    return;
                }
                // On the first tap after a restore the flag is cleared and the view refreshed
                // before playback toggles.
                if (isLastPlaySetAndNoPlaying) {
                    isLastPlaySetAndNoPlaying = false;
                    setViewData(mAudioModel);
                }
                playPause();
            }
        });
        iv_bottom_playlist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudioModel == null) {
                    return;
                }
                AudioPlayListActivity.intentToMe(context);
                ((Activity) context).overridePendingTransition(R.anim.activity_start_audio, R.anim.activity_stay);
            }
        });
        fl_bottom_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudioModel == null) {
                    return;
                }
                // Closing hides this bar, sets the shared flag, posts a hide event to every bar,
                // pauses playback and clears the saved model so init won't restore it.
                BottomPlayView.this.setVisibility(View.GONE);
                dissmissBottomPlayViewFlag = true;
                dismissBottomPlayBarModel();
                if (AudioPlayer.get().isPlaying()) {
                    AudioPlayer.get().playPause();
                }
                SharedPreferencesUtils.clearAll(GarletorApplication.appContext, Contacts.SP_FILENAME_BOTTOM_PLAY_AUDIO_MODEL);
            }
        });
        // Restore happens only when the player holds no track: the model saved by onGetTime goes
        // to the player without starting playback, and any exception is swallowed so construction
        // finishes.
        try {
            if (AudioPlayer.get().getMusic() == null) {
                AudioModel audioModel = getBottomPlayViewAudioModel();
                if (audioModel != null) {
                    AudioPlayer.get().setMusic(audioModel);
                    isLastPlaySetAndNoPlaying = true;
                }
            }
        } catch (Exception e) {

        }

    }

    private void setViewData(AudioModel audioModel) {
        // Setting a listener makes the view clickable; this one does nothing, so performClick from
        // onTouchEvent has no effect.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The cover comes from the field while the time check uses the argument; every call here
        // passes mAudioModel, so they match.
        Glide.with(GarletorApplication.appContext).load(mAudioModel.audio_thumb).transform(new RoundedCornersTransform(context, 4)).placeholder(R.drawable.audio_emptycover).error(R.drawable.audio_emptycover).dontAnimate().into(iv_bottom_img);
        // A non-empty time hides the spinner; an empty one shows a fresh renderer in the main
        // colour until onGetTime fills the time in.
        if (!TextUtils.isEmpty(audioModel.time)) {
            loadingview.setVisibility(View.INVISIBLE);

        } else {
            MaterialLoadingRenderer materialLoadingRenderer = new MaterialLoadingRenderer.Builder(context).setStrokeWidth(DensityUtils.dip2px(context, 4)).setDuration(1800)
                    .setColors(new int[]{getResources().getColor(R.color.mainColor)})
                    .build();
            loadingview.setLoadingRenderer(materialLoadingRenderer);
            loadingview.setVisibility(View.VISIBLE);
        }
        // A restored but unplayed track never shows the spinner, whatever its time.
        if (isLastPlaySetAndNoPlaying) {
            loadingview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stored under one preferences file: onGetTime writes it, init reads it, and the close button
     * clears it.
     */
    private void saveBottomPlayViewAudioModel(AudioModel playAudioModel) {
        SharedPreferencesUtils.set(GarletorApplication.appContext, Contacts.SP_FILENAME_BOTTOM_PLAY_AUDIO_MODEL, playAudioModel);
    }

    private AudioModel getBottomPlayViewAudioModel() {
        return SharedPreferencesUtils.get(GarletorApplication.appContext, Contacts.SP_FILENAME_BOTTOM_PLAY_AUDIO_MODEL, AudioModel.class);
    }

    /**
     * 设置当前播放的音频，并开始或恢复播放
     */
    public void setMusic(AudioModel playAudioModel, boolean isFirstInit) {
        if (!dissmissBottomPlayViewFlag) {
            this.setVisibility(View.VISIBLE);
        }
        mAudioModel = playAudioModel;
        // path is set from the audio field first; a finished download then replaces the whole
        // model.
        mAudioModel.path = mAudioModel.audio;
        AudioModel downloadedAudioModel = AudioRepository.findAudio(GarletorApplication.appContext, mAudioModel);
        if (null != downloadedAudioModel && downloadedAudioModel.downFinish) {
            mAudioModel = downloadedAudioModel;
        }

        // Same post_id: the player's known time is copied and playback is not restarted; a
        // different post_id or no current track forces a restart.
        if (AudioPlayer.get().getMusic() != null) {
            if (!mAudioModel.post_id.equals(AudioPlayer.get().getMusic().post_id)) {
                isRestart = true;
            } else {
                mAudioModel.time = AudioPlayer.get().getMusic().time;
                isRestart = false;
            }
        } else {
            isRestart = true;
        }
        setViewData(mAudioModel);
        // Any current playback is paused before the player's track is replaced.
        if (AudioPlayer.get().isPlaying()) {
            AudioPlayer.get().sendPause();
        }
        AudioPlayer.get().setPlayListSource(0);
        AudioPlayer.get().setMusic(mAudioModel);
        if (isRestart) {
            // Disabled until onGetTime re-enables it for the new track.
            iv_bottom_play.setEnabled(false);
            AudioPlayer.get().resetPlayerSpeedPosition();
            AudioPlayer.get().stopPlayer(true);
            AudioPlayer.get().playPause();
        } else {
            // For the same track when paused, a normal call resumes, while a first init only posts
            // a status event with the current position, which this view's subscriber uses to
            // refresh the ring and icon.
            if (!AudioPlayer.get().isPlaying()) {
                if (!isFirstInit) {
                    AudioPlayer.get().playPause();
                } else {
                    EventBus.getDefault().post(new AudioPlayStatusModel(2, AudioPlayer.get().getMusic().post_id, AudioPlayer.get().getMediaPlayer().getCurrentPosition(), AudioPlayer.get().getMusic().time, AudioPlayer.get().getMusic().audio, "audio"));
                }
            }
        }

    }

    private void playPause() {
        // The icon is chosen before the toggle, so it shows the previous state; the status-event
        // handler also refreshes it.
        setPlayIcon();
        AudioPlayer.get().playPause();
    }

    /**
     * These player callbacks are empty; the bar updates through EventBus events and onGetTime
     * instead.
     */
    @Override
    public void onChange(AudioModel music) {

    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerPause() {

    }

    @Override
    public void onPublish(int progress) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    /**
     * Integer division splits the time and pads one-digit parts: 3,723,000 ms gives 1 h, 2 min, 3
     * s, so "01:02:03"; hours of 100 or more keep every digit.
     */
    public static String ms2Hms(long ms) {
        long hour = ms / 1000 / 60 / 60;
        long min = ms / 1000 / 60 % 60;
        long sec = ms / 1000 % 60;
        String hour_str, min_str, sec_str;

        if (("" + hour).length() == 1) {
            hour_str = "0" + hour;
        } else {
            hour_str = hour + "";
        }
        if (("" + min).length() == 1) {
            min_str = "0" + min;
        } else {
            min_str = min + "";
        }
        if (("" + sec).length() == 1) {
            sec_str = "0" + sec;
        } else {
            sec_str = sec + "";
        }

        return hour_str + ":" + min_str + ":" + sec_str;
    }

    public void setOnMusicPlayListener(OnMusicPlayListener onMusicPlayListener) {
        this.onMusicPlayListener = onMusicPlayListener;
    }

    @Override
    public void onGetTime(long time) {
        iv_bottom_play.setEnabled(true);
        mAudioModel = AudioPlayer.get().getMusic();
        mAudioModel.time = time + "";
        AudioPlayHistoryManager.addAudioPlayHistroy(mAudioModel);
        setViewData(mAudioModel);
        saveBottomPlayViewAudioModel(mAudioModel);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        AudioPlayer.get().removeOnGetTimeListener(this);
        AudioPlayer.get().removeOnPlayEventListener(this);
    }

    public interface OnMusicPlayListener {
        void onMusicPrepared();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(IsShowBottomPlayBarModel isShowBottomPlayBarModel) {
        if (isShowBottomPlayBarModel != null && isShowBottomPlayBarModel.isShowBottomPlayBar()) {
            if (AudioPlayer.get().getMusic() != null && !dissmissBottomPlayViewFlag) {
                BottomPlayView.this.setVisibility(View.VISIBLE);
            }
        } else {
            BottomPlayView.this.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(AudioPlayStatusModel audioPlayStatusModel) {
        if (null != mAudioModel && !TextUtils.isEmpty(mAudioModel.time)) {
            // Scales the reported position against the model's time into a percentage for the
            // ring; a time that isn't a number makes parseLong throw.
            float cul_progress = (audioPlayStatusModel.time_at / Long.parseLong(mAudioModel.time)) * 100;
            cpb.setProgress((int) cul_progress);
        }
        setPlayIcon();
    }

    /**
     * Posted events reach every registered bar, not only this one.
     */
    public static void showBottomPlayBarModel() {
        EventBus.getDefault().post(new IsShowBottomPlayBarModel(true));
    }

    public static void dismissBottomPlayBarModel() {
        EventBus.getDefault().post(new IsShowBottomPlayBarModel(false));
    }

    public void setBottomPlayViewTheme(boolean isNight) {
        // The stored flag is read by setPlayIcon, so a theme change also updates the play icon.
        this.isNight = isNight;
        ll_cardview.setBackgroundColor(getResources().getColor(isNight ? R.color.bgColor_night : R.color.bgColor_day));
        setPlayIcon();
    }

    private void setPlayIcon() {
        // Playing shows the pause icon, otherwise the play icon, each in the day or night variant.
        if (AudioPlayer.get().isPlaying()) {
            iv_bottom_play.setImageResource(isNight ? R.drawable.icon_playlist_pause_night : R.drawable.icon_playlist_pause);
        } else {
            iv_bottom_play.setImageResource(isNight ? R.drawable.icon_playlist_play_night : R.drawable.icon_playlist_play);
        }
    }
}
