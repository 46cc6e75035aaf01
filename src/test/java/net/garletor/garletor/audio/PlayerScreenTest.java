/*
 * Drives AudioPlayerActivity (the player screen) on a streamed post under Robolectric. It covers
 * play and pause, seeking, the speed cycle, the play-mode hint, a tap while loading, moving on to
 * the next history entry on completion, likes against the server and the sleep timer. Time moves
 * through the base class's play helper, and the asynchronous waits go through await.
 * SpeedMediaPlayer stands in as the MediaPlayer shadow for the whole class, so the speed the
 * screen sets can be read back from the shadow.
 */
package net.garletor.garletor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.garletor.garletor.AppTestEnvironment;
import net.garletor.garletor.R;
import net.garletor.garletor.activity.AudioPlayerActivity;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioPlayModeModel;
import net.garletor.garletor.service.AudioPlayHistoryManager;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player screen (AudioPlayerActivity with PlayFragment) on a streamed post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerScreenTest.SpeedMediaPlayer.class)
public class PlayerScreenTest extends AudioTestBase {

    /** Robolectric's MediaPlayer has no playback params (native); this one keeps the speed. */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Package-private, so the test reads it after Shadow.extract. It starts at 1f, the normal
         * speed, before the screen sets anything.
         */
        float speed = 1f;

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            // Builds a fresh PlaybackParams on each call that carries only the stored speed.
            return new PlaybackParams().setSpeed(speed);
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Only the speed is kept; any other setting in params is dropped.
            speed = params.getSpeed();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String notificationTitle() {
        // Takes the first notification posted, inflates its RemoteViews into a throwaway
        // FrameLayout and reads tv_title from it. This fails with an index error if nothing was
        // posted.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        return text(notification.contentView.apply(app, new FrameLayout(app)), R.id.tv_title);
    }

    @Test
    public void playPauseSeekSpeedAndNotification() throws Exception {
        AudioModel post = fetch(RADIO);
        AudioPlayerActivity player = openPlayer(post);
        AudioPlayer audio = AudioPlayer.get();
        MediaPlayer mediaPlayer = audio.getMediaPlayer();
        View play = player.findViewById(R.id.iv_play);
        // Opening the screen already starts playback, and the play button's selected state mirrors
        // playing.
        assertTrue(audio.isPlaying() && play.isSelected());
        assertEquals(DataSource.toDataSource(post.audio), shadowOf(mediaPlayer).getDataSource());
        assertEquals(post.title, text(player.getWindow().getDecorView(), R.id.tv_audio_title));
        assertEquals(post.title, notificationTitle());

        play.performClick();
        assertTrue(audio.isPausing() && !play.isSelected());

        SeekBar progress = player.findViewById(R.id.sb_progress);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(progress).getOnSeekBarChangeListener();
        // The seek follows the real drag order of start, progress, then stop. The screen applies
        // the position only in the stop callback, and the assertion then reads 2000.
        seek.onStartTrackingTouch(progress);
        progress.setProgress(2000);
        seek.onStopTrackingTouch(progress);
        play(0);
        assertEquals(2000, audio.getAudioPosition());

        // 1.0x -> 1.25x while paused; resuming applies it; then on through 1.5x, 2.0x and back to 0.5x.
        player.findViewById(R.id.ll_speed).performClick();
        assertEquals("1.25X", text(player.getWindow().getDecorView(), R.id.tv_speed));
        // Resuming is what pushes the chosen 1.25 speed into the media player, so the shadow is
        // checked after this click.
        play.performClick();
        SpeedMediaPlayer shadow = Shadow.extract(mediaPlayer);
        assertEquals(1.25f, shadow.speed, 0);
        // While playing, each further tap reaches the media player at once, which is why the
        // shadow also reads 0.5 after the wrap.
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.ll_speed).performClick();
        }
        assertEquals("0.5X", text(player.getWindow().getDecorView(), R.id.tv_speed));
        assertEquals(0.5f, shadow.speed, 0);

        // A streamed post keeps the play mode and only shows the hint.
        player.findViewById(R.id.iv_audio_playmode).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.tv_arrow_audio_looptips).getVisibility());
        // The play mode stays 0 in preferences, unlike the play list screen, where a tap on the
        // loop control stores 1.
        assertEquals(0, SharedPreferencesUtils.get(app, Contacts.SP_FILENAME_AUDIOPLAYMODE_MODEL,
                AudioPlayModeModel.class).playMode);
    }

    @Test
    public void aTapWhileTheTrackLoadsStopsIt() throws Exception {
        AudioModel post = fetch(RADIO);
        // Setting path to the audio URL makes the player load the stream itself. Both playPause
        // calls then land before the load finishes: the first starts it and the second cancels it,
        // so after 100 more the player is idle rather than playing.
        post.path = post.audio;
        AudioPlayer.get().setMusic(post);
        AudioPlayer.get().playPause();
        AudioPlayer.get().playPause();
        play(100);
        assertTrue(AudioPlayer.get().isIdle());
    }

    @Test
    public void completionPlaysTheNextPostOfTheHistory() throws Exception {
        AudioModel diary = fetch(DIARY);
        AudioModel piano = fetch(PIANO);
        // The history read newest first is piano, diary. Completing piano therefore moves to
        // diary, the next entry.
        AudioPlayHistoryManager.addAudioPlayHistroy(diary);
        AudioPlayHistoryManager.addAudioPlayHistroy(piano);
        AudioPlayerActivity player = openPlayer(piano);
        assertTrue(AudioPlayer.get().isPlaying());

        // Running past piano's length (LENGTH.get(PIANO) plus 100) lets the track complete. The
        // await covers the asynchronous switch to and start of diary.
        play(LENGTH.get(PIANO) + 100);
        await(() -> DIARY.equals(AudioPlayer.get().getMusic().post_id) && AudioPlayer.get().isPlaying());
        assertEquals(diary.title, text(player.getWindow().getDecorView(), R.id.tv_audio_title));
        assertEquals(DataSource.toDataSource(diary.audio), shadowOf(AudioPlayer.get().getMediaPlayer()).getDataSource());
    }

    @Test
    public void likeAndUnlikeChangeTheCountOnTheServer() throws Exception {
        AppTestEnvironment.logInSeedUser();
        AudioModel post = fetch(DIARY);
        int likes = post.like_count;
        post.like_count = 0; // a stale copy: the screen takes the server's counts when it resumes
        AudioPlayerActivity player = openPlayer(post);
        TextView count = player.findViewById(R.id.tv_audio_like);
        // Waiting for the label to read the server's count, not 0, proves the screen reloads the
        // post when it resumes.
        await(() -> count.getText().toString().equals("" + likes));

        player.findViewById(R.id.iv_audio_like).performClick();
        // The label changes at once, without waiting, while the server count is only polled
        // afterwards. The second click reverses both.
        assertEquals("" + (likes + 1), count.getText().toString());
        await(() -> serverLikes(DIARY) == likes + 1);

        player.findViewById(R.id.iv_audio_like).performClick();
        assertEquals("" + likes, count.getText().toString());
        await(() -> serverLikes(DIARY) == likes);
    }

    private static int serverLikes(String id) {
        // Turns an interrupted fetch into a test failure instead of a checked exception, so the
        // await conditions can call it.
        try {
            return fetch(id).like_count;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void sleepTimerPausesPlaybackWhenItRunsOut() throws Exception {
        // A long track, so only the timer can stop it (the app's timer reads the wall clock).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mediaUrl(RADIO)), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        AudioPlayerActivity player = openPlayer(fetch(RADIO));
        // The panel must be shown first. Its seek bar then takes the timer length, applied on stop
        // tracking as with the progress bar.
        player.findViewById(R.id.ll_btn_sleeptime).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_sleeptime_wrap).getVisibility());

        SeekBar sleep = player.findViewById(R.id.sb_sleeptime);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(sleep).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(sleep);
        // Sets a 60_000 timer. After 50_000 the track still plays, and after a further 15_000
        // (65_000 in all) the timer has run out and paused it.
        sleep.setProgress(60_000);
        drag.onStopTrackingTouch(sleep);

        play(50_000);
        assertTrue(AudioPlayer.get().isPlaying());
        play(15_000);
        assertTrue(AudioPlayer.get().isPausing());
        assertFalse(player.findViewById(R.id.iv_play).isSelected());
    }
}
