package net.garletor.garletor.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.garletor.garletor.AppTestEnvironment;
import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.R;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.service.ApiConfig;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.GarletorServer;

/** The server stand-in per test and the user's moves on the account screens. */
public abstract class AccountScreensBase {
    static final String ACCOUNT = "13800000001";
    static final String PASSWORD = "secret123";
    /**
     * A second number, which the bind test attaches to the seed account.
     */
    static final String NEW_ACCOUNT = "13800000002";

    GarletorServer server;
    /**
     * Every started screen is kept so that stopServer can unregister it from EventBus.
     */
    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Each test gets a fresh server on a free port, so no state carries over.
        server = AppTestEnvironment.startServer(0);
    }

    @After
    public void stopServer() {
        // EventBus is a JVM-wide singleton: screens of this test must not hear the next test's events.
        for (Activity activity : opened) {
            // Only screens still registered are unregistered.
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
        server.stop();
    }

    <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() drives the screen through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller.get());
        return controller;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(GarletorApplication.context, type));
    }

    /** Runs the main looper until the condition holds (20 s at most by default). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        AppTestEnvironment.await(condition);
    }

    static void await(long millis, BooleanSupplier condition) throws InterruptedException {
        AppTestEnvironment.await(millis, condition);
    }

    /** The next start of that screen (waits for it, 20 s by default; other starts are dropped), or null. */
    static Intent started(Class<? extends Activity> type) throws InterruptedException {
        // 20000 ms is the default wait.
        return started(20000, type);
    }

    static Intent started(long millis, Class<? extends Activity> type) throws InterruptedException {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        await(millis, () -> {
            // found is tested first, so nothing after the match is consumed. Non-matching starts
            // before it are dropped.
            for (Intent next; found[0] == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Types the code into the four boxes of ValidateActivity, one digit each. */
    static void enterCode(Activity validate, String code) {
        int[] boxes = {R.id.et_validate_1, R.id.et_validate_2, R.id.et_validate_3, R.id.et_validate_4};
        // All boxes are emptied, last to first, before any is filled.
        for (int i = boxes.length - 1; i >= 0; i--) {
            type(validate, boxes[i], "");
        }
        // code needs at least four characters: a shorter one throws from substring, and extra ones
        // are ignored.
        for (int i = 0; i < boxes.length; i++) {
            type(validate, boxes[i], code.substring(i, i + 1));
        }
    }

    static LoginModel storedLogin() {
        return SharedPreferencesUtils.get(GarletorApplication.context, AppConstants.userInfoKey, LoginModel.class);
    }

    /** Asks the server directly (a form makes it a POST), with that token as the cookie. */
    String call(String path, String token, String form) throws IOException {
        // path is appended after a "/" and must not start with one.
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiConfig.testHost + "/" + path).openConnection();
        connection.setRequestProperty("Cookie", "auth_token=" + token);
        if (form != null) {
            // With output enabled, HttpURLConnection sends a POST; without a form the request
            // stays a GET.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(UTF_8));
        }
        // getInputStream throws IOException for an error status, so a refused call fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** Logs the seed account in on the server and stores the answer as the app does. */
    LoginModel logIn() throws IOException {
        // The form is not URL-encoded; these values need no encoding.
        String answer = call("api/passport/login", "", "account=" + ACCOUNT + "&password=" + PASSWORD);
        LoginModel login = new Gson().fromJson(
                new JsonParser().parse(answer).getAsJsonObject().get("data"), LoginModel.class);
        SharedPreferencesUtils.set(GarletorApplication.context, AppConstants.userInfoKey, login);
        return login;
    }
}
