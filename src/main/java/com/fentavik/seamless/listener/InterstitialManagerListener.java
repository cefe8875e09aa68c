package com.fentavik.seamless.listener;

import com.fentavik.seamless.mopub.mobileads.MoPubInterstitial;

/**
 * Public listener to deliver events of {@link InterstitialManager}.
 *
 */
public interface InterstitialManagerListener {

    /**
     * Fullscreen interstitial fetched and ready
     * @param mopubInterstitial mopub interstitial or instream player interstitial source is MoPubInterstitial object
     * @param waterfall if true there will be two sources, if not there will be only one source
     */
    void onInterstitialLoad(MoPubInterstitial mopubInterstitial, boolean waterfall);

    /**
     * Interstitial failed to load
     * @param errorCause explains the reason of failure
     */
    void onInterstitialFailed(String errorCause);

    /**
     * Handle custom action when a click event detected on the interstitial area
     * @param mopubInterstitial mopub interstitial or
     * @param url to redirect user when a click event detected on the banner area and mopubInterstitial is null
     */
    void onInterstitialClicked(MoPubInterstitial mopubInterstitial, String url);

    /**
     * Handle custom action when dismiss event detected on the interstitial area
     * @param mopubInterstitial mopub interstitial or
     */
    void onInterstitialDismissed(MoPubInterstitial mopubInterstitial);
}
