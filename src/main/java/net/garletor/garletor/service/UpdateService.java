/*
 * Shows an in-app update prompt inside a caller-supplied overlay layout and sends the user to an
 * app market, or to a web page, to update. The constructor binds the overlay's child views, hides
 * it and calls initData, which reads the channel through getChannelName and fills marketList with
 * the market packages to try. checkUpdate then sends the current version name through
 * RequestService; on a reply carrying update info it fills the text, decides whether the prompt
 * may be dismissed or skipped, and wires the cancel and update buttons. The update button walks
 * marketList with isPackageExist and launchAppDetail and falls back to a fixed web page. A skipped
 * version is stored in shared preferences and read back on later background checks.
 */
package net.garletor.garletor.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.BaseActivity;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.CancelCheckVersionModel;
import net.garletor.garletor.model.UpdateModel;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;
import net.garletor.garletor.tools.ToastUtils;

public class UpdateService {
    /**
     * Public and non-final; it is the id placed in the market details link, so changing it
     * redirects every later update tap.
     */
    public static String packageName = "net.garletor.garletor";
    public static final String PACKAGE_TENCENT_MARKET = "com.tencent.android.qqdownloader";
    public static final String PACKAGE_BAIDU_MARKET = "com.baidu.appsearch";
    public static final String PACKAGE_WANDOUJIA_MARKET = "com.wandoujia.phoenix2";
    public static final String PACKAGE_HUAWEI_MARKET = "com.huawei.appmarket";
    public static final String PACKAGE_COOL_MARKET = "com.coolapk.market";
    public static final String PACKAGE_VIVO_MARKET = "com.bbk.appstore";
    public static final String PACKAGE_MI_MARKET = "com.xiaomi.market";
    public static final String PACKAGE_OPPO_MARKET = "com.oppo.market";
    public static final String PACKAGE_GOOGLE_MARKET = "com.android.vending";
    public static final String PACKAGE_MEIZU_MARKET = "com.meizu.mstore";

    private Context context;
    private ViewGroup update_layout;
    private TextView tv_update_tips;
    private ProgressBar proBar;
    private LinearLayout ll_main_nocheck;
    private CheckBox cb_main_checkversion;
    private TextView tv_update_update;
    private TextView tv_update_cancel;

    /**
     * Ordered market packages to try; public and mutable, reset by each initData call, and left
     * empty when the channel name is null or empty.
     */
    public List<String> marketList = new ArrayList<>();

    /**
     * update_layout must contain views with the ids looked up below, otherwise the matching field
     * stays null when checkUpdate later uses it.
     */
    public UpdateService(Context context, ViewGroup update_layout) {
        this.context = context;
        this.update_layout = update_layout;
        // Hidden at once, so the prompt appears only after a checkUpdate reply decides to show it.
        this.update_layout.setVisibility(View.GONE);
        tv_update_tips = update_layout.findViewById(R.id.tv_update_tips);
        proBar = update_layout.findViewById(R.id.proBar);
        ll_main_nocheck = update_layout.findViewById(R.id.ll_main_nocheck);
        cb_main_checkversion = update_layout.findViewById(R.id.cb_main_checkversion);
        tv_update_update = update_layout.findViewById(R.id.tv_update_update);
        tv_update_cancel = update_layout.findViewById(R.id.tv_update_cancel);


        // Consumes taps on the overlay so they do not fall through to the views behind it while
        // the prompt is up.
        update_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截下发
            }
        });
        initData();
    }

    /**
     * Maps the channel name to market packages: a recognised name gives exactly one entry; any
     * other non-empty name gives all ten in the order below; null or empty leaves the list empty,
     * so the update button goes straight to the web fallback.
     */
    public void initData() {
        String channelName = getChannelName(context);
        // Cleared first so that calling initData again replaces the list rather than appending to
        // it.
        marketList.clear();
        if (!TextUtils.isEmpty(channelName)) {
            if (channelName.equals("xiaomi")) {
                marketList.add(PACKAGE_MI_MARKET);
            } else if (channelName.equals("meizu")) {
                marketList.add(PACKAGE_MEIZU_MARKET);
            } else if (channelName.equals("vivo")) {
                marketList.add(PACKAGE_VIVO_MARKET);
            } else if (channelName.equals("oppo")) {
                marketList.add(PACKAGE_OPPO_MARKET);
            } else if (channelName.equals("huawei")) {
                marketList.add(PACKAGE_HUAWEI_MARKET);
            } else if (channelName.equals("kuan")) {
                marketList.add(PACKAGE_COOL_MARKET);
            } else if (channelName.equals("yingyongbao")) {
                marketList.add(PACKAGE_TENCENT_MARKET);
            } else if (channelName.equals("baidu")) {
                marketList.add(PACKAGE_BAIDU_MARKET);
            } else if (channelName.equals("wandoujia")) {
                marketList.add(PACKAGE_WANDOUJIA_MARKET);
            } else if (channelName.equals("google")) {
                marketList.add(PACKAGE_GOOGLE_MARKET);
            } else {
                marketList.add(PACKAGE_MI_MARKET);
                marketList.add(PACKAGE_MEIZU_MARKET);
                marketList.add(PACKAGE_VIVO_MARKET);
                marketList.add(PACKAGE_OPPO_MARKET);
                marketList.add(PACKAGE_HUAWEI_MARKET);
                marketList.add(PACKAGE_COOL_MARKET);
                marketList.add(PACKAGE_TENCENT_MARKET);
                marketList.add(PACKAGE_BAIDU_MARKET);
                marketList.add(PACKAGE_WANDOUJIA_MARKET);
                marketList.add(PACKAGE_GOOGLE_MARKET);
            }
        }

    }

    /**
     * isFromCheck true means the user asked for the check: they get a toast when no update exists,
     * and the skip and isShow rules are bypassed; false is a background check that stays silent.
     */
    public void checkUpdate(final boolean isFromCheck) {
        // Concatenating with "" turns a null version name into the text "null" rather than passing
        // null on.
        RequestService.checkUpdate("" + Contacts.getVersionName(context), new BaseObserver<BaseModel<UpdateModel>>() {
            @Override
            protected void onSuccees(BaseModel<UpdateModel> updateModelBaseModel) throws Exception {
                // A missing envelope, data or info object is treated as already up to date.
                if (updateModelBaseModel == null || updateModelBaseModel.data == null || updateModelBaseModel.data.info == null) {
                    if (isFromCheck) {
                        ToastUtils.showShortToastCenter(context, "已经是最新版本");
                    }
                    return;
                }
                // Forced updates hide the cancel button and the skip row, so the overlay cannot be
                // closed from here.
                if (updateModelBaseModel.data.info.isForce) {
                    tv_update_cancel.setVisibility(View.GONE);
                    ll_main_nocheck.setVisibility(View.GONE);
                    update_layout.setVisibility(View.VISIBLE);
                } else {
                    CancelCheckVersionModel cancelCheckVersionModel = SharedPreferencesUtils.get(context, Contacts.SP_FILENAME_CancelCheckVersionModel, CancelCheckVersionModel.class);
                    // && binds tighter than ||, so this reads: background check AND (saved skip
                    // version equals the offered version OR the server says not to show). Example:
                    // saved "2.1", offered "2.1", isShow true, isFromCheck false returns silently;
                    // the same reply with isFromCheck true shows the prompt.
                    if (!isFromCheck && (cancelCheckVersionModel != null && !TextUtils.isEmpty(cancelCheckVersionModel.version) && cancelCheckVersionModel.version.equals(updateModelBaseModel.data.info.version) || !updateModelBaseModel.data.info.isShow)) {
                        return;
                    }
                    // The skip checkbox row is offered only on background prompts.
                    if (isFromCheck) {
                        ll_main_nocheck.setVisibility(View.GONE);
                    } else {
                        ll_main_nocheck.setVisibility(View.VISIBLE);
                    }


                    update_layout.setVisibility(View.VISIBLE);
                }
                update_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //拦截下发
                    }
                });
                tv_update_tips.setText(updateModelBaseModel.data.info.content);
                // Listeners are replaced on every reply, so they always use the most recent
                // response's version and the current marketList.
                tv_update_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only a checked box records the skip; the stored version is compared on
                        // later background checks and is overwritten by the next skip.
                        if (cb_main_checkversion.isChecked()) {
                            CancelCheckVersionModel cancelCheckVersionModel = new CancelCheckVersionModel();
                            cancelCheckVersionModel.version = updateModelBaseModel.data.info.version;
                            SharedPreferencesUtils.set(context, Contacts.SP_FILENAME_CancelCheckVersionModel, cancelCheckVersionModel);
                        }
                        update_layout.setVisibility(View.GONE);
                    }
                });
                tv_update_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // context must be a BaseActivity for these casts. While storage permission
                        // is denied the tap only requests it and returns, so the user has to tap
                        // again after granting.
                        if (((BaseActivity) context).isStoragePermissionDenied()) {
                            ((BaseActivity) context).requestStoragePermission();
                            return;
                        }
                        // Opens the first installed market in marketList order that starts, and
                        // stops there.
                        for (int i = 0; i < marketList.size(); i++) {
                            // isPackageExist is checked first, so launchAppDetail only targets
                            // markets that are present; a failed launch moves on to the next
                            // entry.
                            if (isPackageExist(context, marketList.get(i))
                                    && launchAppDetail(context, packageName, marketList.get(i))) {
                                return;
                            }
                        }
                        // Used when no listed market is installed or opens, or the list is empty.
                        // Unlike launchAppDetail, this start is not wrapped in a catch, so a
                        // missing browser throws.
                        Uri uri = Uri.parse("https://h5coml.vivo.com.cn/h5coml/appdetail_h5/browser_v2/index.html?appId=2894965");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                });
            }

            // Network and API errors are ignored, so even a manual check gives no feedback when
            // the request fails.
            @Override
            protected void onFail(Throwable e, boolean isNetWorkError) throws Exception {
            }

            @Override
            protected void onApiError(int code, String description) throws Exception {
            }
        });

    }

    /**
     * Returns whether the details page was started; an empty appPkg does nothing. An empty
     * marketPkg leaves the intent unbound, so the system picks any app handling market links.
     * NEW_TASK allows launching from a non-activity context.
     */
    public static boolean launchAppDetail(Context ctx, String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return false;
            }

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any exception from this start ends in the catch below and turns into false, which
            // lets the caller try the next market.
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 其它异常，包括SecurityException、ActivityNotFoundException。
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds an intent carrying only the package and asks which activities could handle it; one or
     * more matches counts as installed, while a null or empty result counts as absent.
     */
    public static boolean isPackageExist(Context ctx, String pkg) {
        PackageManager pm = ctx.getPackageManager();
        Intent pkgIntent = new Intent().setPackage(pkg);
        List<ResolveInfo> avalibleOfThisPkg = pm.queryIntentActivities(pkgIntent, 32);
        if (avalibleOfThisPkg == null || avalibleOfThisPkg.size() < 1) {
            return false;
        }
        return true;
    }

    /**
     * 获取渠道名
     */
    public static String getChannelName(Context ctx) {
        // Returns null for a null context, the meta-data value when the application meta-data
        // bundle exists, and otherwise the default below.
        if (ctx == null) {
            return null;
        }
        // Kept when the package manager, application info or meta-data bundle is missing, or when
        // the package lookup throws.
        String channelName = "umeng";
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // If the bundle lacks this key, getString returns null and so does this
                        // method, which leaves marketList empty in initData.
                        channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }
}
