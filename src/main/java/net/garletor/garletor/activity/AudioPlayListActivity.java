/*
 * Shows the audio play history as a dialog-styled list. From it the user can play or pause an
 * item, delete it after a confirm prompt, open its player screen, and cycle the stored play mode.
 * refreshData loads the list from AudioPlayHistoryManager and registers this activity as the
 * player's time listener. Each onGetTime tick then reloads the list and hides the loading overlay.
 * Tapping an item that is not current fetches its detail from the server before handing it to
 * AudioPlayer. The play mode is kept in shared preferences, where getPlayMode, setLoopViewState
 * and changeAudioPlayMode read it.
 */
package net.garletor.garletor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.Disposable;

import java.util.List;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.adapter.AudioPlayListAdapter;
import net.garletor.garletor.audio.AudioPlayer;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.tools.DensityUtils;
import net.garletor.garletor.loading.LoadingView;
import net.garletor.garletor.loading.MaterialLoadingRenderer;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioModelFromServer;
import net.garletor.garletor.model.AudioPlayCompleteModel;
import net.garletor.garletor.model.AudioPlayModeModel;
import net.garletor.garletor.model.AudioPlayStatusModel;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.ShowLoadingModel;
import net.garletor.garletor.model.ThemeColorModel;
import net.garletor.garletor.service.AudioPlayHistoryManager;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioPlayListActivity extends BaseActivity implements View.OnClickListener, AudioPlayer.OnGetTimeListener {

    private RelativeLayout rl_audioplaylist_root;
    private LinearLayout ll_loop_audioplaylist;
    private ImageView iv_loop_audioplaylist;
    private TextView tv_loop_audioplaylist;
    public TextView tv_audioplaylist_count;
    private RecyclerView rl_audioplaylist;
    private AudioPlayListAdapter adapter;
    private TextView tv_audioplaylist_finish;
    private ImageView iv_audioplaylist_close;
    private FrameLayout fl_common_loading;
    private LoadingView loadingView;
    private RelativeLayout rl_tips_parent;
    private TextView tv_tips_title;
    private TextView tv_tips_cancel;
    private TextView tv_tips_done;
    private CardView cv_tips_title;

    /**
     * Opens this screen with an explicit intent; no extras are passed, because the list is read
     * from play history in refreshData.
     */
    public static void intentToMe(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AudioPlayListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be chosen before setContentView so the layout inflates with it. Night
        // style is used only when a stored theme exists and says night; a missing preference falls
        // back to day.
        ThemeColorModel themeColorModel = SharedPreferencesUtils.get(AudioPlayListActivity.this, Contacts.SP_FILENAME_THEME_COLOR, ThemeColorModel.class);
        setTheme(themeColorModel != null && themeColorModel.isNightTheme() ? R.style.ActivityDialogStyle2_Night : R.style.ActivityDialogStyle2_Day);
        setContentView(R.layout.activity_audioplaylist);
        makeStatusBarTransparent(this);
        initView();
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(AudioPlayCompleteModel model) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(ShowLoadingModel event) {
        if (event.isShow) {
            showLoadingDialog();
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Round-trips the adapter's list through Gson to get fresh copies, so the adapter receives a
     * new list instead of having its current objects changed in place. Only the first item whose
     * post_id matches gets the new record time. If none matches, the copy is refreshed unchanged.
     * The long time_at is narrowed to int.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(AudioPlayStatusModel audioPlayStatusModel) {
        List<AudioModel> playList = adapter.getPlayList();
        List<AudioModel> newPlayList = new Gson().fromJson(new Gson().toJson(playList), new TypeToken<List<AudioModel>>() {
        }.getType());
        for (AudioModel audioModel : newPlayList) {
            if (audioModel.post_id.equals(audioPlayStatusModel.id)) {
                audioModel.playRecordTime = (int) audioPlayStatusModel.time_at;
                break;
            }
        }
        adapter.refreshData(newPlayList);
    }

    /**
     * Returns the stored mode, first saving LIST_LOOP as the default when nothing is stored.
     * Because onResume calls this through setLoopViewState, a value exists before
     * changeAudioPlayMode runs, and that method does nothing when the preference is empty.
     */
    private int getPlayMode() {
        AudioPlayModeModel audioPlayMode = SharedPreferencesUtils.get(GarletorApplication.appContext, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, AudioPlayModeModel.class);
        if (audioPlayMode == null) {
            audioPlayMode = new AudioPlayModeModel();
            audioPlayMode.playMode = AudioPlayModeModel.LIST_LOOP;
            SharedPreferencesUtils.set(GarletorApplication.appContext, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, audioPlayMode);
        }
        return audioPlayMode.playMode;
    }

    private void initView() {
        rl_tips_parent = findViewById(R.id.rl_tips_parent);
        tv_tips_title = findViewById(R.id.tv_tips_title);
        tv_tips_cancel = findViewById(R.id.tv_tips_cancel);
        tv_tips_done = findViewById(R.id.tv_tips_done);
        cv_tips_title = findViewById(R.id.cv_tips_title);

        // Tapping the dimmed area around the confirm prompt dismisses it, as cancel does.
        rl_tips_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_tips_parent.setVisibility(View.GONE);
            }
        });
        tv_tips_title.setText("是否确定删除？");
        tv_tips_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_tips_parent.setVisibility(View.GONE);
            }
        });
        // This empty listener consumes taps on the prompt card, so they do not fall through to
        // rl_tips_parent and close the prompt.
        cv_tips_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        iv_audioplaylist_close = findViewById(R.id.iv_audioplaylist_close);
        rl_audioplaylist_root = findViewById(R.id.rl_audioplaylist_root);

        ll_loop_audioplaylist = findViewById(R.id.ll_loop_audioplaylist);
        iv_loop_audioplaylist = findViewById(R.id.iv_loop_audioplaylist);
        tv_loop_audioplaylist = findViewById(R.id.tv_loop_audioplaylist);
        iv_audioplaylist_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the backdrop outside the list closes the dialog-styled activity.
        rl_audioplaylist_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_loop_audioplaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAudioPlayMode();
            }
        });


        fl_common_loading = findViewById(R.id.fl_common_loading);
        // Consumes clicks while the loading overlay is visible, so the list and buttons behind it
        // cannot be tapped.
        fl_common_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
        loadingView = findViewById(R.id.loadingview);

        MaterialLoadingRenderer loadingRenderer = new MaterialLoadingRenderer.Builder(this)
                .setStrokeWidth(DensityUtils.dip2px(this, 3))
                .setDuration(1800).setColors(new int[]{getResources().getColor(R.color.mainColor)})
                .build();

        loadingView.setLoadingRenderer(loadingRenderer);

        tv_audioplaylist_count = findViewById(R.id.tv_audioplaylist_count);
        rl_audioplaylist = findViewById(R.id.rl_audioplaylist);
        tv_audioplaylist_finish = findViewById(R.id.tv_audioplaylist_finish);
        tv_audioplaylist_finish.setOnClickListener(this);
        rl_audioplaylist.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AudioPlayListAdapter(AudioPlayListActivity.this, new AudioPlayListAdapter.OnClickItemListener() {
            @Override
            public void clickItem(AudioModel audioModel) {
                // If the tapped item has the same post_id as the player's current music, it only
                // toggles play and pause and redraws the icons. Any other item shows the loading
                // overlay and fetches its audio detail first.
                if (AudioPlayer.get().getMusic() != null && AudioPlayer.get().getMusic().post_id.equals(audioModel.post_id)) {
                    AudioPlayer.get().playPause();
                    adapter.notifyDataSetChanged();
                } else {
                    showLoadingDialog();
                    requestAudio(audioModel);
                }
            }

            @Override
            public void clickDeleteIcon(AudioModel audioModel) {
                // The confirm button's listener is replaced on every delete tap, so it always
                // removes the item tapped last. After deleting, refreshData reloads the list and
                // the count header.
                tv_tips_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AudioPlayHistoryManager.removePlayRecord(audioModel);
                        refreshData();
                        rl_tips_parent.setVisibility(View.GONE);
                    }
                });
                rl_tips_parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void clickAvatar(AudioModel audioModel) {
                AudioPlayerActivity.start(AudioPlayListActivity.this, audioModel, false);
            }
        });
        rl_audioplaylist.setAdapter(adapter);
    }

    /**
     * Maps the stored mode to its icon and label. A value outside the three known modes leaves the
     * views as they are.
     */
    private void setLoopViewState() {
        if (getPlayMode() == AudioPlayModeModel.LIST_LOOP) {
            iv_loop_audioplaylist.setImageResource(R.drawable.playmode_normal);
            tv_loop_audioplaylist.setText("顺序播放");
        } else if (getPlayMode() == AudioPlayModeModel.ONE_LOOP) {
            iv_loop_audioplaylist.setImageResource(R.drawable.playmode_repeat);
            tv_loop_audioplaylist.setText("单曲循环");
        } else if (getPlayMode() == AudioPlayModeModel.RANDOM) {
            iv_loop_audioplaylist.setImageResource(R.drawable.playmode_random);
            tv_loop_audioplaylist.setText("随机播放");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the mode shown matches the stored preference after returning
        // from another screen.
        setLoopViewState();
    }

    private Disposable audioRequestDisposable;

    private void requestAudio(AudioModel audioModel) {
        // Disposing the previous request means only the most recently tapped item can start
        // playback. onRequestStart stores the new disposable for this check and for onDestroy.
        if (audioRequestDisposable != null) {
            audioRequestDisposable.dispose();
        }
        RequestService.getAudioDetail(audioModel.post_id, new BaseObserver<BaseModel<AudioModelFromServer>>() {

            @Override
            protected void onRequestStart(Disposable d) {
                audioRequestDisposable = d;
            }

            @Override
            protected void onSuccees(BaseModel<AudioModelFromServer> audioFromServerBaseModel) throws Exception {
                // The server's audio URL is copied into both audio and path before the model goes
                // to the player.
                audioModel.audio = audioFromServerBaseModel.data.post.audio;
                audioModel.path = audioFromServerBaseModel.data.post.audio;

                // Replaces the current track: it pauses any playback, sets the play list source to
                // 0, installs the new model, and resets speed and position. It then stops the
                // player and calls playPause to start the new track. The loading overlay stays up
                // here and is hidden later by onGetTime or a ShowLoadingModel event.
                if (AudioPlayer.get().isPlaying()) {
                    AudioPlayer.get().sendPause();
                }
                AudioPlayer.get().setPlayListSource(0);
                AudioPlayer.get().setMusic(audioModel);
                AudioPlayer.get().resetPlayerSpeedPosition();
                AudioPlayer.get().stopPlayer(true);
                AudioPlayer.get().playPause();

            }

            @Override
            protected void onApiError(int code, String description) throws Exception {
                // Both failure paths only hide the overlay, so the list stays as it was and the
                // user can tap again.
                dismissLoadingDialog();
            }

            @Override
            protected void onFail(Throwable e, boolean isNetWorkError) throws Exception {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Cycles LIST_LOOP to ONE_LOOP to RANDOM and back to LIST_LOOP. Each step saves the new mode
     * before updating the icon and label. For example, a stored ONE_LOOP becomes RANDOM and shows
     * the random icon. It returns without change when no mode is stored.
     */
    private void changeAudioPlayMode() {
        AudioPlayModeModel audioPlayMode = SharedPreferencesUtils.get(GarletorApplication.appContext, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, AudioPlayModeModel.class);
        if (audioPlayMode == null) {
            return;
        }
        if (audioPlayMode.playMode == AudioPlayModeModel.LIST_LOOP) {
            audioPlayMode.playMode = AudioPlayModeModel.ONE_LOOP;
            SharedPreferencesUtils.set(GarletorApplication.appContext, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, audioPlayMode);
            iv_loop_audioplaylist.setImageResource(R.drawable.playmode_repeat);
            tv_loop_audioplaylist.setText("单曲循环");
        } else if (audioPlayMode.playMode == AudioPlayModeModel.ONE_LOOP) {
            audioPlayMode.playMode = AudioPlayModeModel.RANDOM;
            SharedPreferencesUtils.set(GarletorApplication.appContext, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, audioPlayMode);
            iv_loop_audioplaylist.setImageResource(R.drawable.playmode_random);
            tv_loop_audioplaylist.setText("随机播放");
        } else if (audioPlayMode.playMode == AudioPlayModeModel.RANDOM) {
            audioPlayMode.playMode = AudioPlayModeModel.LIST_LOOP;
            SharedPreferencesUtils.set(GarletorApplication.appContext, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL, audioPlayMode);
            iv_loop_audioplaylist.setImageResource(R.drawable.playmode_normal);
            tv_loop_audioplaylist.setText("顺序播放");
        }
    }

    private void refreshData() {
        // Registers this activity for player time callbacks, then reloads the history list. The
        // header shows its size; for example, three records give "播放列表 3".
        AudioPlayer.get().addOnGetTimeListener(this);
        List<AudioModel> playList = AudioPlayHistoryManager.getAudioPlayHistroyListByReverse();
        tv_audioplaylist_count.setText("播放列表 " + playList.size());
        adapter.refreshData(playList);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.tv_audioplaylist_finish:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops the player from calling onGetTime on a destroyed activity. Any
        // in-flight detail request is then disposed, and exceptions from disposing are swallowed
        // so super.onDestroy still runs.
        AudioPlayer.get().removeOnGetTimeListener(this);
        dismissLoadingDialog();
        try {
            if (audioRequestDisposable != null && !audioRequestDisposable.isDisposed()) {
                audioRequestDisposable.dispose();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Each progress tick redraws the rows, hides the loading overlay started by requestAudio, and
     * reloads the history through refreshData.
     */
    @Override
    public void onGetTime(long time) {//更新播放进度
        adapter.notifyDataSetChanged();
        dismissLoadingDialog();
        refreshData();
    }

    public void showLoadingDialog() {
        // Hides first, then shows. The null check guards calls that arrive before initView has
        // found the overlay.
        dismissLoadingDialog();
        if (fl_common_loading != null) {
            fl_common_loading.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadingDialog() {
        if (fl_common_loading != null) {
            fl_common_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // The custom exit animation is set after super.finish so it replaces the default
        // transition.
        super.finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_finish_audio);
    }

    /**
     * Sets the status bar style from the stored theme. Day is used when no theme is stored or the
     * stored theme is not night.
     */
    private void handleTheme() {
        ThemeColorModel themeColorModel = SharedPreferencesUtils.get(AudioPlayListActivity.this, Contacts.SP_FILENAME_THEME_COLOR, ThemeColorModel.class);
        if (null == themeColorModel) {
            setStatusBarDay();
        } else {
            if (themeColorModel.isNightTheme()) {
                setStatusBarNight();
            } else {
                setStatusBarDay();
            }
        }
    }
}
