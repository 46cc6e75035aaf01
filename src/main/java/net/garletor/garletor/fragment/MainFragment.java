/*
 * Hosts the app's main web page in a bridged WebView and connects that page to native features:
 * opening links in a separate web activity, sharing, image preview, audio play and download, video
 * play state, and plain file downloads. initView builds everything once. It syncs the stored login
 * token into cookies, installs a chrome client that moves fullscreen video into the activity's
 * video layout and rotates the screen, installs a web client that routes navigations, and
 * registers the named JS bridge handlers. Page calls reach handlers that parse JSON into models
 * and call AudioPlayer, VideoManager, RequestService or MainActivity. Player state flows back
 * through EventBus subscribers that call the page function app_play_info. setVideoLayout must run
 * before the page shows fullscreen video, and the share methods need htmlModel to have been filled
 * by a page share call.
 */
package net.garletor.garletor.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.UmengQQShare;
import net.garletor.garletor.activity.BaseActivity;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.audio.AudioPlayer;
import net.garletor.garletor.audio.BottomPlayView;
import net.garletor.garletor.custom.AfdWebView;
import net.garletor.garletor.custom.ImgViewPagerView;
import net.garletor.garletor.custom.PermissionTipsView;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioModelFromServer;
import net.garletor.garletor.model.AudioPlayStatusModel;
import net.garletor.garletor.model.AudioProgressToH5Model;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.H5AudioModel;
import net.garletor.garletor.model.H5VideoModel;
import net.garletor.garletor.model.HtmlModel;
import net.garletor.garletor.model.ImgsModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.ThemeColorModel;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.service.DownLoadServiice;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.ScreenUtils;
import net.garletor.garletor.tools.SharedPreferencesUtils;
import net.garletor.garletor.tools.TipsTools;
import net.garletor.garletor.tools.ToastUtils;
import net.garletor.garletor.tools.WebTools;
import net.garletor.garletor.tools.file.FileUtils;
import net.garletor.garletor.video.NotifierVideo;
import net.garletor.garletor.video.VideoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself with EventBus when its view is created and unregisters in onDestroy, so the two
 * subscriber methods only receive events while the fragment exists.
 */
public class MainFragment extends BaseFragment {


    /**
     * Inner container of the download overlay; its empty click listener swallows taps.
     */
    private LinearLayout ll_download_parent;
    /**
     * Root of the download progress overlay, shown by taskStart and hidden by taskEnd or the close
     * button.
     */
    private RelativeLayout rl_download_root;
    /**
     * Top container; padded by the status bar height and recoloured by handleTheme.
     */
    private RelativeLayout rl_parent;
    /**
     * web加载的地址
     */
    private String url = WebTools.web_main;

    /**
     * Bridge handler names. Each string must match the name the page uses when it calls into
     * native code.
     */
    private final static String FUN_JUMP_TO_WEBVIEW = "jumpToWebview";
    private final static String FUN_SHARE = "share";
    /**
     * 预览图片
     */
    private final static String FUN_PV_IMGS = "imagePreview";
    /**
     * 音频播放
     */
    private final static String FUN_PLAY = "play";
    /**
     * 视频播放
     */
    private final static String FUN_VIDEO_PLAY = "video_play";
    /**
     * 视频暂停
     */
    private final static String FUN_VIDEO_PAUSE = "video_pause";

    /**
     * 音频下载
     */
    private final static String FUN_DOWNLOAD = "download";
    /**
     * Pauses the native audio player if a track is loaded.
     */
    private final static String FUN_PAUSE = "pause";
    /**
     * Reports a post's download state and progress back to the page.
     */
    private final static String FUN_IS_DOWNLOAD = "is_download";
    /**
     * Returns the currently loaded audio model to the page.
     */
    private final static String FUN_GET_PLAYER_DETAIL = "get_player_detail";


    /**
     * Bridged WebView showing the main page; public so the activity can reach it.
     */
    public AfdWebView wb_main;
    /**
     * Image preview pager filled by the imagePreview handler and hidden by goneTips.
     */
    public ImgViewPagerView ipv;
    /**
     * 分享信息
     */
    public HtmlModel htmlModel;
    /**
     * Pull-to-refresh wrapper; its spinner is stopped in onPageFinished.
     */
    private SwipeRefreshLayout srl_main;
    /**
     * Shared parser for bridge payloads and for JSON pushed back to the page.
     */
    private Gson gson = new Gson();
    /**
     * Handle of the latest audio detail request, kept so a newer request can dispose the older
     * one.
     */
    private Disposable audioRequestDisposable;
    private NumberProgressBar progressbar;
    /**
     * Total size reported by infoReady for the current download; progress is only drawn while this
     * is above 0.
     */
    private long fileTotalLength = 0;
    private ImageView iv_download_close;
    /**
     * Screen size captured in onCreateView in portrait terms; the fullscreen video sizing swaps
     * the two when the screen turns to landscape.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * Supplied by the activity through setVideoLayout; fullscreen video is placed in fl_video
     * inside rl_video.
     */
    private RelativeLayout rl_video;
    private FrameLayout fl_video;
    /**
     * Permission prompt shown when a download starts without storage permission.
     */
    private PermissionTipsView permission_view;

    /**
     * Inflates the layout, registers for EventBus at most once, then records screen size before
     * initView, because the fullscreen video sizing reads those values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        screenHeight = ScreenUtils.getScreenHeight(getActivity());
        initView(view);

        return view;
    }

    /**
     * Must be called before the page requests fullscreen video, since onShowCustomView uses
     * fl_video and rl_video without a null check.
     */
    public void setVideoLayout(RelativeLayout rl_video, FrameLayout fl_video) {
        this.rl_video = rl_video;
        this.fl_video = fl_video;
    }

    /**
     * Wires every view, WebView client and bridge handler, then loads the main URL. Registration
     * order matters only in that cookies are synced before loadUrl, so the first request carries
     * the login token.
     */
    private void initView(View view) {

        permission_view = view.findViewById(R.id.permission_view);
        rl_parent = view.findViewById(R.id.rl_parent);
        // Pushes content below the status bar; assumes the host activity is a BaseActivity.
        rl_parent.setPadding(0, ((BaseActivity) getActivity()).getStatusBarHeight(), 0, 0);
        iv_download_close = view.findViewById(R.id.iv_download_close);
        progressbar = view.findViewById(R.id.progressbar);
        ll_download_parent = view.findViewById(R.id.ll_download_parent);
        rl_download_root = view.findViewById(R.id.rl_download_root);
        // Empty click listeners make the overlay clickable, so taps on it are consumed instead of
        // reaching the WebView underneath.
        ll_download_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rl_download_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ipv = view.findViewById(R.id.ipv);


        srl_main = view.findViewById(R.id.srl_main);
        //设置进度条变化颜色
        srl_main.setColorSchemeResources(R.color.mainColor, R.color.mainColor, R.color.mainColor);
        srl_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the fixed main URL, not the page currently shown; the spinner stops when
                // onPageFinished fires.
                request(wb_main);
            }
        });

        wb_main = view.findViewById(R.id.wb_main);
        //同步登录
        LoginModel loginModel = SharedPreferencesUtils.get(GarletorApplication.appContext, Contacts.SP_FILENAME_USER, LoginModel.class);
        // Empty string when no user is saved; the token is read only here, so a later login is not
        // seen by the clients below until the view is rebuilt.
        String auth_token = "";
        if (loginModel != null) {
            auth_token = loginModel.auth_token;
        }
        // Handles HTML5 fullscreen video by moving the page's video view into the activity's
        // fullscreen container and switching orientation.
        wb_main.setWebChromeClient(new WebChromeClient() {
            // Non-null only while a fullscreen view is being shown; it doubles as the "already
            // fullscreen" flag.
            private View mCustomView;

            private CustomViewCallback mCustomViewCallback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // A second fullscreen request while one is shown is refused at once by telling
                // WebView its view is hidden.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                mCustomView.setVisibility(View.VISIBLE);
                mCustomViewCallback = callback;

                ViewGroup.LayoutParams layoutParams = fl_video.getLayoutParams();

                // 判断是否为平板且屏幕大于9英寸
                boolean isPad = Contacts.isPad(GarletorApplication.appContext);
                // Fraction of the portrait height removed for the top and bottom bars; larger
                // tablets over 9 inches lose 30% instead of 6%.
                double diffHParams = 0.06;
                if (isPad && GarletorApplication.getInstance().getScreenInches() > 9) {
                    diffHParams = 0.30;
                }
                //去掉上下两栏的高度百分比
                layoutParams.width = (int) (screenHeight - screenHeight * diffHParams);
                layoutParams.height = screenWidth;
                fl_video.setLayoutParams(layoutParams);
                fl_video.addView(mCustomView);
                rl_video.setVisibility(View.VISIBLE);
                rl_video.bringToFront();
                // Forces landscape; onConfigurationChanged then adds the fullscreen window flag.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // Timestamp read by the scroll listener to undo the jump in scroll position that
                // follows leaving fullscreen.
                customViewHideTime = System.currentTimeMillis();
                if (mCustomView == null) {// 不是全屏播放状态
                    return;
                }
                mCustomView.setVisibility(View.GONE);

                fl_video.removeView(mCustomView);
                mCustomView = null;
                rl_video.setVisibility(View.GONE);
                // The callback call is wrapped so a failure there cannot stop the return to
                // portrait below.
                try {
                    mCustomViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                }
                // 设置回竖屏
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        // Effectively final copy of the token for use inside the anonymous client.
        final String finalAuth_token = auth_token;
        // Decides where each navigation goes and keeps the login cookie set on every request and
        // page load.
        wb_main.setWebViewClient(new BridgeWebViewClient(wb_main) {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Main-site links load inside this WebView itself, without a cookie sync on this
                // path.
                if (url.startsWith(WebTools.web_main)) {
                    return false;
                }
                //加入cookie
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    baseActivity.synchronousWebCookies(url, finalAuth_token, false);
                }
                // URLs starting with "yy" are left to BridgeWebViewClient's own handling.
                if (url.startsWith("yy")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                //http开头的才跳转，防止跳转到qq ，微信
                else if (url.startsWith("http")) {
                    //跳转到WebViewActivity时，需要传入当前web的链接，并使用referer传参
                    WebViewActivity.startWithReferer(getActivity(), url, wb_main.getUrl());
                    return true;
                }
                // Any other scheme is consumed and ignored, so nothing outside http links leaves
                // the page.
                return true;

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Runs for every resource request, so cookies are re-synced per URL before the
                // default handling.
                Log.d("WebView-Intercept", "Intercepted URL: " + url);
                //加入cookie
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    baseActivity.synchronousWebCookies(url, finalAuth_token, false);
                }
                return super.shouldInterceptRequest(view, url);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                //加入cookie
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    baseActivity.synchronousWebCookies(url, finalAuth_token, false);
                }

                // Ends the pull-to-refresh spinner for any finished load, including the first one.
                srl_main.setRefreshing(false);
                super.onPageFinished(view, url);
            }
        });

        //加入cookie
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.synchronousWebCookies(url, auth_token, false);
        }
        // Handles page messages that name no registered handler.
        wb_main.setDefaultHandler(new DefaultHandler());


        // First load of the main page; only after this are the handlers below registered.
        wb_main.loadUrl(url);


        //注册html到native回调函数
        wb_main.registerHandler(FUN_JUMP_TO_WEBVIEW, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Opens the page-given URL in WebViewActivity, passing the current page URL as
                // referer. The page gets no callback.
                HtmlModel htmlModel = gson.fromJson(data, HtmlModel.class);

                //html向Native传递参数，跳转到Native的WebviewActivity，并且需要传递当前webview链接
                WebViewActivity.startWithReferer(getActivity(), htmlModel.url, wb_main.getUrl());
            }
        });

        //注册html到native回调函数
        wb_main.registerHandler(FUN_SHARE, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Stores the page's share data in the field that share, shareMore, browser and
                // link read later, then opens the share panel.
                htmlModel = gson.fromJson(data, HtmlModel.class);
                ((MainActivity) (getActivity())).showShare("0");
            }
        });

        //注册html到native回调函数
        wb_main.registerHandler(FUN_PV_IMGS, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                ImgsModel imgsModel = gson.fromJson(data, ImgsModel.class);
                // Passes the parsed image list to the preview pager, which shows it.
                ipv.setImgs(imgsModel);
            }
        });

        //注册html到native回调函数
        wb_main.registerHandler(FUN_PLAY, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Starts fetching audio details for playback only; requestAudio fills the bottom
                // player when the response arrives.
                H5AudioModel h5AudioModel = gson.fromJson(data, H5AudioModel.class);
                requestAudio(h5AudioModel.post_id, false);
                // The page is answered with ec 200 right away, before the audio request completes
                // or fails.
                BaseModel<Object> baseModel = new BaseModel<>();
                baseModel.ec = 200;
                function.onCallBack(new Gson().toJson(baseModel));
            }
        });
        //注册html到native回调函数
        wb_main.registerHandler(FUN_VIDEO_PLAY, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Records the page's newly playing video and tells the previously tracked video
                // that it stopped.
                H5VideoModel h5VideoModel = gson.fromJson(data, H5VideoModel.class);
                H5VideoModel lastPlayModel = VideoManager.get().getLastPlayVideoModel();
                // For a different post, the old model is posted with isFromWeb false, so the
                // H5VideoModel subscriber forwards its paused state to the page. For the same
                // post, isFromWeb is true and the post_id still matches VideoManager's model, so
                // the subscriber drops it and the page is not told about its own video.
                if (lastPlayModel != null) {
                    if (!lastPlayModel.post_id.equals(h5VideoModel.post_id)) {
                        lastPlayModel.isFromWeb = false;
                        lastPlayModel.setIsPlay(false);
                        EventBus.getDefault().post(lastPlayModel);
                    } else {
                        lastPlayModel.isFromWeb = true;
                        lastPlayModel.setIsPlay(false);
                        EventBus.getDefault().post(lastPlayModel);
                    }
                }
                // Becomes the tracked model before the notifier shows the playing state.
                h5VideoModel.setIsPlay(true);
                VideoManager.get().setLastPlayVideoModel(h5VideoModel);
                NotifierVideo.get().showPlay(true);
            }
        });
        //注册html到native回调函数
        wb_main.registerHandler(FUN_VIDEO_PAUSE, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // A page pause replaces the tracked model with the paused one and updates the
                // notifier.
                H5VideoModel h5VideoModel = gson.fromJson(data, H5VideoModel.class);
                h5VideoModel.setIsPlay(false);
                VideoManager.get().setLastPlayVideoModel(h5VideoModel);
                NotifierVideo.get().showPause(true);
            }
        });
        //注册html到native回调函数
        wb_main.registerHandler(FUN_DOWNLOAD, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Same detail request as play, but with isFromDownload set, so the response also
                // starts the download service; the page is answered with ec 200 at once.
                H5AudioModel h5AudioModel = gson.fromJson(data, H5AudioModel.class);
                requestAudio(h5AudioModel.post_id, true);

                BaseModel<Object> baseModel = new BaseModel<>();
                baseModel.ec = 200;
                function.onCallBack(new Gson().toJson(baseModel));
            }
        });
        //注册html到native回调函数 暂停播放
        wb_main.registerHandler(FUN_PAUSE, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Pausing is skipped when no track is loaded; the page gets ec 200 either way.
                if (AudioPlayer.get().getMusic() != null) {
                    AudioPlayer.get().pausePlayer();
                }
                BaseModel<Object> baseModel = new BaseModel<>();
                baseModel.ec = 200;
                function.onCallBack(new Gson().toJson(baseModel));
            }
        });
        //注册html到native回调函数 检查是否是已下载的音频
        wb_main.registerHandler(FUN_IS_DOWNLOAD, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                H5AudioModel h5AudioModel = gson.fromJson(data, H5AudioModel.class);
                AudioModel key = new AudioModel();
                key.post_id = h5AudioModel.post_id;
                // Progress defaults to 100 and is only replaced in the in-progress case.
                int downprogress = 100;
                AudioModel audioModel = AudioRepository.findAudio(getActivity(), key);
                int status;
                if (audioModel == null) {//没有这样的audiomodel
                    // Status codes sent to the page: 3 = no record, 1 = fully downloaded, 2 =
                    // partly downloaded. For example, a record with downFinish false whose post is
                    // the one loaded in the player reports status 2 with the player's live
                    // downProgress rather than the stored value.
                    status = 3;
                } else {
                    if (audioModel.downFinish) {
                        status = 1;
                    } else {
                        status = 2;
                        AudioModel playing = AudioPlayer.get().getMusic();
                        downprogress = playing != null && audioModel.post_id.equals(playing.post_id) ? playing.downProgress : audioModel.downProgress;
                    }
                }
                AudioProgressToH5Model audioProgressToH5Model = new AudioProgressToH5Model();
                audioProgressToH5Model.progress = downprogress;
                audioProgressToH5Model.status = status;

                BaseModel<AudioProgressToH5Model> baseModel = new BaseModel<>();
                baseModel.ec = 200;
                baseModel.data = audioProgressToH5Model;
                function.onCallBack(new Gson().toJson(baseModel));
            }
        });
        //注册html到native回调函数 获取当前播放的音频信息
        wb_main.registerHandler(FUN_GET_PLAYER_DETAIL, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The callback is made only when a track is loaded; with none, the page gets no
                // reply.
                AudioModel audioModel = AudioPlayer.get().getMusic();
                if (audioModel != null) {
                    BaseModel<AudioModel> baseModel = new BaseModel<>();
                    baseModel.ec = 200;
                    baseModel.data = audioModel;
                    function.onCallBack(new Gson().toJson(baseModel));

                }
            }
        });


        //初始化分享布局
        ((MainActivity) (getActivity())).initMainShareLayout();
        // Handles file downloads started from the page: it asks for storage permission first,
        // otherwise it downloads directly.
        wb_main.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype,
                                        long contentLength) {
//没有存储权限时先提示授权，否则直接下载
                if(((BaseActivity)getActivity()).isStoragePermissionDenied()){
                    // After the user grants permission, this URL is not started again; the page
                    // must trigger the download again.
                    permission_view.showTips(Contacts.TIPS_FILE_SAVE, new PermissionTipsView.OnClickPermissionTips() {
                        @Override
                        public void onClickOk() {
                            ((BaseActivity)getActivity()).requestStoragePermission();
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                }else {
                    downloadFile(url);
                }
            }
        });
        // Re-applies the old scroll position for 500 ms after fullscreen video ends.
        // customViewHideTime stays 0 until the first exit, so the check is skipped before that.
        wb_main.setOnScrollChangedListener(new AfdWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldx, int oldy) {
                try {
                    AfdWebView afdWebView = (AfdWebView) v;
                    if (customViewHideTime > 0) {
                        if (System.currentTimeMillis() - customViewHideTime < 500) {
                            afdWebView.SafeScrollTo(oldx, oldy);
                        }
                    }
                } catch (Exception e) {

                }

            }

        });
    }

    /**
     * Written by onHideCustomView and read by the scroll listener; 0 means fullscreen has not been
     * left yet.
     */
    private long customViewHideTime;
    /**
     * Downloads a URL into a fixed subfolder of the public Downloads directory with OkDownload. It
     * shows progress in the overlay and, at 100%, renames the file to its URL-decoded name and
     * asks the media scanner to index it.
     */
    private void downloadFile(String url) {


        // Creates the target subfolder before the task is built.
        FileUtils fileUtils = new FileUtils(getActivity());
        fileUtils.createDirector(Environment.DIRECTORY_DOWNLOADS + File.separator + "爱发电");
        // A null filename leaves naming to OkDownload; progress callbacks come at most every 80
        // ms.
        final DownloadTask task = new DownloadTask.Builder(url,
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "爱发电",
                null)
                .setMinIntervalMillisCallbackProcess(80)
//已下载完成的文件也重新下载
                .setPassIfAlreadyCompleted(false).build();

        // Callbacks update the shared fileTotalLength and the overlay views, so only one download
        // is shown at a time.
        task.enqueue(new DownloadListener4WithSpeed() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {
                // Resets the bar so a previous download's progress is not shown.
                if (rl_download_root != null) {
                    rl_download_root.setVisibility(View.VISIBLE);
                    progressbar.setProgress(0);
                }
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                // Total length from the server; it stays at the previous value or 0 when unknown,
                // and the progress handler then does not draw.
                fileTotalLength = info.getTotalLength();
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {

                if (progressbar != null && fileTotalLength > 0) {
                    // Integer percent computed in long arithmetic. For example, 512 of 2048 bytes
                    // gives 25. Integer division means 100 is reached only when currentOffset
                    // equals the total, so the finish branch runs once the last bytes arrive.
                    int progress = (int) (100L * currentOffset / fileTotalLength);
                    progressbar.setProgress(progress);
                    if (progress == 100) {//下载成功，解析文件名
                        if (task.getFile() != null && task.getFile().exists()) {

                            // OkDownload's filename may still be percent-encoded, as taken from
                            // the URL.
                            String encodedName = task.getFilename();
                            try {
                                // Decoding turns "a%20b.mp3" into "a b.mp3"; getName then drops
                                // any decoded directory part, so "x%2Fy.mp3" becomes "y.mp3".
                                String decodedName = new File(URLDecoder.decode(encodedName, "utf-8")).getName();
                                File file;
                                // Empty, "." and ".." are rejected so the rename cannot target the
                                // folder itself or its parent; in those cases the file keeps its
                                // downloaded name.
                                if (!decodedName.isEmpty() && !".".equals(decodedName) && !"..".equals(decodedName)) {
                                    FileUtils.rename(task.getFile(), decodedName);
                                    file = new File(task.getFile().getParent() + File.separator + decodedName);
                                } else {
                                    file = task.getFile();
                                }
                                // The broadcast asks the media scanner to index the final file so
                                // it shows up in gallery and file apps; any failure in decoding or
                                // renaming is swallowed.
                                Uri uri = Uri.fromFile(file);
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                getActivity().sendBroadcast(intent);
                            }catch (Exception e){

                            }

                        }
                        // The toast is shown at 100% even when the file check above failed.
                        ToastUtils.showShortToastCenter(getActivity(), "下载完成：" + Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "爱发电");
                    }
                }
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                // Hides the overlay for every end cause, whether completed, cancelled or errored.
                if (rl_download_root != null) {
                    rl_download_root.setVisibility(View.GONE);
                }
            }
        });

        // Reassigned on each download, so the close button cancels only the most recent task.
        iv_download_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_download_root != null) {
                    rl_download_root.setVisibility(View.GONE);
                    task.cancel();
                }
            }
        });

    }

    /**
     * Fetches a post's audio details and loads them into the bottom player. When isFromDownload is
     * true, it first hands the model to the download service.
     */
    private void requestAudio(String postId, final boolean isFromDownload) {
        // Disposing the previous request means only the latest post's response reaches the player.
        if (audioRequestDisposable != null) {
            audioRequestDisposable.dispose();
        }
        RequestService.getAudioDetail(postId, new BaseObserver<BaseModel<AudioModelFromServer>>() {
            @Override
            protected void onRequestStart(Disposable d) {
                // Saved when the request starts so the next call can cancel it.
                audioRequestDisposable = d;
            }

            @Override
            protected void onSuccees(BaseModel<AudioModelFromServer> baseModel) throws Exception {

                // Assumes a successful response carries data.post.
                AudioModel audioModel = baseModel.data.post;
                // The service receives the model as an intent extra and runs alongside playback
                // setup.
                if (isFromDownload) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DownLoadServiice.class);
                    intent.putExtra("audioModel", audioModel);
                    getActivity().startService(intent);
                }
                BottomPlayView bottomPlayView = getBottomPlayView();
                // Both static flags are cleared before setMusic so the bottom bar is allowed to
                // show again.
                BottomPlayView.dissmissBottomPlayViewFlag = false;
                BottomPlayView.isLastPlaySetAndNoPlaying = false;
                // false is passed through to setMusic unchanged.
                bottomPlayView.setMusic(audioModel, false);
                BottomPlayView.showBottomPlayBarModel();

            }

            @Override
            protected void onApiError(int ec, String em) throws Exception {
                ToastUtils.showShortToastBottom(getActivity(), em);
            }

            @Override
            protected void onFail(Throwable e, boolean isNetWorkError) throws Exception {
                TipsTools.failToast(getActivity(), isNetWorkError);
            }
        });
    }

    /**
     * The bottom player lives in the activity's layout, not the fragment's, so it is looked up
     * through the activity.
     */
    private BottomPlayView getBottomPlayView() {
        return getActivity().findViewById(R.id.bottom_play_view);
    }

    /**
     * Shares htmlModel as a web link through Umeng. htmlModel must already be set by the page's
     * share call, because its fields are read without a null check.
     */
    public void share(SHARE_MEDIA share_media) {
        UMWeb web = new UMWeb(getShareUrl(share_media));
        // For the WEIXIN and WEIXIN_CIRCLE platforms, the wx_ title, picture and description are
        // used when non-empty; otherwise the general fields are used.
        String title = (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) && !TextUtils.isEmpty(htmlModel.wx_title) ? htmlModel.wx_title : htmlModel.title;
        web.setTitle(title);//标题
        UMImage umImage = new UMImage(getActivity(), (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) && !TextUtils.isEmpty(htmlModel.wx_pic) ? htmlModel.wx_pic : htmlModel.pic); //缩略图
        web.setThumb(umImage);  //缩略图
        web.setDescription((share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) && !TextUtils.isEmpty(htmlModel.wx_description) ? htmlModel.wx_description : htmlModel.description);//描述

        try {
            // QQ sharing first calls openTencentPermission; any exception there is ignored so
            // sharing still proceeds.
            if (share_media == SHARE_MEDIA.QQ) {
                UmengQQShare.getInstance().openTencentPermission();
            }
        } catch (Exception e) {

        }
        // The share runs asynchronously; only errors are reported, through the callback below.
        new ShareAction(getActivity()).setPlatform(share_media)
                .withMedia(web).
                setCallback(new UMShareListener() {
                    //开始分享
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    //分享成功
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    //分享失败
                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                        // An error message containing "2008" gets a fixed "please install the app"
                        // toast; other messages are shown as-is, and an empty message shows
                        // nothing.
                        String str = throwable.getMessage();
                        if (!TextUtils.isEmpty(str)) {
                            if (str.contains("2008")) {
                                ToastUtils.showShortToastCenter(GarletorApplication.appContext, "请安装应用");
                            } else {
                                try {
                                    ToastUtils.showShortToastCenter(GarletorApplication.appContext, str);
                                } catch (Exception e) {
                                    ToastUtils.showShortToastCenter(GarletorApplication.appContext, "分享失败");
                                }
                            }

                        }
                    }

                    //分享取消
                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).share();
    }

    /**
     * Sends the "more" share URL as plain text through the system chooser; a null URL is still
     * sent.
     */
    public void shareMore() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getShareUrl("more"));
        startActivity(intent);
    }

    /**
     * Opens the share URL in an external browser; it returns silently when there is no htmlModel
     * or no URL.
     */
    public void browser() {
        String shareUrl = getShareUrl("openbrowser");
        if (TextUtils.isEmpty(shareUrl))
            return;
        Intent intent = new Intent();
        intent.setData(Uri.parse(shareUrl));
        intent.setAction(Intent.ACTION_VIEW);
        getActivity().startActivity(intent); //启动浏览器
    }

    /**
     * Copies the share URL to the clipboard, and does nothing when none is available.
     */
    public void link() {
        String shareUrl = getShareUrl("copylink");
        if (TextUtils.isEmpty(shareUrl))
            return;
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(shareUrl);
        ToastUtils.showShortToastBottom(getActivity(), "复制成功");
    }

    /**
     * Maps a Umeng platform to the type string that HtmlModel uses to build its URL.
     */
    private String getShareUrl(SHARE_MEDIA shareMedia) {
        if (shareMedia == SHARE_MEDIA.WEIXIN) {
            return getShareUrl("wechat");
        } else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return getShareUrl("friends");
        } else if (shareMedia == SHARE_MEDIA.SINA) {
            return getShareUrl("weibo");
        } else if (shareMedia == SHARE_MEDIA.QQ) {
            return getShareUrl("qq");
        } else {
            // The cast selects the String overload; a bare null would make the call ambiguous
            // between the two overloads.
            return getShareUrl((String) null);
        }
    }

    /**
     * Returns null until the page has sent share data.
     */
    private String getShareUrl(String type) {
        if (htmlModel != null) {
            return htmlModel.getShareUrl(type);
        } else
            return null;
    }

    /**
     * Always loads the fixed main URL held in the url field.
     */
    private void request(WebView webView) {
        webView.loadUrl(url);
    }


    /**
     * Paired with the orientation requests in the chrome client: landscape hides the status bar
     * for fullscreen video, and portrait restores it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;

        }
    }

    /**
     * Unregistering here matches the registration in onCreateView and stops events from reaching a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Forwards audio player status to the page by calling app_play_info with the model serialized
     * as JSON.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(AudioPlayStatusModel audioPlayStatusModel) {
        //播放器消息
        if (gson != null) {
            wb_main.evaluateJavascript("javascript:app_play_info(" + gson.toJson(audioPlayStatusModel) + ")", null);
        }
    }

    /**
     * Forwards video state to the page through the same app_play_info function used for audio.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(H5VideoModel lastPlayModel) {
        //播放器消息
        if (lastPlayModel.isFromWeb && VideoManager.get().getLastPlayVideoModel() != null && lastPlayModel.post_id.equals(VideoManager.get().getLastPlayVideoModel().post_id)) {

            // Skips state the page produced itself: a model flagged isFromWeb for the post
            // VideoManager is already tracking.
            return;
        }
        wb_main.evaluateJavascript("javascript:app_play_info(" + gson.toJson(lastPlayModel) + ")", null);
    }

    /**
     * Hides the image preview pager opened by the imagePreview handler.
     */
    public void goneTips() {
        ipv.hide();
    }

    /**
     * The theme is re-read on every resume, so a change made elsewhere takes effect on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleTheme();
    }

    /**
     * Applies the day or night background to the container and the WebView from the stored theme.
     */
    private void handleTheme() {
        ThemeColorModel themeColorModel = SharedPreferencesUtils.get(getActivity(), Contacts.SP_FILENAME_THEME_COLOR, ThemeColorModel.class);
        // With no stored theme, the layout's own colours are kept.
        if (themeColorModel == null) {
            return;
        }
        rl_parent.setBackgroundColor(getResources().getColor(themeColorModel.isNightTheme() ? R.color.bgColor_night : R.color.bgColor_day));
        wb_main.setBackgroundColor(getResources().getColor(themeColorModel.isNightTheme() ? R.color.bgColor_night : R.color.bgColor_day));
    }
}
