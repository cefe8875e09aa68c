/*
 * Builds BannerManagers against the canned "banner" inventory and checks what their listener
 * receives. An Events object records the load, failure and click callbacks. The test waits until a
 * load or a failure arrives, then inspects the cell's child view, which is a MoPubView or a Google
 * AdView depending on the size requested.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.FrameLayout;

import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.util.AdCategory;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

    /**
     * Stores the latest argument of each callback, so a field that is still null means that
     * callback never came.
     */
    static class Events implements BannerManagerListener {
        FrameLayout loaded;
        FrameLayout failed;
        MoPubView clicked;
        String href;

        @Override
        public void onBannerLoad(FrameLayout cellResult) {
            loaded = cellResult;
        }

        @Override
        public void onBannerFailed(FrameLayout cellResult, String errorCause) {
            failed = cellResult;
        }

        @Override
        public void onBannerClicked(MoPubView moPubView, String url) {
            clicked = moPubView;
            href = url;
        }
    }

    private Activity activity;
    private BannerManager manager;

    @Before
    public void setUp() throws Exception {
        // The inventory is chosen before the activity is built, so every manager in these tests
        // reads the banner inventory.
        Serving.inventory("banner");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Events build(String size, boolean leaderBoard) throws Exception {
        final Events events = new Events();
        // The manager is kept in a field so a test can later call destroyAd on the last one built.
        manager = new BannerManager.Builder(activity, size).entity("home").category(AdCategory.AdCategories.NEWS)
                .isLeaderBoard(leaderBoard).listener(events).build();
        Serving.until(() -> events.loaded != null || events.failed != null);
        return events;
    }

    @Test
    public void mopubBannerLoadsIntoTheCellAndReportsItsClick() throws Exception {
        Events events = build(BannerManager.BANNER, false);
        // The banner is the cell's first child, and its own first child is expected to show the ad
        // unit id as text.
        MoPubView banner = (MoPubView) events.loaded.getChildAt(0);
        assertEquals("mopub-banner", ((android.widget.TextView) banner.getChildAt(0)).getText().toString());

        banner.performClick();
        assertEquals(banner, events.clicked);
        // A NEWS category set on the builder still yields an empty keywords value in the click
        // URL.
        assertEquals("https://ads.example/click/mopub-banner?keywords=", events.href);
    }

    @Test
    public void googleBannerLoadsAndGoesWithDestroyAndAnAdWithoutUnitFails() throws Exception {
        Events google = build(BannerManager.MRE, false);
        AdView adView = (AdView) google.loaded.getChildAt(0);
        assertEquals("google-mre", adView.getAdUnitId());
        manager.destroyAd();
        // After destroyAd the AdView has no children left.
        assertEquals(0, adView.getChildCount());

        // "320x100" is served without an ad unit, so it must fail, and the failed cell must stay
        // empty.
        Events missing = build("320x100", false);
        assertNull(missing.loaded);
        assertEquals(0, missing.failed.getChildCount());
    }

    @Test
    public void emptyManifestReportsBannerFailed() throws Exception {
        final Events events = new Events();
        // Built without a category or a leaderboard setting, using an entity the inventory does
        // not serve.
        new BannerManager.Builder(activity, BannerManager.BANNER).entity("nowhere").listener(events).build();
        Serving.until(() -> events.failed != null);
        assertNull(events.loaded);
    }
}
