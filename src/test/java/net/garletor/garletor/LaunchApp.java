package net.garletor.garletor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import net.garletor.garletor.audio.PlayService;
import net.garletor.garletor.service.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.GarletorServer;

/**
 * The start: runs the server stand-in, points the app at it, starts the manifest's launcher
 * activity under Robolectric and prints what the screen shows. Run it with
 * {@code mvn test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Integer.getInteger falls back to 0 when the system property "port" is missing or not a
        // number.
        GarletorServer server = AppTestEnvironment.startServer(Integer.getInteger("port", 0));
        System.out.println("Server stand-in on " + ApiConfig.testHost);
        // Screens bind the player service; Robolectric hands them this one.
        Application app = (Application) GarletorApplication.context;
        // The binder comes from a PlayService that Robolectric builds and creates here; onBind is
        // called with a null intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.setupService(PlayService.class).onBind(null));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(GarletorApplication.context.getPackageName());
        // Takes the first match; if the manifest declares no launcher activity for this package,
        // get(0) throws IndexOutOfBoundsException and the run fails.
        ResolveInfo info = GarletorApplication.context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> activityClass =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the window's views exist
        // before they are printed.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();

        System.out.println("Started " + activityClass.getSimpleName() + "; the screen shows:");
        print(activity.getWindow().getDecorView(), "  ");
        server.stop();
    }

    /**
     * Prints the text of each visible non-empty TextView, depth-first; a view that is not VISIBLE
     * returns before its children are visited, so a hidden parent hides its whole subtree. Every
     * line gets the same indent, because the recursion passes it on unchanged.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
