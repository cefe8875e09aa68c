/*
 * Stand-in for the MoPub SDK's native ad (an ad service that can't be had here): its texts and
 * click link are made from the request that loaded it. A click opens the link until the ad is
 * destroyed.
 */
package com.fentavik.seamless.mopub.nativeads;

import android.view.View;

import com.fentavik.seamless.mopub.common.MoPubBrowser;

public class NativeResponse {

    private final String adUnitId;
    private final String keywords;
    private boolean destroyed = false;

    NativeResponse(String adUnitId, String keywords) {
        this.adUnitId = adUnitId;
        this.keywords = keywords;
    }

    public String getTitle() {
        return "Ad " + adUnitId;
    }

    public String getText() {
        return keywords == null ? "" : keywords;
    }

    public String getCallToAction() {
        return "Open " + adUnitId;
    }

    public String getClickDestinationUrl() {
        return "https://ads.example/click/" + adUnitId;
    }

    /**
     * The real SDK starts impression tracking on the view here; a stand-in ad has nothing to
     * track.
     */
    public void prepare(View view) {
    }

    public void handleClick(View view) {
        if (!destroyed) {
            MoPubBrowser.open(view.getContext(), getClickDestinationUrl());
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
