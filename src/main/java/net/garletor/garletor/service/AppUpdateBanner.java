/*
 * Runs an in-layout update banner. checkUpdate asks the server for the latest version info and
 * decides whether to show the banner from the force flag, the server's show flag and any version
 * the user chose to skip, which is kept in shared preferences. It then wires the cancel and update
 * buttons. The update button first requires storage permission, then tries to open the app's
 * details page in a store package picked by refreshMarkets from the build's channel meta-data. If
 * no listed store is installed or opens, it falls back to downloadAndInstallApk. The constructor
 * must run first, because it binds the views, hides the container and fills marketPackages.
 */
package net.garletor.garletor.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.CancelCheckVersionModel;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.model.UpdateModel;
import net.garletor.garletor.tools.SharedPreferencesUtils;
import net.garletor.garletor.tools.ToastUtils;

public class AppUpdateBanner {

    private Context context;
    private ViewGroup container;
    private TextView updateTips;
    private ProgressBar progressBar;
    private LinearLayout noCheckLayout;
    private CheckBox checkVersionBox;
    private TextView updateButton;
    private TextView cancelButton;

    /**
     * Holds at most one store package and is rebuilt by refreshMarkets. The update button tries
     * the entries in order.
     */
    public List<String> marketPackages = new ArrayList<String>();
    public static final String xiaomiMarket = "com.xiaomi.market";
    public static final String xiaomiMarketDetailActivity = "com.xiaomi.market.ui.AppDetailActivity";
    public static final String meizuStore = "com.meizu.mstore";
    public static final String meizuAppMainActivity = "com.meizu.flyme.appcenter.activitys.AppMainActivity";
    public static final String vivoAppStore = "com.bbk.appstore";
    public static final String vivoAppStoreTabActivity = "com.bbk.appstore.ui.AppStoreTabActivity";
    public static final String oppoMarket = "com.oppo.market";
    public static final String extraMarketPackage = "a.a.a.aoz";
    public static final String huaweiAppMarket = "com.huawei.appmarket";
    public static final String huaweiThirdApiActivity = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
    public static final String coolApkMarket = "com.coolapk.market";
    public static final String coolApkAppActivity = "com.coolapk.market.view.app.AppViewV8Activity";
    public static final String tencentDownloader = "com.tencent.android.qqdownloader";
    public static final String tencentLinkProxyActivity = "com.tencent.pangu.link.LinkProxyActivity";
    public static final String baiduAppSearch = "com.baidu.appsearch";
    public static final String wandoujiaPhoenix = "com.wandoujia.phoenix2";
    public static final String googlePlayStore = "com.android.vending";

    /**
     * Package id passed to openMarket as the details page to show. It is a mutable static, so any
     * change affects every instance.
     */
    public static String appPackageName = "net.garletor.garletor";

    public AppUpdateBanner(Context context, ViewGroup container){
        this.context = context;
        this.container = container;
        // Starts hidden. Only checkUpdate and the download flow make it visible.
        this.container.setVisibility(View.GONE);
        this.updateTips = container.findViewById(R.id.tv_update_tips);
        this.progressBar = container.findViewById(R.id.proBar);
        this.noCheckLayout = container.findViewById(R.id.ll_main_nocheck);
        this.checkVersionBox = container.findViewById(R.id.cb_main_checkversion);
        this.updateButton = container.findViewById(R.id.tv_update_update);
        this.cancelButton = container.findViewById(R.id.tv_update_cancel);

        // An empty click listener makes the container clickable, so taps on the banner are
        // consumed instead of reaching views behind it.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        refreshMarkets();
    }

    /**
     * Clears and rebuilds marketPackages from getChannel. A null or empty channel, or one that
     * matches none of the names below, leaves the list empty. Because each check is an equality
     * test on one string, at most one package is added. For example, channel "oppo" yields a
     * one-element list holding oppoMarket.
     */
    public void refreshMarkets(){
        String channel = getChannel(context);
        marketPackages.clear();
        if(!TextUtils.isEmpty(channel)){
            if(channel.equals("xiaomi")){
                marketPackages.add(xiaomiMarket);
            }
            if(channel.equals("meizu")){
                marketPackages.add(meizuStore);
            }
            if(channel.equals("vivo")){
                marketPackages.add(vivoAppStore);
            }
            if(channel.equals("oppo")){
                marketPackages.add(oppoMarket);
            }
            if(channel.equals("huawei")){
                marketPackages.add(huaweiAppMarket);
            }
            if(channel.equals("kuan")){
                marketPackages.add(coolApkMarket);
            }
            if(channel.equals("yingyongbao")){
                marketPackages.add(tencentDownloader);
            }
            if(channel.equals("baidu")){
                marketPackages.add(baiduAppSearch);
            }
            if(channel.equals("wandoujia")){
                marketPackages.add(wandoujiaPhoenix);
            }
            if(channel.equals("google")){
                marketPackages.add(googlePlayStore);
            }
        }
    }

    public void checkUpdate(final boolean fromSettings){
        // Concatenating with an empty string turns a null version name into the text "null" rather
        // than passing null to the request.
        String version = "" + AppConstants.getVersionName(context);
        RequestService.checkUpdate(version, new BaseObserver<BaseModel<UpdateModel>>() {
            @Override
            protected void onSuccees(final BaseModel<UpdateModel> model) throws Exception {
                // A missing model, data or info counts as no update. Only a check started from
                // settings reports that, with a toast.
                if(model != null && model.data != null &&
                        model.data.info != null){
                    // A forced update hides the cancel button and the skip-checkbox row and shows
                    // the banner even if this version was skipped, so the banner cannot be
                    // dismissed.
                    if(model.data.info.isForce){
                        cancelButton.setVisibility(View.GONE);
                        noCheckLayout.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                    } else {
                        CancelCheckVersionModel cancel = SharedPreferencesUtils.get(context, AppConstants.cancelCheckVersionKey,
                                CancelCheckVersionModel.class);
                        // A background check (fromSettings false) stays silent when the server
                        // version equals the saved skipped version, or when the server sets isShow
                        // false. A check from settings ignores both. Example: with saved version
                        // "2.1" and server version "2.1", a launch check shows nothing, but a
                        // settings check shows the banner.
                        if(!fromSettings && ((cancel != null && !TextUtils.isEmpty(cancel.version)
                                && cancel.version.equals(model.data.info.version)) || !model.data.info.isShow)){
                            //该版本已被忽略或无需提示
                            return;
                        } else {
                            if(fromSettings){
                                noCheckLayout.setVisibility(View.GONE);
                            } else {
                                noCheckLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        container.setVisibility(View.VISIBLE);
                    }

                    // Listeners are reassigned on each successful check, so the cancel and update
                    // handlers always use the latest model's version.
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    updateTips.setText(model.data.info.content);

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The version is saved only when the box is checked, which is what
                            // makes later background checks return early for it. An unchecked
                            // cancel just hides the banner until the next check.
                            if (checkVersionBox.isChecked()) {
                                CancelCheckVersionModel cancelCheckVersionModel = new CancelCheckVersionModel();
                                cancelCheckVersionModel.version = model.data.info.version;
                                SharedPreferencesUtils.set(context, AppConstants.cancelCheckVersionKey, cancelCheckVersionModel);
                            }

                            container.setVisibility(View.GONE);
                        }
                    });

                    updateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Without storage permission a dialog opens and the click ends here.
                            // The user must tap update again after granting it.
                            if (!checkStoragePermission()) {
                                return;
                            }

                            // The first installed store in list order that opens wins, and the
                            // method returns before any direct download starts.
                            for (int i = 0; i < marketPackages.size(); i++) {
                                if (isMarketInstalled(context, marketPackages.get(i))
                                        && openMarket(context, appPackageName, marketPackages.get(i))) {
                                    return;
                                }
                            }

                            // Reached when marketPackages is empty, or when none of its stores is
                            // installed or accepts the details intent.
                            downloadAndInstallApk();
                        }
                    });
                } else {
                    if(fromSettings){
                        ToastUtils.showShortToastCenter(context, "已经是最新版本");
                    }
                }
            }

            // API errors and request failures are ignored, so a failed check shows nothing, even
            // when it came from settings.
            @Override
            protected void onApiError(int code, String msg) throws Exception {

            }

            @Override
            protected void onFail(Throwable e, boolean isNetworkError) throws Exception {

            }
        });
    }

    /**
     * Returns at once instead of waiting for the dialog, so a false result means the caller must
     * stop and let the user retry. The positive button opens this app's system details screen,
     * where the permission can be granted. The negative button only dismisses the dialog.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            new AlertDialog.Builder(context)
                    .setMessage("需要开启存储权限")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();

            return false;
        }
        return true;
    }

    public static boolean openMarket(Context ctx, String pkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(pkg)) {
                return false;
            }
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With an empty marketPkg the intent is not bound to a package, so any app that
            // handles market links may receive it.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when ctx is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Treats the package as installed when at least one activity resolves for an intent restricted
     * to it. A null or empty result means not installed.
     */
    public static boolean isMarketInstalled(Context ctx, String pkg) {
        PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(new Intent().setPackage(pkg), 32);
        if (list != null && list.size() >= 1) {
            return true;
        }
        return false;
    }

    /**
     * True when the package manager resolves at least one activity for the given intent.
     */
    @SuppressLint("WrongConstant")
    public static boolean canHandleIntent(Context context, Intent intent) {
        List list = context.getPackageManager().queryIntentActivities(intent, 1);
        return list.size() > 0;
    }

    public void downloadAndInstallApk() {
        com.pgyersdk.i.b_2.a(new com.pgyersdk.i.c_2() {
            @Override
            public void a() {
                Log.e("", "");
            }

            // This callback shows a toast, then builds a download listener whose callbacks show a
            // toast on failure, pass the finished file on, and show a toast with the first
            // progress value. For example, progress 42 appends 42 to the message, while a null or
            // empty progress array appends nothing.
            @Override
            public void a(com.pgyersdk.i.a.a_2 appInfo) {
                ToastUtils.showShortToastCenter(context, "开始下载");
                com.pgyersdk.i.b_2.a_2 builder = new com.pgyersdk.i.b_2.a_2();
                builder.a(new com.pgyersdk.i.a_2() {
                    @Override
                    public void a() {
                        ToastUtils.showShortToastCenter(context, "下载失败");
                    }

                    @Override
                    public void a(File file) {
                        com.pgyersdk.i.b_2.a(file);
                    }

                    @Override
                    public void a(Integer... progress) {
                        ToastUtils.showShortToastCenter(context, "正在下载" + (progress != null && progress.length > 0 ? progress[0] : ""));
                    }
                });
                com.pgyersdk.i.b_2.a(appInfo.b());

                // Replaces the cancel handler so that dismissing during a download only hides the
                // banner and no longer saves a skipped version.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        container.setVisibility(View.GONE);
                    }
                });

                // Keeps the banner visible while the download runs.
                container.setVisibility(View.VISIBLE);

            }

            // An exception at this step gets the same failure toast as the download listener's
            // failure callback.
            @Override
            public void a(Exception e) {
                ToastUtils.showShortToastCenter(context, "下载失败");
            }
        });
    }

    /**
     * Returns null for a null context. Otherwise it starts from "umeng" and, when the app's
     * meta-data bundle exists, replaces that with the channel entry. A bundle without that key
     * therefore yields null, and refreshMarkets then leaves marketPackages empty.
     */
    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        String channel = "umeng";
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    channel = appInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }
}
