/*
 * Runs the bottom play bar under Robolectric against the shared AudioPlayer singleton. Each test
 * puts a BottomPlayView into a host activity, plays posts fetched from the server the way a page
 * would, and then checks the bar's icons, the intent it starts, the play list screen it opens
 * (rows, count, delete, loop mode), its drag handling and its listener removal. Playback starts
 * asynchronously, so every play goes through playFromBar, which waits until the player really has
 * the post going.
 */
package net.garletor.garletor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.AudioPlayListActivity;
import net.garletor.garletor.activity.AudioPlayerActivity;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioPlayModeModel;
import net.garletor.garletor.service.AudioPlayHistoryManager;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/**
 * The bottom play bar (as the main screen hosts it and feeds it a post a page plays) and the play
 * history screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryAndBottomBarTest extends AudioTestBase {

    /**
     * Makes the bar the activity's whole content, so its views are attached to a window before a
     * test clicks them or looks them up by id.
     */
    private BottomPlayView bar(Activity main) {
        BottomPlayView bar = new BottomPlayView(main);
        main.setContentView(bar);
        return bar;
    }

    /** Plays a post from the bar as MainFragment does, until the player has it going. */
    private static void playFromBar(BottomPlayView bar, AudioModel post) throws InterruptedException {
        bar.setMusic(post, false);
        // The wait compares post_id rather than the object, and it also needs isPlaying, because
        // setMusic returns before the player has switched and started.
        await(() -> post.post_id.equals(AudioPlayer.get().getMusic().post_id) && AudioPlayer.get().isPlaying());
    }

    private static int icon(View view) {
        // Robolectric's drawable shadow records the resource id the drawable was loaded from, so
        // the icon checks compare ids such as icon_playlist_pause. This only works for an
        // ImageView whose drawable was set from a resource.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void barShowsThePostPlaysPausesAndOpensThePlayer() throws Exception {
        Activity main = host();
        BottomPlayView bar = bar(main);
        AudioModel post = fetch(RADIO);
        playFromBar(bar, post);
        assertEquals(View.VISIBLE, bar.getVisibility());
        View play = bar.findViewById(R.id.iv_bottom_play);
        assertEquals(R.drawable.icon_playlist_pause, icon(play));

        // Each click toggles the player. The first click pauses and swaps the icon to play, and
        // the second resumes.
        play.performClick();
        assertTrue(AudioPlayer.get().isPausing());
        assertEquals(R.drawable.icon_playlist_play, icon(play));
        play.performClick();
        assertTrue(AudioPlayer.get().isPlaying());

        bar.findViewById(R.id.iv_bottom_img).performClick();
        // The shadow records the started intent instead of launching it, so the test can read the
        // target class and the serialized post under "audioModel".
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(RADIO, ((AudioModel) started.getSerializableExtra("audioModel")).post_id);
    }

    @Test
    public void playedPostsFillThePlayListWhichDeletesAndSwitchesMode() throws Exception {
        Activity main = host();
        BottomPlayView bar = bar(main);
        AudioModel diary = fetch(DIARY);
        AudioModel radio = fetch(RADIO);
        // Playing diary and then radio adds both to the play history. The list shows the newest
        // first, so the expected order is radio, diary.
        playFromBar(bar, diary);
        playFromBar(bar, radio);

        bar.findViewById(R.id.iv_bottom_playlist).performClick();
        AudioPlayListActivity list = open(AudioPlayListActivity.class, main);
        RecyclerView rows = list.findViewById(R.id.rl_audioplaylist);
        assertEquals(List.of(radio.title, diary.title), titles(rows));
        assertEquals("播放列表 2", ((TextView) list.findViewById(R.id.tv_audioplaylist_count)).getText().toString());

        // Row 1 is diary, the older entry. The delete icon only opens the tips panel, and the
        // entry goes only after tv_tips_done, both from the list and from the stored history.
        rows(rows).get(1).findViewById(R.id.iv_audioplay_item_delete).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_tips_parent).getVisibility());
        list.findViewById(R.id.tv_tips_done).performClick();
        assertEquals(List.of(radio.title), titles(rows));
        assertEquals(1, AudioPlayHistoryManager.getAudioPlayHistroyListByReverse().size());

        // One tap on the loop control shows the single-track loop label and saves playMode 1 in
        // the play-mode preferences.
        list.findViewById(R.id.ll_loop_audioplaylist).performClick();
        assertEquals("单曲循环", ((TextView) list.findViewById(R.id.tv_loop_audioplaylist)).getText().toString());
        assertEquals(1, SharedPreferencesUtils.get(app, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL,
                AudioPlayModeModel.class).playMode);
    }

    @Test
    public void dragOnTheRightMovesTheBarWithTheFinger() {
        Activity main = host();
        FrameLayout parent = new FrameLayout(main);
        // The parent starts at y 0, so the expected 40 is exactly the finger's travel (540 − 500),
        // and the 30 px top padding does not add to it.
        parent.setPadding(0, 30, 0, 0);
        BottomPlayView bar = new BottomPlayView(main);
        parent.addView(bar);
        main.setContentView(parent);
        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1080, 300);
        // The events go straight to onTouchEvent with raw coordinates. x 700 of the 1080 px width
        // is on the right side of the bar.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 700, 500, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 700, 540, 0));
        assertEquals(40, parent.getY(), 0);
    }

    @Test
    public void barLeavesThePlayerWhenItsScreenIsDestroyed() throws Exception {
        // setup() takes the activity through create, start and resume, so pause, stop and destroy
        // can then be driven in order.
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        BottomPlayView bar = bar(main.get());
        main.pause().stop().destroy();
        // Reads AudioPlayer's private listeners list by reflection. The test breaks if that field
        // is renamed or stops being a List.
        Field listeners = AudioPlayer.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(AudioPlayer.get())).contains(bar));
    }

    private static List<String> titles(RecyclerView list) {
        // Collects the name text of each row in display order, so the assertions check ordering as
        // well as content.
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(((TextView) row.findViewById(R.id.tv_audioplay_item_name)).getText().toString());
        }
        return titles;
    }
}
