/*
 * Sets up process-wide state when the app starts: the static context references and instance, a
 * lifecycle listener that records which activity is resumed, the verification SDK, and a cleanup
 * of unfinished audio downloads. getCurrentContext returns the resumed activity when there is one
 * and the application otherwise. getScreenInches works out the physical screen diagonal from the
 * display metrics.
 */
package net.garletor.garletor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import net.garletor.garletor.service.AudioRepository;

/**
 * The application: holds the app-wide context and tracks the resumed activity.
 */
public class GarletorApplication extends Application {
    public static final String QQ_APPID = "100000000";

    public static Context context;
    public static Context appContext;
    public static GarletorApplication instance;

    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // All three statics point at this one object, so they stay null until onCreate has run.
        context = appContext = instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only the recorded activity clears the field, so the late pause of an earlier
                // activity cannot wipe out one that has resumed since.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        JVerificationInterface.init(this);
        // Downloads cut off by the last exit are removed.
        AudioRepository.deleteUnfinished(this);
    }

    public static GarletorApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The resumed activity, else the application.
     */
    public Context getCurrentContext() {
        return currentActivity != null ? currentActivity : this;
    }

    public double getScreenInches() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give inches per side. For example, 1080 px at 440 dpi is
        // about 2.45 in and 2340 px at 440 dpi about 5.32 in, so the diagonal comes out near 5.86
        // in.
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }
}
