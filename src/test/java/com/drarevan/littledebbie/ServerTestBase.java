package com.drarevan.littledebbie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Runs the stand-in server from stubs/ for each test, on the port that the settings name. */
public abstract class ServerTestBase {

    protected static final Path DATA = Paths.get("stubs/server/data");
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Integer.getInteger("stub.port"), DATA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves from a fresh data folder instead, which the caller fills. */
    protected Path serveFromEmptyFolder() throws Exception {
        Path dir = Files.createTempDirectory("stub-data");
        server.stop();
        server = StubServer.start(Integer.getInteger("stub.port"), dir);
        return dir;
    }

    /**
     * Runs the main looper, its clock going on 50 ms a turn, until the condition holds, while the
     * background work goes on.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Opens the screen that the activity has just started, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
