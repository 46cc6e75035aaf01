package net.garletor.garletor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.reactivex.disposables.Disposable;

import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.model.ApiEnvironmentModel;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.service.ApiConfig;
import net.garletor.garletor.service.RequestService;
import net.garletor.garletor.tools.SharedPreferencesUtils;

import server.GarletorServer;

/**
 * What the tests and the start share: the server stand-in the app is pointed at, waiting for
 * answers that arrive on the main looper, and an observer that records how a request ended.
 */
public final class AppTestEnvironment {

    private AppTestEnvironment() {
    }

    /** Starts the server stand-in (port 0: a free one) and switches the app's test host to it. */
    public static GarletorServer startServer(int port) throws IOException {
        // Stubs are read from "stubs/server" relative to the working directory, so tests must run
        // from the project root.
        GarletorServer server = GarletorServer.start(port, new File("stubs/server"));
        // Test mode and testHost must both be set before the app makes its first request.
        ApiEnvironmentModel.setIsTest(true);
        // port() is the bound port, so a requested port 0 still gives a usable host.
        ApiConfig.testHost = "http://127.0.0.1:" + server.port();
        return server;
    }

    /** Runs the main looper until the condition holds, 20 s at most; returns whether it holds. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        return await(20000, done);
    }

    public static boolean await(long millis, BooleanSupplier done) throws InterruptedException {
        // Wall-clock deadline: the server runs on its own threads, so the looper's virtual time
        // alone cannot bound the wait.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The real sleep gives the server threads time; idleFor then runs main-looper tasks
            // that are due, delayed ones included.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is checked once more, so an answer arriving in the last round still
        // counts.
        return done.getAsBoolean();
    }

    /** Logs the server stand-in's seed user in through the app and stores the login as the app does. */
    public static LoginModel logInSeedUser() throws InterruptedException {
        Result<BaseModel<LoginModel>> result = new Result<>();
        // These are the seed account's credentials, the same ones AccountScreensBase uses.
        RequestService.login("13800000001", "secret123", result);
        // Only a success carries data: an API error, a failure or a timeout leaves success null,
        // and this line throws.
        LoginModel login = result.await().success.data;
        SharedPreferencesUtils.set(GarletorApplication.context, AppConstants.userInfoKey, login);
        return login;
    }

    /** Records which callback of BaseObserver the request ended in. */
    public static class Result<T> extends BaseObserver<T> {
        /**
         * The fields are volatile so that a callback on any thread is seen by the polling loop.
         */
        public volatile T success;
        public volatile Integer errorCode;
        public volatile String errorMsg;
        public volatile Throwable failure;
        public volatile boolean done;

        @Override
        protected void onRequestStart(Disposable d) {
        }

        @Override
        protected void onSuccees(T baseModel) {
            success = baseModel;
            // done is written after the result. A reader that sees done therefore also sees the
            // result.
            done = true;
        }

        @Override
        protected void onApiError(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
            done = true;
        }

        @Override
        protected void onFail(Throwable e, boolean isNetworkError) {
            failure = e;
            done = true;
        }

        public Result<T> await() throws InterruptedException {
            // The timeout result is dropped: callers tell the outcome from which field is set.
            AppTestEnvironment.await(() -> done);
            return this;
        }
    }
}
