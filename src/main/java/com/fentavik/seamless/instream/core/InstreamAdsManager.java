/*
 * Static entry points that each create a new InstreamAdUtils and forward to it, so no cached
 * result is shared between calls. Ad fetches always pass refresh as false, yet each new instance
 * starts with an empty cache, so every call still requests the manifest.
 */
package com.fentavik.seamless.instream.core;

import android.content.Context;

import com.fentavik.seamless.instream.backbone.BaseObject;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.squareup.okhttp.RequestBody;

import java.util.List;

public class InstreamAdsManager extends BaseObject {


    /**
     * Format and size are passed on as the format and bannerSize parameters of
     * fetchInstreamAdsAsynch, with the arguments reordered.
     */
    public static void onActivityCreate(String token, String format, String size, boolean isLB, final OnJobDoneListener<List<InstreamAdModel>> asyncGetter, String category, Context context) {
        InstreamAdUtils.newInstance().fetchInstreamAdsAsynch(asyncGetter, token, category, false, context, format, size, isLB);
    }

    public static void postOnSurvey(final OnJobDoneListener<Object> asyncGetter, final Context context, RequestBody body){
        InstreamAdUtils.newInstance().postSurveyData(asyncGetter, context, body);
    }

    public static void postOnDataCollected(final OnJobDoneListener<Object> asyncGetter, final Context context, RequestBody body){
        InstreamAdUtils.newInstance().postCollectedData(asyncGetter, context, body);
    }

    public static void fetchDataCheckTimer(final OnJobDoneListener<Object> asyncGetter, final Context context){
        InstreamAdUtils.newInstance().fetchTimer(asyncGetter, context);
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return InstreamAdsManager.class.getSimpleName();
    }
}
