package com.fentavik.seamless.listener;

/**
 * Told each time an ad has loaded and taken its place in the feed.
 */
public interface FeedAdPlacementListener {

    /**
     * @param index the feed position the ad was placed at
     */
    void onAdInjected(int index);
}
