/*
 * Sets the library's app token, builds a screen with an empty banner slot above a list, then
 * builds a feed manager for five stories and a banner manager. The list gets an adapter only
 * through the feed listener, which installs whichever adapter the library hands back, with or
 * without ads. The banner listener adds the loaded cell to the slot. Each callback logs under TAG,
 * which ExampleRun reads back.
 */
package com.fentavik.seamless.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fentavik.seamless.BannerManager;
import com.fentavik.seamless.FeedManager;
import com.fentavik.seamless.SeamlessConfig;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.listener.FeedListener;
import com.fentavik.seamless.mopub.mobileads.MoPubView;
import com.fentavik.seamless.util.AdCategory;

import java.util.Arrays;

/**
 * An app's screen: a feed with the library's ads merged into it, and a banner above it.
 */
public class ExampleActivity extends Activity {

    /**
     * ExampleRun collects entries under this tag and waits until at least two have arrived.
     */
    static final String TAG = "SeamlessExample";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before both builders because every ad-server request carries this token.
        SeamlessConfig.sharedInstance().setAppToken("example-app-token");

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        // Final so the anonymous listeners below can reach it; it stays empty until a banner
        // loads.
        final FrameLayout bannerSlot = new FrameLayout(this);
        final ListView listView = new ListView(this);
        screen.addView(bannerSlot);
        screen.addView(listView);
        setContentView(screen);

        ArrayAdapter<String> stories = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                Arrays.asList("Story 1", "Story 2", "Story 3", "Story 4", "Story 5"));

        // The stories adapter is never set on listView here, so the list shows nothing until
        // onAdLoad or onAdFailed runs. The built manager is not kept.
        new FeedManager.Builder(this)
                .entity("home-feed")
                .category(AdCategory.AdCategories.NEWS)
                .adapter(stories)
                .parentView(listView)
                .onItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.i(TAG, "story clicked: " + position);
                    }
                })
                .listener(new FeedListener() {
                    @Override
                    public void onAdLoad(ListAdapter adapter, AdapterView.OnItemClickListener clickListener) {
                        // The adapter handed here replaces the plain stories list; the click
                        // listener that comes with it is installed alongside.
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(clickListener);
                        Log.i(TAG, "feed loaded: " + adapter.getCount() + " rows");
                    }

                    @Override
                    public void onAdFailed(ListAdapter adapter) {
                        // On failure the library hands back an adapter to show without ads, so the
                        // five stories still appear.
                        listView.setAdapter(adapter);
                        Log.i(TAG, "feed without ads: " + adapter.getCount() + " rows");
                    }

                    @Override
                    public void onAdClicked(MoPubView view, String url) {
                        Log.i(TAG, "feed ad clicked: " + url);
                    }
                })
                .build();

        new BannerManager.Builder(this, BannerManager.BANNER)
                .entity("home-banner")
                .category(AdCategory.AdCategories.NEWS)
                .listener(new BannerManagerListener() {
                    @Override
                    public void onBannerLoad(FrameLayout cell) {
                        // The whole cell goes into the slot, not just the ad view inside it.
                        bannerSlot.addView(cell);
                        // Logs the class of the cell's first child, which shows what kind of view
                        // the banner was loaded into.
                        Log.i(TAG, "banner loaded: " + cell.getChildAt(0).getClass().getSimpleName());
                    }

                    @Override
                    public void onBannerFailed(FrameLayout cell, String errorCause) {
                        // Nothing is added on failure, so the slot keeps no children.
                        Log.i(TAG, "banner failed: " + errorCause);
                    }

                    @Override
                    public void onBannerClicked(MoPubView view, String url) {
                        Log.i(TAG, "banner clicked: " + url);
                    }
                })
                .build();
    }
}
