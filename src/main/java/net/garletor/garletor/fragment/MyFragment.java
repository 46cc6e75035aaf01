/*
 * Shows the signed-in user's dashboard page in a web view inside a pull-to-refresh container, and
 * connects page actions to native features. request() reads the cached profile, fetches the user
 * info, caches it, posts it on EventBus, and then setUI() loads one of two dashboard URLs
 * depending on whether the user has a creator category. Links tapped in the page open in
 * WebViewActivity, while named bridge handlers open pages, show the logout panel, start scanning,
 * set up sharing or open the audio list. Sharing keeps the page's HtmlModel in a field that
 * share(), shareMore(), browser() and link() read later, so the "share" handler must run before
 * they have a URL. Long-pressing an inline data image decodes it and saves it as a JPEG in a
 * Downloads subfolder.
 */
package net.garletor.garletor.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.UmengQQShare;
import net.garletor.garletor.activity.AudioListActivity;
import net.garletor.garletor.activity.BaseActivity;
import net.garletor.garletor.activity.MainActivity;
import net.garletor.garletor.activity.ScanActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.custom.AfdWebView;
import net.garletor.garletor.custom.PermissionTipsView;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.HtmlModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.model.ThemeColorModel;
import net.garletor.garletor.model.UserModel;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;
import net.garletor.garletor.tools.TipsTools;
import net.garletor.garletor.tools.ToastUtils;
import net.garletor.garletor.tools.WebTools;

import org.greenrobot.eventbus.EventBus;

/**
 * Also serves as the click listener for the two buttons of the logout panel; onClick dispatches on
 * the view id.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Hosts the dashboard page; the handlers registered in initWebViewHandler are what the page
     * calls into.
     */
    public AfdWebView wb_my;
    private RelativeLayout rl_parent;
    private SwipeRefreshLayout srl_my;
    private ViewGroup logout_layout;
    private TextView tv_logout_cancel, tv_logout_done;
    /**
     * Request code sent with the camera permission request in the scan handler; because the
     * request is made on the activity, the result arrives at the activity, which must compare
     * against this value.
     */
    public static int CAMERA_OK = 997;
    /**
     * Share data last sent by the page's share handler; it stays null until then, which makes
     * getShareUrl return null.
     */
    public HtmlModel htmlModel;
    /**
     * Dashboard URL chosen by setUI; stays empty until a user-info request succeeds.
     */
    private String url = "";
    /**
     * Set in onDestroy so that the delayed re-enable of the refresh control does nothing once the
     * fragment is gone.
     */
    private boolean isDestroy = false;
    private PermissionTipsView permission_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // Views must be bound before request(), because its early returns and callbacks touch
        // srl_my and setUI loads into wb_my.
        initView(view);
        request();
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        rl_parent = view.findViewById(R.id.rl_parent);
        // Top padding equal to the status bar height keeps content below the bar; the cast
        // requires the host to be a BaseActivity.
        rl_parent.setPadding(0, ((BaseActivity) getActivity()).getStatusBarHeight(), 0, 0);
        logout_layout = view.findViewById(R.id.logout_layout);
        tv_logout_cancel = view.findViewById(R.id.tv_logout_cancel);
        tv_logout_done = view.findViewById(R.id.tv_logout_done);
        permission_view = view.findViewById(R.id.permission_view);
        //拦截事件
        logout_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_logout_cancel.setOnClickListener(this);
        tv_logout_done.setOnClickListener(this);

        srl_my = view.findViewById(R.id.srl_my);
        srl_my.setColorSchemeResources(R.color.mainColor, R.color.mainColor, R.color.mainColor);
        srl_my.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Disabling the control blocks another pull until the runnable below turns it back
                // on 5000 ms later.
                srl_my.setEnabled(false);
                srl_my.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable can fire after the fragment is destroyed; the flag skips
                        // the update in that case.
                        if (srl_my != null && !isDestroy) {
                            srl_my.setEnabled(true);
                        }
                    }
                }, 5000);
                request();
            }
        });

        wb_my = view.findViewById(R.id.wb_my);
        // The token is read once here and captured by the client below, so a later change to the
        // stored login is not seen until the view is created again.
        LoginModel model = SharedPreferencesUtils.get(GarletorApplication.appContext, Contacts.SP_FILENAME_USER, LoginModel.class);
        String auth_token = "";
        if (model != null) {
            auth_token = model.auth_token;
        }
        String finalAuth_token = auth_token;
        wb_my.setWebViewClient(new BridgeWebViewClient(wb_my) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before each navigation, the URL and captured token are handed to the activity's
                // cookie sync.
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    baseActivity.synchronousWebCookies(url, finalAuth_token, false);
                }
                // URLs starting with yy go to the JsBridge client's own handling, which is how
                // bridge messages from the page arrive; http and https links open in
                // WebViewActivity with the current page as referer; any other scheme is consumed
                // by returning true, so the page never navigates itself.
                if (url.startsWith("yy")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.startsWith("http")) {
                    WebViewActivity.startWithReferer(getActivity(), url, wb_my.getUrl());
                    return true;
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Runs for every resource request, not only navigations, and off the UI thread; it
                // syncs cookies and returns the default response.
                Log.d("WebView-Intercept", "Intercepted URL: " + url);
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    baseActivity.synchronousWebCookies(url, finalAuth_token, false);
                }
                return super.shouldInterceptRequest(view, url);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    baseActivity.synchronousWebCookies(url, finalAuth_token, false);
                }
                // The spinner is also stopped here, so a refresh ends visibly once the reloaded
                // page finishes.
                srl_my.setRefreshing(false);
                super.onPageFinished(view, url);
            }
        });
        wb_my.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // On devices below Android 10 without storage access, the long press only shows
                // the permission tip and is not consumed; confirming the tip calls
                // requestAllPower().
                if (noStoragePower()) {
                    permission_view.showTips(Contacts.TIPS_FILE_SAVE, new PermissionTipsView.OnClickPermissionTips() {
                        @Override
                        public void onClickOk() {
                            requestAllPower();
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });
                    return false;
                }
                final WebView.HitTestResult htr = ((WebView) view).getHitTestResult();
                // Only images whose source is a data URL are saved and the press consumed; network
                // images and non-image hits return false.
                if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    if (!TextUtils.isEmpty(htr.getExtra()) && htr.getExtra().startsWith("data")) {
                        saveImage(htr.getExtra());
                    } else {
                        //网络路径的图片
                        return false;
                    }
                    return true;
                }

                return false;
            }
        });
        ((MainActivity) getActivity()).initMyShareLayout();
        // Handlers are registered after the client is set, before setUI loads any page.
        initWebViewHandler();
    }


    /**
     * Registers the native actions the page calls by name; no handler calls the bridge callback,
     * so the page gets no reply.
     */
    private void initWebViewHandler() {
        wb_my.registerHandler("jumpToWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The data is JSON parsed into HtmlModel; only its url is used here.
                HtmlModel model = new Gson().fromJson(data, HtmlModel.class);
                WebViewActivity.startWithReferer(getActivity(), model.url, wb_my.getUrl());
            }
        });
        wb_my.registerHandler("logout", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only shows the confirm panel; the logout itself happens when tv_logout_done is
                // clicked.
                logout_layout.setVisibility(View.VISIBLE);
            }
        });
        wb_my.registerHandler("scan", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // On API 23 and above the camera permission is checked at run time; when it is
                // missing, a tip is shown and the system request happens only after the user
                // confirms. Below 23, or when already granted, the scanner opens directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permission_view.showTips(Contacts.TIPS_SCAN, new PermissionTipsView.OnClickPermissionTips() {
                        @Override
                        public void onClickOk() {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                } else {
                    ScanActivity.start(getActivity());
                }
            }
        });
        wb_my.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Stores the share data for the share methods below, then asks the host
                // MainActivity to show its share panel.
                htmlModel = new Gson().fromJson(data, HtmlModel.class);
                ((MainActivity) getActivity()).showShare("1");
            }
        });
        wb_my.registerHandler("download_music", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                AudioListActivity.start(getActivity());
            }
        });
    }

    //这些都是分享
    public void share(SHARE_MEDIA share_media) {
        // Requires htmlModel to be set. For WeChat and WeChat Moments, wx_title, wx_pic and
        // wx_description are used when not empty and fall back to title, pic and description;
        // every other platform uses the plain fields. Example: wx_title empty and title "A" gives
        // the title "A" on WeChat.
        UMWeb web = new UMWeb(getShareUrl(share_media));
        web.setTitle(share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE ? TextUtils.isEmpty(htmlModel.wx_title) ? htmlModel.title : htmlModel.wx_title : htmlModel.title);
        web.setThumb(new UMImage(getActivity(), share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE ? TextUtils.isEmpty(htmlModel.wx_pic) ? htmlModel.pic : htmlModel.wx_pic : htmlModel.pic));
        web.setDescription(share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE ? TextUtils.isEmpty(htmlModel.wx_description) ? htmlModel.description : htmlModel.wx_description : htmlModel.description);
        try {
            // For QQ an extra permission call runs first; any exception from it is ignored so the
            // share still goes ahead.
            if (share_media == SHARE_MEDIA.QQ) {
                UmengQQShare.getInstance().openTencentPermission();
            }
        } catch (Exception e) {
        }

        new ShareAction(getActivity())
                .setPlatform(share_media)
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
                        String msg = throwable.getMessage();
                        if (!TextUtils.isEmpty(msg)) {
                            // A message containing 2008 shows a fixed prompt to install the app;
                            // other non-empty messages are shown as they are, and an empty or null
                            // message shows nothing.
                            if (msg.contains("2008")) {
                                ToastUtils.showShortToastCenter(GarletorApplication.appContext, "请安装应用");
                            } else {
                                try {
                                    ToastUtils.showShortToastCenter(GarletorApplication.appContext, msg);
                                } catch (Exception e1) {
                                    ToastUtils.showShortToastCenter(GarletorApplication.appContext, "分享失败");
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).share();

    }

    //更多中的分享到
    public void shareMore() {
        // Sends the "more" share URL as plain text to an app that handles ACTION_SEND; without
        // share data the extra is null.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getShareUrl("more"));
        startActivity(intent);
    }

    //使用浏览器打开
    public void browser() {
        // Returns without action when there is no URL, which includes the case where no share data
        // has arrived yet.
        String url = getShareUrl("openbrowser");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_VIEW);
        getActivity().startActivity(intent);
    }

    //复制链接
    public void link() {
        String url = getShareUrl("copylink");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Copies the URL as text to the clipboard and confirms with a toast.
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(url);
        ToastUtils.showShortToastBottom(getActivity(), "复制成功");

    }

    /**
     * Maps each supported platform to the type key passed to the model, e.g. WEIXIN_CIRCLE becomes
     * "friends"; any other platform passes null to the String overload.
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
        }
        // The cast selects the String overload; a bare null would match both overloads and not
        // compile.
        return getShareUrl((String) null);

    }

    private String getShareUrl(String type) {
        // Returns null when no share data has been set, so callers must allow for null.
        return htmlModel != null ? htmlModel.getShareUrl(type) : null;
    }

    /**
     * 申请全部权限
     */
    public void requestAllPower() {
        // Asks for both storage permissions with request code 1, and only while write access is
        // missing; the result goes to the activity.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    private void saveImage(String base64) {

        try {
            // Expects a data URL such as data:image/png;base64,AAAA, where the text after the
            // comma is the Base64 payload; input without a comma throws and is caught below.
            String base_64_str = base64.split(",")[1];
            byte[] imageByte = Base64.decode(base_64_str, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
            // decodeByteArray returns null for bytes that are not an image, and then nothing is
            // saved.
            if (bitmap != null) {
                // The file is named after the current time in milliseconds with a .jpg suffix.
                save2Album(bitmap, System.currentTimeMillis() + ".jpg");
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private void save2Album(Bitmap bitmap, String fileName) {
        FileOutputStream fos = null;
        try {
            // From Android 10 the image goes through MediaStore into a Downloads subfolder, which
            // needs no storage permission, matching noStoragePower() returning false there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10及以上使用MediaStore保存到Downloads目录
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/爱发电");
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // While IS_PENDING is 1 the entry is hidden from other apps; it is set back to
                    // 0 once the bytes are written.
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                }
                
                Uri uri = getActivity().getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    fos = (FileOutputStream) getActivity().getContentResolver().openOutputStream(uri);
                    if (fos != null) {
                        // Quality 100 is the highest JPEG quality; the flush comes before the
                        // pending flag is cleared so the data is written first.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            values.clear();
                            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                            getActivity().getContentResolver().update(uri, values, null, null);
                        }
                        ToastUtils.showShortToastCenter(getActivity(), "保存成功 路径：Download/爱发电");
                    }
                } else {
                    // A null insert result shows a failure toast; a null stream shows no message
                    // at all.
                    ToastUtils.showShortToastCenter(getActivity(), "保存失败");
                }
            } else {
                // Android 9及以下使用传统方式保存到Download目录
                File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "爱发电");
                // If the folder cannot be created, opening the stream below throws and the catch
                // only logs it.
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                File file = new File(downloadDir, fileName);
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                ToastUtils.showShortToastCenter(getActivity(), "保存成功 路径：Download/爱发电");
                
                //通知系统相册刷新
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                getActivity().sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success and after exceptions alike, closing the stream whenever one was
            // opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean noStoragePower() {
        // From Android 10 saving goes through MediaStore, so no permission is reported as missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        } else {
            // Below Android 10 the permission is checked from API 23 on; on older releases it
            // is granted at install time.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        }
    }

    private void setUI(UserModel model) {
        // A user counts as a creator when user.creator exists and has a non-empty category_id;
        // creators get the stats dashboard, everyone else the sponsoring one. model.user must not
        // be null.
        boolean isCreater = model.user.creator != null && !TextUtils.isEmpty(model.user.creator.category_id);
        url = isCreater ? WebTools.web_dashboard_stats : WebTools.web_dashboard_sponsoring;
        wb_my.loadUrl(url);
    }

    private void request() {
        // Each missing level (no profile, no user, empty user_id) stops the spinner and returns
        // without a request, so the page is never loaded without a stored user id.
        ProfileModel profileModel = SharedPreferencesUtils.get(getActivity(), Contacts.SP_FILENAME_PROFILE, ProfileModel.class);
        if (profileModel == null) {
            srl_my.setRefreshing(false);
            return;
        } else if (profileModel.user == null) {
            srl_my.setRefreshing(false);
            return;
        } else if (TextUtils.isEmpty(profileModel.user.user_id)) {
            srl_my.setRefreshing(false);
            return;
        }
        String userid = profileModel.user.user_id;
        RequestService.userInfo(userid, new BaseObserver<BaseModel<UserModel>>() {
            @Override
            protected void onSuccees(BaseModel<UserModel> userModelBaseModel) throws Exception {
                UserModel userModel = userModelBaseModel.data;
                srl_my.setRefreshing(false);
                if (userModel == null) {
                    return;
                }
                SharedPreferencesUtils.set(getActivity(), Contacts.SP_FILENAME_USER_MODEL, userModel);
                EventBus.getDefault().post(userModel);//通知界面
                setUI(userModel);
            }

            @Override
            protected void onApiError(int code, String description) throws Exception {
                // An API error shows the server's description; other failures show a toast chosen
                // by isNetWorkError.
                ToastUtils.showShortToastBottom(getActivity(), description);
                srl_my.setRefreshing(false);
            }

            @Override
            protected void onFail(Throwable e, boolean isNetWorkError) throws Exception {
                TipsTools.failToast(getActivity(), isNetWorkError);
                srl_my.setRefreshing(false);

            }
        });
    }

    @Override
    public void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel only hides the panel; confirm delegates the logout to the host, which must be
            // a MainActivity.
            case R.id.tv_logout_cancel:
                logout_layout.setVisibility(View.GONE);
                break;
            case R.id.tv_logout_done:
                ((MainActivity) getActivity()).logout();
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The theme is applied again on every resume, so a change made elsewhere shows on return.
        handleTheme();
    }

    private void handleTheme() {
        // With no stored theme the layout's default backgrounds stay; otherwise both the parent
        // and the web view get the night or day color.
        ThemeColorModel colorModel = SharedPreferencesUtils.get(getActivity(), Contacts.SP_FILENAME_THEME_COLOR, ThemeColorModel.class);
        if (colorModel == null) {
            return;
        }
        rl_parent.setBackgroundColor(getResources().getColor(colorModel.isNightTheme() ? R.color.bgColor_night : R.color.bgColor_day));
        wb_my.setBackgroundColor(getResources().getColor(colorModel.isNightTheme() ? R.color.bgColor_night : R.color.bgColor_day));
    }
}
