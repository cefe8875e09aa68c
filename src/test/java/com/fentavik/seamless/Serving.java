package com.fentavik.seamless;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentavik.seamless.adserver.AdServer;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in ad server on a test's inventory, and runs the main looper until the ads
 * have arrived.
 */
final class Serving {

    static void inventory(String name) throws Exception {
        AdServer.start(new File("src/test/resources/inventory/" + name + ".json"));
    }

    static void until(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
