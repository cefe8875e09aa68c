/*
 * Stand-in for the MoPub SDK's banner view (an ad service that can't be had here). A load reports
 * later on the main looper: an ad unit id gives a creative made from the request, shown as text,
 * and no ad unit id fails. A click on the view reports a click.
 */
package com.fentavik.seamless.mopub.mobileads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentavik.seamless.model.ImpressionObservable;

public class MoPubView extends FrameLayout implements ImpressionObservable {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdListener bannerAdListener;
    private String adUnitId;
    private String keywords;
    private String responseString;
    private long impressionStartTimestamp;
    private boolean impressionObserved;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerClicked(MoPubView.this);
                }
            }
        });
    }

    /**
     * The creative of an ad: a link made from the ad unit id and keywords of its request.
     */
    public static String creative(String adUnitId, String keywords) {
        return "<a href=\"https://ads.example/click/" + Uri.encode(adUnitId) + "?keywords="
                + Uri.encode(keywords == null ? "" : keywords) + "\">" + adUnitId + "</a>";
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    /**
     * A stand-in banner never refreshes, so there is nothing to turn off.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public String getResponseString() {
        return responseString;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bannerAdListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                responseString = creative(adUnitId, keywords);
                removeAllViews();
                TextView creativeView = new TextView(getContext());
                creativeView.setText(adUnitId);
                addView(creativeView);
                bannerAdListener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        bannerAdListener = null;
        removeAllViews();
    }

    @Override
    public void setImpressionStartTimestamp(long impressionStartTimestamp) {
        this.impressionStartTimestamp = impressionStartTimestamp;
    }

    @Override
    public long getImpressionStartTimestamp() {
        return impressionStartTimestamp;
    }

    @Override
    public void setImpressionObserved(boolean impressionObserved) {
        this.impressionObserved = impressionObserved;
    }

    @Override
    public boolean isImpressionObserved() {
        return impressionObserved;
    }
}
