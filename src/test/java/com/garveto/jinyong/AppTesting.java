package com.garveto.jinyong;

import android.os.Looper;

import java.util.concurrent.Callable;

import server.JinyongServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the replacement server, started once with jinyong.server pointing at it before
 * any app class reads an address, and a wait that runs the main looper while requests answer.
 */
public final class AppTesting {
    public static final JinyongServer SERVER = start();

    private static JinyongServer start() {
        try {
            JinyongServer server = new JinyongServer();
            server.start(0);
            System.setProperty("jinyong.server", server.url());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until done answers true, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private AppTesting() {
    }
}
