/*
 * Builds on AudioTestBase: its download helper starts DownLoadServiice and waits for the finished
 * event, and its open helper follows the intent a screen has just started. Completed playback is
 * recorded as previous and next post id pairs. This lets a test check where playback went after
 * play has moved the looper clock past a post's length. Rows of the downloads list are read
 * through rows after a forced layout.
 */
package net.garletor.garletor.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.garletor.garletor.R;
import net.garletor.garletor.activity.AudioListActivity;
import net.garletor.garletor.activity.AudioPlayerActivity;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.AudioPlayCompleteModel;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.service.DownLoadServiice;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

/**
 * Downloads: DownLoadServiice fetches the file with progress, the downloads list shows, plays and
 * deletes it, and a downloaded post follows the play mode and the downloads list on completion.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends AudioTestBase {
    /**
     * Entries read previous>next, for example PIANO>DIARY when playback moves from the first
     * download to the second.
     */
    private final List<String> completed = new ArrayList<>();

    /**
     * The base class registers this instance with EventBus in its set-up, so this subscriber on
     * the subclass also receives completion events.
     */
    @Subscribe
    public void onComplete(AudioPlayCompleteModel event) {
        completed.add(event.preAudioModel.post_id + ">" + event.audioModel.post_id);
    }

    /**
     * Starts the downloads list the way the app does, from a plain host screen, then opens the
     * intent it started.
     */
    private AudioListActivity openList() {
        Activity from = host();
        AudioListActivity.start(from);
        return open(AudioListActivity.class, from);
    }

    /**
     * Finds a row by the title in its name field, and fails the test when no laid-out row matches.
     */
    private static View row(RecyclerView list, String title) {
        for (View row : rows(list)) {
            if (title.equals(((TextView) row.findViewById(R.id.tv_audio_item_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void downloadArrivesWithProgressAndTheListShowsAndDeletesIt() throws Exception {
        AudioModel post = download(RADIO);
        File file = localFile(RADIO);
        // The stored file must match the server's stub media byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/" + RADIO + ".mp3").toPath()),
                Files.readAllBytes(file.toPath()));
        // The read share rises to 100 (the file is larger than one read).
        assertTrue(progress.get(0) < 100 && progress.get(progress.size() - 1) == 100);

        AudioListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.rl_audiolist);
        // The list fills after opening, so the looper runs until one row is laid out.
        await(() -> rows(rows).size() == 1);
        View row = row(rows, post.title);
        assertEquals(View.GONE, row.findViewById(R.id.tv_audio_item_downprogress).getVisibility());

        row.findViewById(R.id.iv_audio_item_delete).performClick();
        assertFalse(file.exists());
        assertEquals(0, rows(rows).size());
        assertTrue(((TextView) list.findViewById(R.id.tv_audiolist_count)).getText().toString().contains("0"));
        assertTrue(AudioRepository.getAudioList(app).isEmpty());
    }

    @Test
    public void rowWithoutADurationShowsNone() throws Exception {
        AudioModel post = fetch(DIARY);
        // An empty time, together with a size and downFinish set, makes a finished record without
        // a duration, and the row's time text must then stay empty.
        post.time = "";
        post.size = "1";
        post.downFinish = true;
        localFile(DIARY).createNewFile();
        AudioRepository.saveAudio(app, post);
        RecyclerView rows = openList().findViewById(R.id.rl_audiolist);
        await(() -> rows(rows).size() == 1);
        assertEquals("", ((TextView) row(rows, post.title).findViewById(R.id.tv_audio_item_time)).getText().toString());
    }

    @Test
    public void failedDownloadLetsTheServiceStop() throws Exception {
        AudioModel post = fetch(PIANO);
        // Stopping the server before the service starts makes the download fail; the service must
        // then stop itself and leave no file behind.
        server.stop();
        Intent intent = new Intent(app, DownLoadServiice.class).putExtra("audioModel", post);
        DownLoadServiice service = Robolectric.buildService(DownLoadServiice.class, intent).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(localFile(PIANO).exists());
    }

    @Test
    public void downloadOfAnotherPostLeavesThePlayingOneUndownloaded() throws Exception {
        // The player holds RADIO while PIANO finishes downloading, so the playing post's
        // downFinish flag must stay false.
        openPlayer(fetch(RADIO));
        download(PIANO);
        assertFalse(AudioPlayer.get().getMusic().downFinish);
    }

    @Test
    public void listRowPlaysTheFileAndCompletionMovesToTheNextDownload() throws Exception {
        AudioModel piano = download(PIANO);
        download(DIARY);
        AudioListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.rl_audiolist);
        await(() -> rows(rows).size() == 2);
        // With two downloads the next one after either is the other.
        row(rows, piano.title).findViewById(R.id.ll_audio_item).performClick();
        open(AudioPlayerActivity.class, list);
        // The shadow player's data source shows that playback comes from the local file, not the
        // stream URL.
        assertTrue(AudioPlayer.get().isPlaying());
        assertEquals(DataSource.toDataSource(localFile(PIANO).getAbsolutePath()),
                shadowOf(AudioPlayer.get().getMediaPlayer()).getDataSource());

        // Moves the clock 100 ms past PIANO's 1488 ms length, so completion fires and playback
        // moves on to DIARY.
        play(LENGTH.get(PIANO) + 100);
        await(() -> DIARY.equals(AudioPlayer.get().getMusic().post_id) && AudioPlayer.get().isPlaying());
        assertEquals(List.of(PIANO + ">" + DIARY), completed);
    }

    @Test
    public void repeatModeReplaysADownloadedPost() throws Exception {
        AudioModel post = download(PIANO);
        AudioPlayerActivity player = openPlayer(fetch(PIANO));
        assertTrue(AudioPlayer.get().isPlaying());
        // One click on the play mode button switches to repeat, as the new icon shows.
        player.findViewById(R.id.iv_audio_playmode).performClick();
        assertEquals(R.drawable.playmode_repeat,
                shadowOf(((ImageView) player.findViewById(R.id.iv_audio_playmode)).getDrawable()).getCreatedFromResId());

        play(LENGTH.get(PIANO) + 100);
        await(() -> !completed.isEmpty() && AudioPlayer.get().isPlaying());
        // In repeat mode, completion goes from PIANO back to PIANO and the title stays the same.
        assertEquals(List.of(PIANO + ">" + PIANO), completed);
        assertEquals(post.title, ((TextView) player.findViewById(R.id.tv_audio_title)).getText().toString());
    }
}
