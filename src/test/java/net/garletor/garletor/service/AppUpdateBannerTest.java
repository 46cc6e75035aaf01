/*
 * Starts the logged-out launcher while faking the installed version name, and checks the update
 * panel against the server's releases. An optional update shows the release note, and a ticked
 * cancel is remembered. A forced update hides the cancel and no-check controls and ignores taps.
 * The latest version shows nothing. The Rx io scheduler is swapped for the trampoline before each
 * test and restored after, so the check runs on the calling thread.
 */
package net.garletor.garletor.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import net.garletor.garletor.AppTestEnvironment;
import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.activity.InitialActivity;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.model.CancelCheckVersionModel;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.GarletorServer;

/**
 * The update check of the logged-out start (InitialActivity → AppUpdateBanner) against the server
 * stand-in's releases (latest 0.0.28, minimum 0.0.20). Requests run on the calling thread here, so
 * once the start has run and the main looper is idle the check has answered (also when it shows
 * nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateBannerTest {
    private GarletorServer server;

    @Before
    public void setUp() throws IOException {
        server = AppTestEnvironment.startServer(0);
        // Schedulers.io() consults this handler on every call, so it must be set before the
        // activity subscribes to its request.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // RxJavaPlugins is process-wide, so without this reset the trampoline would stay in force
        // for later test classes.
        RxJavaPlugins.reset();
        server.stop();
    }

    /** Starts the launcher as the app version {@code version} and returns its update panel. */
    private static View startAs(String version) {
        Context context = GarletorApplication.context;
        // Overwrites versionName in Robolectric's package info, which is the version the update
        // check compares with the releases.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = version;
        Activity activity = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // Runs the results posted to the main looper, so the panel's visibility is final when it
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.update_layout);
    }

    @Test
    public void optionalUpdateShowsReleaseNoteAndTickedCancelIsRemembered() {
        // 0.0.25 lies between the minimum 0.0.20 and the latest 0.0.28, so the update is offered
        // but may be skipped.
        View panel = startAs("0.0.25");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("New audio player\nDownloads and play history",
                ((TextView) panel.findViewById(R.id.tv_update_tips)).getText().toString());

        // Ticking the box before cancelling stores the latest release, 0.0.28. On the next start
        // with the same version the panel therefore stays gone.
        panel.findViewById(R.id.cb_main_checkversion).performClick();
        panel.findViewById(R.id.tv_update_cancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("0.0.28", SharedPreferencesUtils.get(GarletorApplication.context,
                AppConstants.cancelCheckVersionKey, CancelCheckVersionModel.class).version);
        assertEquals(View.GONE, startAs("0.0.25").getVisibility());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        // 0.0.10 is below the minimum 0.0.20, so the update is forced. Both ways out are hidden,
        // and a tap on the panel itself leaves it shown.
        View panel = startAs("0.0.10");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.tv_update_cancel).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.ll_main_nocheck).getVisibility());
        panel.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void upToDateShowsNoBanner() {
        // A version equal to the latest release gives no panel.
        assertEquals(View.GONE, startAs("0.0.28").getVisibility());
    }
}
