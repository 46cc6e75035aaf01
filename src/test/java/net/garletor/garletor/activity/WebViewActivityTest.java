/*
 * Opens WebViewActivity with a url extra, against a fresh test server and a stored login with
 * token token-1. Page bridge messages are delivered by passing an encoded message queue to the
 * WebView client. The app's answers to the page are read as the last URL the WebView loaded. The
 * tests cover cookie scope, closing, the share panel, image preview and saving, and the audio
 * messages.
 */
package net.garletor.garletor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URLEncoder;

import net.garletor.garletor.AppTestEnvironment;
import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.audio.AudioPlayer;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.custom.ImgViewPagerView;
import net.garletor.garletor.model.AudioModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.service.ApiConfig;
import net.garletor.garletor.service.AudioRepository;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import server.GarletorServer;

/**
 * The web page screen as the app starts it: the token cookie and the page's bridge messages.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * A post id that the test server knows; the play and is_download messages ask about it.
     */
    private static final String POST_ID = "92aa33b68b4a11e8aa6952540025c377";

    private GarletorServer server;

    /**
     * Stores a login with token token-1, which the cookie test later expects to find on the app
     * host.
     */
    @Before
    public void setUp() throws IOException {
        server = AppTestEnvironment.startServer(0);
        LoginModel login = new LoginModel();
        login.auth_token = "token-1";
        SharedPreferencesUtils.set(GarletorApplication.context, AppConstants.userInfoKey, login);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the screen with the same url extra the app uses, and takes it through create, start
     * and resume with setup.
     */
    private WebViewActivity open(String url) {
        Intent intent = new Intent(GarletorApplication.context, WebViewActivity.class);
        intent.putExtra("url", url);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent);
        return controller.setup().get();
    }

    private static WebView webView(WebViewActivity activity) {
        return activity.findViewById(R.id.wv_webview);
    }

    /** Delivers a page message to the bridge as the page's script does. */
    private static void send(WebViewActivity activity, String handler, String data) throws Exception {
        WebView webView = webView(activity);
        // Builds a one-message queue as JSON, in the shape the page script returns. The data goes
        // as a JSON string with its inner quotes escaped, or as JSON null, so the payload {"t":1}
        // travels as the string "{\"t\":1}".
        String message = "[{\"handlerName\":\"" + handler + "\",\"callbackId\":\"cb_1\",\"data\":"
                + (data == null ? "null" : "\"" + data.replace("\"", "\\\"") + "\"") + "}]";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "yy://return/_fetchQueue/" + URLEncoder.encode(message, "UTF-8"));
    }

    /**
     * Right after open, this is the page URL itself; after a bridge message, it holds the reply
     * loaded into the page.
     */
    private static String lastAnswer(WebViewActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void openPageSendsTokenCookieToAppHostOnly() {
        String url = ApiConfig.getBaseUrl() + "feed";
        WebViewActivity activity = open(url);
        assertEquals(url, lastAnswer(activity));
        // The stored token must be set as a cookie for the app's base URL.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("auth_token=token-1"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).getSettings().getMixedContentMode());

        // A second screen on another site must not get the token cookie.
        String foreign = "https://other.example/page";
        open(foreign);
        assertNull(CookieManager.getInstance().getCookie(foreign));
    }

    @Test
    public void closePageFinishesTheScreen() throws Exception {
        WebViewActivity activity = open(ApiConfig.getBaseUrl() + "feed");
        send(activity, "closePage", null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOpensPanelWithPageButtons() throws Exception {
        WebViewActivity activity = open(ApiConfig.getBaseUrl() + "feed");
        // extra_btns lets the page add its own buttons, so the panel's adapter must list the
        // Poster button among its items.
        send(activity, "share", "{\"title\":\"t\",\"url\":\"https://app.example/p/1\","
                + "\"extra_btns\":[{\"title\":\"Poster\",\"func_name\":\"poster\"}]}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_share).getVisibility());
        boolean hasPageButton = false;
        for (net.garletor.garletor.model.AddPic item : activity.shareAdapter.getDataList()) {
            hasPageButton |= "Poster".equals(item.title);
        }
        assertTrue(hasPageButton);
    }

    @Test
    public void imagePreviewOpensPagerOnGivenImage() throws Exception {
        WebViewActivity activity = open(ApiConfig.getBaseUrl() + "feed");
        send(activity, "imagePreview", "{\"current\":\"https://img.example/b.png\","
                + "\"urls\":[\"https://img.example/a.png\",\"https://img.example/b.png\"]}");
        ImgViewPagerView pager = activity.findViewById(R.id.ipv);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // current names the second of the two urls, so the pager opens at index 1.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.vp_vp)).getCurrentItem());
    }

    @Test
    public void savedPreviewImageTakesTheExtensionOfItsFileName() throws Exception {
        // Saving into the download folder needs the storage permission, which is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity activity = open(ApiConfig.getBaseUrl() + "feed");
        // The URL has a query after .png, so the saved name must take its extension from the file
        // name part, not from the end of the URL.
        String url = ApiConfig.testHost + "/media/cover.png?w=1";
        send(activity, "imagePreview", "{\"current\":\"" + url + "\",\"urls\":[\"" + url + "\"]}");
        ImgViewPagerView pager = activity.findViewById(R.id.ipv);
        pager.show();
        pager.findViewById(R.id.tv_tips_done).performClick();
        File dir = new File(AppConstants.downloadDir);
        FilenameFilter png = (folder, name) -> name.contains(".png");
        // The save runs after the click without blocking, so the folder is polled until exactly
        // one png file exists.
        assertTrue(AppTestEnvironment.await(() -> dir.list(png) != null && dir.list(png).length == 1));
        File saved = dir.listFiles(png)[0];
        // The download folder outlives the test: it is left as found.
        assertTrue(saved.getName(), saved.delete() && saved.getName().endsWith(".png"));
    }

    @Test
    public void playFetchesPostAndOpensPlayer() throws Exception {
        WebViewActivity activity = open(ApiConfig.getBaseUrl() + "feed");
        send(activity, "play", "{\"post_id\":\"" + POST_ID + "\"}");
        // The reply to the page must contain _handleMessageFromNative and 200. The player screen
        // starts later, so started intents are drained and searched until an AudioPlayerActivity
        // one appears.
        assertTrue(lastAnswer(activity).contains("_handleMessageFromNative") && lastAnswer(activity).contains("200"));

        // A one-element array lets the lambda keep the intent it finds.
        Intent[] found = new Intent[1];
        AppTestEnvironment.await(() -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null
                        && AudioPlayerActivity.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        Intent started = found[0];
        assertNotNull(started);
        assertEquals(POST_ID, ((AudioModel) started.getSerializableExtra("audioModel")).post_id);
    }

    @Test
    public void downloadStateAndPlayerDetailAnswerThePage() throws Exception {
        WebViewActivity activity = open(ApiConfig.getBaseUrl() + "feed");
        send(activity, "is_download", "{\"post_id\":\"" + POST_ID + "\"}");
        assertTrue(lastAnswer(activity).contains("status") && lastAnswer(activity).contains("3"));

        // The playing post gets progress 70 and the title that get_player_detail must report
        // later.
        AudioModel playing = new AudioModel();
        playing.post_id = POST_ID;
        playing.title = "Now playing";
        playing.downProgress = 70;
        AudioPlayer.get().setMusic(playing);
        // A partly stored post reports its own progress, not the playing one's.
        new File(activity.getExternalFilesDir("audio"), "part.mp3").createNewFile();
        AudioModel part = new AudioModel();
        part.post_id = "part";
        part.downProgress = 30;
        AudioRepository.saveAudio(activity, part);
        send(activity, "is_download", "{\"post_id\":\"part\"}");
        // The regex needs 30 after progress, followed by a non-digit, so a value of 300 would not
        // match.
        assertTrue(lastAnswer(activity), lastAnswer(activity).matches(".*progress\\W+30\\D.*"));
        send(activity, "get_player_detail", null);
        assertTrue(lastAnswer(activity).contains("Now playing"));
    }

    @Test
    public void longPressOnInlineImageSavesIt() {
        WebViewActivity activity = open(ApiConfig.getBaseUrl() + "feed");
        // A 4×4 PNG encoded as a base64 data URL acts as the inline image, which the long-press
        // listener reads from the hit test result.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        WebView webView = webView(activity);
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, data));

        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        File[] saved = new File(AppConstants.downloadDir).listFiles();
        // The saved name ends in .jpg although the data is PNG, and the download folder must hold
        // exactly that one file.
        assertTrue(saved != null && saved.length == 1 && saved[0].getName().endsWith(".jpg"));
    }
}
