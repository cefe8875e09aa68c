package com.fentavik.seamless.listener;

import android.widget.FrameLayout;

import com.fentavik.seamless.mopub.mobileads.MoPubView;

/**
 * Public listener to deliver events of {@link BannerManager}.
 *
 */
public interface BannerManagerListener {

    /**
     * Returns the loaded banner inside a table cell
     * @param cellResult FrameLayout containing banner view
     */
    void onBannerLoad(FrameLayout cellResult);

    /**
     * Returns cause of failure
     * @param cellResult FrameLayout containing banner view
     * @param errorCause explains the reason of failure
     */
    void onBannerFailed(FrameLayout cellResult, String errorCause);

    /**
     * Handle custom action when a click event detected on the banner area
     * @param moPubView
     * @param url to redirect user when a click event detected on the banner area and moPubView is null
     */
    void onBannerClicked(MoPubView moPubView, String url);
}
