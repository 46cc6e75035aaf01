/*
 * Shows one web page in a BridgeWebView and links it to native features: a share panel, hand-off
 * of payment schemes to other apps, audio play and download through jsbridge handlers, the file
 * chooser, fullscreen video and saving of data-URI images. The static start methods put the URL,
 * title, referer and hideShare flag into Intent extras, and onCreate reads them before initViews
 * builds and loads the WebView. The saved login token is written as an auth_token cookie by
 * syncCookies, but only for the app's own hosts, on the first load, each navigation, each resource
 * request and each finished page. Several fields are shared between callbacks: shareModel is set
 * by the "share" handler and read by every share listener, thumbUrl is set from page JavaScript
 * and read by shareWeb, and filePathCallback is held from onShowFileChooser until
 * deliverFileResult clears it. initViews must run before the ShareListAdapter is built, because it
 * assigns webView and shareLayout, which the adapter is given.
 */
package net.garletor.garletor.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.audio.AudioPlayer;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.adapter.ShareListAdapter;
import net.garletor.garletor.custom.ImgViewPagerView;
import net.garletor.garletor.model.ApiEnvironmentModel;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioModelFromServer;
import net.garletor.garletor.model.AudioProgressToH5Model;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.H5AudioModel;
import net.garletor.garletor.model.HtmlModel;
import net.garletor.garletor.model.ImgsModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.service.ApiConfig;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;
import net.garletor.garletor.tools.TipsTools;
import net.garletor.garletor.tools.ToastUtils;

/**
 * Extends BaseActivity, whose isDialogShowing and dismissDialog are used by the WebView long-press
 * handler.
 */
public class WebViewActivity extends BaseActivity{

    private RelativeLayout shareLayout;
    private RecyclerView shareRecycler;
    /**
     * Created in onCreate after initViews; the "share" bridge handler refreshes its extra buttons
     * before it shows the panel.
     */
    public ShareListAdapter shareAdapter;
    /**
     * Read once from the "url" extra; it is loaded first and is also the URL that gets the first
     * cookie sync.
     */
    private String pageUrl;
    private String pageTitle;
    private ImageView backButton;
    private ImageView shareButton;
    private TextView titleView;
    /**
     * Last payload sent by the page through the "share" handler, and null until then; the share
     * listeners prefer its non-empty fields over the WebView's own title and URL.
     */
    private HtmlModel shareModel;
    /**
     * Holds the fullscreen view that WebChromeClient hands over for video; it is visible only
     * while such a view is attached.
     */
    private FrameLayout videoContainer;
    /**
     * Image preview overlay; while it is visible, the back key hides it instead of navigating.
     */
    private ImgViewPagerView imagePager;
    /**
     * Written by JsImageInterface from page script with the second img src after each page
     * finishes; shareWeb uses it when the share data has no pic.
     */
    private String thumbUrl;
    /**
     * Sent as a Referer header on the first load only, and only when non-empty.
     */
    private String referer;

    /**
     * Subscription that opens the player after a detail request; loadAndPlayAudio disposes it
     * before each new request so an older result does not open a second player.
     */
    private Disposable playDisposable;
    /**
     * Pending audio detail request; disposed when a newer play or download call starts.
     */
    private Disposable requestDisposable;

    private BridgeWebView webView;

    /**
     * Appended after a space to the WebView's default user agent, so the page sees the default
     * string followed by Android/garletor/<versionName>/webview; the version name is read when the
     * activity is constructed.
     */
    private String userAgentSuffix = "Android/garletor/" + Contacts.getVersionName(GarletorApplication.instance) + "/webview";
    /**
     * The WebView waits for exactly one onReceiveValue on this callback per chooser;
     * deliverFileResult sends the result and then sets it to null.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * When true, initViews makes the share button INVISIBLE, which keeps its space in the title
     * bar.
     */
    private boolean hideShare = false;

    /**
     * Passes an empty title, so the title bar text is blank.
     */
    public static void startWithUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * Used by the "jumpToWebview" handler, which passes the current page URL as the referer of the
     * new page.
     */
    public static void startWithReferer(Context context, String url, String referer) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        intent.putExtra("referer", referer);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * The flag only hides the title-bar share button; the "share" bridge handler can still open
     * the panel.
     */
    public static void startHideShare(Context context, String url, boolean hideShare) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        intent.putExtra("hideShare", hideShare);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    public static void startWithTitle(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
     */
    public static void startInNewTask(Context context, String url) {
        context.startActivity(intentToMeFromNotifier(context, url));
    }

    /**
     * The Intent that startInNewTask starts, for a notification to start later.
     */
    public static Intent intentToMeFromNotifier(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, WebViewActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        pageUrl = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");
        hideShare = getIntent().getBooleanExtra("hideShare", false);
        referer = getIntent().getStringExtra("referer");
        // Must follow the extra reads, since initViews uses pageTitle, hideShare, referer and
        // pageUrl.
        initViews();

        // The listeners are passed in a fixed order: Weibo, WeChat, WeChat Moments, QQ, copy link,
        // open in browser, system text share. Reordering them changes which button does what
        // inside ShareListAdapter.
        shareAdapter = new ShareListAdapter(this, webView, shareLayout,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts from the WebView's current title and URL, with the URL doubling
                        // as the description, then lets each non-empty shareModel field override.
                        String title = webView.getTitle();
                        String url = webView.getUrl();
                        String desc = url;
                        String thumb = null;
                        if (shareModel != null) {
                            title = !TextUtils.isEmpty(shareModel.title) ? shareModel.title : title;
                            // desc is computed before url is replaced, so an empty description
                            // falls back to the page URL, not to shareModel.url; with title "A",
                            // empty description and url "u", the share gets title "A", description
                            // = page URL and link "u".
                            desc = !TextUtils.isEmpty(shareModel.description) ? shareModel.description : url;
                            url = !TextUtils.isEmpty(shareModel.url) ? shareModel.url : url;
                            // A null thumb lets shareWeb fall back to thumbUrl and then to the
                            // bundled logo.
                            thumb = !TextUtils.isEmpty(shareModel.pic) ? shareModel.pic : null;
                        }
                        shareWeb(SHARE_MEDIA.SINA, title, desc, url, thumb);
                    }
                }, new View.OnClickListener() {
            // Same merge of page and shareModel fields as the first listener, sent to the WEIXIN
            // platform.
            @Override
            public void onClick(View view) {
                String title = webView.getTitle();
                String url = webView.getUrl();
                String desc = url;
                String thumb = null;
                if (shareModel != null) {
                    title = !TextUtils.isEmpty(shareModel.title) ? shareModel.title : title;
                    desc = !TextUtils.isEmpty(shareModel.description) ? shareModel.description : url;
                    url = !TextUtils.isEmpty(shareModel.url) ? shareModel.url : url;
                    thumb = !TextUtils.isEmpty(shareModel.pic) ? shareModel.pic : null;
                }
                shareWeb(SHARE_MEDIA.WEIXIN, title, desc, url, thumb);
            }
        }, new View.OnClickListener() {
            // Same merge again, sent to WEIXIN_CIRCLE.
            @Override
            public void onClick(View view) {
                String title = webView.getTitle();
                String url = webView.getUrl();
                String desc = url;
                String thumb = null;
                if (shareModel != null) {
                    title = !TextUtils.isEmpty(shareModel.title) ? shareModel.title : title;
                    desc = !TextUtils.isEmpty(shareModel.description) ? shareModel.description : url;
                    url = !TextUtils.isEmpty(shareModel.url) ? shareModel.url : url;
                    thumb = !TextUtils.isEmpty(shareModel.pic) ? shareModel.pic : null;
                }
                shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE, title, desc, url, thumb);
            }
        }, new View.OnClickListener() {
            // Same merge again, sent to QQ.
            @Override
            public void onClick(View view) {
                String title = webView.getTitle();
                String url = webView.getUrl();
                String desc = url;
                String thumb = null;
                if (shareModel != null) {
                    title = !TextUtils.isEmpty(shareModel.title) ? shareModel.title : title;
                    desc = !TextUtils.isEmpty(shareModel.description) ? shareModel.description : url;
                    url = !TextUtils.isEmpty(shareModel.url) ? shareModel.url : url;
                    thumb = !TextUtils.isEmpty(shareModel.pic) ? shareModel.pic : null;
                }
                shareWeb(SHARE_MEDIA.QQ, title, desc, url, thumb);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies shareModel.url when it is non-empty, otherwise the URL the WebView is
                // showing now.
                cm.setText(shareModel != null && !TextUtils.isEmpty(shareModel.url) ? shareModel.url : webView.getUrl());
                ToastUtils.showShortToastBottom(WebViewActivity.this, "复制成功");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent();
                // The link opened in another app follows the same preference as the copy action.
                String url = shareModel != null && !TextUtils.isEmpty(shareModel.url) ? shareModel.url : webView.getUrl();
                in.setData(Uri.parse(url));
                in.setAction(Intent.ACTION_VIEW);
                startActivity(in);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares only the link, as plain text, with no title or description.
                String url = webView.getUrl();
                url = shareModel != null && !TextUtils.isEmpty(shareModel.url) ? shareModel.url : url;
                shareText(url);
            }
        });
        // Four share targets per row.
        shareRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        shareRecycler.setAdapter(shareAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back handling goes in order: close the image preview, then step back in WebView history,
        // and only then finish.
        if (imagePager != null && imagePager.getVisibility() == View.VISIBLE) {
            imagePager.setVisibility(View.GONE);
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Finds the views, wires the title bar and configures, loads and bridges the WebView; the
     * extra fields must be set before this runs.
     */
    private void initViews() {
        imagePager = findViewById(R.id.ipv);
        shareRecycler = findViewById(R.id.rv_share);
        videoContainer = findViewById(R.id.fl_video);
        shareLayout = findViewById(R.id.rl_share);
        // Tapping the overlay around the share grid closes the panel.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLayout.setVisibility(View.GONE);
            }
        });

        shareButton = findViewById(R.id.iv_webview_right);
        // INVISIBLE rather than GONE keeps the title layout unchanged.
        if (hideShare) {
            shareButton.setVisibility(View.INVISIBLE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }
        backButton = findViewById(R.id.iv_webview_back);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only calls the page's app_call_share(); the native panel is shown
                // only by the "share" bridge handler, so the button has an effect only if the page
                // answers through that handler.
                webView.loadUrl("javascript:app_call_share()");
            }
        });
        // Same history-or-finish rule as onBackPressed, without the image preview check.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        titleView = findViewById(R.id.tv_webview_title);
        titleView.setText(pageTitle);
        // Assigned after the button listeners are set, which works because those listeners read
        // webView only when clicked.
        webView = findViewById(R.id.wv_webview);

        WebSettings settings = webView.getSettings();
        // Together with clearCache(true) below, every page and resource is fetched again from the
        // network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUserAgentString(settings.getUserAgentString() + " " + userAgentSuffix);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // http resources are not loaded inside https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setUseWideViewPort(true);
        // 设置页面自适应手机屏幕
        settings.setLoadWithOverviewMode(true);
        webView.clearCache(true);
        // Exposes JsImageInterface to page script as window.jsAndroid, which the script injected
        // in onPageFinished calls.
        webView.addJavascriptInterface(new JsImageInterface(), "jsAndroid");
        // The login info is read once; its token is captured for every cookie sync in this
        // activity and stays empty when no one is logged in, so syncCookies then does nothing.
        final LoginModel loginInfo = SharedPreferencesUtils.get(GarletorApplication.instance, AppConstants.userInfoKey, LoginModel.class);
        String auth_token = "";
        if (loginInfo != null) {
            auth_token = loginInfo.auth_token;
        }
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press while a dialog is showing only dismisses it; returning false still
                // lets the WebView run its default long-press handling.
                if (isDialogShowing()) {
                    dismissDialog();
                    return false;
                }
                WebView.HitTestResult result = ((WebView) view).getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    String imgUrl = result.getExtra();
                    // Only inline data-URI images are saved here, and returning true consumes the
                    // press; remote images and other targets fall through to default handling.
                    if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("data")) {
                        saveBase64Image(result.getExtra());
                        return true;
                    }
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Non-null exactly while a fullscreen view is attached to videoContainer.
            private CustomViewCallback customViewCallback;
            private View customView;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                // A second fullscreen request while one is showing is refused at once by calling
                // its callback.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                customView = view;
                customView.setVisibility(View.VISIBLE);
                customViewCallback = callback;
                videoContainer.addView(customView);
                videoContainer.setVisibility(View.VISIBLE);
                // Brought to the front so the video covers the WebView and the title bar.
                videoContainer.bringToFront();
                //设置横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();

                // Ignores a hide with nothing shown, such as a repeated call.
                if (customView == null)
                    return;

                customView.setVisibility(View.GONE);
                videoContainer.removeView(customView);
                customView = null;
                videoContainer.setVisibility(View.GONE);
                // Any exception from the callback is swallowed so the screen still returns to
                // portrait.
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {

                }
                //设置竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams params) {
                // Returning true tells the WebView that this callback will be answered, which
                // happens in onActivityResult through deliverFileResult.
                filePathCallback = valueCallback;
                WebViewActivity.this.openFileChooser(params);
                return true;
            }
        });
        // Final copy so the anonymous WebViewClient can read the token.
        final String token = auth_token;
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The cookie is set before the decision below, so a page that ends up loaded
                // already carries the token.
                WebViewActivity.syncCookies(WebViewActivity.this, url, token);

                // WeChat pay URLs are always handed to an external app and never loaded in the
                // WebView, even when no app can open them.
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent in = new Intent();
                        in.setAction(Intent.ACTION_VIEW);
                        in.setData(Uri.parse(url));
                        startActivity(in);
                    } catch (Exception e) {
                        // WeChat is not installed
                    }
                    return true;
                }

                // These pages are reloaded with a Referer set to the test or production host
                // chosen by ApiEnvironmentModel; returning true stops the load without that
                // header.
                if (url.startsWith("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", ApiEnvironmentModel.getIsTest() ? ApiConfig.testHost : ApiConfig.prodHost);
                    view.loadUrl(url, extraHeaders);
                    return true;
                }

                // The "alipay" prefix also matches "alipays:"; when no app opens the URL, the
                // decision goes to BridgeWebViewClient.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        Intent in = new Intent();
                        in.setAction(Intent.ACTION_VIEW);
                        in.setData(Uri.parse(url));
                        startActivity(in);
                        return true;
                    } catch (Exception e) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }

                // URLs starting with "yy" go to BridgeWebViewClient unchanged so its bridge
                // handling can run.
                if (url.startsWith("yy")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // http and https links are left to BridgeWebViewClient, which decides whether the
                // WebView loads them.
                if (url.startsWith("http")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // Any other scheme, for example tel: or mailto:, is blocked: returning true means
                // the WebView neither loads it nor opens another app.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Called for each resource request, not only navigations, so subresources on app
                // hosts also get the cookie.
                WebViewActivity.syncCookies(WebViewActivity.this, url, token);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewActivity.syncCookies(WebViewActivity.this, url, token);
                super.onPageFinished(view, url);

                // Defines img() in the page and calls it. It reports the src of the second img
                // element (index 1) to JsImageInterface, and that becomes thumbUrl, the fallback
                // share thumbnail.
                view.loadUrl("javascript:function img(){var href=document.getElementsByTagName(\"img\");\n" +
                        "if(href.length>=2){\n" +
                        "\t\t \t   var a=document.getElementsByTagName(\"img\")[1];\n" +
                        "\t\t \t   window.jsAndroid.onFindImage(a.src);\n" +
                        "}\n" +
                        "}");
                // Does nothing when the page has fewer than two img elements, so thumbUrl keeps
                // its previous value.
                view.loadUrl("javascript:img()");
            }

        });
        // Sets the cookie for the first URL before it loads, since loadUrl does not pass through
        // shouldOverrideUrlLoading.
        syncCookies(this, pageUrl, auth_token);
        // Handles bridge messages that name no registered handler.
        webView.setDefaultHandler(new DefaultHandler());
        if (!TextUtils.isEmpty(referer)) {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", referer);
            // The Referer header is sent only with this first request.
            webView.loadUrl(pageUrl, extraHeaders);
        } else {
            webView.loadUrl(pageUrl);
        }
        webView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Parses the page's share data; a non-empty extra_btns list goes to the adapter,
                // while a missing or empty one resets it with null, and the panel is then shown.
                shareModel = new Gson().fromJson(data, HtmlModel.class);
                if (shareModel != null && shareModel.extra_btns != null && shareModel.extra_btns.size() > 0) {
                    shareAdapter.refreshData(shareModel.extra_btns, false);
                } else {
                    shareAdapter.refreshData(null, false);
                }
                shareLayout.setVisibility(View.VISIBLE);
            }
        });
        webView.registerHandler("closePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // Closes the page without replying to the callback.
                finish();
            }
        });
        webView.registerHandler("jumpToWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // Opens the given url in a new WebViewActivity with the current page as its
                // Referer; this activity stays on the back stack.
                HtmlModel model = new Gson().fromJson(data, HtmlModel.class);
                WebViewActivity.startWithReferer(WebViewActivity.this, model.url, webView.getUrl());
            }
        });
        webView.registerHandler("imagePreview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                ImgsModel model = new Gson().fromJson(data, ImgsModel.class);
                // Hands the parsed image list to the preview overlay, which onBackPressed hides
                // while it is visible.
                imagePager.setImgs(model);
            }
        });
        webView.registerHandler("play", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                H5AudioModel model = new Gson().fromJson(data, H5AudioModel.class);
                // Replies ec 200 right after starting the request, so the reply means the request
                // was accepted, not that playback started.
                loadAndPlayAudio(model.post_id, false);
                BaseModel baseModel = new BaseModel();
                baseModel.ec = 200;
                callback.onCallBack(new Gson().toJson(baseModel));
            }
        });
        webView.registerHandler("download", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                H5AudioModel model = new Gson().fromJson(data, H5AudioModel.class);
                // Same flow as "play" except isDownLoad is true, which is passed on to
                // AudioPlayerActivity.
                loadAndPlayAudio(model.post_id, true);
                BaseModel baseModel = new BaseModel();
                baseModel.ec = 200;
                callback.onCallBack(new Gson().toJson(baseModel));
            }
        });
        webView.registerHandler("pause", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                // Pauses only when the player holds an item, but replies ec 200 either way.
                if (AudioPlayer.get().getMusic() != null) {
                    AudioPlayer.get().pausePlayer();
                }
                BaseModel baseModel = new BaseModel();
                baseModel.ec = 200;
                callback.onCallBack(new Gson().toJson(baseModel));
            }
        });
        // Status codes sent to the page are 3 when the audio is not stored locally, 1 when its
        // download has finished, and 2 while it is downloading. Progress is 100 unless the status
        // is 2, in which case it is read from the player when it holds this post, or else from the
        // stored copy. The reply has the {ec, data} envelope.
        webView.registerHandler("is_download", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                H5AudioModel model = new Gson().fromJson(data, H5AudioModel.class);
                AudioModel audioModel = new AudioModel();
                audioModel.post_id = model.post_id;
                // Looks up the stored copy by post_id alone, using a fresh AudioModel as the key.
                AudioModel localModel = AudioRepository.findAudio(WebViewActivity.this, audioModel);
                int status;
                int progress = 100;
                if (localModel == null) {
                    status = 3;
                } else if (localModel.downFinish) {
                    status = 1;
                } else {
                    status = 2;
                    AudioModel playing = AudioPlayer.get().getMusic();
                    // With a stored copy at downProgress 40 and the player holding another post at
                    // 70, the reply is status 2, progress 40; if the player holds this same post,
                    // it is 70.
                    progress = playing != null && localModel.post_id.equals(playing.post_id) ? playing.downProgress : localModel.downProgress;
                }
                AudioProgressToH5Model progressModel = new AudioProgressToH5Model();
                progressModel.progress = progress;
                progressModel.status = status;
                BaseModel baseModel = new BaseModel();
                baseModel.ec = 200;
                baseModel.data = progressModel;
                callback.onCallBack(new Gson().toJson(baseModel));
            }
        });
        webView.registerHandler("get_player_detail", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                AudioModel audioModel = AudioPlayer.get().getMusic();
                // When nothing is loaded, the callback is never called and the page gets no reply.
                if (audioModel != null) {
                    BaseModel baseModel = new BaseModel();
                    baseModel.ec = 200;
                    baseModel.data = audioModel;
                    callback.onCallBack(new Gson().toJson(baseModel));
                }
            }
        });

    }

    /**
     * Cancels any earlier request and pending player start, fetches the audio details, then opens
     * AudioPlayerActivity on the main thread with the returned post; isDownLoad is passed through
     * unchanged.
     */
    private void loadAndPlayAudio(String post_id, boolean isDownLoad) {
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        if (playDisposable != null) {
            playDisposable.dispose();
        }
        RequestService.getAudioDetail(post_id, new BaseObserver<BaseModel<AudioModelFromServer>>() {

            @Override
            protected void onRequestStart(Disposable disposable) {
                // Kept so that a later call can dispose this request.
                requestDisposable = disposable;
            }

            @Override
            protected void onSuccees(BaseModel<AudioModelFromServer> audioModelFromServer) throws Exception {
                // The post comes from data.post of the reply and is captured for the main-thread
                // start below.
                final AudioModel post = audioModelFromServer.data.post;
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(final ObservableEmitter<String> e) throws Exception {
                        // A single dummy item followed by completion; its only role is to move the
                        // player start onto the main thread through the schedulers below.
                        e.onNext("0");
                        e.onComplete();
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(WebViewActivity.this)))
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                playDisposable = d;
                            }

                            @Override
                            public void onNext(final String result) {
                                // The emitted string only triggers the start; startAudioPlayer
                                // does not use it.
                                startAudioPlayer(result);
                            }

                            public void startAudioPlayer(String result) {
                                AudioPlayer.get().setPlayListSource(0);
                                AudioPlayerActivity.start(WebViewActivity.this, post, isDownLoad);
                                // Called right after starting the player activity so this slide-in
                                // and stay animation applies to that transition.
                                overridePendingTransition(R.anim.activity_start_audio, R.anim.activity_stay);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }

            // Server and network failures show a toast, and no player opens.
            @Override
            protected void onApiError(int errorCode, String description) throws Exception {
                // Shows the description sent with the API error.
                ToastUtils.showShortToastBottom(WebViewActivity.this, description);
            }

            @Override
            protected void onFail(Throwable throwable, boolean isNetError) throws Exception {
                // TipsTools picks the message from whether the failure was a network error.
                TipsTools.failToast(WebViewActivity.this, isNetError);
            }
        });
    }

    public void shareText(String content) {
        // Plain-text ACTION_SEND with the content as EXTRA_TEXT, started without a chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);

        startActivity(intent);
    }

    private void openFileChooser(final WebChromeClient.FileChooserParams fileParam) {
        // The first accept type picks the picker: ["image/png"] opens the gallery with request
        // 100, ["video/mp4"] opens videos with request 100, and [".pdf"] opens a generic content
        // chooser typed ".pdf" with request 101.
        String[] acceptTypes = fileParam.getAcceptTypes();
        if (acceptTypes == null) {
            return;
        }
        if (fileParam.getAcceptTypes()[0].contains("image")) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Multiple selection is allowed only when the page asked for it.
            if (null != fileParam && fileParam.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            // Images and videos share request code 100, which deliverFileResult reads as a picker
            // result that may hold several items.
            startActivityForResult(intent, 100);
        } else if (fileParam.getAcceptTypes()[0].contains("video")) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            if (null != fileParam && fileParam.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, 100);
        } else {
            // Any other type uses ACTION_GET_CONTENT limited to openable content, with the first
            // accept type as the MIME filter.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(acceptTypes[0]);
            startActivityForResult(Intent.createChooser(intent, "Chooser"), 101);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two file-chooser request codes are handled; when no callback is pending, a
        // toast is shown and nothing is delivered.
        if (requestCode == 100 || requestCode == 101) {
            if (filePathCallback != null) {
                deliverFileResult(requestCode, resultCode, data);
            } else {
                ToastUtils.showShortToastBottom(WebViewActivity.this, "发生错误");
            }
        }
    }

    private void deliverFileResult(int requestCode, int resultCode, Intent data) {
        // On success, request 100 prefers a single data URI and uses ClipData only when there is
        // none; request 101 uses getData alone.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 100) {
                Uri[] resultUris = null;
                if (data != null) {
                    String uriStr = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (uriStr != null) {
                        // When the picker returns both a data URI and ClipData, only the data URI
                        // reaches the page.
                        resultUris = new Uri[]{Uri.parse(uriStr)};
                    } else if (clipData != null) {
                        // One Uri per ClipData item, in picker order.
                        resultUris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            resultUris[i] = item.getUri();
                        }
                    }
                }
                // A null array, for example an OK result with no data, tells the WebView that
                // nothing was chosen.
                filePathCallback.onReceiveValue(resultUris);
            } else if (data != null) {
                Uri result = data.getData();
                Uri[] results = null;
                if (result != null) {
                    results = new Uri[]{result};
                }
                filePathCallback.onReceiveValue(results);
            }
        } else {
            // A cancelled or failed pick answers with null so the page can open the chooser again.
            filePathCallback.onReceiveValue(null);
        }
        // Cleared so a later result with no pending chooser shows the toast instead of reusing an
        // answered callback.
        filePathCallback = null;
    }

    class JsImageInterface {
        @JavascriptInterface
        public void onFindImage(String url) {

            // Plain field write from the bridge thread; shareWeb reads it on the main thread when
            // a share button is pressed.
            thumbUrl = url;
        }
    }

    /**
     * Static so the WebViewClient callbacks and onCreate share it; it returns early when the url
     * or token is empty or when the host is not an app host, otherwise it sets the cookie
     * auth_token=<token> for that URL.
     */
    public static void syncCookies(Context context, String url, String auth_token) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(auth_token))
            return;
        if (!isAppHost(url))
            return;
        // Before Lollipop, CookieSyncManager must be created before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookies = "auth_token=" + auth_token;
        cookieManager.setCookie(url, cookies);
    }

    /**
     * Compares the URL's host, in lower case, with the hosts of the production and test base URLs;
     * a base with no parsable host, such as a bare host name, is compared as written.
     */
    private static boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String base : new String[]{ApiConfig.prodHost, ApiConfig.testHost}) {
            if (TextUtils.isEmpty(base)) {
                continue;
            }
            String baseHost = Uri.parse(base).getHost();
            if (TextUtils.isEmpty(baseHost)) {
                baseHost = base;
            }
            baseHost = baseHost.toLowerCase(Locale.ROOT);
            // With base host a.b, the hosts a.b and x.a.b match but xa.b does not, because of the
            // leading dot.
            if (host.equals(baseHost) || host.endsWith("." + baseHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param type        分享平台选择
     * @param url         分享的链接
     * @param imgUrl      分享的图片，如果为空则用默认的
     */
    private void shareWeb(SHARE_MEDIA type, String title, String description, String url, String imgUrl) {
        // The thumbnail comes from the first source available, in order: imgUrl, thumbUrl from the
        // page scan, then the bundled logo bitmap.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        if (!TextUtils.isEmpty(imgUrl)) {
            web.setThumb(new UMImage(WebViewActivity.this, imgUrl));
        } else if (!TextUtils.isEmpty(thumbUrl)) {
            web.setThumb(new UMImage(WebViewActivity.this, thumbUrl));
        } else {
            web.setThumb(new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.afd_logo)));
        }
        web.setDescription(description);
        new ShareAction(WebViewActivity.this)
                .setPlatform(type)
                .withMedia(web)
                .share();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape sets the window fullscreen and portrait clears it, matching the orientations
        // requested when fullscreen video is shown and hidden.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //Go Landscape
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    /**
     * 保存图片
     */
    private void saveBase64Image(String base64Data){
        try {
            // For "data:image/png;base64,XXXX", index 1 is the payload after the comma; input with
            // no comma throws, which is caught below, so nothing is saved and no toast appears.
            String[] pureBase64Encoded = base64Data.split(",");//将base64的头信息舍弃
            byte[] decodedBytes = Base64.decode(pureBase64Encoded[1], Base64.DEFAULT);//将base64格式的字符串还原成byte数组
            // decodeByteArray returns null for bytes that are not an image, and nothing is saved
            // then.
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);//将byte数组转化成bitmap类型
            if (bitmap != null) {
                //将图片保存到本地中去
                saveBitmap(bitmap, System.currentTimeMillis()+".jpg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片的函数
     *
     * @param bm      要保存的图片
     * @param picName 文件名
     */
    private void saveBitmap(Bitmap bm, String picName) {
        // Creates the download directory, with any missing parents, before writing into it.
        File f = new File(AppConstants.downloadDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // The file name is the current time in milliseconds with a .jpg suffix, set by
        // saveBase64Image.
        f = new File(AppConstants.downloadDir, picName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);

            // Re-encodes any decoded image as JPEG at quality 100, so PNG transparency is not
            // kept.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The toast shows only the directory's last path segment after the "Download/" prefix.
            ToastUtils.showShortToastCenter(WebViewActivity.this, "保存成功 路径：Download/" + new File(AppConstants.downloadDir).getName());
            // 最后通知图库更新
            Uri uri = Uri.fromFile(f);
            // Asks the media scanner to index the new file so galleries can list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
            // Any failure while opening or writing the file only shows this toast.
            ToastUtils.showShortToastCenter(WebViewActivity.this, "保存失败");
        } finally {
            try {
                if (out != null) {
                    // The stream may already be closed in the try block; a second close on a
                    // FileOutputStream has no effect.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
