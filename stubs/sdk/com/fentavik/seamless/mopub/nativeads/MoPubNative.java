/*
 * Stand-in for the MoPub SDK's native ad loader (an ad service that can't be had here). A request
 * reports later on the main looper: an ad unit id gives a NativeResponse made from the request,
 * no ad unit id fails.
 */
package com.fentavik.seamless.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeResponse nativeResponse);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Context context;
    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void makeRequest() {
        makeRequest(null);
    }

    public void makeRequest(final RequestParameters requestParameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onNativeFail(NativeErrorCode.MISSING_AD_UNIT_ID);
                } else {
                    listener.onNativeLoad(new NativeResponse(adUnitId, requestParameters == null ? null : requestParameters.getKeywords()));
                }
            }
        });
    }
}
