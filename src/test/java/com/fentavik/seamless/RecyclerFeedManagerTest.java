/*
 * Robolectric tests of RecyclerFeedManager, which merges banner and native ad rows into an app's
 * RecyclerView adapter. AppAdapter supplies plain text rows. The Events listener puts the merged
 * adapter into the list as soon as onAdLoad fires, and row() forces a measure and layout so that
 * view holders exist for the positions asked about. The tests poll until the ad views appear, then
 * check where each app item landed, that a banner click is reported, and that a later insertion in
 * the app adapter reaches the merged count.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.listener.RecyclerFeedListener;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.view.CustomNativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerFeedManagerTest {

    /**
     * count can be changed so that a test can grow the feed. Every row is a TextView reading "item
     * n".
     */
    static class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count = 4;

        @Override
        public int getItemViewType(int position) {
            // A number that the merged adapter's banner rows use as well
            return 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /**
     * Not static, so it can reach recyclerView and row() of the running test.
     */
    class Events implements RecyclerFeedListener {
        RecyclerView.Adapter loaded;
        RecyclerView.Adapter failed;
        String href;

        @Override
        public void onAdLoad(RecyclerView.Adapter recyclerAdapter) {
            loaded = recyclerAdapter;
            // As an app does: the merged adapter goes into the list at once, before its ads load.
            recyclerView.setAdapter(recyclerAdapter);
            // Lays out right away so the first rows are bound now, while the ads are still
            // loading.
            row(0);
        }

        @Override
        public void onAdFailed(RecyclerView.Adapter recyclerAdapter) {
            failed = recyclerAdapter;
        }

        @Override
        public void onAdClicked(MoPubView moPubView, String url) {
            href = url;
        }
    }

    private Activity activity;
    private RecyclerView recyclerView;
    private AppAdapter appAdapter;

    @Before
    public void setUp() throws Exception {
        Serving.inventory("feed");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        appAdapter = new AppAdapter();
    }

    /**
     * Does not wait; each test passes its own condition to Serving.until.
     */
    private RecyclerFeedManager build(String entity, Events events) {
        return new RecyclerFeedManager.Builder(activity).entity(entity).adapter(appAdapter)
                .recyclerView(recyclerView).listener(events).build();
    }

    /**
     * Measures at exactly 480 by 4000 so that LinearLayoutManager lays out every row of these
     * short feeds. It returns null when no holder is bound at that position.
     */
    private View row(int position) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void recyclerFeedLaysOutTheAdsAtTheirIndexes() throws Exception {
        final Events events = new Events();
        build("recycler-feed", events);
        // Waits for both ads: the banner container at position 0 and the native view at position
        // 2.
        Serving.until(() -> row(0) != null && row(0).findViewById(R.id.test) != null && row(2) instanceof CustomNativeAdView);

        // Four app items plus two ad rows give six.
        assertEquals(6, events.loaded.getItemCount());
        ViewGroup bannerHolder = (ViewGroup) row(0).findViewById(R.id.test);
        MoPubView banner = (MoPubView) ((ViewGroup) bannerHolder.getChildAt(0)).getChildAt(0);
        // With ads at positions 0 and 2, item 0 sits at 1, item 1 at 3, items 2 and 3 at 4 and 5.
        assertEquals("item 0", ((TextView) row(1)).getText().toString());
        assertEquals("item 1", ((TextView) row(3)).getText().toString());
        assertEquals("item 2", ((TextView) row(4)).getText().toString());
        TextView nativeTitle = (TextView) row(2).findViewById(R.id.seamless_native_title);
        assertEquals("Ad recycler-native", nativeTitle.getText().toString());
        assertEquals("item 3", ((TextView) row(5)).getText().toString());

        banner.performClick();
        // The banner click is reported with an empty keywords value.
        assertEquals("https://ads.example/click/recycler-mopub?keywords=", events.href);

        appAdapter.count = 5;
        // Inserting app item 4 raises the merged count from 6 to 7 and puts the item at position
        // 6, two rows behind, after both ads.
        appAdapter.notifyItemInserted(4);
        assertEquals(7, events.loaded.getItemCount());
        assertEquals("item 4", ((TextView) row(6)).getText().toString());
    }

    @Test
    public void adsSharingAnIndexOrPushedPastTheEndLeaveEachFeedItemOnce() throws Exception {
        final Events events = new Events();
        build("recycler-crowded", events);
        // Here the banner is expected at position 1.
        Serving.until(() -> events.loaded != null && row(1) != null && row(1).findViewById(R.id.test) != null);

        // Five rows are four app items plus one ad row, so colliding or out-of-range ads add no
        // duplicate items. Item 0 stays at 0 and item 3 ends at 4.
        assertEquals(5, events.loaded.getItemCount());
        assertEquals("item 0", ((TextView) row(0)).getText().toString());
        assertEquals("item 3", ((TextView) row(4)).getText().toString());
    }

    @Test
    public void emptyManifestHandsBackTheAppsAdapter() throws Exception {
        final Events events = new Events();
        build("nowhere", events);
        Serving.until(() -> events.failed != null);
        // On failure the listener gets back the app's own adapter instance, not a wrapper.
        assertSame(appAdapter, events.failed);
    }
}
