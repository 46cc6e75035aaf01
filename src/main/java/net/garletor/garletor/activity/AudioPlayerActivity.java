/*
 * Hosts the full-screen audio player: it reads the audio and a download flag from the launch
 * intent, puts a PlayFragment into the layout, and refills that fragment when a new intent arrives
 * or when AudioPlayCompleteModel reports the next track. Every exit goes through closePlayer. If
 * overlays are permitted, it leaves a round cover image on screen through AudioController and
 * finishes; otherwise it shows a tips panel that offers the system settings page. Tapping that
 * floating image reopens the player through startFloating, and onCreate hides the floating view
 * again. The stored play mode is read once at creation and defaults to list loop.
 */
package net.garletor.garletor.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.audio.AudioController;
import net.garletor.garletor.audio.AudioPlayer;
import net.garletor.garletor.audio.PlayFragment;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.custom.GlideCircleTransform;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioPlayCompleteModel;
import net.garletor.garletor.model.AudioPlayModeModel;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音频播放详情
 */
public class AudioPlayerActivity extends BaseActivity implements View.OnClickListener
{
    //播放模式 0:列表循环，1:单曲循环，2:随机播放
    private int playMode = AudioPlayModeModel.LIST_LOOP;

    /**
     * Positions of the last down and up touches, in pixels, compared in onTouchEvent to detect a
     * downward swipe.
     */
    float touchDownX = 0;
    float touchUpX = 0;
    float touchDownY = 0;
    float touchUpY = 0;

    private ViewGroup tipsLayout;
    private TextView tipsTitleText;
    private TextView tipsContentText;
    private TextView tipsCancelText;
    private TextView tipsDoneText;

    private PlayFragment playerFragment;

    //是否属于点击下载文件跳转
    private boolean isFromDownload;
    private AudioModel audioModel;

    /**
     * Set when closePlayer shows the floating window; onPlayComplete redraws the floating image
     * only while this is true.
     */
    private boolean floatingShown = false;

    //请求悬浮窗权限 ID
    private int overlayRequestCode = 100;

    /**
     * The extra keys must match the ones read in initPlayerFragment and onNewIntent.
     */
    public static void start(Context context, AudioModel audioModel, boolean isFromDownload)
    {
        Intent intent = new Intent();
        intent.setClass(context, AudioPlayerActivity.class);
        intent.putExtra("isFromDownload", isFromDownload);
        intent.putExtra("audioModel", audioModel);
        context.startActivity(intent);
    }

    /**
     * Unlike start, this sends the intent through a PendingIntent built from the application
     * instance; the floating image's click calls it. Any exception from building or sending it,
     * such as a cancelled PendingIntent, is only printed. FLAG_IMMUTABLE is added from API 23 on,
     * where the constant exists.
     */
    public static void startFloating(Context context, AudioModel audioModel, boolean isFromDownload)
    {
        Intent intent = new Intent();
        intent.setClass(context, AudioPlayerActivity.class);
        intent.putExtra("isFromDownload", isFromDownload);
        intent.putExtra("audioModel", audioModel);
        try
        {
            PendingIntent pendingIntent = PendingIntent.getActivity(GarletorApplication.getInstance(), 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            pendingIntent.send();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The floating view is removed first, because the full player is on screen again.
        AudioController.hideFloatingView();
        setContentView(R.layout.activity_audioplayer);

        loadPlayMode();
        initPlayerFragment();
    }

    /**
     * The player has moved on to the next audio by itself; show it here too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayComplete(AudioPlayCompleteModel event)
    {
        // Passes false as the download flag for the next track, then calls init so the fragment
        // shows it.
        playerFragment.setDataFromLoop(false, event.audioModel);
        playerFragment.init();

        // The floating image is redrawn only after this instance has shown it and while overlays
        // are still permitted; the instanceof check also skips a null view.
        if (floatingShown && hasOverlayPermission(GarletorApplication.context))
        {
            View floatingView = AudioController.getFloatingView();
            if (floatingView != null && floatingView instanceof ImageView)
            {
                Glide.with(GarletorApplication.context).load(event.audioModel.audio_thumb)
                        .transform(new BitmapTransformation[]{new GlideCircleTransform(GarletorApplication.context)})
                        .placeholder(R.drawable.audio_emptycover).dontAnimate().into((ImageView) floatingView);
            }
        }
    }

    /**
     * When nothing is stored yet, LIST_LOOP is written back so later reads find a value.
     */
    private void loadPlayMode()
    {
        AudioPlayModeModel audioPlayModeModel = SharedPreferencesUtils.get(GarletorApplication.context, AppConstants.audioPlayModeKey, AudioPlayModeModel.class);
        if (audioPlayModeModel == null)
        {
            audioPlayModeModel = new AudioPlayModeModel();
            audioPlayModeModel.playMode = AudioPlayModeModel.LIST_LOOP;
            SharedPreferencesUtils.set(GarletorApplication.context, AppConstants.audioPlayModeKey, audioPlayModeModel);
        }
        playMode = audioPlayModeModel.playMode;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Fills the player with the new intent's audio.
        isFromDownload = intent.getBooleanExtra("isFromDownload", false);
        audioModel = (AudioModel) intent.getSerializableExtra("audioModel");
        playerFragment.setDataFromLoop(isFromDownload, audioModel);
        playerFragment.init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only touches that no child view consumed reach this method. Example: down at y=300 and
        // up at y=550 differ by 250, which is over 200 pixels, so closePlayer(false) runs; a
        // 150-pixel drop or any upward move does nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            touchUpX = event.getX();
            touchUpY = event.getY();
            if (touchUpY - touchDownY > 200)
            {
                closePlayer(false);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The content view must already be set, since initTips looks up the tips views in it. On first
     * creation the fragment gets the intent's data as arguments and replaces the container's
     * content with a slide-up animation; an existing fragment is only shown.
     * commitAllowingStateLoss lets the commit run even after the state was saved, though that
     * transaction is then not restored.
     */
    private void initPlayerFragment()
    {
        isFromDownload = getIntent().getBooleanExtra("isFromDownload", false);
        audioModel = (AudioModel) getIntent().getSerializableExtra("audioModel");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_up, 0);

        if (playerFragment == null)
        {
            playerFragment = new PlayFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("isFromDownload", isFromDownload);
            bundle.putSerializable("audioModel", audioModel);
            playerFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.fl_audioplayer, playerFragment);
        } else
        {
            fragmentTransaction.show(playerFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();

        initTips();
    }

    /**
     * 开启悬浮窗权限
     */
    private void initTips()
    {
        tipsLayout = findViewById(R.id.tips_layout);
        tipsTitleText = tipsLayout.findViewById(R.id.tv_tips_title);
        tipsContentText = tipsLayout.findViewById(R.id.tv_tips_content);
        tipsCancelText = tipsLayout.findViewById(R.id.tv_tips_cancel);
        tipsDoneText = tipsLayout.findViewById(R.id.tv_tips_done);

        tipsLayout.setOnClickListener(new View.OnClickListener()
        {
            //点击周边区域不消失（阻止事件）
            @Override
            public void onClick(View v)
            {
            }
        });

        tipsTitleText.setText("开启悬浮窗播放功能");
        tipsContentText.setText("为了您更方便的操作音乐播放器，您可以在系统设置中开启悬浮窗权限。点击【开启】可直接前往系统设置。");
        tipsDoneText.setText("开启");
        // The panel is hidden but the player stays open, so the user comes back to it from the
        // settings page.
        tipsDoneText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipsLayout.setVisibility(View.GONE);
                requestOverlayPermission();
            }
        });
        tipsCancelText.setText("取消");
        // Cancel closes with skipFloating true, so the permission is not checked again and no
        // floating window appears.
        tipsCancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipsLayout.setVisibility(View.GONE);
                closePlayer(true);
            }
        });
    }

    /**
     * Every finish() call, from this class or elsewhere, is routed to closePlayer(false), so
     * leaving may show the floating window or the tips panel instead of closing. closePlayer must
     * call super.finish, or it would loop back here.
     */
    @Override
    public void finish()
    {
        closePlayer(false);
    }

    /**
     * Does nothing when AudioPlayer has no current audio. Each call builds a new ImageView on the
     * application context, loads the cover as a circle with a placeholder, and hands the view to
     * AudioController.
     */
    public void showFloatingWindow()
    {
        if (AudioPlayer.get().getMusic() != null)
        {
            AudioModel thisAudio = AudioPlayer.get().getMusic();
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag is set on the first click and never cleared on this view, so only
                    // the first tap reopens the player; a new view from the next
                    // showFloatingWindow call starts without the tag.
                    if (imageView.getTag(R.id.is_window_click) != null && (Boolean) imageView.getTag(R.id.is_window_click))
                    {
                        return;
                    }
                    //防抖
                    imageView.setTag(R.id.is_window_click, true);
                    AudioPlayerActivity.startFloating(GarletorApplication.getInstance().getCurrentContext(), thisAudio, false);
                }
            });

            Glide.with(GarletorApplication.context).load(thisAudio.audio_thumb)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(GarletorApplication.context)})
                    .placeholder(R.drawable.audio_emptycover).dontAnimate().into(imageView);
            AudioController.showFloatingView(imageView);
        }
    }

    /**
     * With skipFloating false, the overlay permission decides. If it is granted, the method marks
     * floatingShown, shows the floating window and finishes with the audio exit animation. If it
     * is missing, the tips panel appears and the player stays open. With skipFloating true, it
     * finishes with the same animation and no floating window.
     */
    public void closePlayer(boolean skipFloating)
    {
        if (!skipFloating)
        {
            if (hasOverlayPermission(this))
            {
                floatingShown = true;
                showFloatingWindow();
                super.finish();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_finish_audio);
            } else
            {
                tipsLayout.setVisibility(View.VISIBLE);
            }
        } else
        {
            super.finish();
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_finish_audio);
        }
    }

    @Override
    public void onClick(View v)
    {
    }

    /**
     * Before API 23 the overlay permission is granted at install time, so the runtime check runs
     * only from M on.
     */
    public boolean hasOverlayPermission(Context context)
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * From API 23 on this opens the system overlay settings with a package URI, which points the
     * page at this app. The exception is API 26 exactly, where the bare action is used. Below API
     * 23 nothing starts, matching hasOverlayPermission returning true there.
     */
    private void requestOverlayPermission()
    {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > Build.VERSION_CODES.O)
        {
            //android 8.0以后
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, overlayRequestCode);
        } else if (sdk == Build.VERSION_CODES.O)
        {
            //android 8.0
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), overlayRequestCode);
        } else if (sdk >= Build.VERSION_CODES.M)
        {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, overlayRequestCode);
        }
    }
}
