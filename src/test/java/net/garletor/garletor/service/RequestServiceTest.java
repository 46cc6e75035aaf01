/*
 * Runs RequestService against the local server for a successful login whose token a later request
 * reuses, encrypted login fields, a server-side error, a missing token posting TokenErrorModel on
 * EventBus, and a connection failure. Each call reports through an AppTestEnvironment Result,
 * which records success, error code and message, or failure, and await blocks until the callback
 * has fired. A fresh server is started before each test and stopped after it.
 */
package net.garletor.garletor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

import net.garletor.garletor.AppTestEnvironment;
import net.garletor.garletor.AppTestEnvironment.Result;
import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.TokenErrorModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.GarletorServer;

/**
 * The data layer against the server stand-in: login, the token cookie, field encryption and the
 * error paths of BaseObserver.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {
    /**
     * An account and password the server accepts, as the successful login test shows.
     */
    private static final String ACCOUNT = "13800000001";
    private static final String PASSWORD = "secret123";

    private GarletorServer server;

    @Before
    public void setUp() throws IOException {
        server = AppTestEnvironment.startServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Result<BaseModel<LoginModel>> login(String password) throws InterruptedException {
        Result<BaseModel<LoginModel>> result = new Result<>();
        RequestService.login(ACCOUNT, password, result);
        return result.await();
    }

    @Test
    public void loginStoresTokenThatTheNextRequestSends() throws Exception {
        LoginModel login = login(PASSWORD).success.data;
        assertNotNull(login.auth_token);
        // Saving the login model under userInfoKey is what lets the next request carry the token.
        // Without it the profile request posts a token error instead, as
        // requestWithoutTokenPostsTokenError shows.
        SharedPreferencesUtils.set(GarletorApplication.context, AppConstants.userInfoKey, login);

        Result<BaseModel<ProfileModel>> profile = new Result<>();
        RequestService.getProfile(profile);
        profile.await();
        assertEquals(200, profile.success.ec);
        assertNotNull(profile.success.data.user.user_id);
    }

    @Test
    public void loginFieldsLeaveTheAppEncrypted() throws Exception {
        assertNotNull(login(PASSWORD).success.data.auth_token);
        // The server keeps the last form posted to the login path. The test only checks that
        // ar_ept is present and that account and password differ from their plain values, not how
        // they were encoded.
        Map<String, String> sent = server.lastForm("api/passport/login");
        assertNotNull(sent.get("ar_ept"));
        assertNotEquals(ACCOUNT, sent.get("account"));
        assertNotEquals(PASSWORD, sent.get("password"));
    }

    @Test
    public void wrongPasswordReachesApiErrorWithServerMessage() throws Exception {
        Result<BaseModel<LoginModel>> result = login("wrong-password");
        // A wrong password gives a non-200 code with the server's message, delivered through the
        // error callback rather than through failure.
        assertNotEquals(200, (int) result.errorCode);
        assertTrue(result.errorMsg != null && !result.errorMsg.isEmpty());
    }

    public static class TokenErrors {
        int count;

        @Subscribe
        public void onTokenError(TokenErrorModel model) {
            count++;
        }
    }

    @Test
    public void requestWithoutTokenPostsTokenError() throws Exception {
        TokenErrors tokenErrors = new TokenErrors();
        // The default bus is global, so the finally block unregisters the counter and it does not
        // keep counting in later tests.
        EventBus.getDefault().register(tokenErrors);
        try {
            Result<BaseModel<ProfileModel>> profile = new Result<>();
            RequestService.getProfile(profile);
            AppTestEnvironment.await(() -> tokenErrors.count > 0);
            assertEquals(1, tokenErrors.count);
            // On a token error only the event is posted, and the request's own callback never
            // completes.
            assertTrue(!profile.done);
        } finally {
            EventBus.getDefault().unregister(tokenErrors);
        }
    }

    @Test
    public void closedPortReachesFailure() throws Exception {
        int port;
        // Binding port 0 gets a free port. The socket is then closed, so nothing listens there,
        // and a login pointed at that host is refused and reaches failure.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ApiConfig.testHost = "http://127.0.0.1:" + port;
        Result<BaseModel<LoginModel>> result = login(PASSWORD);
        assertNotNull(result.failure);
    }
}
