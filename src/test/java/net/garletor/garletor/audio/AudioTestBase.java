package net.garletor.garletor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.garletor.garletor.AppTestEnvironment;
import net.garletor.garletor.AppTestEnvironment.Result;
import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.activity.AudioPlayerActivity;
import net.garletor.garletor.model.AudioDownloadModel;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioModelFromServer;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.service.ApiConfig;
import net.garletor.garletor.service.AudioPlayHistoryManager;
import net.garletor.garletor.service.DownLoadServiice;
import net.garletor.garletor.service.RequestService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.GarletorServer;

/**
 * Shared set-up of the audio tests: the server stand-in, a fresh player bound through PlayService,
 * media info for every post (stream URL and downloaded file), and the activities a test opened.
 */
public abstract class AudioTestBase {
    /** Posts of the server stand-in with their lengths in ms. */
    static final String DIARY = "92aa33b68b4a11e8aa6952540025c377";
    static final String RADIO = "2da755247a8911e8ad6d52540025c377";
    static final String PIANO = "3f1c0e2a8b4a11e8aa6952540025c377";
    /**
     * These lengths become the durations of the shadow media player, e.g. DIARY plays for 2011 ms.
     */
    static final Map<String, Integer> LENGTH = Map.of(DIARY, 2011, RADIO, 3004, PIANO, 1488);

    GarletorServer server;
    Application app;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** Download progress values as posted, and the URLs whose download finished. */
    final List<Integer> progress = new ArrayList<>();
    final List<String> finished = new ArrayList<>();

    @Before
    public void setUpAudio() throws Exception {
        server = AppTestEnvironment.startServer(0);
        app = (Application) GarletorApplication.context;
        // The player is a JVM-wide singleton: each test starts from a new one that PlayService inits.
        Constructor<AudioPlayer> create = AudioPlayer.class.getDeclaredConstructor();
        create.setAccessible(true);
        // The reflection replaces the holder's instance field, so AudioPlayer.get() returns the
        // new player.
        Field instance = Class.forName(AudioPlayer.class.getName() + "$SingletonHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, create.newInstance());
        // bindService to PlayService is answered with the binder of a really created service,
        // which sets up the player.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.setupService(PlayService.class).onBind(null));
        for (Map.Entry<String, Integer> post : LENGTH.entrySet()) {
            // Preparation delay 0 makes prepare finish at once.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(post.getValue(), 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mediaUrl(post.getKey())), info);
            // Both the stream URL and the downloaded file are known, so playback works from either
            // source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localFile(post.getKey()).getAbsolutePath()), info);
        }
        resetShared();
        // The test registers only after the reset, so it sees no events left over from set-up.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDownAudio() {
        // The test unregisters first, so events posted while tearing down don't land in the lists.
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        AudioPlayer.get().stopPlayer();
        // The sleep timer is set back so it cannot carry over to the next test.
        AudioPlayer.get().setSleepTime(-1);
        resetShared();
        server.stop();
    }

    /** The play history cache and the bottom bar's flags are statics too. */
    private static void resetShared() {
        for (AudioModel played : AudioPlayHistoryManager.getAudioPlayHistroyListByReverse()) {
            AudioPlayHistoryManager.removePlayRecord(played);
        }
        BottomPlayView.dissmissBottomPlayViewFlag = false;
        BottomPlayView.isLastPlaySetAndNoPlaying = false;
    }

    @Subscribe
    public void onDownload(AudioDownloadModel event) {
        // Download events may arrive on the download thread while await reads the lists on the
        // test thread.
        synchronized (progress) {
            progress.add(event.progress);
            if (event.downFinish) {
                finished.add(event.url);
            }
        }
    }

    static String mediaUrl(String id) {
        return ApiConfig.testHost + "/media/" + id + ".mp3";
    }

    File localFile(String id) {
        return new File(app.getExternalFilesDir("audio"), id + ".mp3");
    }

    /** Runs the main looper's due tasks (the clock stands still) until the condition holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 2000 rounds of 10 ms sleep each, i.e. about 20 s, before the test fails.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("condition not reached", i < 2000);
            // The sleep lets background threads (network, download) move on. idle runs due tasks
            // without moving the clock.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the main looper's clock, running what falls due (playback, timers). */
    static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The post as the server gives it now (like state as seen by the stored user). */
    static AudioModel fetch(String id) throws InterruptedException {
        Result<BaseModel<AudioModelFromServer>> result = new Result<>();
        RequestService.getAudioDetail(id, result);
        await(() -> result.done);
        // If the request failed, success is null and this throws.
        return result.success.data.post;
    }

    /** Downloads a post through DownLoadServiice as the player's download button starts it. */
    AudioModel download(String id) throws InterruptedException {
        AudioModel post = fetch(id);
        Intent intent = new Intent(app, DownLoadServiice.class).putExtra("audioModel", post);
        // The start id is 1 and the flags are 0, as a first plain start.
        Robolectric.buildService(DownLoadServiice.class, intent).create().startCommand(0, 1);
        await(() -> {
            synchronized (progress) {
                // The download counts as done once the finish event carries the post's audio URL.
                return finished.contains(post.audio);
            }
        });
        return post;
    }

    /** A plain screen to start others from (and to host the bottom bar). */
    Activity host() {
        return track(Robolectric.buildActivity(Activity.class).setup());
    }

    /** Creates and resumes the activity that {@code from} started last. */
    <T extends Activity> T open(Class<T> type, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // This fails at once if the last started screen is of another type.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return track(Robolectric.buildActivity(type, next).setup());
    }

    private <T extends Activity> T track(ActivityController<T> controller) {
        opened.add(controller);
        // Idling runs what onCreate and onResume posted before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the player screen on a post as the app does, and lets it prepare. */
    AudioPlayerActivity openPlayer(AudioModel post) {
        Activity host = host();
        AudioPlayerActivity.start(host, post, false);
        return open(AudioPlayerActivity.class, host);
    }

    /** The row views a RecyclerView shows after a layout pass. */
    static List<View> rows(RecyclerView list) {
        // Exact 1080 by 1920 specs make the list lay out rows. Only attached children are counted,
        // so rows past the screen are left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
