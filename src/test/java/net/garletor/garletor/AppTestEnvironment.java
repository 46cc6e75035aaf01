package net.garletor.garletor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.garletor.garletor.model.ApiEnvironmentModel;
import net.garletor.garletor.service.ApiConfig;

import server.GarletorServer;

/**
 * What the tests and the start share: the server stand-in the app is pointed at, and waiting for
 * answers that arrive on the main looper.
 */
public final class AppTestEnvironment {

    private AppTestEnvironment() {
    }

    /** Starts the server stand-in (port 0: a free one) and switches the app's test host to it. */
    public static GarletorServer startServer(int port) throws IOException {
        GarletorServer server = GarletorServer.start(port, new File("stubs/server"));
        ApiEnvironmentModel.setIsTest(true);
        ApiConfig.testHost = "http://127.0.0.1:" + server.port();
        return server;
    }

    /** Runs the main looper until the condition holds, 20 s at most; returns whether it holds. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        return await(20000, done);
    }

    public static boolean await(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return done.getAsBoolean();
    }
}
