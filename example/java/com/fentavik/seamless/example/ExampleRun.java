/*
 * Starts AdServer on example/inventory.json and runs ExampleActivity through setup. It then drains
 * the main looper until at least two log entries under the activity's tag exist or 15 seconds
 * pass, and prints each message.
 */
package com.fentavik.seamless.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentavik.seamless.adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

/**
 * Runs ExampleActivity under Robolectric, its host here, against the stand-in ad server serving
 * example/inventory.json, and prints what its listeners receive.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AdServer.start(new File("example/inventory.json"));
        Robolectric.buildActivity(ExampleActivity.class).setup();
        long deadline = System.currentTimeMillis() + 15000;
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag(ExampleActivity.TAG);
        // Callbacks posted to the main looper run only when idle() drains it. The sleep gives
        // background requests time to finish, and the deadline keeps a run with fewer than two
        // events from hanging.
        while (events.size() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            events = ShadowLog.getLogsForTag(ExampleActivity.TAG);
        }
        for (ShadowLog.LogItem event : events) {
            System.out.println(event.msg);
        }
    }
}
