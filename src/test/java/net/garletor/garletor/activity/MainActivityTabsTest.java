package net.garletor.garletor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chanven.lib.cptr.PtrFrameLayout;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import net.garletor.garletor.AppTestEnvironment;
import net.garletor.garletor.R;
import net.garletor.garletor.adapter.FindListAdapter;
import net.garletor.garletor.adapter.ShareListAdapter;
import net.garletor.garletor.audio.AudioPlayer;
import net.garletor.garletor.constant.ScrollUtils;
import net.garletor.garletor.custom.RoundedCornersTransform;
import net.garletor.garletor.fragment.MessageFragment;
import net.garletor.garletor.fragment.MyFragment;
import net.garletor.garletor.fragment.PopularityFragment;
import net.garletor.garletor.fragment.RecommendFragment;
import net.garletor.garletor.model.AddPic;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.FindListModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.service.ApiConfig;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.tools.Contacts;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.GarletorServer;

/**
 * The main screen's tabs, logged in as the seed creator against the server stand-in: each tab is
 * tapped open and driven as the user or its page would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTabsTest {
    /**
     * A new server per test, stopped in tearDown after the screen is destroyed.
     */
    private GarletorServer server;
    /**
     * Set by start(); tearDown calls it without a null check, so every test must build the screen
     * before it ends.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The seed user's auth token, compared with the cookie sent for the feed URL.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = AppTestEnvironment.startServer(0);
        // categories is static and outlives a test; clearing it makes each await on it wait for
        // this test's own load.
        MainActivity.categories = null;
        // Logging in before start() means the stored token is already there when the screen is
        // created.
        token = AppTestEnvironment.logInSeedUser().auth_token;
    }

    @After
    public void tearDown() {
        // Destroying unregisters the screen and its tabs from the shared EventBus.
        controller.pause().stop().destroy();
        server.stop();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Wraps the shared wait in an assertion, so a timeout fails the test with "timed out" instead
     * of carrying on with stale state.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out", AppTestEnvironment.await(done));
    }

    private static void tap(MainActivity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, so its effects are visible to
        // the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity of that class, skipping the others and intents without a component. */
    private static Intent started(Class<?> activity) throws InterruptedException {
        // A one-element array lets the lambda store its match. The loop stops at a match or an
        // empty queue, and intents for other classes are consumed and lost.
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; found[0] == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Delivers a page message to the bridge as the page's script does. */
    private static void send(WebView webView, String handler, String data) throws Exception {
        // Builds the JSON array the bridge reads, with a fixed callback id. The data goes in as a
        // JSON string with its quotes escaped, or as null. For example, "scan" with null data
        // gives [{"handlerName":"scan","callbackId":"cb_1","data":null}].
        String message = "[{\"handlerName\":\"" + handler + "\",\"callbackId\":\"cb_1\",\"data\":"
                + (data == null ? "null" : "\"" + data.replace("\"", "\\\"") + "\"") + "}]";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "yy://return/_fetchQueue/" + URLEncoder.encode(message, "UTF-8"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of that type whose view exists, skipping ones not yet created or
     * detached; null until the tab has built it.
     */
    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * -1 marks a list whose adapter is not set yet, which no awaited row count can equal.
     */
    private static int rows(Fragment list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list.getView().findViewById(R.id.rv_fragment_find)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    @Test
    public void homeFeedLoadsWithTokenCookieAndItsLinksOpenPages() throws Exception {
        MainActivity activity = start();
        WebView web = activity.findViewById(R.id.wb_main);
        String feed = shadowOf(web).getLastLoadedUrl();
        assertTrue(feed, feed.endsWith("/feed"));
        // The token must already be in the cookie store for the feed URL, so the feed is requested
        // as the logged-in user.
        assertTrue(CookieManager.getInstance().getCookie(feed).contains("auth_token=" + token));

        String link = ApiConfig.getBaseUrl() + "p/92aa33b68b4a11e8aa6952540025c377";
        // true means the WebView does not load the link itself; the screen opens it in
        // WebViewActivity, with the feed as the referer extra.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent page = started(WebViewActivity.class);
        assertEquals(link, page.getStringExtra("url"));
        assertEquals(feed, page.getStringExtra("referer"));

        String target = ApiConfig.getBaseUrl() + "@linyu";
        // A jumpToWebview message from the page takes the same route as a tapped link.
        send(web, "jumpToWebview", "{\"url\":\"" + target + "\"}");
        assertEquals(target, started(WebViewActivity.class).getStringExtra("url"));

        // Only the app's own feed stays here; an outside page naming it opens apart.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, feed + "?page=2"));
        // The feed path appears only in this URL's query string, on another host, and that must
        // not keep the page in the feed view.
        String outside = "https://other.example/go?to=garletor.com/feed";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside));
        assertEquals(outside, started(WebViewActivity.class).getStringExtra("url"));

        // A partly stored post reports its own progress, not the playing one's.
        AudioModel playing = new AudioModel();
        playing.post_id = "other";
        playing.downProgress = 70;
        AudioPlayer.get().setMusic(playing);
        // Sets up post "part" with an empty part.mp3 in the audio folder and a saved record at 30,
        // while the player holds another post at 70.
        new File(activity.getExternalFilesDir("audio"), "part.mp3").createNewFile();
        AudioModel part = new AudioModel();
        part.post_id = "part";
        part.downProgress = 30;
        AudioRepository.saveAudio(activity, part);
        send(web, "is_download", "{\"post_id\":\"part\"}");
        // The answer is loaded into the WebView as a URL. The pattern needs the word progress,
        // then non-word characters, then 30 followed by a non-digit, so 70 or 300 would not match.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches(".*progress\\W+30\\D.*"));
    }

    @Test
    public void findListsPageInFromServerAndRowOpensCreatorPage() throws Exception {
        MainActivity activity = start();
        await(() -> MainActivity.categories != null);
        // Four entries, with the all-categories one first.
        assertEquals(MainActivity.allCategoryId, MainActivity.categories.get(0).category_id);
        assertEquals(4, MainActivity.categories.size());
        tap(activity, R.id.ll_tab_find);
        await(() -> fragment(activity, RecommendFragment.class) != null);
        RecommendFragment rec = fragment(activity, RecommendFragment.class);
        // The first page holds 10 rows.
        await(() -> rows(rec) == 10);

        // performLoadMore asks for the next page; it adds the remaining 3 creators, for 13 rows in
        // all.
        assertTrue(((PtrFrameLayout) rec.getView().findViewById(R.id.ptr_fragment_find)).performLoadMore());
        await(() -> rows(rec) == 13);

        RecyclerView list = rec.getView().findViewById(R.id.rv_fragment_find);
        // A view holder exists only after the RecyclerView has been laid out, so the tap waits for
        // one.
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        tap(list.findViewHolderForAdapterPosition(0).itemView, R.id.ll_item_find_main);
        // "rec" puts verified creators first, most fans first: Lin Yu.
        assertTrue(started(WebViewActivity.class).getStringExtra("url").endsWith("/@linyu"));
    }

    @Test
    public void choosingCategoryReloadsBothListsWithItsCreatorsOnly() throws Exception {
        MainActivity activity = start();
        await(() -> MainActivity.categories != null);
        tap(activity, R.id.ll_tab_find);
        await(() -> fragment(activity, PopularityFragment.class) != null && fragment(activity, RecommendFragment.class) != null);
        Fragment rec = fragment(activity, RecommendFragment.class);
        Fragment hot = fragment(activity, PopularityFragment.class);
        // Both tabs load their own first page of 10 rows before any category is picked.
        await(() -> rows(rec) == 10 && rows(hot) == 10);

        tap(activity, R.id.ll_find_type);
        ViewGroup picker = activity.findViewById(R.id.ll_find_type_select);
        // Child 1 of the picker is the entry after the all-categories one; its label is checked
        // below.
        tap(picker.getChildAt(1), R.id.ll_find_type_item);
        // Category 1 (播客) has 5 of the 13 creators.
        await(() -> rows(rec) == 5 && rows(hot) == 5);
        assertEquals("播客", ((TextView) activity.findViewById(R.id.tv_find_type)).getText().toString());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void findRowWithoutCreatorEmptyListAndCoverCornersHoldUp() {
        MainActivity activity = start();
        ArrayList<FindListModel.FindItemModel> finds = new ArrayList<>();
        // A freshly built FindItemModel with no fields set is bound; binding must not throw, and
        // the count view must end up GONE.
        finds.add(new FindListModel.FindItemModel());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.Adapter adapter = new FindListAdapter(finds, activity);
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tv_item_find_count).getVisibility());

        // A RecyclerView with no adapter and no layout pass reports a scroll offset of 0.
        assertEquals(0, ScrollUtils.getRecyclerViewScrollOffset(list));

        // The list covers' default corners and the play bar's 4 dp ones stay apart.
        RoundedCornersTransform cover = new RoundedCornersTransform(activity);
        RoundedCornersTransform bar = new RoundedCornersTransform(activity, 4);
        // getId serves as the transform's cache key, so equal ids would let one corner radius's
        // output be reused for the other.
        assertNotEquals(bar.getId(), cover.getId());
    }

    @Test
    public void messagesListDialogsAndOpeningOneLowersTheBadge() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.ll_tab_message);
        ListView dialogs = activity.findViewById(R.id.lv_message);
        TextView badge = activity.findViewById(R.id.tv_tab_message_badge);
        // 3 unread messages + 3 likes + 1 comment; the list has a header row before the 3 dialogs.
        await(() -> dialogs.getAdapter().getCount() == 4 && "7".contentEquals(badge.getText()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Likes are counted in the header row, apart from the dialog rows.
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_message_header_like_count)).getText().toString());

        // Newest first: Bob's dialog with 2 unread.
        tap(dialogs.getAdapter().getView(1, null, dialogs), R.id.ll_item_message_main);
        // Opening the dialog drops its 2 unread at once, taking the badge from 7 to 5.
        assertEquals("5", badge.getText().toString());
        assertTrue(started(WebViewActivity.class).getStringExtra("url").endsWith("/message/b0b00000000000000000000000000002"));

        // A rebuilt view of the kept tab shows the same list.
        Fragment messages = fragment(activity, MessageFragment.class);
        // Detaching and attaching recreates the fragment's view while keeping the fragment, so the
        // list has to be refilled from the data the fragment kept.
        activity.getSupportFragmentManager().beginTransaction().detach(messages).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(messages).commitNow();
        assertEquals(4, ((ListView) messages.getView().findViewById(R.id.lv_message)).getAdapter().getCount());
    }

    private MainActivity openMyTab() throws Exception {
        MainActivity activity = start();
        // Waits until the screen has stored the user's profile, then opens the my tab with the
        // profile already saved.
        await(() -> SharedPreferencesUtils.get(activity, Contacts.SP_FILENAME_PROFILE, ProfileModel.class) != null);
        tap(activity, R.id.ll_tab_my);
        return activity;
    }

    @Test
    public void dashboardLoadsAndItsLogoutReturnsToLauncher() throws Exception {
        MainActivity activity = openMyTab();
        WebView web = activity.findViewById(R.id.wb_my);
        // The seed account is a creator: the stats dashboard.
        await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/dashboard/stats"));

        // The page's logout message brings up the confirm button that the next tap presses.
        send(web, "logout", null);
        tap(activity, R.id.tv_logout_done);
        // The local logout follows the server's answer.
        await(activity::isFinishing);
        // The stored login must be gone once the screen finishes; started() then waits for the
        // launcher's intent.
        assertNull(SharedPreferencesUtils.get(activity, Contacts.SP_FILENAME_USER, LoginModel.class));
        started(InitialActivity.class);
    }

    @Test
    public void scanAsksForCameraThenOpensScanner() throws Exception {
        MainActivity activity = openMyTab();
        WebView web = activity.findViewById(R.id.wb_my);
        send(web, "scan", null);
        tap(fragment(activity, MyFragment.class).getView().findViewById(R.id.permission_view), R.id.tv_done);
        // The camera request code is checked here, and the result below is fed back with that same
        // code.
        assertEquals(997, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Granting in the shadow too makes later permission checks pass, so the second scan
        // message opens the scanner without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(997, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        started(ScanActivity.class);
        send(web, "scan", null);
        started(ScanActivity.class);
    }

    @Test
    public void dashboardShareOpensPanelWithPageButtons() throws Exception {
        MainActivity activity = openMyTab();
        // extra_btns adds buttons defined by the page to the share panel, alongside the panel's
        // own.
        send(activity.findViewById(R.id.wb_my), "share", "{\"title\":\"t\",\"url\":\"" + ApiConfig.getBaseUrl()
                + "@alice\",\"extra_btns\":[{\"title\":\"Poster\",\"func_name\":\"poster\"}]}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_share).getVisibility());
        boolean hasPageButton = false;
        // Only titles are compared, so the page's button is found wherever it sits in the list.
        for (AddPic item : ((ShareListAdapter) ((RecyclerView) activity.findViewById(R.id.rv_share)).getAdapter()).getDataList()) {
            hasPageButton |= "Poster".equals(item.title);
        }
        assertTrue(hasPageButton);
    }
}
