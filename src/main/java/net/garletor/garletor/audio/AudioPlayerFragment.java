/*
 * Shows a full-screen player for one audio post and keeps it in step with the shared AudioPlayer
 * singleton. When the activity is created, initPlayer picks the model to show: a finished local
 * download wins over the passed model, and the player's current track is used when nothing is
 * passed. It then hands that model to AudioPlayer, builds the UI, and either starts a download or
 * restarts playback. AudioPlayer callbacks drive the seek bar, play button and loading overlay,
 * and download progress arrives as EventBus messages. Like and comment counts come from
 * RequestService calls whose Disposables are kept, so a newer request or onDestroy can cancel
 * them.
 */
package net.garletor.garletor.audio;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.activity.AudioListActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.adapter.ShareListAdapter;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.loading.LoadingRenderer;
import net.garletor.garletor.loading.MaterialLoadingRenderer;
import net.garletor.garletor.tools.DensityUtils;
import net.garletor.garletor.loading.LoadingView;
import net.garletor.garletor.model.AudioDownloadModel;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioModelFromServer;
import net.garletor.garletor.model.AudioPlayModeModel;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.service.ApiConfig;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.service.DownLoadServiice;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.SharedPreferencesUtils;
import net.garletor.garletor.tools.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks and seek-bar drags on its own views, and registers itself on AudioPlayer for
 * playback events in initPlayer. That AudioPlayer registration and the EventBus registration are
 * both removed in onDestroy.
 */
public class AudioPlayerFragment extends BaseFragment implements OnClickListener, SeekBar.OnSeekBarChangeListener, OnPlayerEventListener {

    @Bind(R.id.tv_total_time)
    private TextView totalTimeText;

    @Bind(R.id.tv_current_time)
    private TextView currentTimeText;

    @Bind(R.id.sb_progress)
    private SeekBar progressBar;

    @Bind(R.id.iv_share)
    private ImageView shareButton;

    @Bind(R.id.ll_content)
    private LinearLayout contentLayout;

    @Bind(R.id.iv_back)
    private ImageView backButton;

    @Bind(R.id.tv_arrow_audio_looptips)
    private TextView loopTipsText;

    @Bind(R.id.fl_arrow_audio_looptips)
    private FrameLayout loopTipsContainer;

    /**
     * True while the user drags the seek bar, so that onPublish does not move the thumb under the
     * finger.
     */
    private boolean isTracking;
    /**
     * Position in milliseconds last written to the current-time label. onProgressChanged redraws
     * the label only after the bar has moved at least one second away from it.
     */
    private int lastProgress;

    @Bind(R.id.iv_play)
    private ImageView playButton;

    @Bind(R.id.iv_audio_avatar)
    private ImageView avatarImage;

    @Bind(R.id.tv_audio_title)
    private TextView titleText;

    @Bind(R.id.tv_audio_content)
    private TextView contentText;

    @Bind(R.id.iv_player_down)
    private ImageView downloadButton;

    @Bind(R.id.tv_player_down)
    private TextView downloadText;

    @Bind(R.id.tv_progress_sub)
    private TextView subButton;
    @Bind(R.id.tv_progress_add)
    private TextView addButton;

    @Bind(R.id.rl_share)
    private RelativeLayout shareLayout;

    @Bind(R.id.rv_share)
    private RecyclerView shareRecyclerView;


    public ShareListAdapter shareAdapter;

    @Bind(R.id.tv_speed)
    private TextView speedText;

    @Bind(R.id.ll_speed)
    private LinearLayout speedLayout;

    @Bind(R.id.tv_audio_like)
    private TextView likeCountText;

    @Bind(R.id.tv_audio_commnet)
    private TextView commentCountText;

    @Bind(R.id.iv_audio_like)
    private ImageView likeButton;

    @Bind(R.id.iv_audio_comment)
    private ImageView commentButton;

    @Bind(R.id.iv_audio_playmode)
    private ImageView playModeButton;


    @Bind(R.id.fl_player_loading)
    private FrameLayout loadingContainer;

    /**
     * When true, initPlayer starts a download of the post instead of restarting playback.
     */
    private boolean fromDownload;

    private View rootView;

    /**
     * Post on screen. initPlayer may swap it for the stored download record or for AudioPlayer's
     * current track before passing it to AudioPlayer.setMusic.
     */
    private AudioModel audioModel;

    /**
     * Set in initPlayer when the passed post differs from the one AudioPlayer holds, which forces
     * a stop and a fresh start of playback.
     */
    private boolean pendingPostChange = false;

    @Bind(R.id.loadingview)
    private LoadingView loadingView;
    LoadingRenderer loadingRenderer;

    /**
     * Each Disposable holds the in-flight request of its kind. Starting a new request of that kind
     * disposes the old one first, and onDestroy disposes any that are still active.
     */
    private Disposable commentDisposable;
    private Disposable likeDisposable;
    private Disposable unlikeDisposable;

    /**
     * One-shot timer that hides the loop-mode tip after 3 seconds. cancelHideLoopTips nulls both
     * fields because a cancelled Timer or TimerTask cannot be scheduled again.
     */
    Timer hideTimer;
    TimerTask hideTask;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_play, container, false);
        // getBoolean yields false when the key is absent. getSerializable yields null in that
        // case, and initPlayer then falls back to AudioPlayer's current track.
        fromDownload = getArguments().getBoolean("isFromDownload");
        audioModel = (AudioModel) getArguments().getSerializable("audioModel");
        return rootView;
    }

    /**
     * Sets the same fields that onCreateView reads from the arguments. onCreateView overwrites
     * them, so values set here only last if this is called after onCreateView and before
     * initPlayer runs.
     */
    public void setAudio(boolean isFromDownload, AudioModel extra) {
        fromDownload = isFromDownload;
        audioModel = extra;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so the check guards against
        // a repeated onActivityCreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initPlayer();
    }

    public void initPlayer() {
        //本地已下载完成时，改用本地的模型
        if (audioModel != null) {
            audioModel.path = audioModel.audio;
            AudioModel downloadedAudioModel = AudioRepository.findAudio(GarletorApplication.context, audioModel);
            // A partly downloaded record is ignored, and the remote model stays in use until its
            // download finishes.
            if (downloadedAudioModel != null && downloadedAudioModel.downFinish) {
                audioModel = downloadedAudioModel;

            }
        }
        // With no model passed, the screen simply shows whatever AudioPlayer is already playing.
        if (audioModel == null) {
            audioModel = AudioPlayer.get().getMusic();
        } else {
            if (AudioPlayer.get().getMusic() != null) {
                // For the same post, copying the known duration lets the progress bar start at
                // once instead of waiting for onGetTime. For a different post, the flag makes the
                // code below restart playback.
                if (!audioModel.post_id.equals(AudioPlayer.get().getMusic().post_id)) {
                    pendingPostChange = true;
                } else {
                    audioModel.time = AudioPlayer.get().getMusic().time;

                }
            }
        }
        // This must come before updateUi, because updatePlayModeIcon and updateLikeCounts read
        // AudioPlayer.get().getMusic() rather than audioModel.
        AudioPlayer.get().setMusic(audioModel);

        if (getActivity() != null) {
            updateUi();
        }

        // time holds the duration as a decimal string in milliseconds, the same unit as the seek
        // bar. An empty value or "0" means unknown, so the listener waits for the player to report
        // it. A report of 183000, for example, is stored as "183000" and then sizes the bar.
        if (!TextUtils.isEmpty(audioModel.time) && !audioModel.time.equals("0")) {
            //初始化下进度条
            initProgress(audioModel);

        } else {
            AudioPlayer.get().addOnGetTimeListener(new AudioPlayer.OnGetTimeListener() {
                @Override
                public void onGetTime(long time) {
                    audioModel.time = "" + time;
                    initProgress(audioModel);
                }
            });
        }

        //设置 AudioPlayer 的 PlayerView
        AudioPlayer.get().addOnPlayEventListener(this);

        if (fromDownload) {
            //如果是从下载列表进来的，进来直接下载
            startDownload();
        } else {
            //切换了音频或播放器空闲时，重新开始播放
            if (pendingPostChange || AudioPlayer.get().isIdle()) {
                // Stops the old track, resets the speed choice, and starts audioModel. The overlay
                // stays up until onChange reports the new track and hides it.
                AudioPlayer.get().stopPlayer();
                updateSpeedView(true);
                AudioPlayer.get().resetPlayerSpeedPosition();
                togglePlayback();
                // The empty handler consumes taps so the controls under the overlay cannot be used
                // while the track loads.
                loadingContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 拦截点击
                    }
                });
                loadingContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the views from audioModel and wires their handlers. It is called only while the
     * fragment is attached, because it uses getActivity() and resources.
     */
    private void updateUi() {
        updateSpeedView(true);
        updatePlayModeIcon();

        // A finished download turns the button into a shortcut to the download list. Otherwise the
        // button starts a download, and messageEventBus switches it over once progress reaches
        // 100.
        if (audioModel != null && audioModel.downFinish) {
            downloadButton.setEnabled(true);
            downloadText.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageDrawable(getResources().getDrawable((R.drawable.musicplay_downloadlist)));
            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAudioList();
                }
            });
        } else {
            downloadButton.setEnabled(true);
            downloadText.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setImageDrawable(getResources().getDrawable((R.drawable.audio_player_down)));
            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
        }
        Glide.with(getActivity()).load(audioModel.audio_thumb).placeholder(R.drawable.audio_emptycover).dontAnimate().into(avatarImage);
        titleText.setText(audioModel.title);
        titleText.setOnClickListener(this);
        contentText.setText(Html.fromHtml(audioModel.content));
        shareLayout.setOnClickListener(this);

        // The values are captured once, so the share handlers keep using the post that was on
        // screen when the UI was built.
        final String title = audioModel.title;
        final String content = audioModel.content;
        // The link is the API base URL plus "p/" plus the post id; post_id "42", for example,
        // gives the base URL followed by p/42. The title and comment handlers in onClick build the
        // same address.
        final String shareUrl = ApiConfig.getBaseUrl() + "p/" + audioModel.post_id;
        final String thumbUrl = audioModel.audio_thumb;

        // Passes seven click handlers. The first four share to different platforms through
        // shareToPlatform, the fifth copies the link to the clipboard, the sixth opens it with
        // ACTION_VIEW, and the last does nothing.
        shareAdapter = new ShareListAdapter(getActivity(), null, shareLayout, new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(SHARE_MEDIA.SINA, title, content, shareUrl, thumbUrl);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(SHARE_MEDIA.WEIXIN, title, content, shareUrl, thumbUrl);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, title, content, shareUrl, thumbUrl);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPlatform(SHARE_MEDIA.QQ, title, content, shareUrl, thumbUrl);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // get clipboard
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(shareUrl);
                ToastUtils.showShortToastBottom(getActivity(), "复制成功");
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(shareUrl));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // refreshData fills the adapter's item list, and the last entry is then dropped before the
        // grid is attached. The removal expects that list to hold at least one item.
        shareAdapter.refreshData(null, false);
        //去掉最后一项
        shareAdapter.getDataList().remove(shareAdapter.getDataList().size() - 1);
        shareRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        shareRecyclerView.setAdapter(shareAdapter);

        subButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int newpos = AudioPlayer.get().getMediaPlayer().getCurrentPosition() - 10 * 1000;
                if (newpos > 0) {
                    AudioPlayer.get().getMediaPlayer().seekTo(newpos);
                }
            }
        });

        // These views route to onClick(View) below, which switches on the view id.
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        playModeButton.setOnClickListener(this);

        updateLikeCounts();

        // Spinner for the loading overlay: a 3dp stroke, an 1800 ms cycle, and the app's main
        // colour.
        loadingRenderer = new MaterialLoadingRenderer.Builder(getActivity()).setStrokeWidth(DensityUtils.dip2px(getActivity(), 3.0F)).setDuration(1800).setColors(new int[]{getResources().getColor(R.color.mainColor)}).build();
        loadingView.setLoadingRenderer(loadingRenderer);
    }

    @Override
    protected void setListener() {
        // Handlers for the controls that do not depend on which post is shown.
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Disabling the button stops a second tap from starting the service twice. updateUi or a 100%
     * progress message enables it again.
     */
    private void startDownload() {
        if (audioModel != null) {
            downloadButton.setEnabled(false);
            Intent mIntent = new Intent();
            mIntent.setClass(getActivity(), DownLoadServiice.class);
            mIntent.putExtra("audioModel", audioModel);
            getActivity().startService(mIntent);
        }
    }

    private void openAudioList() {
        AudioListActivity.start(getActivity());
    }

    /**
     * The speed control is shown only on API 23 and later, and not on API 28 for one device brand.
     * Elsewhere it is made invisible rather than gone, so it keeps its space in the layout. With
     * isFirst false, the player first steps to its next speed, and the label then shows the entry
     * it now points to.
     */
    private void updateSpeedView(boolean isFirst) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(Build.VERSION.SDK_INT == Build.VERSION_CODES.P && (Build.BRAND.equals("HUAWEI") || Build.MANUFACTURER.equals("HUAWEI")))) {
            speedLayout.setVisibility(View.VISIBLE);
            speedLayout.setOnClickListener(this);
            if (!isFirst) {
                AudioPlayer.get().nextPlayerSpeed();
            }
            // The label shows the speed list entry at currentSpeedPosition with an "X" suffix. For
            // example, an entry of 1.5 is shown as "1.5X".
            speedText.setText(String.valueOf(AudioPlayer.get().getSpeedList().get(AudioPlayer.get().currentSpeedPosition)) + "X");
        } else {
            speedLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called when AudioPlayer reports a track change. The bar is sized for the new track and the
     * loading overlay from initPlayer is removed.
     */
    @Override
    public void onChange(AudioModel audioModel) {
        initProgress(audioModel);
        loadingContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerStart() {
        playButton.setSelected(true);
    }

    @Override
    public void onPlayerPause() {
        playButton.setSelected(false);
    }

    @Override
    public void onPublish(int position) {
        if (!isTracking) {
            progressBar.setProgress(position);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Maps the buffered percentage onto the bar's millisecond range. With max 200000 and
        // percent 30, for example, the buffered mark lands at 60000. A 0 is skipped and leaves the
        // previous mark.
        if (percent > 0) {
            progressBar.setSecondaryProgress((progressBar.getMax() * percent / 100));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_audio_comment:
                String commentUrl = ApiConfig.getBaseUrl() + "p/" + audioModel.post_id;
                WebViewActivity.startWithUrl(getActivity(), commentUrl);
                break;

            case R.id.iv_back:
                closePlayer();
                break;

            // Jumps back 10 seconds. A result of 0 or less does nothing, so at 7 seconds the
            // position stays where it is. The bar is moved directly so it does not wait for the
            // next onPublish.
            case R.id.tv_progress_sub:
                int subPosition = AudioPlayer.get().getMediaPlayer().getCurrentPosition() - 10 * 1000;
                if (subPosition > 0) {
                    AudioPlayer.get().getMediaPlayer().seekTo(subPosition);
                    progressBar.setProgress(subPosition);
                }
                break;

            // Jumps ahead 10 seconds only while the result stays below the bar's max. With max
            // 183000 and position 178000, for example, 188000 is rejected and nothing moves.
            case R.id.tv_progress_add:
                int addPosition = AudioPlayer.get().getMediaPlayer().getCurrentPosition() + 10 * 1000;
                if (addPosition < progressBar.getMax()) {
                    AudioPlayer.get().getMediaPlayer().seekTo(addPosition);
                    progressBar.setProgress(addPosition);
                }
                break;
            // A tap on the share overlay's background closes it.
            case R.id.rl_share:
                shareLayout.setVisibility(View.GONE);
                break;

            case R.id.tv_audio_title:
                String url = ApiConfig.getBaseUrl() + "p/" + audioModel.post_id;
                WebViewActivity.startWithUrl(getActivity(), url);
                break;

            case R.id.iv_share:
                shareLayout.setVisibility(View.VISIBLE);
                break;

            // Resuming from a pause reapplies the chosen speed before playback toggles.
            case R.id.iv_play:
                if (AudioPlayer.get().isPausing()) {
                    AudioPlayer.get().applyPlayerSpeed();
                }
                togglePlayback();
                break;
            // Cycles the speed. It is applied at once only while playing; when paused, the iv_play
            // branch applies it on resume.
            case R.id.ll_speed:
                updateSpeedView(false);
                if (AudioPlayer.get().isPlaying()) {
                    AudioPlayer.get().applyPlayerSpeed();
                }
                break;
            // toggleLikeState flips the state locally first and returns the new value: 0 sends an
            // unlike request and 1 sends a like request. A failed request flips it back.
            case R.id.iv_audio_like:
                int state = toggleLikeState();
                if (state == 0) {
                    unlikePost();
                } else {
                    likePost();
                }
                break;
            // Play modes can change only for downloaded audio. Otherwise the tip is shown, and
            // cancelling before scheduling restarts the 3 second countdown on every tap.
            case R.id.iv_audio_playmode:
                if (AudioPlayer.get().getMusic().downFinish) {
                    togglePlayMode();
                } else {
                    //下载完成后才能切换播放模式
                    loopTipsContainer.setVisibility(View.VISIBLE);
                    loopTipsText.setVisibility(View.VISIBLE);
                    cancelHideLoopTips();
                    scheduleHideLoopTips();
                }

                break;

            default:
        }
    }

    /**
     * Mode 0, 1 and 2 pick the normal, repeat and random icons. Audio that is not downloaded gets
     * the gray icon, and a missing saved preference leaves the icon untouched.
     */
    private void updatePlayModeIcon() {
        if (AudioPlayer.get().getMusic() == null) {
            playModeButton.setVisibility(View.GONE);
            return;
        }
        if (!AudioPlayer.get().getMusic().downFinish) {
            playModeButton.setImageResource(R.drawable.playmode_normal_gray);
        } else {
            AudioPlayModeModel audioPlayModeModel = SharedPreferencesUtils.get(GarletorApplication.context, AppConstants.audioPlayModeKey, AudioPlayModeModel.class);
            if (audioPlayModeModel == null) {
                return;
            }
            if (audioPlayModeModel.playMode == 0) {
                playModeButton.setImageResource(R.drawable.playmode_normal);
            } else if (audioPlayModeModel.playMode == 1) {
                playModeButton.setImageResource(R.drawable.playmode_repeat);
            } else if (audioPlayModeModel.playMode == 2) {
                playModeButton.setImageResource(R.drawable.playmode_random);
            }
        }
    }

    /**
     * Cycles the saved mode 0 → 1 → 2 → 0, stores it, and updates the icon. A missing preference
     * or any other value changes nothing.
     */
    private void togglePlayMode() {
        AudioPlayModeModel audioPlayModeModel = SharedPreferencesUtils.get(GarletorApplication.context, AppConstants.audioPlayModeKey, AudioPlayModeModel.class);
        if (audioPlayModeModel == null) {
            return;
        }
        if (audioPlayModeModel.playMode == 0) {
            audioPlayModeModel.playMode = 1;
            SharedPreferencesUtils.set(GarletorApplication.context, AppConstants.audioPlayModeKey, audioPlayModeModel);
            playModeButton.setImageResource(R.drawable.playmode_repeat);
        } else if (audioPlayModeModel.playMode == 1) {
            audioPlayModeModel.playMode = 2;
            SharedPreferencesUtils.set(GarletorApplication.context, AppConstants.audioPlayModeKey, audioPlayModeModel);
            playModeButton.setImageResource(R.drawable.playmode_random);
        } else if (audioPlayModeModel.playMode == 2) {
            audioPlayModeModel.playMode = 0;
            SharedPreferencesUtils.set(GarletorApplication.context, AppConstants.audioPlayModeKey, audioPlayModeModel);
            playModeButton.setImageResource(R.drawable.playmode_normal);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Throttles label redraws to whole-second moves, in either direction. With lastProgress
        // 5000, for example, 5600 is skipped and 6000 is drawn.
        if (seekBar == progressBar && Math.abs(progress - lastProgress) >= DateUtils.SECOND_IN_MILLIS) {
            currentTimeText.setText(formatTime(progress));
            lastProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == progressBar) {
            isTracking = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == progressBar) {
            isTracking = false;
            // Seeking is sent to the player only when it is playing or paused. Otherwise there is
            // nothing to seek, so the thumb snaps back to 0.
            if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPausing()) {
                int progress = seekBar.getProgress();
                AudioPlayer.get().seekTo(progress);
            } else {
                //既未播放也未暂停时进度归零
                seekBar.setProgress(0);
            }
        }
    }

    private void initProgress(AudioModel audioModel) {
        if (audioModel == null) {
            return;
        }
        // setProgress is clamped to the bar's previous max at this point. The posted call below
        // sets the position again once the new max is in place.
        progressBar.setProgress((int) AudioPlayer.get().getAudioPosition());
        progressBar.setSecondaryProgress(0);
        // parseInt expects time to hold only digits.
        progressBar.setMax(Integer.parseInt(audioModel.time));
        final int position = (int) AudioPlayer.get().getAudioPosition();
        if (position > 0) {
            //设置最大值后再补设一次当前进度
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(position);
                }
            });
        }
        // Resetting lastProgress lets the first update after a track change redraw the label.
        lastProgress = 0;
        currentTimeText.setText(R.string.play_time_start);
        totalTimeText.setText(formatTime(Long.parseLong(audioModel.time)));

        // A track that is still preparing already shows the pause state on the button.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            playButton.setSelected(true);
        } else {
            playButton.setSelected(false);
        }
    }

    private void togglePlayback() {
        AudioPlayer.get().playPause();
    }

    /**
     * Finishes the host activity, and keeps the back button disabled for 300 ms against repeated
     * taps while it closes.
     */
    private void closePlayer() {
        getActivity().finish();
        backButton.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backButton.setEnabled(true);
            }
        }, 300);
    }

    private String formatTime(long time) {
        return SystemUtils.formatTime("mm:ss", time);
    }

    @Override
    public void onDestroy() {
        // Detaches from EventBus and AudioPlayer, cancels requests, and stops the tip timer, so no
        // callback reaches this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
        AudioPlayer.get().removeOnPlayEventListener(this);
        if (commentDisposable != null && !commentDisposable.isDisposed()) {
            commentDisposable.dispose();
        }
        if (likeDisposable != null && !likeDisposable.isDisposed()) {
            likeDisposable.dispose();
        }
        if (unlikeDisposable != null && !unlikeDisposable.isDisposed()) {
            unlikeDisposable.dispose();
        }
        cancelHideLoopTips();
        super.onDestroy();
    }

    /**
     * Runs on the main thread. Messages are matched to this post by its remote audio URL. At 100
     * the button becomes the download-list shortcut and the player's model is marked downloaded,
     * which unlocks the play mode. Below 100 the percentage replaces the icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(AudioDownloadModel downloadModel) {
        if (downloadModel.url.equals(audioModel.audio)) {
            if (downloadModel.progress == 100) {
                downloadButton.setEnabled(true);
                downloadText.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setImageDrawable(getResources().getDrawable((R.drawable.musicplay_downloadlist)));
                downloadButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAudioList();
                    }
                });

                // AudioPlayer's model is the one initPlayer passed to setMusic, so
                // updatePlayModeIcon sees the change.
                AudioPlayer.get().getMusic().downFinish = true;
                updatePlayModeIcon();
            } else {
                downloadText.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                downloadText.setText(downloadModel.progress + "%");
            }
        }
    }

    /**
     * Shares the post link as a web card with the given title and description. The thumbnail comes
     * from the cover URL, or from the bundled logo when the cover is empty.
     */
    private void shareToPlatform(SHARE_MEDIA platform, String title, String content, String url, String cover) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        if (!TextUtils.isEmpty(cover)) {
            web.setThumb(new UMImage(getActivity(), cover));  //缩略图
        } else {
            web.setThumb(new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.drawable.afd_logo)));  //缩略图
        }
        web.setDescription(content);//描述

        ShareAction shareAction = new ShareAction(getActivity()).setPlatform(platform).withMedia(web);
        shareAction.share();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches fresh counts each time the screen resumes, for instance after the comment page
        // opened from here.
        refreshPostInfo();
    }

    /**
     * Disposes any earlier like request first. On success the new state is saved locally; on an
     * API error or a network failure the optimistic toggle is undone.
     */
    private void likePost() {
        if (likeDisposable != null) {
            likeDisposable.dispose();
        }

        RequestService.audioLike(AudioPlayer.get().getMusic().post_id, new BaseObserver<BaseModel>() {

            @Override
            protected void onRequestStart(Disposable d) {
                likeDisposable = d;
            }

            @Override
            protected void onSuccees(BaseModel result) throws Exception {
                AudioRepository.updateLikeAndComment(getActivity(), AudioPlayer.get().getMusic());
            }

            @Override
            protected void onApiError(int code, String msg) throws Exception {
                toggleLikeState();
            }

            @Override
            protected void onFail(Throwable e, boolean isNetworkError) throws Exception {
                toggleLikeState();
            }
        });

    }

    /**
     * Mirror of likePost for removing a like, with the same save-on-success and undo-on-failure
     * handling.
     */
    private void unlikePost() {
        if (unlikeDisposable != null) {
            unlikeDisposable.dispose();
        }

        RequestService.audioUnLike(AudioPlayer.get().getMusic().post_id, new BaseObserver<BaseModel>() {
            @Override
            protected void onRequestStart(Disposable d) {
                unlikeDisposable = d;
            }

            @Override
            protected void onSuccees(BaseModel result) throws Exception {
                AudioRepository.updateLikeAndComment(getActivity(), AudioPlayer.get().getMusic());
            }

            @Override
            protected void onApiError(int code, String msg) throws Exception {
                toggleLikeState();
            }

            @Override
            protected void onFail(Throwable e, boolean isNetworkError) throws Exception {
                toggleLikeState();
            }
        });

    }

    /**
     * Copies the comment count, like count and like flag from the server into the player's model,
     * saves them, and redraws. Errors are ignored, so the local values stay on screen.
     */
    private void refreshPostInfo() {
        if (commentDisposable != null) {
            commentDisposable.dispose();
        }

        RequestService.getAudioDetail(AudioPlayer.get().getMusic().post_id, new BaseObserver<BaseModel<AudioModelFromServer>>() {

            @Override
            protected void onRequestStart(Disposable d) {
                commentDisposable = d;
            }

            @Override
            protected void onSuccees(BaseModel<AudioModelFromServer> result) throws Exception {
                AudioModel audioModel = result.data.post;
                if (audioModel != null) {
                    AudioPlayer.get().getMusic().comment_count = audioModel.comment_count;
                    AudioPlayer.get().getMusic().like_count = audioModel.like_count;
                    AudioPlayer.get().getMusic().has_like = audioModel.has_like;

                    AudioRepository.updateLikeAndComment(getActivity(), AudioPlayer.get().getMusic());

                    updateLikeCounts();
                }
            }

            @Override
            protected void onApiError(int code, String msg) throws Exception {

            }

            @Override
            protected void onFail(Throwable e, boolean isNetworkError) throws Exception {

            }
        });
    }

    /**
     * A has_like of 1 becomes 0 and the count drops by one; any other value becomes 1 and the
     * count rises by one. For example, has_like 0 with like_count 12 becomes 1 with 13, and the
     * method returns 1.
     */
    private int toggleLikeState() {
        int currentState = 0;

        if (AudioPlayer.get().getMusic().has_like == 1) {
            AudioPlayer.get().getMusic().has_like = 0;
            AudioPlayer.get().getMusic().like_count--;
            currentState = 0;
        } else {
            AudioPlayer.get().getMusic().has_like = 1;
            AudioPlayer.get().getMusic().like_count++;
            currentState = 1;
        }

        updateLikeCounts();

        return currentState;
    }

    /**
     * Reads from AudioPlayer's current model, which is the one the like and refresh handlers
     * change.
     */
    private void updateLikeCounts() {
        commentCountText.setText(AudioPlayer.get().getMusic().comment_count + "");
        likeCountText.setText(AudioPlayer.get().getMusic().like_count + "");

        if (AudioPlayer.get().getMusic().has_like == 1) {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.audio_like_has));
        } else {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.audio_like));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides the loading overlay shown by initPlayer, so it is not left visible once the view
        // is torn down.
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Creates the timer and task lazily. The task runs on the timer's thread, so it posts the
     * hiding to the UI thread and skips it once the fragment is detached.
     */
    private void scheduleHideLoopTips() {
        if (hideTimer == null) {
            hideTimer = new Timer();
        }
        if (hideTask == null) {
            hideTask = new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loopTipsContainer.setVisibility(View.GONE);
                                loopTipsText.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            };
        }

        if (hideTimer != null && hideTask != null) {
            hideTimer.schedule(hideTask, 3000);
        }
    }

    /**
     * Both objects are dropped after cancel, so the next scheduleHideLoopTips creates fresh ones.
     */
    private void cancelHideLoopTips() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }
}
