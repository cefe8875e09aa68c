/*
 * Robolectric tests of NativeAdManager on the "native" inventory. They cover loading an ad,
 * handing clicks on an app's own view to an activity start, unregistering that view, and two
 * failure paths. setUp makes the activity that every manager here is built on.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fentavik.seamless.listener.NativeAdListener;
import com.fentavik.seamless.mopub.nativeads.NativeResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {

    static class Events implements NativeAdListener {
        NativeResponse loaded;
        String failure;

        @Override
        public void onNativeAdLoaded(NativeResponse ad) {
            loaded = ad;
        }

        @Override
        public void onNativeAdFailed(String errorCause) {
            failure = errorCause;
        }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Serving.inventory("native");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the manager, since a test registers and unregisters views through it after the load.
     */
    private NativeAdManager build(String entity, final Events events) throws Exception {
        NativeAdManager manager = new NativeAdManager.Builder(activity).entity(entity).listener(events).build();
        Serving.until(() -> events.loaded != null || events.failure != null);
        return manager;
    }

    @Test
    public void nativeAdLoadsWithItsKeywordsAndTakesClicksOnTheRegisteredView() throws Exception {
        Events events = new Events();
        NativeAdManager manager = build("article", events);
        assertEquals("Ad native-unit", events.loaded.getTitle());
        // The test expects the keyword topic_cars to come back as the ad's text, which shows the
        // request carried it.
        assertEquals("topic_cars", events.loaded.getText());

        View view = new View(activity);
        // Binds clicks on this plain view to the loaded ad.
        manager.registerCustomNativeAd(view, events.loaded);
        view.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the null check
        // further down sees only starts made after this one.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://ads.example/click/native-unit", opened.getDataString());

        manager.unregisterCustomNativeAd(events.loaded);
        view.performClick();
        // Once the view is unregistered, a click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aContextThatIsNoActivityGetsNativeAdFailed() throws Exception {
        final Events events = new Events();
        // An application context is not an Activity, and the test expects that alone to produce
        // "Ad Failed".
        new NativeAdManager.Builder(activity.getApplicationContext()).entity("article").listener(events).build();
        Serving.until(() -> events.loaded != null || events.failure != null);
        assertEquals("Ad Failed", events.failure);
    }

    @Test
    public void emptyManifestGivesNativeAdFailed() throws Exception {
        Events events = new Events();
        // An entity with no ads gives the same cause text as the wrong context, so the cause
        // string does not tell these two failures apart.
        build("nowhere", events);
        assertNull(events.loaded);
        assertEquals("Ad Failed", events.failure);
    }
}
