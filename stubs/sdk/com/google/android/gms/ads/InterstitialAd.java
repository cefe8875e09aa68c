/*
 * Stand-in for Google Mobile Ads' interstitial (an ad service that can't be had here). A load
 * reports later on the main looper; show() puts the creative, made from the request, in a dialog,
 * and closing it reports the close.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Joins the ad unit id and request keywords into a local text creative, where Google Mobile Ads
 * requests an ad from its servers; isLoaded() is true once a load has set it.
 */
public final class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private AdListener adListener;
    private String adUnitId;
    private String creative;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return creative != null;
    }

    public void loadAd(final AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                creative = adUnitId + " " + TextUtils.join(",", adRequest.getKeywords());
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!isLoaded()) {
            return;
        }
        Dialog dialog = new Dialog(context);
        TextView creativeView = new TextView(context);
        creativeView.setText(creative);
        dialog.setContentView(creativeView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        dialog.show();
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
