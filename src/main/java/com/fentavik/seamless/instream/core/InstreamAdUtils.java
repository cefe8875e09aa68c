/*
 * Builds ad-server request URLs, fetches display and video ad manifests, and posts survey or
 * collected data, all through the inherited fetchDataAsynch with an OnJobDoneListener that gets
 * the result. Display and video responses are parsed by the two harvest methods. Each one first
 * updates the shared WhiteListUtil list. Each then builds its models synchronously or
 * asynchronously depending on the device's carrier and connection type. Parsed results are kept in
 * instance fields, so repeated calls on the same instance can skip the network.
 */
package com.fentavik.seamless.instream.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fentavik.seamless.SeamlessConfig;
import com.fentavik.seamless.instream.backbone.BaseNetworkUtility;
import com.fentavik.seamless.instream.backbone.JSONUtilities;
import com.fentavik.seamless.instream.backbone.OnJobDoneAsyncListener;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.model.PlayerSource;
import com.fentavik.seamless.util.DeviceUtilities;
import com.fentavik.seamless.util.WhiteListUtil;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstreamAdUtils extends BaseNetworkUtility {

    /**
     * Manifest endpoints: the player one serves the video source, the display one serves every
     * other format, and the insights base receives both survey and collected-data posts.
     */
    private static final String URL_SEAMLESS_PLAYER = "https://video.adserver.example/manifest";
    private static final String URL_SEAMLESS = "https://display.adserver.example/manifest";
    private static final String URL_INTELLIGENCE = "https://insights.adserver.example/";
    private static final String URL_INTELLIGENCE_MANIFEST = "https://insights.adserver.example/manifest";
    private static final String BASE_URL_LIVERAIL = "https://vtest.adserver.example/manifest";
    private static final String BASE_URL_NEWUI = "https://test.adserver.example/manifest";
    private static final String BASE_URL_COLLECT = "https://collect.test.adserver.example/store";
    private static final String BASE_URL_COLLECT_CONFIG = "https://collect.test.adserver.example/manifest";

    /**
     * JSON field names read from the response's data object, plus the query parameter names used
     * when building URLs.
     */
    private static final String KEY_DATA = "data";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_ADS = "ads";
    private static final String KEY_WHITELIST = "whitelist";
    private static final String KEY_TARGET = "target";
    private static final String KEY_LIVERAIL_TARGET = "targeting";
    private static final String KEY_ACCESSORIES = "accessories";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_APP_TOKEN = "app_token";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_CHECK = "check";
    private static final String KEY_FALLBACK = "fallbackInterstitial";
    private static final String KEY_ADSOURCE = "adsource";
    private static final String KEY_MOPUB = "mopub";
    private static final String KEY_DFP = "dfp";

    /**
     * Values sent as the type query parameter; generateRequestUrl picks one from the format, size
     * and LB flag.
     */
    private static final String LISTVIEW = "TableView";
    private static final String MMA = "MMA";
    private static final String CUSTOM = "Custom";
    private static final String MRE = "MRE";
    private static final String INTERSTITIAL = "Interstitial";
    private static final String INTERSTITIAL_LAND = "InterstitialLandscape";
    private static final String LB = "LB";
    private static final String CUSTOM_NATIVE_STANDALONE = "Custom Native";
    private static final String UNKNOWN = "Unknown";

    /**
     * Display ads from the last fetch on this instance; fetchInstreamAdsAsynch reuses them unless
     * refresh is requested or the list is empty.
     */
    private List<InstreamAdModel> dataSet = null;
    /**
     * Video source from the last fetch; once it is set, fetchLiveRailAdsAsynch neither makes a
     * request nor calls its listener.
     */
    private PlayerSource data = null;

    public static InstreamAdUtils newInstance() {
        return new InstreamAdUtils();
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "Instream ad utilities";
    }

    /**
     * A null listener makes this a no-op. With refresh false and a non-empty cache, the cached
     * list is returned at once with status 1. Otherwise the manifest is requested and parsed when
     * the request completes.
     */
    public void fetchInstreamAdsAsynch(final OnJobDoneListener<List<InstreamAdModel>> asyncGetter, String token, String category, boolean refresh, final Context context, String format, String bannerSize, boolean isLB) {
        if (asyncGetter == null) {
            return;
        }
        if (!refresh && dataSet != null && dataSet.size() != 0) {
            asyncGetter.completeJob(1, dataSet);
            return;
        }
        Device device = DeviceUtilities.getCurrentDevice();
        final String url = generateRequestUrl(token, category, format, bannerSize, isLB);
        fetchDataAsynch(url, null, null, new OnJobDoneAsyncListener<Object>() {
            @Override
            public void onJobDone(int status, Object result) {
                // The cache is overwritten with whatever the parse returns, whatever the status,
                // and that same list is passed to the caller.
                dataSet = harvestDisplayAds((String) result, context);
                asyncGetter.completeJob(status, dataSet);
            }
        }, context, device);
    }

    /**
     * Fetches the video player source at most once per instance, because the request is made only
     * while data is still null.
     */
    public void fetchLiveRailAdsAsynch(final OnJobDoneListener<PlayerSource> asynchGetter, String token, final Context context) {
        if (asynchGetter == null) {
            return;
        } else if (data == null) {
            Device device = DeviceUtilities.getCurrentDevice();
            String url = generateRequestURLLiveRail(token);
            fetchDataAsynch(url, null, null, new OnJobDoneListener<Object>() {
                @Override
                public void onJobDone(int status, Object result) {
                    data = harvestVideoAds((String) result, context);
                    asynchGetter.completeJob(status, data);
                }
            }, context, device);
        }
    }

    /**
     * Posts body to the insights endpoint with the app token attached and passes the raw status
     * and result straight back.
     */
    public void postSurveyData(final OnJobDoneListener<Object> asyncGetter, final Context context, RequestBody body) {
        if (asyncGetter == null) {
            return;
        } else {
            Device device = DeviceUtilities.getCurrentDevice();
            String url = generateSurveyUrl();
            fetchDataAsynch(url, null, body, new OnJobDoneListener<Object>() {
                @Override
                public void onJobDone(int status, Object result) {
                    asyncGetter.completeJob(status, result);
                }
            }, context, device);
        }
    }

    /**
     * Uses the same URL as postSurveyData; only the body the caller supplies differs.
     */
    public void postCollectedData(final OnJobDoneListener<Object> asyncGetter, final Context context, RequestBody body) {
        if (asyncGetter == null) {
            return;
        } else {
            Device device = DeviceUtilities.getCurrentDevice();
            String url = generateSurveyUrl();
            fetchDataAsynch(url, null, body, new OnJobDoneListener<Object>() {
                @Override
                public void onJobDone(int status, Object result) {
                    asyncGetter.completeJob(status, result);
                }
            }, context, device);
        }
    }

    /**
     * Reads data.check from the insights manifest and reports it as a Boolean, false when the key
     * is missing. When the response has no data object, the listener is not called.
     */
    public void fetchTimer(final OnJobDoneListener<Object> asyncGetter, final Context context) {
        if (asyncGetter == null) {
            return;
        } else {
            Device device = DeviceUtilities.getCurrentDevice();
            String url = generateDataCollectionUrl();

            fetchDataAsynch(url, null, null, new OnJobDoneListener<Object>() {
                @Override
                public void onJobDone(int status, Object result) {
                    JSONObject jsonObject = JSONUtilities.parseObject((String) result, null);
                    JSONObject jsonDataObject = JSONUtilities.getObjectObject(jsonObject, KEY_DATA, null);

                    if (jsonDataObject != null) {
                        boolean isChecked = JSONUtilities.getObjectBoolean(jsonDataObject, KEY_CHECK, false);
                        asyncGetter.completeJob(status, isChecked);
                    }
                }
            }, context, device);
        }
    }

    /**
     * The source object, the targeting and accessories arrays, and the two fallback interstitial
     * strings are read from data and passed to PlayerSource after the whitelist is updated.
     */
    private PlayerSource harvestVideoAds(String result, Context context) {
        JSONObject jsonObject = JSONUtilities.parseObject(result, null);
        JSONObject jsonDataObject = JSONUtilities.getObjectObject(jsonObject, KEY_DATA, null);
        JSONObject jsonSourceObject = JSONUtilities.getObjectObject(jsonDataObject, KEY_SOURCE, null);
        JSONArray jsonTargetArray = JSONUtilities.getObjectArray(jsonDataObject, KEY_LIVERAIL_TARGET, null);
        JSONArray jsonAccessoriesArray = JSONUtilities.getObjectArray(jsonDataObject, KEY_ACCESSORIES, null);
        String fallback = JSONUtilities.getObjectString(jsonDataObject, KEY_FALLBACK, null);
        String fallbacksource = JSONUtilities.getObjectString(jsonDataObject, "fallbackInterstitialSource", null);
        JSONArray jsonWhiteListArray = JSONUtilities.getObjectArray(jsonDataObject, KEY_WHITELIST, null);

        // A present, non-empty whitelist replaces the shared one and an absent one clears it. A
        // present but empty array leaves the previous list in place. Entries that throw
        // JSONException are skipped, so the list can be shorter than the array.
        if (jsonWhiteListArray != null){
            if (jsonWhiteListArray.length() > 0){
                List<String> whiteList = new ArrayList();
                for (int i=0; i<jsonWhiteListArray.length();i++){
                    try {
                        whiteList.add((String) jsonWhiteListArray.get(i));
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                WhiteListUtil.sharedInstance().setWhiteList(whiteList);
            }
        } else {
            WhiteListUtil.sharedInstance().setWhiteList(null);
        }

        String carrierId = DeviceUtilities.getCurrentDevice().getCarrierName(context);
        String networkType = DeviceUtilities.getCurrentDevice().getConnectionType(context);

        // On this carrier over 3G the source is built asynchronously
        if (carrierId.equals("28601") && networkType.equals("3g")){
            // The async builder also receives the context and a "video" label, which fromJson does
            // not take.
            return PlayerSource.fromJsonAsync(jsonSourceObject, jsonTargetArray, jsonAccessoriesArray, context, fallback, fallbacksource, "video");
        }
        return PlayerSource.fromJson(jsonSourceObject, jsonTargetArray, jsonAccessoriesArray, fallback, fallbacksource);
    }

    /**
     * Follows the same steps as harvestVideoAds for the display manifest: the ads and target
     * arrays plus the adsource string become InstreamAdModel objects.
     */
    private List<InstreamAdModel> harvestDisplayAds(String result, Context context) {
        JSONObject jsonObject = JSONUtilities.parseObject(result, null);
        JSONObject jsonDataObject = JSONUtilities.getObjectObject(jsonObject, KEY_DATA, null);
        JSONArray jsonAdsArray = JSONUtilities.getObjectArray(jsonDataObject, KEY_ADS, null);
        JSONArray jsonTargetArray = JSONUtilities.getObjectArray(jsonDataObject, KEY_TARGET, null);
        JSONArray jsonWhiteListArray = JSONUtilities.getObjectArray(jsonDataObject, KEY_WHITELIST, null);
        String adsource = JSONUtilities.getObjectString(jsonDataObject, KEY_ADSOURCE, null);

        // Same whitelist rule as in harvestVideoAds: replace when non-empty, clear when absent,
        // keep when empty.
        if (jsonWhiteListArray != null){
            if (jsonWhiteListArray.length() > 0){
                List<String> whiteList = new ArrayList();
                for (int i=0; i<jsonWhiteListArray.length();i++){
                    try {
                        whiteList.add((String) jsonWhiteListArray.get(i));
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                WhiteListUtil.sharedInstance().setWhiteList(whiteList);
            }
        } else {
            WhiteListUtil.sharedInstance().setWhiteList(null);
        }

        String carrierId = DeviceUtilities.getCurrentDevice().getCarrierName(context);
        String networkType = DeviceUtilities.getCurrentDevice().getConnectionType(context);

        // On this carrier over 3G the ads are built asynchronously
        if (carrierId.equals("28601") && networkType.equals("3g")){
            // Here the label passed is "display", and the context goes to both builders.
            return InstreamAdModel.fromJsonArrayAsynch(jsonAdsArray, jsonTargetArray, adsource, context, "display");
        }
        return InstreamAdModel.fromJsonArray(jsonAdsArray, jsonTargetArray, adsource, context);
    }

    /**
     * Adds a fixed position value of "ante" plus the app and placement tokens. A missing or empty
     * app token is only logged, and the URL is still built with it.
     */
    private static String generateRequestURLLiveRail(String tokenValue) {
        String appToken = SeamlessConfig.sharedInstance().getAppToken();
        if (appToken == null || TextUtils.isEmpty(appToken)) {
            Log.e("Seamless", "App token cannot be null or empty");
        }
        Uri uri = Uri.parse(URL_SEAMLESS_PLAYER).buildUpon()
                .appendQueryParameter("position", "ante")
                .appendQueryParameter(KEY_APP_TOKEN, appToken)
                .appendQueryParameter(KEY_TOKEN, tokenValue)
                .build();
        return uri.toString();
    }

    /**
     * Only the app token is attached to the insights base URL.
     */
    private static String generateSurveyUrl() {
        Uri uri = Uri.parse(URL_INTELLIGENCE).buildUpon()
                .appendQueryParameter(KEY_APP_TOKEN, SeamlessConfig.sharedInstance().getAppToken())
                .build();
        return uri.toString();
    }

    /**
     * The insights manifest URL is returned with no query parameters.
     */
    private static String generateDataCollectionUrl() {
        Uri uri = Uri.parse(URL_INTELLIGENCE_MANIFEST).buildUpon()
                .build();
        return uri.toString();
    }

    /**
     * Maps the format to a type value and adds the size according to three cases. For example,
     * banner with 300x250 gives type MRE and size 300x250. Banner with "" gives type Custom and
     * size 320x50. Banner with null gives type Custom and no size parameter.
     */
    private static String generateRequestUrl(String tokenValue, String category, String type, String dimension, boolean isLB) {
        String sizeType = LISTVIEW;
        if ("feed".equals(type)) {
            sizeType = LISTVIEW;
        } else if ("banner".equals(type)) {
            // For banners the LB flag takes precedence over any size.
            if (isLB){
                sizeType = LB;
            } else if ("320x50".equals(dimension)) {
                sizeType = MMA;
            } else if ("300x250".equals(dimension)){
                sizeType = MRE;
            } else {
                // Any other banner size, including empty or null, maps to Custom.
                sizeType = CUSTOM;
            }
        } else if ("interstitial".equals(type)) {
            sizeType = INTERSTITIAL;
        } else if ("interstitialland".equals(type)) {
            sizeType = INTERSTITIAL_LAND;
        } else if (CUSTOM_NATIVE_STANDALONE.equals(type)) {
            sizeType = CUSTOM_NATIVE_STANDALONE;
        } else {
            // An unrecognised format, or a null one, becomes Unknown; calling equals on the
            // literal keeps null from throwing.
            sizeType = UNKNOWN;
        }
        String appToken = SeamlessConfig.sharedInstance().getAppToken();
        if (appToken == null || TextUtils.isEmpty(appToken)) {
            Log.e("Seamless", "App token cannot be null or empty");
        }
        // TextUtils.isEmpty is true for both null and "", so the following null check separates an
        // empty size from a missing one.
        if (!TextUtils.isEmpty(dimension)) {
            Uri uri = Uri.parse(URL_SEAMLESS).buildUpon()
                    .appendQueryParameter(KEY_APP_TOKEN, appToken)
                    .appendQueryParameter(KEY_TOKEN, tokenValue)
                    .appendQueryParameter(KEY_CATEGORY, category)
                    .appendQueryParameter("type", sizeType)
                    .appendQueryParameter("size", dimension)
                    .build();
            return uri.toString();
        } else if (dimension != null) {
            // Empty size falls back to the default banner size
            Uri uri = Uri.parse(URL_SEAMLESS).buildUpon()
                    .appendQueryParameter(KEY_APP_TOKEN, appToken)
                    .appendQueryParameter(KEY_TOKEN, tokenValue)
                    .appendQueryParameter(KEY_CATEGORY, category)
                    .appendQueryParameter("type", sizeType)
                    .appendQueryParameter("size", "320x50")
                    .build();
            return uri.toString();
        }
        // No size given
        Uri uri = Uri.parse(URL_SEAMLESS).buildUpon()
                .appendQueryParameter(KEY_APP_TOKEN, appToken)
                .appendQueryParameter(KEY_TOKEN, tokenValue)
                .appendQueryParameter(KEY_CATEGORY, category)
                .appendQueryParameter("type", sizeType)
                .build();
        return uri.toString();
    }

}
