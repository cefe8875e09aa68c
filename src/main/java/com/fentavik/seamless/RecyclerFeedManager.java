/*
 * RecyclerView counterpart of a feed manager. The builder collects settings, and the constructor
 * copies them, resets the shared Picasso instance and starts the ad request at once. The request's
 * callback moves to the UI thread. An empty or null result goes to onAdFailed with the app's own
 * adapter. Otherwise AdInjection builds a combined adapter, which is kept for destroy and passed
 * to onAdLoad.
 */
package com.fentavik.seamless;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.fentavik.seamless.adapter.SeamlessRecyclerAdapterNew;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.listener.RecyclerFeedListener;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.util.CustomizationHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView counterpart of FeedManager: asks for the feed's ads on build and hands the
 * RecyclerFeedListener an adapter that holds the app's items and the ads at their indexes.
 */
public class RecyclerFeedManager {

    // Static, as in FeedManager: every new manager replaces it.
    public static Picasso picasso;

    final Context context;
    final Activity activity;
    final String entity;
    final AdCategory.AdCategories category;
    final RecyclerView.Adapter adapter;
    final RecyclerView recyclerView;
    final RecyclerFeedListener listener;
    final ArrayList<CustomViewBinder> viewBinder;

    SeamlessRecyclerAdapterNew seamlessRecyclerAdapter;

    // The context must be an Activity, as for FeedManager.
    private RecyclerFeedManager(Builder builder) {
        // Built from the application context, so the static instance does not hold the activity;
        // each new manager replaces it.
        picasso = Picasso.with(builder.context.getApplicationContext());
        context = builder.context;
        // A context that is not an Activity throws ClassCastException here, before any request is
        // made.
        activity = (Activity) builder.context;
        entity = builder.entity;
        category = builder.category;
        adapter = builder.adapter;
        recyclerView = builder.recyclerView;
        listener = builder.listener;
        viewBinder = builder.viewBinder;

        // The request starts inside the constructor, so the listener and the other settings must
        // be given to the builder before build().
        injectAds();
    }

    private void injectAds() {
        InstreamAdsManager.onActivityCreate(entity, "feed", null, false, new OnJobDoneListener<List<InstreamAdModel>>() {
            @Override
            public void onJobDone(int status, final List<InstreamAdModel> result) {
                // onJobDone runs on whatever thread completes the job, so the hop to the UI thread
                // is needed before the listener touches views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the result decides the branch; the status argument is not read.
                        if (result == null || result.isEmpty()) {
                            listener.onAdFailed(adapter);
                            return;
                        }
                        AdInjection adInjection = new AdInjection(context, adapter, recyclerView, new CustomizationHelper(context), activity, listener, viewBinder);
                        // Stored so destroy can release it; it stays null on the failure branch.
                        seamlessRecyclerAdapter = (SeamlessRecyclerAdapterNew) adInjection.generateRecyclerAdContainers(result);
                        listener.onAdLoad(seamlessRecyclerAdapter);
                    }
                });
            }
        }, AdCategory.generateProperAdCategories(category), context);
    }

    /**
     * Releases the ads once they have loaded; a no-op before.
     */
    public void destroy() {
        // Null before the load completes and after a failed load, so destroy does nothing in those
        // cases.
        if (seamlessRecyclerAdapter != null)
            seamlessRecyclerAdapter.destroy();
    }

    public static final class Builder {
        private Context context;
        private String entity;
        private AdCategory.AdCategories category;
        private RecyclerView.Adapter adapter;
        private RecyclerView recyclerView;
        private RecyclerFeedListener listener;
        /**
         * Starts empty and grows with each viewBinder call, so a manager built without one passes
         * an empty list.
         */
        private ArrayList<CustomViewBinder> viewBinder = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public final Builder entity(String entity) {
            this.entity = entity;
            return this;
        }

        public final Builder category(AdCategory.AdCategories category) {
            this.category = category;
            return this;
        }

        public final Builder adapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public final Builder recyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public final Builder listener(RecyclerFeedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Appends rather than replaces; calling it twice with the same binder adds it twice.
         */
        public final Builder viewBinder(CustomViewBinder customViewBinder) {
            viewBinder.add(customViewBinder);
            return this;
        }

        /**
         * Each build creates a new manager and therefore issues a new ad request.
         */
        public RecyclerFeedManager build() {
            return new RecyclerFeedManager(this);
        }
    }
}
