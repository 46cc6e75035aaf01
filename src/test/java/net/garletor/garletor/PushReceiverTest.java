/*
 * Sends push broadcasts to the app's receivers under Robolectric, both the SDK-style message kinds
 * and the plain intent actions. Each test counts the RequestCheckModel events that a subscriber on
 * the default EventBus hears. It checks what the NotificationManager shadow holds and reads the
 * activity intents the application started after a tap or an opened broadcast. The subscriber is
 * registered before each test and unregistered after it, and JUnit builds a new instance per test,
 * so each count starts at zero.
 */
package net.garletor.garletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import cn.jpush.android.service.JPushMessageReceiver;
import net.garletor.garletor.activity.InitialActivity;
import net.garletor.garletor.activity.WebViewActivity;
import net.garletor.garletor.model.RequestCheckModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push broadcasts through the manifest's receivers: an arrived message asks for a check and is
 * shown; its tap opens the message's page, or the launcher when it has none.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private static final String URL = "https://garletor.net/p/1";

    private final Application app = (Application) GarletorApplication.context;
    private final Checks checks = new Checks();

    /**
     * The subscriber method is public, as EventBus requires, and count only grows, once per posted
     * RequestCheckModel.
     */
    public static class Checks {
        int count;

        @Subscribe
        public void onCheck(RequestCheckModel model) {
            count++;
        }
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(checks);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(checks);
    }

    /**
     * sendBroadcast only queues delivery on the main looper; idling it runs the receivers before
     * the next assertion reads counts or started activities.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity that names a component (skips e.g. permission requests). */
    private Intent startedActivity() {
        // Drains the queue of started intents, so each one is consumed once; intents without a
        // component are dropped on the way, and null means the queue is empty.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    /** Sends MyJpushReceiverNew an arrived message, taps its notification, returns what opened. */
    private Intent arriveAndTap(String extras) throws Exception {
        broadcast(new Intent(JPushMessageReceiver.ACTION)
                .putExtra(JPushMessageReceiver.EXTRA_KIND, JPushMessageReceiver.KIND_NOTIFICATION_ARRIVED)
                .putExtra(JPushMessageReceiver.EXTRA_TITLE, "New post")
                .putExtra(JPushMessageReceiver.EXTRA_EXTRA, extras));
        // Arrival alone must post exactly one check request and exactly one notification titled
        // from the message. It must start nothing until the notification is tapped.
        assertEquals(1, checks.count);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New post", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNull(startedActivity());
        // Sending the notification's PendingIntent acts as the user's tap; idling the looper lets
        // the activity it leads to be started.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return startedActivity();
    }

    @Test
    public void sdkMessageTapOpensItsPage() throws Exception {
        Intent opened = arriveAndTap("{\"url\":\"" + URL + "\"}");
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(URL, opened.getStringExtra("url"));
    }

    @Test
    public void sdkMessageWithoutUrlTapOpensLauncher() throws Exception {
        assertEquals(InitialActivity.class.getName(), arriveAndTap("{}").getComponent().getClassName());
    }

    @Test
    public void receivedAsksForCheckAndOpenedWithUrlOpensPage() {
        // These actions carry the message's extras as a JSON string under
        // "cn.jpush.android.EXTRA"; its "url" field picks WebViewActivity and is passed on as the
        // "url" extra.
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED"));
        assertEquals(1, checks.count);
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"" + URL + "\"}"));
        Intent opened = startedActivity();
        assertNotNull(opened);
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(URL, opened.getStringExtra("url"));
    }

    @Test
    public void openedWithoutUrlOpensLauncherAndWithoutExtrasNothing() {
        // The first broadcast must start nothing, so startedActivity() is null before the second
        // broadcast queues its launcher intent.
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        assertNull(startedActivity());
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", "{}"));
        assertEquals(InitialActivity.class.getName(), startedActivity().getComponent().getClassName());
    }
}
