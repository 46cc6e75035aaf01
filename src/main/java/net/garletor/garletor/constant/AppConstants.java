/*
 * Holds shared app constants: the download directory, the SharedPreferences keys that models are
 * stored under, and two helpers. isSpecialUser reads the stored profile on every call and checks
 * its user id against a fixed set. getVersionName reads the installed package's version name.
 */
package net.garletor.garletor.constant;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.tools.SharedPreferencesUtils;

public class AppConstants {

    public static String downloadDir =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + Environment.DIRECTORY_DOWNLOADS + File.separator
                    + "爱发电";

    /**
     * These are the storage keys under which the models are saved and read back through SharedPreferencesUtils.
     */
    public static String userInfoKey = "UserInfo";
    public static String profileKey = "Profile";
    public static String userModelKey = "UserModel";
    public static String apiEnvironmentKey = "ApiEnvironmentModel";
    public static String cancelCheckVersionKey = "CancelCheckVersionModel";
    public static String audioModelListKey = "AudioModelList";
    public static String termsModelKey = "TermsModel";
    public static String audioPlayModeKey = "AudioPlayModeModel";

    /**
     * Returns false when no profile is stored, or when its user or user_id is missing or empty.
     * Otherwise it returns true only if user_id equals one of the six listed ids.
     */
    public static boolean isSpecialUser(){
        // Read fresh from storage on each call, so a profile saved under profileKey is seen at
        // once.
        ProfileModel profileModel = SharedPreferencesUtils.get(GarletorApplication.context, AppConstants.profileKey, ProfileModel.class);
        return profileModel != null && profileModel.user != null && !TextUtils.isEmpty(profileModel.user.user_id)
                && (profileModel.user.user_id.equals("09e247d62e6f11e8b3d652540025c377")
                    || profileModel.user.user_id.equals("179f19102e7111e8bf4d52540025c377")
                    || profileModel.user.user_id.equals("eba477c82e8511e8b1f452540025c377")
                    || profileModel.user.user_id.equals("cda94af02e8511e8a87c52540025c377")
                    || profileModel.user.user_id.equals("27f7cea2370d11e8ae8852540025c377")
                    || profileModel.user.user_id.equals("efe23e54eca511e8a81f52540025c377"));
    }

    /**
     * Returns the installed package's versionName, or an empty string when the package manager
     * cannot find this app's package.
     */
    public static String getVersionName(Context context){
        PackageManager packageManager = context.getPackageManager();
        try {

               return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }


}
