package com.fentavik.seamless.listener;

import android.support.v7.widget.RecyclerView;

import com.fentavik.seamless.mopub.mobileads.MoPubView;

/**
 * RecyclerView counterpart of FeedListener: no click listener comes with the adapter, and failure
 * delivers an adapter rather than an error string.
 */
public interface RecyclerFeedListener {

    /**
     * Compatible adapter, successfully loaded and ready to serve for put in a table, loaded
     * @param recyclerAdapter successfully fetched native ad adapter that can be set to ListView and RecyclerView
     */
    void onAdLoad(RecyclerView.Adapter recyclerAdapter);

    /**
     * Compatible adapter, could not be loaded
     * @param recyclerAdapter compatible adapter
     */
    void onAdFailed(RecyclerView.Adapter recyclerAdapter);

    /**
     * Handle custom action when a click event detected on the native ad area
     * @param moPubView
     * @param url to redirect user when a click event detected on the native ad area and moPubView is null
     */
    void onAdClicked(MoPubView moPubView, String url);
}
