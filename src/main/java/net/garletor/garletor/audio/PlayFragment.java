/*
 * Shows the audio held by the shared AudioPlayer singleton and keeps the screen in step with it.
 * The audio comes from the fragment arguments in onCreateView or from setDataFromLoop.
 * onActivityCreated registers for EventBus download updates and calls init, which settles which
 * audio to show, hands it to AudioPlayer, builds the views and, when needed, restarts playback.
 * From then on, player events arrive through the OnPlayerEventListener callbacks, clicks arrive
 * through onClick, and onResume refreshes the like and comment counts, the play-mode icon and the
 * sleep countdown. onDestroy unregisters from EventBus and the player, disposes pending requests
 * and cancels both timers.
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
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.UmengQQShare;
import net.garletor.garletor.activity.AudioListActivity;
import net.garletor.garletor.activity.BaseActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.adapter.ShareListAdapter;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.tools.DensityUtils;
import net.garletor.garletor.loading.LoadingView;
import net.garletor.garletor.loading.MaterialLoadingRenderer;
import net.garletor.garletor.model.AudioDownloadModel;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioModelFromServer;
import net.garletor.garletor.model.AudioPlayModeModel;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.ThemeColorModel;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.service.DownLoadServiice;
import net.garletor.garletor.service.HttpConfig;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;
import net.garletor.garletor.tools.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Play Fragment
 */
public class PlayFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnPlayerEventListener {

    @Bind(R.id.iv_back)
    private ImageView ivBack;
    @Bind(R.id.iv_share)
    private ImageView ivShare;
    @Bind(R.id.tv_audio_title)
    private TextView tvTitle;
    @Bind(R.id.tv_audio_author)
    private TextView tvAuthor;
    @Bind(R.id.iv_play)
    private ImageView ivPlay;
    @Bind(R.id.sb_progress)
    private SeekBar sbProgress;
    @Bind(R.id.tv_current_time)
    private TextView tvCurrentTime;
    @Bind(R.id.tv_total_time)
    private TextView tvTotalTime;
    @Bind(R.id.fl_wrap)
    private FrameLayout fl_wrap;
    @Bind(R.id.ll_content)
    private LinearLayout llContent;
    @Bind(R.id.ll_speed)
    private LinearLayout ll_speed;
    @Bind(R.id.iv_audio_avatar)
    private ImageView ivAvatar;
    @Bind(R.id.tv_audio_content)
    private TextView tvContent;
    @Bind(R.id.tv_player_down)
    private TextView tvPlayerDown;
    @Bind(R.id.iv_player_down)
    private ImageView ivPlayerDown;
    @Bind(R.id.loadingview)
    private LoadingView loadingview;
    @Bind(R.id.fl_player_loading)
    private FrameLayout fl_player_loading;
    @Bind(R.id.ll_share)
    private LinearLayout ll_share;
    @Bind(R.id.ll_share_bottom)
    private LinearLayout ll_share_bottom;
    @Bind(R.id.rv_share)
    private RecyclerView rv_share;
    @Bind(R.id.tv_share_title)
    private TextView tv_share_title;
    @Bind(R.id.tv_share_cancel)
    private TextView tv_share_cancel;
    @Bind(R.id.iv_audio_comment)
    private ImageView iv_audio_comment;
    @Bind(R.id.iv_audio_like)
    private ImageView iv_audio_like;
    @Bind(R.id.tv_audio_commnet)
    private TextView tv_audio_commnet;
    @Bind(R.id.tv_audio_like)
    private TextView tv_audio_like;
    @Bind(R.id.iv_audio_playmode)
    private ImageView iv_audio_playmode;
    @Bind(R.id.fl_arrow_audio_looptips)
    private FrameLayout fl_arrow_audio_looptips;
    @Bind(R.id.tv_arrow_audio_looptips)
    private TextView tv_arrow_audio_looptips;
    @Bind(R.id.tv_speed)
    private TextView tv_speed;

    /**
     * Together these hide the play-mode tip once, 3 s after it appears. stopGoneViewTimer cancels
     * both and sets them to null so that startGoneViewTimer builds fresh ones, because a cancelled
     * java.util.Timer or TimerTask cannot be scheduled again.
     */
    Timer mTimer;
    TimerTask mTimerTask;
    /**
     * True while the user drags sbProgress. onPublish skips player updates during a drag so the
     * thumb does not jump away from the finger.
     */
    private boolean isDraggingProgress;

    private View view;
    /**
     * When true, init starts a download of the audio through DownLoadServiice and does not restart
     * playback.
     */
    private boolean isFromDownload;
    /**
     * The audio this screen was opened for. init may replace it with the locally stored copy and
     * then passes it to AudioPlayer; after that, most methods read AudioPlayer.get().getMusic()
     * rather than this field.
     */
    private AudioModel audioModel;

    /**
     * Handles for the detail, like and unlike requests. Each is captured in onRequestStart so that
     * a repeated request or onDestroy can dispose the earlier one.
     */
    private Disposable audioRequestDisposable;
    private Disposable likeDisposable;
    private Disposable unlikeDisposable;


    /**
     * The progress value, in ms, at which tvCurrentTime was last redrawn. onProgressChanged
     * compares against it so the label changes at most once per second of movement.
     */
    private int mLastProgress;
    MaterialLoadingRenderer materialLoadingRenderer;

    @Bind(R.id.tv_progress_sub)
    private TextView tv_progress_sub;
    @Bind(R.id.tv_progress_add)
    private TextView tv_progress_add;
    @Bind(R.id.tv_sleeptime)
    private TextView tvSleeptime;
    @Bind(R.id.switch_sleeptime)
    private SwitchButton switchButton;
    @Bind(R.id.ll_btn_sleeptime)
    private LinearLayout llBtnSleeptime;
    @Bind(R.id.ll_sleeptime_parent)
    private LinearLayout llSleeptimeParent;
    @Bind(R.id.rl_sleeptime_wrap)
    private RelativeLayout rlSleeptimeWrap;
    @Bind(R.id.sb_sleeptime)
    private AppCompatSeekBar sbSleeptime;
    /**
     * True while the sleep seek bar is being dragged. The switch listener and the per-second
     * countdown both do nothing while it is set.
     */
    private boolean isDraggingSleepTimeProgress;
    /**
     * Fires every 1000 ms while a sleep time is set and refreshes the countdown labels and bar.
     */
    private Timer mSleepTimer;
    /**
     * Wall-clock deadline in ms, copied from AudioPlayer.getSleepTime(). A value of zero or less
     * means the sleep timer is off.
     */
    private long mSleepTimeStamp;
    /**
     * Deadline computed live while the sleep bar moves (current time plus the bar's progress in
     * ms). It is passed to AudioPlayer only when the drag ends.
     */
    private long tempTimeStamp;
    @Bind(R.id.tv_btn_sleeptime)
    private TextView tvBtnSleeptime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here. A missing "isFromDownload" key reads as false, and
        // a missing "audioModel" key leaves the field null for init to handle.
        view = inflater.inflate(R.layout.fragment_play, container, false);
        isFromDownload = getArguments().getBoolean("isFromDownload");
        audioModel = (AudioModel) getArguments().getSerializable("audioModel");
        return view;
    }

    /**
     * 手动set数据
     *
     * @param isDownload
     * @param audioModel
     */
    public void setDataFromLoop(boolean isDownload, AudioModel audioModel) {
        // Only stores the values. They take effect the next time init runs, because init is what
        // reads them.
        this.isFromDownload = isDownload;
        this.audioModel = audioModel;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The guard is needed because EventBus throws if the same subscriber registers twice,
        // which can happen when the activity is re-created.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        init();
        handleTheme();
    }

    /**
     * Set by init when the incoming audio has a different post_id from the one the player holds;
     * it forces a speed reset and fresh playback.
     */
    private boolean isRestart = false;

    public void init() {
        // path is pointed at the remote URL before the repository lookup. If a matching local
        // record has finished downloading, it replaces the model so playback uses the stored copy
        // and downFinish becomes true.
        if (audioModel != null) {
            audioModel.path = audioModel.audio;
            AudioModel downloadedAudioModel = AudioRepository.findAudio(GarletorApplication.appContext, audioModel);
            if (downloadedAudioModel != null && downloadedAudioModel.downFinish) {
                audioModel = downloadedAudioModel;
            }
        }

        // With no audio passed in, the screen shows whatever the player already holds. With the
        // same post_id, the duration the player already knows is copied over so the seek bar gets
        // its proper max.
        if (audioModel == null) {
            audioModel = AudioPlayer.get().getMusic();
        } else {
            if (AudioPlayer.get().getMusic() != null) {
                if (!audioModel.post_id.equals(AudioPlayer.get().getMusic().post_id)) {
                    isRestart = true;
                } else {
                    audioModel.time = AudioPlayer.get().getMusic().time;
                }
            }
        }


        // setMusic must come before initView, because initView, initAudioPlayMode and
        // setLikeAndCommentStatus all read AudioPlayer.get().getMusic().
        AudioPlayer.get().setMusic(audioModel);
        if (getActivity() != null) {
            initView();
        }

        // time is a duration in ms stored as decimal digits, and onChangeImpl parses it to size
        // the seek bar. When it is empty or "0", setup waits for the player to report the duration
        // through the listener; otherwise it happens at once.
        if (TextUtils.isEmpty(audioModel.time) || audioModel.time.equals("0")) {
            AudioPlayer.get().addOnGetTimeListener(new AudioPlayer.OnGetTimeListener() {
                @Override
                public void onGetTime(long time) {
                    audioModel.time = time + "";
                    onChangeImpl(audioModel);
                }
            });
        } else {
            onChangeImpl(audioModel);
        }
        // Registered for the life of the fragment; onDestroy removes it.
        AudioPlayer.get().addOnPlayEventListener(this);
        if (this.isFromDownload) {
            downLoadMusic();

        } else {
            // For a new audio or an idle player: reset the speed index, redraw the speed label,
            // stop the old stream and start this one. The loading overlay then stays visible until
            // onChange hides it. The empty click listener makes the overlay consume taps so the
            // controls under it cannot be pressed.
            if (isRestart || AudioPlayer.get().isIdle()) {
                AudioPlayer.get().resetPlayerSpeedPosition();
                setPlayerSpeed(true);
                AudioPlayer.get().stopPlayer();
                playPause();
                fl_player_loading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                fl_player_loading.setVisibility(View.VISIBLE);
            }

        }
        // Top padding equal to the status bar height keeps the content below the status bar. The
        // cast requires the host activity to be a BaseActivity.
        fl_wrap.setPadding(0, ((BaseActivity) getActivity()).getStatusBarHeight(), 0, 0);
    }


    private void initView() {
        setPlayerSpeed(true);
        initAudioPlayMode();
        // For a finished download the icon opens the local audio list; otherwise it starts a
        // download. messageEventBus switches the same view to the list icon once a download
        // reaches 100.
        if (audioModel != null && audioModel.downFinish) {
            ivPlayerDown.setEnabled(true);
            tvPlayerDown.setVisibility(View.GONE);
            ivPlayerDown.setVisibility(View.VISIBLE);
            ivPlayerDown.setImageDrawable(getResources().getDrawable(R.drawable.musicplay_downloadlist));
            ivPlayerDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpToLocalMusicList();
                }
            });
        } else {
            ivPlayerDown.setEnabled(true);
            tvPlayerDown.setVisibility(View.GONE);
            ivPlayerDown.setVisibility(View.VISIBLE);
            ivPlayerDown.setImageDrawable(getResources().getDrawable(R.drawable.audio_player_down));
            ivPlayerDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downLoadMusic();
                }
            });
        }
        Glide.with(getActivity()).load(audioModel.audio_thumb).placeholder(R.drawable.audio_emptycover).dontAnimate().into(ivAvatar);
        tvTitle.setText(audioModel.title);
        tvTitle.setOnClickListener(this);
        if (audioModel.user != null && (!TextUtils.isEmpty(audioModel.user.name))) {
            tvAuthor.setText(audioModel.user.name);
            tvAuthor.setVisibility(View.VISIBLE);
        } else {
            tvAuthor.setVisibility(View.GONE);
        }
        // The content is stored as HTML, so it is rendered rather than shown as raw tags.
        tvContent.setText(Html.fromHtml(audioModel.content));
        ll_share.setOnClickListener(this);
        ll_share_bottom.setOnClickListener(this);
        tv_share_cancel.setOnClickListener(this);
        String share_title = audioModel.title;
        String share_content = audioModel.content;
        // The link is the base URL plus "p/" plus post_id; for example, post_id "42" gives base +
        // "p/42". The title and comment clicks in onClick build the same URL.
        String share_url = HttpConfig.getBaseUrl() + "p/" + audioModel.post_id;
        String share_imgUrl = audioModel.audio_thumb;
        // The adapter receives seven listeners: four platform shares through showShare, copy link,
        // open in an external viewer, and an empty one. After refreshData fills the list, its last
        // entry is removed before the grid of four columns gets the adapter.
        shareListAdapter = new ShareListAdapter(getActivity(), null, ll_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(SHARE_MEDIA.SINA, share_title, share_content, share_url, share_imgUrl);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(SHARE_MEDIA.WEIXIN, share_title, share_content, share_url, share_imgUrl);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(SHARE_MEDIA.WEIXIN_CIRCLE, share_title, share_content, share_url, share_imgUrl);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(SHARE_MEDIA.QQ, share_title, share_content, share_url, share_imgUrl);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the share link to the clipboard and confirms with a short toast.
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(share_url);
                ToastUtils.showShortToastBottom(getActivity(), "复制成功");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An ACTION_VIEW intent for the web link lets the system choose an app, such as a
                // browser, to open it.
                Intent intent = new Intent();
                intent.setData(Uri.parse(share_url));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // If no theme was saved, a default ThemeColorModel is used so the adapter still gets a day
        // or night flag.
        ThemeColorModel themeColorModel = SharedPreferencesUtils.get(getActivity(), Contacts.SP_FILENAME_THEME_COLOR, ThemeColorModel.class);
        if (themeColorModel == null) {
            themeColorModel = new ThemeColorModel();
        }
        shareListAdapter.refreshData(null, themeColorModel.isNightTheme());
        shareListAdapter.getDataList().remove(shareListAdapter.getDataList().size() - 1);
        rv_share.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rv_share.setAdapter(shareListAdapter);
        tv_progress_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int positionSub = AudioPlayer.get().getMediaPlayer().getCurrentPosition() - 10000;
                if (positionSub > 0) {
                    AudioPlayer.get().getMediaPlayer().seekTo(positionSub);
                }
            }
        });
        // Both skip buttons end up handled by onClick, which also moves the seek bar immediately.
        tv_progress_sub.setOnClickListener(this);
        tv_progress_add.setOnClickListener(this);
        iv_audio_like.setOnClickListener(this);
        iv_audio_comment.setOnClickListener(this);
        iv_audio_playmode.setOnClickListener(this);
        rlSleeptimeWrap.setOnClickListener(this);
        llSleeptimeParent.setOnClickListener(this);
        llBtnSleeptime.setOnClickListener(this);
        // The counts come from the player's current audio. requestAudio, called from onResume,
        // replaces them with server values.
        setLikeAndCommentStatus();

        // Loading spinner with a 3 dp stroke, an 1800 ms cycle and the app's main color.
        materialLoadingRenderer = new MaterialLoadingRenderer.Builder(getActivity())
                .setStrokeWidth(DensityUtils.dip2px(getActivity(), 3))
                .setDuration(1800)
                .setColors(new int[]{getResources().getColor(R.color.mainColor)})
                .build();
        loadingview.setLoadingRenderer(materialLoadingRenderer);

        //最大75分钟
        sbSleeptime.setMax(900 * 1000 * 5);
        // Progress on the sleep bar is a duration in ms counted from now. For example, dragging to
        // 600000 sets tempTimeStamp to now + 600000 and shows "10:00".
        sbSleeptime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempTimeStamp = System.currentTimeMillis() + progress;
                if (isDraggingSleepTimeProgress) {
                    tvSleeptime.setText(getShowTime(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isDraggingSleepTimeProgress = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The switch is unchecked while the drag flag is still true, so the switch
                // listener returns early and does not clear the deadline that the next lines
                // commit. Swapping these steps would make it set -1 first.
                switchButton.setChecked(false);
                isDraggingSleepTimeProgress = false;
                AudioPlayer.get().setSleepTime(tempTimeStamp);
                showSleepTime();
            }
        });

        // Switch off: restore the 75-minute range and clear the sleep time with -1. Switch on: the
        // range becomes the audio's duration and the deadline is that duration from now; for
        // example, time "180000" gives now + 180000 and a countdown starting at "03:00".
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isDraggingSleepTimeProgress) {
                    return;
                }
                if (isChecked == false) {
                    sbSleeptime.setMax(900 * 1000 * 5);
                    AudioPlayer.get().setSleepTime(-1);
                } else {
                    sbSleeptime.setMax(Integer.parseInt(AudioPlayer.get().getMusic().time));
                    AudioPlayer.get().setSleepTime(System.currentTimeMillis() + Long.parseLong(AudioPlayer.get().getMusic().time));
                }
                showSleepTime();
            }
        });

    }

    /**
     * Reads the deadline from the player and replaces any running countdown. With a positive
     * deadline, a task runs at once and then every 1000 ms; when the remaining time reaches zero
     * or less, it cancels its own timer and resets the views. A deadline of zero or less just
     * resets the views.
     */
    private void showSleepTime() {

        mSleepTimeStamp = AudioPlayer.get().getSleepTime();


        // Cancelling first keeps repeated calls (from every onResume and every switch or drag
        // change) from stacking several tickers.
        try {
            if (mSleepTimer != null) {
                mSleepTimer.cancel();
            }
        } catch (Exception e) {

        }
        if (mSleepTimeStamp > 0) {
            mSleepTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // java.util.Timer runs tasks on its own background thread, and Android views
                    // may only be changed on the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (mSleepTimeStamp - System.currentTimeMillis() <= 0) {
                                try {
                                    mSleepTimer.cancel();
                                } catch (Exception e) {

                                }
                                resetSleepView();
                            } else {
                                if (isDraggingSleepTimeProgress) {
                                    return;
                                }
                                // The remaining time is shown in whole seconds; for example,
                                // 125400 ms left gives 125 s and "02:05". The bar is set in ms to
                                // match its range.
                                tvBtnSleeptime.setText(getShowTime((mSleepTimeStamp - System.currentTimeMillis()) / 1000));
                                tvSleeptime.setText(getShowTime((mSleepTimeStamp - System.currentTimeMillis()) / 1000));
                                sbSleeptime.setProgress((int) (mSleepTimeStamp - System.currentTimeMillis()));
                            }

                        }
                    });
                }
            };
            mSleepTimer.schedule(timerTask, 0, 1000);
        } else {
            resetSleepView();
        }
    }

    /**
     * Only resets the labels and the bar; it does not change the sleep time stored in AudioPlayer.
     */
    private void resetSleepView() {
        tvBtnSleeptime.setText("");
        tvSleeptime.setText("OFF");
        sbSleeptime.setProgress(0);

    }

    /**
     * Splits seconds into minutes and seconds; for example, 125 gives m = 2 and s = 5, shown as
     * "02:05". Minutes above 99 print in full, so 6000 s gives "100:00".
     */
    private String getShowTime(long time) {
        int m = (int) (time / 60);
        int s = (int) (time % 60);
        return formatInteger(m, "00") + ":" + formatInteger(s, "00");
    }

    /**
     * The "00" pattern pads to at least two digits, so 5 becomes "05". If formatting throws, the
     * pattern text itself is returned.
     */
    public static String formatInteger(int d, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern);
        String str = pattern;
        try {
            str = df.format(d);
        } catch (Exception e) {

        }
        return str;
    }


    /**
     * Connects the back button, the share icon, the play button and the main progress bar to this
     * fragment's handlers.
     */
    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        sbProgress.setOnSeekBarChangeListener(this);

    }

    /**
     * The icon is disabled so repeated taps cannot start the download again; messageEventBus
     * enables it again at 100. The model goes to DownLoadServiice as an intent extra.
     */
    private void downLoadMusic() {
        if (audioModel != null) {
            ivPlayerDown.setEnabled(false);
            Intent intent = new Intent();
            intent.setClass(getActivity(), DownLoadServiice.class);
            intent.putExtra("audioModel", audioModel);
            getActivity().startService(intent);
        }
    }

    private void jumpToLocalMusicList() {
        AudioListActivity.start(getActivity());
    }


    /**
     * The speed control is hidden below API 23, where MediaPlayer has no playback-speed support,
     * and for one brand on API 28; in those cases the method returns without touching the speed.
     * With init false it first moves the player to its next speed. The label shows the current
     * list entry followed by "X", for example "1.5X" for an entry of 1.5.
     */
    private void setPlayerSpeed(boolean init) {
        //不支持android6以下，也不支持华为 API 28
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && (Build.BRAND.equals("HUAWEI") || Build.MANUFACTURER.equals("HUAWEI")))) {
            ll_speed.setVisibility(View.INVISIBLE);
            return;
        } else {
            ll_speed.setVisibility(View.VISIBLE);
            ll_speed.setOnClickListener(this);
        }
        if (!init) {
            AudioPlayer.get().nextPlayerSpeed();
        }
        tv_speed.setText(String.valueOf(AudioPlayer.get().getSpeedList().get(AudioPlayer.get().currentSpeedPosition)) + "X");

    }

    /**
     * Called by the player when the audio changes or is ready. It redraws the progress views and
     * removes the loading overlay that init showed.
     */
    @Override
    public void onChange(AudioModel music) {
        onChangeImpl(music);
        fl_player_loading.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerStart() {
        ivPlay.setSelected(true);

    }

    @Override
    public void onPlayerPause() {
        ivPlay.setSelected(false);

    }

    /**
     * progress is the playback position in ms, matching the bar's max. Updates are dropped while
     * the user is dragging.
     */
    @Override
    public void onPublish(int progress) {
        if (!isDraggingProgress) {
            sbProgress.setProgress(progress);
        }
    }

    /**
     * Maps the buffered percentage onto the bar's scale; for example, a max of 200000 at 40% gives
     * a secondary progress of 80000. Zero leaves the secondary progress as it is.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        if (percent > 0) {
            sbProgress.setSecondaryProgress(sbProgress.getMax() * percent / 100);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_share:
                ll_share.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_audio_comment:
                String share_url_comment = HttpConfig.getBaseUrl() + "p/" + audioModel.post_id;
                WebViewActivity.startWithUrl(getActivity(), share_url_comment);
                break;
            case R.id.ll_btn_sleeptime:
                rlSleeptimeWrap.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_share:
                ll_share.setVisibility(View.GONE);
                break;
            case R.id.rl_sleeptime_wrap:
                rlSleeptimeWrap.setVisibility(View.GONE);
                break;
            case R.id.tv_share_cancel:
                ll_share.setVisibility(View.GONE);
                break;
            case R.id.tv_audio_title:
                String share_url_title = HttpConfig.getBaseUrl() + "p/" + audioModel.post_id;
                WebViewActivity.startWithUrl(getActivity(), share_url_title);
                break;
            // When resuming from pause, the chosen speed is applied again before playback is
            // toggled.
            case R.id.iv_play:
                if (AudioPlayer.get().isPausing()) {
                    AudioPlayer.get().applyPlayerSpeed();
                }
                playPause();
                break;
            // Skips back 10000 ms only if the result stays above 0. At 7 s, for example, nothing
            // happens rather than seeking to the start. The bar is moved at once instead of
            // waiting for onPublish.
            case R.id.tv_progress_sub:
                int positionSub = AudioPlayer.get().getMediaPlayer().getCurrentPosition() - 10000;
                if (positionSub > 0) {
                    AudioPlayer.get().getMediaPlayer().seekTo(positionSub);
                    sbProgress.setProgress(positionSub);
                }
                break;
            case R.id.tv_progress_add:
                // Skips forward 10000 ms only if the result is before the end. With a max of
                // 180000 and a position of 175000, for example, nothing happens.
                int positionAdd = AudioPlayer.get().getMediaPlayer().getCurrentPosition() + 10000;
                if (positionAdd < sbProgress.getMax()) {
                    AudioPlayer.get().getMediaPlayer().seekTo(positionAdd);
                    sbProgress.setProgress(positionAdd);
                }
                break;
            case R.id.iv_audio_like:
                // Optimistic toggle: reverseLikeStatus flips the local flag and count first and
                // returns the new state. 0 sends an unlike and 1 sends a like, and failure
                // callbacks flip the state back.
                if (reverseLikeStatus() == 0) {
                    requestAudioUnLike();
                } else {
                    requestAudioLike();
                }
                break;
            case R.id.iv_audio_playmode:
                // Play modes can only be changed for downloaded audio. Otherwise a tip shows for 3
                // s; stopping before starting discards any pending hide that would cut the new tip
                // short.
                if (!AudioPlayer.get().getMusic().downFinish) {
                    fl_arrow_audio_looptips.setVisibility(View.VISIBLE);
                    tv_arrow_audio_looptips.setVisibility(View.VISIBLE);
                    stopGoneViewTimer();
                    startGoneViewTimer();
                } else {
                    changeAudioPlayMode();
                }
                break;
            case R.id.ll_speed:
                // Moves to the next speed. The speed is applied at once only while playing; a
                // paused player gets it when iv_play resumes it.
                setPlayerSpeed(false);
                if (AudioPlayer.get().isPlaying()) {
                    AudioPlayer.get().applyPlayerSpeed();
                }
            default:
                break;
        }
    }

    /**
     * No audio hides the icon. Audio that is not downloaded gets the gray icon. Otherwise the
     * saved mode 0, 1 or 2 picks the icon; with no saved model, or any other value, the icon is
     * left as it is.
     */
    private void initAudioPlayMode() {
        if (AudioPlayer.get().getMusic() == null) {
            iv_audio_playmode.setVisibility(View.GONE);
            return;
        }
        if (!AudioPlayer.get().getMusic().downFinish) {
            iv_audio_playmode.setImageResource(R.drawable.playmode_normal_gray);
        } else {
            AudioPlayModeModel audioPlayModeModel = SharedPreferencesUtils.get(GarletorApplication.appContext, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, AudioPlayModeModel.class);
            if (audioPlayModeModel == null) {
                return;
            }
            if (audioPlayModeModel.playMode == 0) {
                iv_audio_playmode.setImageResource(R.drawable.playmode_normal);
            } else if (audioPlayModeModel.playMode == 1) {
                iv_audio_playmode.setImageResource(R.drawable.playmode_repeat);
            } else if (audioPlayModeModel.playMode == 2) {
                iv_audio_playmode.setImageResource(R.drawable.playmode_random);
            }
        }
    }

    /**
     * Cycles the saved mode 0 → 1 → 2 → 0, saving each step before changing the icon. With no
     * saved model, nothing changes.
     */
    private void changeAudioPlayMode() {
        AudioPlayModeModel audioPlayModeModel = SharedPreferencesUtils.get(GarletorApplication.appContext, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, AudioPlayModeModel.class);
        if (audioPlayModeModel == null) {
            return;
        }
        if (audioPlayModeModel.playMode == 0) {
            audioPlayModeModel.playMode = 1;
            SharedPreferencesUtils.set(GarletorApplication.appContext, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, audioPlayModeModel);
            iv_audio_playmode.setImageResource(R.drawable.playmode_repeat);
        } else if (audioPlayModeModel.playMode == 1) {
            audioPlayModeModel.playMode = 2;
            SharedPreferencesUtils.set(GarletorApplication.appContext, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, audioPlayModeModel);
            iv_audio_playmode.setImageResource(R.drawable.playmode_random);
        } else if (audioPlayModeModel.playMode == 2) {
            audioPlayModeModel.playMode = 0;
            SharedPreferencesUtils.set(GarletorApplication.appContext, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, audioPlayModeModel);
            iv_audio_playmode.setImageResource(R.drawable.playmode_normal);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == sbProgress) {
            // Throttles the time label. For example, with a last value of 5000, a progress of 5400
            // is skipped and 6000 updates the label; jumps back of at least 1 s also update it.
            if (Math.abs(progress - mLastProgress) >= DateUtils.SECOND_IN_MILLIS) {
                tvCurrentTime.setText(formatTime(progress));
                mLastProgress = progress;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == sbProgress) {
            isDraggingProgress = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == sbProgress) {
            isDraggingProgress = false;
            // Seeks only when the player is playing or paused; in any other state the bar snaps
            // back to 0.
            if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPausing()) {
                int progress = seekBar.getProgress();
                AudioPlayer.get().seekTo(progress);
            } else {
                seekBar.setProgress(0);
            }
        }
    }


    private void onChangeImpl(AudioModel music) {
        if (music == null) return;
        // A progress set before setMax is clamped to the old max. The posted call below applies
        // the real position again once the new max is in place.
        sbProgress.setProgress((int) AudioPlayer.get().getAudioPosition());
        sbProgress.setSecondaryProgress(0);
        sbProgress.setMax(Integer.parseInt(music.time));
        int currentPosition = (int) AudioPlayer.get().getAudioPosition();
        if (currentPosition > 0) {
            sbProgress.post(new Runnable() {
                @Override
                public void run() {
                    sbProgress.setProgress(currentPosition);
                }
            });
        }
        // Resets the throttle base so the next onProgressChanged that moves at least 1 s rewrites
        // the start label.
        mLastProgress = 0;
        tvCurrentTime.setText(R.string.play_time_start);
        tvTotalTime.setText(formatTime(Long.parseLong(music.time)));
        // A track that is still preparing already shows as playing.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            ivPlay.setSelected(true);
        } else {
            ivPlay.setSelected(false);
        }
    }

    private void playPause() {
        AudioPlayer.get().playPause();
    }

    private void onBackPressed() {
        getActivity().finish();
        // The back button stays disabled for 300 ms so that a second tap while the activity
        // finishes is ignored.
        ivBack.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivBack.setEnabled(true);
            }
        }, 300);
    }

    private String formatTime(long time) {
        return SystemUtils.formatTime("mm:ss", time);
    }

    @Override
    public void onDestroy() {
        try {
            // Everything is in one try block; each disposable is checked for null first.
            EventBus.getDefault().unregister(this);
            // AudioPlayer is a singleton that outlives this fragment, so the listener must be
            // removed or it would keep calling into destroyed views.
            AudioPlayer.get().removeOnPlayEventListener(this);
            if (audioRequestDisposable != null && !audioRequestDisposable.isDisposed()) {
                audioRequestDisposable.dispose();
            }
            if (likeDisposable != null && !likeDisposable.isDisposed()) {
                likeDisposable.dispose();
            }
            if (unlikeDisposable != null && !unlikeDisposable.isDisposed()) {
                unlikeDisposable.dispose();
            }
            // Stops the sleep ticker, which would otherwise keep posting work to the activity.
            if (mSleepTimer != null) {
                mSleepTimer.cancel();
            }
            stopGoneViewTimer();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * 接收音频下载更新消息
     *
     * @param audioDownloadModel
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(AudioDownloadModel audioDownloadModel) {
        // Download updates are matched to this audio by its remote URL and arrive on the main
        // thread. A progress of 100 switches to the list icon and sets downFinish on the player's
        // audio so play modes become available; any other value shows the number with "%" in place
        // of the icon.
        if (audioDownloadModel.url.equals(audioModel.audio)) {
            if (audioDownloadModel.progress == 100) {
                ivPlayerDown.setEnabled(true);
                tvPlayerDown.setVisibility(View.GONE);
                ivPlayerDown.setVisibility(View.VISIBLE);
                ivPlayerDown.setImageDrawable(getResources().getDrawable(R.drawable.musicplay_downloadlist));
                ivPlayerDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        jumpToLocalMusicList();
                    }
                });
                AudioPlayer.get().getMusic().downFinish = true;
                initAudioPlayMode();
            } else {
                tvPlayerDown.setVisibility(View.VISIBLE);
                ivPlayerDown.setVisibility(View.GONE);
                tvPlayerDown.setText(audioDownloadModel.progress + "%");
            }
        }
    }

    /**
     * Built in initView from the current audio's share data.
     */
    public ShareListAdapter shareListAdapter;

    /**
     * Builds a web share with the link, title and description. The thumbnail is the remote image
     * when a URL is given, otherwise the bundled logo. For SHARE_MEDIA.QQ it first calls
     * UmengQQShare and ignores any exception. On error, a message containing "2008" gives a fixed
     * prompt, other messages are shown as they are, and an empty message shows nothing.
     */
    private void showShare(SHARE_MEDIA share_media, String title, String content, String url, String imgUrl) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        if (!TextUtils.isEmpty(imgUrl)) {
            web.setThumb(new UMImage(getActivity(), imgUrl));
        } else {
            web.setThumb(new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.drawable.afd_logo)));
        }
        web.setDescription(content);
        try {
            if (share_media == SHARE_MEDIA.QQ) {
                UmengQQShare.getInstance().openTencentPermission();
            }
        } catch (Exception e) {

        }

        new ShareAction(getActivity()).setPlatform(share_media)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        String message = throwable.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            if (message.contains("2008")) {
                                ToastUtils.showShortToastCenter(GarletorApplication.appContext, "请安装应用");
                            } else {
                                try {
                                    ToastUtils.showShortToastCenter(GarletorApplication.appContext, message);
                                } catch (Exception e) {
                                    ToastUtils.showShortToastCenter(GarletorApplication.appContext, "分享失败");
                                }
                            }
                        }


                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }


    /**
     * Refreshes the counts, the play-mode icon and the sleep countdown each time the screen
     * returns, so changes made while it was hidden are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestAudio();
        initAudioPlayMode();
        showSleepTime();
    }

    /**
     * Disposes any earlier like request first. On success the new counts are saved locally; on an
     * API error or a network failure reverseLikeStatus undoes the optimistic change.
     * requestAudioUnLike below follows the same pattern.
     */
    private void requestAudioLike() {
        if (likeDisposable != null) {
            likeDisposable.dispose();
        }
        RequestService.audioLike(AudioPlayer.get().getMusic().post_id, new BaseObserver<BaseModel>() {

            @Override
            protected void onRequestStart(Disposable d) {
                likeDisposable = d;
            }

            @Override
            protected void onSuccees(BaseModel audioModelBaseModel) throws Exception {
                AudioRepository.updateLikeAndComment(getActivity(), AudioPlayer.get().getMusic());
            }

            @Override
            protected void onApiError(int statuscode, String description) throws Exception {
                reverseLikeStatus();
            }

            @Override
            protected void onFail(Throwable e, boolean isNetWorkError) throws Exception {
                reverseLikeStatus();
            }
        });

    }

    private void requestAudioUnLike() {
        if (unlikeDisposable != null) {
            unlikeDisposable.dispose();
        }
        RequestService.audioUnLike(AudioPlayer.get().getMusic().post_id, new BaseObserver<BaseModel>() {

            @Override
            protected void onRequestStart(Disposable d) {
                unlikeDisposable = d;
            }

            @Override
            protected void onSuccees(BaseModel audioModelBaseModel) throws Exception {
                AudioRepository.updateLikeAndComment(getActivity(), AudioPlayer.get().getMusic());
            }

            @Override
            protected void onApiError(int statuscode, String description) throws Exception {
                reverseLikeStatus();
            }

            @Override
            protected void onFail(Throwable e, boolean isNetWorkError) throws Exception {
                reverseLikeStatus();
            }
        });

    }

    /**
     * Fetches details by post_id, copies the comment count, like count and has_like into the
     * player's audio, saves them and redraws. Errors are ignored, so the local values stay.
     */
    private void requestAudio() {
        if (audioRequestDisposable != null) {
            audioRequestDisposable.dispose();
        }
        RequestService.getAudioDetail(AudioPlayer.get().getMusic().post_id, new BaseObserver<BaseModel<AudioModelFromServer>>() {

            @Override
            protected void onRequestStart(Disposable d) {
                audioRequestDisposable = d;
            }

            @Override
            protected void onSuccees(BaseModel<AudioModelFromServer> audioModelBaseModel) throws Exception {
                AudioModel audioModel = audioModelBaseModel.data.post;
                if (audioModel != null) {
                    AudioPlayer.get().getMusic().comment_count = audioModel.comment_count;
                    AudioPlayer.get().getMusic().like_count = audioModel.like_count;
                    AudioPlayer.get().getMusic().has_like = audioModel.has_like;
                    AudioRepository.updateLikeAndComment(getActivity(), AudioPlayer.get().getMusic());
                    setLikeAndCommentStatus();
                }
            }

            @Override
            protected void onApiError(int statuscode, String description) throws Exception {

            }

            @Override
            protected void onFail(Throwable e, boolean isNetWorkError) throws Exception {

            }
        });
    }

    /**
     * Flips the like state. For example, has_like 1 with like_count 10 becomes 0 and 9, and the
     * method returns 0; any other has_like becomes 1 and adds one to the count.
     */
    private int reverseLikeStatus() {
        int has_like = 0;
        if (AudioPlayer.get().getMusic().has_like == 1) {
            AudioPlayer.get().getMusic().has_like = 0;
            AudioPlayer.get().getMusic().like_count -= 1;
            has_like = 0;
        } else {
            AudioPlayer.get().getMusic().has_like = 1;
            AudioPlayer.get().getMusic().like_count += 1;
            has_like = 1;
        }
        setLikeAndCommentStatus();
        return has_like;
    }

    /**
     * The filled icon is used only when has_like == 1.
     */
    private void setLikeAndCommentStatus() {
        tv_audio_commnet.setText("" + AudioPlayer.get().getMusic().comment_count);
        tv_audio_like.setText("" + AudioPlayer.get().getMusic().like_count);
        if (AudioPlayer.get().getMusic().has_like == 1) {
            iv_audio_like.setImageDrawable(getResources().getDrawable(R.drawable.audio_like_has));
        } else {
            iv_audio_like.setImageDrawable(getResources().getDrawable(R.drawable.audio_like));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the overlay so it is not left visible when the view is rebuilt.
        fl_player_loading.setVisibility(View.GONE);
    }

    /**
     * Schedules a single hide 3000 ms later. The task checks getActivity() because the fragment
     * may be detached by then.
     */
    private void startGoneViewTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fl_arrow_audio_looptips.setVisibility(View.GONE);
                            tv_arrow_audio_looptips.setVisibility(View.GONE);
                        }
                    });

                }
            };
        }

        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 3000);

    }

    private void stopGoneViewTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }

    public void dismissLoadingDialog() {
        // The null check allows calling this before views are bound.
        if (fl_player_loading != null) {
            fl_player_loading.setVisibility(View.GONE);
        }
    }

    private void handleTheme() {
        // With no saved theme, the layout's default colors stay.
        ThemeColorModel themeColorModel = SharedPreferencesUtils.get(getActivity(), Contacts.SP_FILENAME_THEME_COLOR, ThemeColorModel.class);
        if (themeColorModel == null) {
            return;
        }
        ll_share_bottom.setBackgroundResource(themeColorModel.isNightTheme() ? R.drawable.bg_share_bottom_night : R.drawable.bg_share_bottom_day);
        tv_share_title.setTextColor(getResources().getColor(themeColorModel.isNightTheme() ? R.color.textGrey_night : R.color.textBlack_day));
        tv_share_cancel.setTextColor(getResources().getColor(themeColorModel.isNightTheme() ? R.color.textGrey_night : R.color.textGrey_day));

    }

}
