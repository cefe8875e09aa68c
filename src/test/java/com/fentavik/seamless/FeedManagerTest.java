/*
 * Checks how FeedManager merges ads into an app's ListAdapter of five strings. Each test picks an
 * entity from the canned "feed" inventory, builds a manager with a shared Events object as its
 * listener, and waits for the merged adapter. It then checks the row positions, the view types,
 * click translation, the styling that customisation setters produce, grid placement, and the
 * fallback to the app's own adapter when no ads are served.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.lib.R;
import com.fentavik.seamless.listener.FeedAdPlacementListener;
import com.fentavik.seamless.listener.FeedListener;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedManagerTest {

    /**
     * One object plays every role the builder takes: load and fail listener, injection listener,
     * and the app's item-click handler, whose positions are recorded in appClicks.
     */
    static class Events implements FeedListener, FeedAdPlacementListener, AdapterView.OnItemClickListener {
        ListAdapter loaded;
        AdapterView.OnItemClickListener clickListener;
        ListAdapter failed;
        final List<Integer> injected = new ArrayList<>();
        final List<Integer> appClicks = new ArrayList<>();
        String href;

        @Override
        public void onAdLoad(ListAdapter myAdapter, AdapterView.OnItemClickListener onItemClickListener) {
            loaded = myAdapter;
            clickListener = onItemClickListener;
        }

        @Override
        public void onAdFailed(ListAdapter adapter) {
            failed = adapter;
        }

        @Override
        public void onAdClicked(MoPubView view, String url) {
            href = url;
        }

        @Override
        public void onAdInjected(int index) {
            injected.add(index);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            appClicks.add(position);
        }
    }

    private Activity activity;
    private ListView listView;
    private ArrayAdapter<String> appAdapter;

    @Before
    public void setUp() throws Exception {
        Serving.inventory("feed");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new ListView(activity);
        activity.setContentView(listView);
        // Five feed items, "a" to "e", so a merged count above 5 is the number of ad rows.
        appAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c", "d", "e"));
    }

    /**
     * Every test that uses this helper shares the same adapter, parent list and Events wiring, and
     * varies only the entity.
     */
    private FeedManager.Builder builder(String entity, Events events) {
        return new FeedManager.Builder(activity).entity(entity).adapter(appAdapter).parentView(listView)
                .listener(events).injectionListener(events).onItemClickListener(events);
    }

    /**
     * Casts each position to a model, so it throws if a position holds a feed item rather than an
     * ad.
     */
    private boolean loaded(ListAdapter adapter, int... positions) {
        for (int position : positions) {
            if (!((InstreamAdModel) adapter.getItem(position)).isLoaded()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void feedGetsEachAdAtItsIndexAndTranslatesClicks() throws Exception {
        final Events events = new Events();
        builder("news-feed", events).build();
        Serving.until(() -> events.loaded != null);
        final ListAdapter adapter = events.loaded;
        listView.setAdapter(adapter);
        Serving.until(() -> loaded(adapter, 1, 3, 5));

        // Five items plus ads at 1, 3 and 5 give 8 rows, so "b" moves to position 2 and "e" to
        // position 7.
        assertEquals(8, adapter.getCount());
        assertEquals("a", adapter.getItem(0));
        assertEquals("b", adapter.getItem(2));
        assertEquals("e", adapter.getItem(7));
        ViewGroup banner = (ViewGroup) adapter.getView(1, null, listView);
        assertTrue(banner.getChildAt(0) instanceof MoPubView);
        ViewPager pager = (ViewPager) adapter.getView(3, null, listView).findViewById(R.id.pager);
        // The row at 3 is a MAIA box whose pager holds two cards.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((ViewGroup) adapter.getView(5, null, listView)).getChildAt(0) instanceof AdView);
        // Only the ads at 1 and 3 are reported as injected. The list is sorted because the
        // callbacks may arrive in any order.
        assertEquals(Arrays.asList(1, 3), sorted(events.injected));

        // Merged position 2 holds "b", so the app's listener must receive position 1.
        events.clickListener.onItemClick(listView, null, 2, 2);
        assertEquals(Arrays.asList(1), events.appClicks);
        banner.getChildAt(0).performClick();
        assertEquals("https://ads.example/click/feed-mopub?keywords=", events.href);
    }

    /**
     * Sorts a copy so that the recorded list is left unchanged.
     */
    private static List<Integer> sorted(List<Integer> list) {
        List<Integer> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    @Test
    public void customizationSettersReachTheRows() throws Exception {
        final Events events = new Events();
        FeedManager manager = builder("news-feed", events).build();
        // The setters run after build but before the rows load, and they still have to reach those
        // rows.
        manager.setMaiaContainerTitleColor("#FF0000");
        manager.setMaiaContainerTitleSize(21);
        manager.setMaiaContainerTitleTypeFace(Typeface.MONOSPACE);
        manager.setMaiaAppNameColor("#00FF00");
        manager.setMargins(4, 3, 2, 1);
        manager.setDisplayAdTopMargin(5);
        Serving.until(() -> events.loaded != null && loaded(events.loaded, 1, 3));

        View maia = events.loaded.getView(3, null, listView);
        TextView title = (TextView) maia.findViewById(R.id.maia_title);
        assertEquals("Picked for you", title.getText().toString());
        // "#FF0000" is expected to be parsed into Color.RED.
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(21f, title.getTextSize(), 0.01f);
        assertSame(Typeface.MONOSPACE, title.getTypeface());
        View container = maia.findViewById(R.id.seamless_maia_main_container);
        // setMargins(4, 3, 2, 1) lands as left 2, top 3, right 1, bottom 4, which is the bottom,
        // top, left, right order of CustomizationHelper.setPadding. The pixel values equal the dp
        // arguments only at density 1.
        assertEquals(Arrays.asList(2, 3, 1, 4), Arrays.asList(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(), container.getPaddingBottom()));

        ViewPager pager = (ViewPager) maia.findViewById(R.id.pager);
        // Builds the first card directly from the pager's adapter, without the pager laying it
        // out.
        View card = (View) pager.getAdapter().instantiateItem(pager, 0);
        TextView appName = (TextView) card.findViewById(R.id.seamless_native_title);
        assertEquals("Ad card-one", appName.getText().toString());
        assertEquals(Color.GREEN, appName.getCurrentTextColor());

        View banner = ((ViewGroup) events.loaded.getView(1, null, listView)).getChildAt(0);
        // The display-ad top margin of 5 is expected as the banner's top padding.
        assertEquals(5, banner.getPaddingTop());
    }

    @Test
    public void customNativeWithoutBinderShowsTheDefaultLayoutAndKeepsItsOwnViewType() throws Exception {
        final Events events = new Events();
        builder("native-feed", events).build();
        Serving.until(() -> events.loaded != null && loaded(events.loaded, 1));
        ListAdapter adapter = events.loaded;

        View row = adapter.getView(1, null, listView);
        assertEquals("Ad list-native", ((TextView) row.findViewById(R.id.seamless_native_title)).getText().toString());
        // The native row's view type must lie below getViewTypeCount and differ from the type of
        // every other row checked.
        int nativeType = adapter.getItemViewType(1);
        assertTrue(nativeType < adapter.getViewTypeCount());
        for (int position : new int[] {0, 2, 3, 4, 5}) {
            assertTrue(adapter.getItemViewType(position) != nativeType);
        }
    }

    @Test
    public void adsSharingAnIndexOrPushedPastTheEndLeaveEachFeedItemOnce() throws Exception {
        final Events events = new Events();
        builder("crowded-feed", events).build();
        Serving.until(() -> events.loaded != null);
        ListAdapter adapter = events.loaded;

        // Six rows mean a single ad survives when ads share an index or fall past the end, and the
        // five feed items still appear once each, in order.
        assertEquals(6, adapter.getCount());
        List<Object> feed = new ArrayList<>();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItem(position) instanceof String) {
                feed.add(adapter.getItem(position));
            }
        }
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), feed);
    }

    @Test
    public void aCardOfAnUnknownTypeLeavesTheFeedLoading() throws Exception {
        final Events events = new Events();
        builder("new-format-feed", events).build();
        Serving.until(() -> events.loaded != null);
        // An ad of an unknown type still leads to a load callback, with a model of type UNKNOWN at
        // position 0.
        assertEquals(InstreamAdModel.ADTYPE.UNKNOWN, ((InstreamAdModel) events.loaded.getItem(0)).getType());
    }

    @Test
    public void multiColumnGridTakesABannerFirstAndRecyclesThePagerPlaceholder() throws Exception {
        // Not laid out yet when the ads are placed, so the pager box is loaded too
        GridView grid = new GridView(activity);
        // Two columns, with ads expected at positions 0 and 2.
        grid.setNumColumns(2);
        final Events events = new Events();
        new FeedManager.Builder(activity).entity("grid-feed").adapter(appAdapter).parentView(grid).listener(events).build();
        Serving.until(() -> events.loaded != null && loaded(events.loaded, 0, 2));
        ListAdapter adapter = events.loaded;

        grid.setAdapter(adapter);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        // After layout, the first grid cell holds the MoPub banner.
        assertTrue(((ViewGroup) grid.getChildAt(0)).getChildAt(0) instanceof MoPubView);

        View placeholder = adapter.getView(2, null, grid);
        // Passing the placeholder back in as convertView gives an empty view group.
        assertEquals(0, ((ViewGroup) adapter.getView(2, placeholder, grid)).getChildCount());
    }

    @Test
    public void emptyManifestHandsBackTheAppsAdapter() throws Exception {
        final Events events = new Events();
        builder("nowhere", events).build();
        Serving.until(() -> events.failed != null);
        // With nothing served, the failure callback hands back the app's own adapter instance.
        assertSame(appAdapter, events.failed);
    }
}
