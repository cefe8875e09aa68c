/*
 * Stand-in for the MoPub SDK's interstitial (an ad service that can't be had here). A load
 * reports later on the main looper: an ad unit id gives a creative made from the request, no ad
 * unit id fails. show() puts the creative in a dialog: a click on it reports a click, closing it
 * reports a dismissal.
 */
package com.fentavik.seamless.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Builds its creative locally from the ad unit id and keywords, where the real MoPub SDK fetches
 * one from its ad server; a posted load fills responseString, which isReady() and show() test
 * before the dialog appears.
 */
public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private String keywords;
    private String responseString;
    private InterstitialAdListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public String getResponseString() {
        return responseString;
    }

    public boolean isReady() {
        return responseString != null;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                // The same ad unit id and keywords always give the same creative.
                responseString = MoPubView.creative(adUnitId, keywords);
                listener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        });
    }

    /**
     * Shows the loaded creative; false when nothing is loaded.
     */
    public boolean show() {
        if (!isReady()) {
            return false;
        }
        Dialog dialog = new Dialog(activity);
        TextView creativeView = new TextView(activity);
        creativeView.setText(adUnitId);
        creativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onInterstitialClicked(MoPubInterstitial.this);
                }
            }
        });
        dialog.setContentView(creativeView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        responseString = null;
    }
}
