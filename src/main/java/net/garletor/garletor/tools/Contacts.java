/*
 * Holds app-wide constants and small helpers: web page URLs built from the HTTP base URL, the
 * folder for saved images, the SharedPreferences file names passed to SharedPreferencesUtils,
 * permission prompt texts, and checks for developer accounts, app version and tablet screens. The
 * URL and path fields are computed once when the class is initialized, so a later change in what
 * HttpConfig.getBaseUrl returns is not seen here.
 */
package net.garletor.garletor.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.service.HttpConfig;

public class Contacts {
    //服务条款
    public static final String TERM_URL = HttpConfig.getBaseUrl() + "term";
    //隐私政策
    public static final String PRIVACY_URL = HttpConfig.getBaseUrl() + "privacy";

    public static final String SIMPLE_URL= HttpConfig.getBaseUrl() + "app/simple";

    //图片保存文件路径
    public static String IMG_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "爱发电";

    /**
     * Each SP_FILENAME value names one SharedPreferences file; SharedPreferencesUtils stores
     * objects there under their class simple name, so one file holds at most one entry per model
     * class.
     */
    public static String SP_FILENAME_USER = "UserInfo";
    public static String SP_FILENAME_PROFILE = "Profile";
    public static String SP_FILENAME_USER_MODEL = "UserModel";
    public static String SP_FILENAME_API_ENVIRONMENT_MODEL = "ApiEnvironmentModel";
    public static String SP_FILENAME_CancelCheckVersionModel = "CancelCheckVersionModel";
    public static String SP_FILENAME_AUDIO = "AudioModelList";
    public static String SP_FILENAME_TERMS_MODEL = "TermsModel";
    public static String SP_FILENAME_AUDIOPLAYMODE_MODEL = "AudioPlayModeModel";
    public static String SP_FILENAME_AUDIO_PLAY_HISTROY = "AudioPlayHistroyList";
    public static String SP_FILENAME_THEME_COLOR = "ThemeColorModel";
    public static String SP_FILENAME_BOTTOM_PLAY_AUDIO_MODEL = "BottomPlayViewAudioModel";
    public static String SP_FILENAME_REFUSE_PRIVACY_MODEL = "RefusePrivacyModel";
    public static String SP_FILENAME_PERMISSION_ALLOW_MODEL = "PermissionAllowModel";

    //贴士内容
    public static String TIPS_SCAN = "相机信息授权提示\n" +
            "\n" +
            "为了实现使用相机扫一扫、设置头像、主页背景、发送图片和多媒体的功能，需要向您申请授权摄像头拍摄权限。请问是否允许？";
    public static String TIPS_FILE_SAVE = "爱发电申请获取文件读取和存储权限，以向您提供本地图片保存、上传头像、发布图片与多媒体文件的功能\n " +
            "\n" +
            "请问是否允许并保存？";

    /**
     * Reads the ProfileModel saved in the Profile file and returns true only if it exists, has a
     * user with a non-empty user_id, and that id equals one of the eight fixed ids below; a
     * missing or unparsable profile gives false.
     */
    public static boolean isDeveloperUserId() {
        ProfileModel profileModel = SharedPreferencesUtils.get(GarletorApplication.appContext, Contacts.SP_FILENAME_PROFILE, ProfileModel.class);
        return (profileModel != null)
                && (profileModel.user != null)
                && (!TextUtils.isEmpty(profileModel.user.user_id))
                && (profileModel.user.user_id.equals("09e247d62e6f11e8b3d652540025c377")
                || profileModel.user.user_id.equals("179f19102e7111e8bf4d52540025c377")
                || profileModel.user.user_id.equals("eba477c82e8511e8b1f452540025c377")
                || profileModel.user.user_id.equals("cda94af02e8511e8a87c52540025c377")
                || profileModel.user.user_id.equals("27f7cea2370d11e8ae8852540025c377")
                || profileModel.user.user_id.equals("efe23e54eca511e8a81f52540025c377")
                || profileModel.user.user_id.equals("8a7165f486c711ebbaf352540025c377")
                || profileModel.user.user_id.equals("80a0b7b47ff211ea990952540025c377"));
    }

    /**
     * Returns the app's versionName, or an empty string when the package lookup throws
     * NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            // The package name comes from the application context, so the lookup is always for
            // this app whatever context is passed.
            packageInfo = packageManager.getPackageInfo(GarletorApplication.appContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Masks the size bits of screenLayout and treats LARGE or bigger as a tablet: NORMAL (2) is
     * below LARGE (3) and gives false, while XLARGE (4) gives true.
     */
    public static boolean isPad(Context context) {
        int size = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK);
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;

    }
}
