/*
 * Robolectric tests that drive InterstitialManager against the local HTTPS ad server serving the
 * "interstitial" inventory, and check what its listener reports. Each test builds a manager on a
 * fresh activity and runs the main looper through Serving.until until a load or failure callback
 * arrives. The loaded interstitial is then shown, its content view is clicked and its dialog is
 * dismissed, with each step checked against the callbacks. The orientation qualifier decides which
 * ad unit the click URL names.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.fentavik.seamless.listener.InterstitialManagerListener;
import com.fentavik.seamless.mopub.mobileads.MoPubInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    /**
     * Keeps the last argument of each callback. A field stays null until its callback fires, so
     * the tests poll for a non-null value to learn that the manager has finished.
     */
    static class Events implements InterstitialManagerListener {
        MoPubInterstitial loaded;
        String failure;
        String href;
        MoPubInterstitial dismissed;

        @Override
        public void onInterstitialLoad(MoPubInterstitial mopubInterstitial, boolean waterfall) {
            loaded = mopubInterstitial;
        }

        @Override
        public void onInterstitialFailed(String errorCause) {
            failure = errorCause;
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial mopubInterstitial, String url) {
            href = url;
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial mopubInterstitial) {
            dismissed = mopubInterstitial;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Starting the server stops any server left from an earlier test, so each test runs on
        // this inventory alone.
        Serving.inventory("interstitial");
    }

    /**
     * The manager is not kept, because the test reaches the interstitial only through the
     * listener. The method returns once either loaded or failure is set; Serving.until fails the
     * test after 15 seconds.
     */
    private Events build(String entity) throws Exception {
        final Events events = new Events();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new InterstitialManager.Builder(activity).entity(entity).listener(events).build();
        Serving.until(() -> events.loaded != null || events.failure != null);
        return events;
    }

    private void showClickAndClose(Events events, String unit) {
        // show() must report success before ShadowDialog can hand back the dialog it opened.
        assertTrue(events.loaded.show());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The click URL is the base plus the unit plus an empty keywords value. For example,
        // "portrait-unit" gives ".../click/portrait-unit?keywords=".
        assertEquals("https://ads.example/click/" + unit + "?keywords=", events.href);
        dialog.dismiss();
        // Runs the tasks queued on the main looper, so a dismissal callback delivered through it
        // has arrived before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        // The dismissed object must be the very interstitial that was loaded.
        assertEquals(events.loaded, events.dismissed);
    }

    @Test
    public void portraitInterstitialLoadsReportsItsClickAndDismissal() throws Exception {
        showClickAndClose(build("home"), "portrait-unit");
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeAsksForTheLandscapeInterstitial() throws Exception {
        showClickAndClose(build("home"), "landscape-unit");
    }

    @Test
    public void googleInterstitialShowsItselfOnceLoaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test waits for a dialog rather than a callback, so a dialog that appears without
        // show() being called proves the manager opened it itself.
        new InterstitialManager.Builder(activity).entity("google").listener(new Events()).build();
        Serving.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void interstitialWithoutAdUnitFails() throws Exception {
        Events events = build("broken");
        assertNull(events.loaded);
        // The failure cause comes back as this exact code, and no load is reported.
        assertEquals("MISSING_AD_UNIT_ID", events.failure);
    }
}
