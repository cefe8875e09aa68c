package com.fentavik.seamless.listener;

import com.fentavik.seamless.mopub.nativeads.NativeResponse;

/**
 * Interface between mRecyclerAdapter and {@link FeedManager}, when a native ad is loaded or failed
 */
public interface NativeAdListener {

    /**
     * Native Ad successfully loaded
     * @param ad native ad response object
     */
    void onNativeAdLoaded(NativeResponse ad);

    /**
     * Native Ad could not be loaded
     * @param errorCause explains the reason of failure
     */
    void onNativeAdFailed(String errorCause);
}
