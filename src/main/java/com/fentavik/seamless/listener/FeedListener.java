package com.fentavik.seamless.listener;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.fentavik.seamless.mopub.mobileads.MoPubView;

/**
 * onAdLoad also hands over the click listener to attach with the adapter, and onAdFailed still
 * receives an adapter rather than an error string.
 */
public interface FeedListener {

    /**
     * Compatible adapter, successfully loaded and ready to serve for put in a table, loaded
     * @param myAdapter successfully fetched native ad adapter that can be set to ListView and RecyclerView
     */
    void onAdLoad(ListAdapter myAdapter, AdapterView.OnItemClickListener onItemClickListener);

    /**
     * Compatible adapter, could not be loaded
     * @param adapter
     */
    void onAdFailed(ListAdapter adapter);

    /**
     * Handle custom action when a click event detected on the native ad area
     * @param view
     * @param url to redirect user when a click event detected on the native ad area and moPubView is null
     */
    void onAdClicked(MoPubView view, String url);
}
