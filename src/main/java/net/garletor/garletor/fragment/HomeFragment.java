/*
 * Hosts the home feed page in a bridge-enabled WebView and serves the page's native requests:
 * opening links, sharing, image preview, audio play, download, pause and status queries. initViews
 * configures the WebView, stores the saved login token as an auth_token cookie for home-host URLs,
 * registers every bridge handler and then tells MainActivity the WebView is ready. Audio requests
 * go through loadAudio, which fetches the post details and then opens AudioPlayerActivity on the
 * main thread. shareData, set by the "share" handler, is read later by share and shareLink. The
 * fullscreen container must be set through setFullscreenContainer before any page video goes
 * fullscreen.
 */
package net.garletor.garletor.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.activity.AudioPlayerActivity;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.audio.AudioPlayer;
import net.garletor.garletor.constant.ApiPaths;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.custom.ImgViewPagerView;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioModelFromServer;
import net.garletor.garletor.model.AudioProgressToH5Model;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.H5AudioModel;
import net.garletor.garletor.model.HtmlModel;
import net.garletor.garletor.model.ImgsModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;
import net.garletor.garletor.tools.TipsTools;
import net.garletor.garletor.tools.ToastUtils;

public class HomeFragment extends BaseFragment {
    public BridgeWebView webView;
    /**
     * Built once per fragment instance from the app's version name, then appended after a space to
     * the WebView's default user agent in initViews.
     */
    private String userAgentSuffix = "Android/garletor/" + Contacts.getVersionName(GarletorApplication.appContext) + "/webview";

    public ImgViewPagerView imagePager;
    private SwipeRefreshLayout refreshLayout;

    private String homeUrl = ApiPaths.feedUrl;
    private Disposable requestDisposable;
    private Disposable observerDisposable;
    /**
     * Null until the page calls the "share" bridge handler, and share and shareLink read its
     * fields, so they need that call to have happened first.
     */
    public HtmlModel shareData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initViews(view);
        return view;
    }

    /**
     * Owned by the host activity and shown only while a page video is fullscreen; onShowCustomView
     * and onHideCustomView add and remove the video view here.
     */
    private FrameLayout fullscreenContainer;

    public void setFullscreenContainer(FrameLayout fullscreenContainer) {
        this.fullscreenContainer = fullscreenContainer;
    }

    private void initViews(View view) {
        imagePager = view.findViewById(R.id.ipv);
        refreshLayout = view.findViewById(R.id.srl_main);
        refreshLayout.setColorSchemeResources(R.color.mainColor, R.color.mainColor, R.color.mainColor);
        // A swipe reloads homeUrl rather than the current page, and onPageFinished turns the
        // spinner off again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeUrl(webView);
            }
        });
        webView = view.findViewById(R.id.wb_main);
//        WebSettings.LOAD_NO_CACHE 不使用缓存，只从网络获取数据。
//        WebSettings.LOAD_DEFAULT 按照cache-control决定从网络还是本地加载
//        WebSettings.LOAD_CACHE_ELSE_NETWORK 不管是否过期有就用
//        WebSettings.LOAD_CACHE_ONLY 只使用cache
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + userAgentSuffix);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The token is read once, when the view is built, and is captured as tokenCopy for the
        // client below. A user with no saved login gets an empty token, and syncCookies then
        // writes no cookie.
        LoginModel loginModel = SharedPreferencesUtils.get(GarletorApplication.appContext, AppConstants.userInfoKey, LoginModel.class);
        String token = "";
        if (loginModel != null) {
            token = loginModel.auth_token;
        }
        webView.setWebChromeClient(new WebChromeClient() {
            private View customView;
            private CustomViewCallback customViewCallback;

            @Override
            public void onShowCustomView(View view,
                                         CustomViewCallback callback) {
                // if a view already exists then immediately terminate the new one
                super.onShowCustomView(view, callback);
                // Only one fullscreen view is kept; a second request while one is showing is ended
                // at once through its own callback.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                customView = view;
                customView.setVisibility(View.VISIBLE);
                customViewCallback = callback;
                fullscreenContainer.addView(customView);
                fullscreenContainer.setVisibility(View.VISIBLE);
                fullscreenContainer.bringToFront();
                //设置横屏
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // Guards against a hide with nothing shown, so the container and the orientation
                // are left alone in that case.
                if (customView == null)
                    return;
                //横屏->竖屏
                customView.setVisibility(View.GONE);
                fullscreenContainer.removeView(customView);
                customView = null;
                fullscreenContainer.setVisibility(View.GONE);
                // Exceptions from the callback are swallowed so that the orientation reset below
                // still runs.
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception ignored) {

                }
                //设置竖屏
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        final String tokenCopy = token;
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The cookie is set again before every home-host navigation, so the auth_token
                // cookie is present on each request to that host.
                if (isHomeHost(url)) {
                    syncCookies(getActivity(), url, tokenCopy);
                }
                // URLs starting with "yy" go to BridgeWebViewClient, which handles the bridge's
                // own messages. Any http or https link opens in a new WebViewActivity with the
                // current page as referer, so the feed itself never navigates away. Any other
                // scheme is consumed and ignored.
                if (url.startsWith("yy")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.startsWith("http")) {
                    WebViewActivity.startWithReferer(getActivity(), url, webView.getUrl());
                    return true;
                } else {
                    return true;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Runs for each resource request, off the main thread, and only refreshes the
                // cookie before normal loading continues.
                if (isHomeHost(url)) {
                    syncCookies(getActivity(), url, tokenCopy);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isHomeHost(url)) {
                    syncCookies(getActivity(), url, tokenCopy);
                }

                refreshLayout.setRefreshing(false);
                super.onPageFinished(view, url);
            }
        });
        // The cookie must be in place before loadUrl, or the first request to homeUrl would go out
        // without auth_token.
        syncCookies(getActivity(), homeUrl, token);
        webView.setDefaultHandler(new DefaultHandler());
        webView.loadUrl(homeUrl);
        webView.registerHandler("jumpToWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                HtmlModel model = new Gson().fromJson(data, HtmlModel.class);
                // A null or malformed payload makes Gson fail or return null, and the handler then
                // throws instead of opening anything.
                WebViewActivity.startWithReferer(getActivity(), model.url, webView.getUrl());
            }
        });
        webView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                shareData = new Gson().fromJson(data, HtmlModel.class);
                ((MainActivity) getActivity()).showShareDialog();
            }
        });
        webView.registerHandler("imagePreview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                ImgsModel model = new Gson().fromJson(data, ImgsModel.class);
                imagePager.setImgs(model);
            }
        });
        //播放语音
        webView.registerHandler("play", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                H5AudioModel model = new Gson().fromJson(data, H5AudioModel.class);
                // The page gets its ec 200 reply right away; it does not wait for loadAudio's
                // network request, so errors from that request show only as native toasts.
                loadAudio(model.post_id, false);
                BaseModel backModel = new BaseModel();
                backModel.ec = 200;
                callBackFunction.onCallBack(new Gson().toJson(backModel));
            }
        });
        //下载语音
        webView.registerHandler("download", new BridgeHandler() {
            @Override
            public void handler(final String data, CallBackFunction callBackFunction) {
                H5AudioModel model = new Gson().fromJson(data, H5AudioModel.class);
                loadAudio(model.post_id, true);
                BaseModel backModel = new BaseModel();
                backModel.ec = 200;
                callBackFunction.onCallBack(new Gson().toJson(backModel));
            }
        });
        //暂停播放
        webView.registerHandler("pause", new BridgeHandler() {
            @Override
            public void handler(final String data, CallBackFunction callBackFunction) {
                // Pausing is skipped when the player has no current track.
                if (AudioPlayer.get().getMusic() != null)
                    AudioPlayer.get().pausePlayer();
                BaseModel backModel = new BaseModel();
                backModel.ec = 200;
                callBackFunction.onCallBack(new Gson().toJson(backModel));
            }
        });
        //查询下载状态
        webView.registerHandler("is_download", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                H5AudioModel model = new Gson().fromJson(data, H5AudioModel.class);
                AudioModel audioModel = new AudioModel();
                audioModel.post_id = model.post_id;
                AudioModel downloadAudio = AudioRepository.findAudio(getActivity(), audioModel);
                // The reply's status is 3 when the post has no stored audio, 1 when its download
                // has finished and 2 while it is downloading; progress stays 100 except in the
                // downloading case. For example, a stored but unfinished post at 40% whose post is
                // also the playing track reports that track's live downProgress rather than the
                // stored 40.
                int progress = 100;
                int down_status;
                if (downloadAudio == null) {
                    down_status = 3;
                } else if (downloadAudio.downFinish) {
                    down_status = 1;
                } else {
                    down_status = 2;
                    AudioModel playing = AudioPlayer.get().getMusic();
                    progress = playing != null && downloadAudio.post_id.equals(playing.post_id) ? playing.downProgress : downloadAudio.downProgress;
                }
                AudioProgressToH5Model progressToH5Model = new AudioProgressToH5Model();
                progressToH5Model.progress = progress;
                progressToH5Model.status = down_status;
                BaseModel backModel = new BaseModel();
                backModel.ec = 200;
                backModel.data = progressToH5Model;
                callBackFunction.onCallBack(new Gson().toJson(backModel));
            }
        });
        //获取播放详情
        webView.registerHandler("get_player_detail", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                AudioModel audioModel = AudioPlayer.get().getMusic();
                // When nothing is loaded in the player, no callback is sent, so the page's
                // callback for this call is never invoked.
                if (audioModel != null) {
                    BaseModel backModel = new BaseModel();
                    backModel.ec = 200;
                    backModel.data = audioModel;
                    callBackFunction.onCallBack(new Gson().toJson(backModel));
                }
            }
        });
        ((MainActivity) getActivity()).onHomeWebViewReady();
    }


    /**
     * Starts a detail request for postId and, on success, opens the audio player for playback or
     * download, depending on isDownload.
     */
    private void loadAudio(final String postId, final boolean isDownload) {
        //请求数据
        if (requestDisposable != null)
            requestDisposable.dispose();
        if (observerDisposable != null)
            observerDisposable.dispose();
        RequestService.getAudioDetail(postId, new BaseObserver<BaseModel<AudioModelFromServer>>() {
            @Override
            protected void onRequestStart(Disposable d) {
                requestDisposable = d;
            }

            @Override
            protected void onSuccees(BaseModel<AudioModelFromServer> model) throws Exception {
                final AudioModel post = model.data.post;
                // The single emission exists only to hop from the request callback onto the main
                // thread, where the activity is started. AutoDispose ends the subscription with
                // the activity's lifecycle.
                Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        //切到主线程后再启动播放页
                        emitter.onNext("0");
                        emitter.onComplete();
                    }
                });
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getActivity())))
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                observerDisposable = d;
                            }

                            @Override
                            public void onNext(Object value) {
                                startPlayer((String) value);
                            }

                            private void startPlayer(String s) {
                                AudioPlayerActivity.start(getActivity(), post, isDownload);
                                getActivity().overridePendingTransition(R.anim.activity_start_audio, R.anim.activity_stay);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            }

            @Override
            protected void onApiError(int code, String msg) throws Exception {
                ToastUtils.showShortToastBottom(getActivity(), msg);
            }

            @Override
            protected void onFail(Throwable e, boolean isNetError) throws Exception {
                TipsTools.failToast(getActivity(), isNetError);
            }
        });
    }

    /**
     * Shares shareData as a web link with title, thumbnail and description through the share SDK
     * to the chosen platform.
     */
    public void share(SHARE_MEDIA share_media) {
        UMWeb web = new UMWeb(shareData.url);
        web.setTitle(shareData.title);//标题
        web.setThumb(new UMImage(getActivity(), shareData.pic));  //缩略图
        web.setDescription(shareData.description);//描述

        new ShareAction(getActivity())
                .setPlatform(share_media)
                .withMedia(web)
                .share();
    }

    /**
     * Hands shareData.url to the system share sheet as plain text.
     */
    public void shareLink() {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, shareData.url);
        startActivity(textIntent);
    }

    /**
     * Opens the WebView's current URL, not homeUrl, in whatever app handles ACTION_VIEW for it.
     */
    public void openInBrowser() {
        Intent intent = new Intent();
        intent.setData(Uri.parse(webView.getUrl()));
        intent.setAction(Intent.ACTION_VIEW);
        getActivity().startActivity(intent);
    }

    public void copyUrl() {
        ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(webView.getUrl()); // 复制
        ToastUtils.showShortToastBottom(getActivity(), "复制成功");
    }

    private void loadHomeUrl(BridgeWebView webview) {
        webview.loadUrl(homeUrl);
    }

    /**
     * Compares only hosts, ignoring case and ignoring scheme, port and path. An empty URL, an
     * empty homeUrl or a URL without a host gives false, so no cookie is set for it.
     */
    private boolean isHomeHost(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(homeUrl)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String homeHost = Uri.parse(homeUrl).getHost();
        return host != null && homeHost != null && host.equalsIgnoreCase(homeHost);
    }

    /**
     * 同步一下cookie
     */
    public static void syncCookies(Context context, String url, String token) {
        // Nothing is written unless both url and token are non-empty. Before Lollipop,
        // CookieSyncManager must be created before CookieManager is used; newer releases skip that
        // step.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(token)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(context);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, "auth_token=" + token);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait clears fullscreen and landscape sets it, which keeps the window in step with
        // the orientation requested by the fullscreen-video callbacks.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
