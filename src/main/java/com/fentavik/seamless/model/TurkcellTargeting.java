/*
 * Turns the location and dwh-typed entries of a Target list into a JSON request, posts it to a
 * fixed remote endpoint through OkHttp, and returns the data array from the reply. The fetch
 * method builds the payload on the calling thread and hands it to the inner AsyncTask. That task
 * checks the endpoint against a shared whitelist, runs the blocking request off the calling
 * thread, and passes its result to processFinish once it finishes. Meanwhile the fetch method
 * waits on the task for up to 10000 ms and reads the reply itself. A single lazily created
 * instance and a single static HTTP client are shared by every call.
 */
package com.fentavik.seamless.model;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentavik.seamless.SeamlessConfig;
import com.fentavik.seamless.instream.backbone.JSONUtilities;
import com.fentavik.seamless.listener.AsyncResponse;
import com.fentavik.seamless.util.FoCUtilities;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * internal
 * Fetching TurkcellData Async
 */
public class TurkcellTargeting implements AsyncResponse {

    /**
     * Posts the JSON text given at construction. doInBackground returns the reply body or null,
     * and onPostExecute forwards that same value to the outer instance. The code that started the
     * task reads the same value through get.
     */
    class FetchTurkcellData extends AsyncTask<Void, Void, String> {

        String request;
        AsyncResponse asyncResponse;

        public FetchTurkcellData( String request ) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Assigned here rather than in the constructor; onPostExecute runs only after
            // doInBackground returns, so the field is set before it is used.
            asyncResponse = TurkcellTargeting.this;

            /** We set media type and request's JSON body to RequestBody object instance that will take to request via httpclient */
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request);
            // The endpoint is contacted only when the whitelist check accepts the generated URL;
            // otherwise the task yields null, which makes the fetch method return null.
            if (FoCUtilities.sharedInstance().isInWhiteList(generateTurkcellURL())) {
                return request( generateTurkcellURL(), body );
            }
            else {
                return null;
            }
        }

        // When doInBackground(Params...) completes the background computation,
        // the return value of this method is passed to the onPostExecute(Result) step.
        protected void onPostExecute( String result ) {
            super.onPostExecute( result );
            asyncResponse.processFinish( result );
        }
    }

    /**
     * Created on the first sharedInstance call and kept as long as the class stays loaded.
     */
    private static TurkcellTargeting sharedInstance = null;
    private static final String BASE_URL_LOCATION = "https://targeting.example";

    /**
     * Field names used in the request payload and in the reply; the dwh constants also serve as
     * the target type names the fetch method matches against.
     */
    private static final String KEY_VALUE = "value";
    private static final String KEY_APP_TOKEN = "appToken";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ADTYPE = "adType";
    private static final String KEY_TARGETS = "targets";
    private static final String KEY_DATA = "data";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_COORDINATE = "coordinate";
    private static final String KEY_DWH_AGE = "dwhAge";
    private static final String KEY_DWH_PROFESSION = "dwhProfession";
    private static final String KEY_DWH_GENDER = "dwhGender";
    private static final String KEY_DWH_EDUCATION = "dwhEducation";
    private static final String KEY_DWH_TARIFF = "dwhTariff";
    private static final String KEY_DWH_SUBSCRIPTION = "dwhSubscription";
    private static final String KEY_DWH_MARITAL = "dwhMarital";
    private static final String KEY_DWH_MOSTLIVED = "dwhMostLived";
    private static final String KEY_DWH_CLUB = "dwhClub";
    private static final String KEY_DWH_INTEREST = "dwhInterest";
    private static final String KEY_DWH_VAS = "dwhVas";
    private static final String KEY_DWH_DOMAIN = "dwhDomain";

    private TurkcellTargeting() {}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TurkcellTargeting sharedInstance() {
        if ( sharedInstance == null ) {
            sharedInstance = new TurkcellTargeting();
        }
        return sharedInstance;
    }

    /**
     * Overwritten by processFinish with each task result, null included.
     */
    private String responseString = "";

    /**
     * internal
     * @param targetList
     * @param context
     * @param adType
     * @return
     */
    public JSONArray fetchTurkcellLBS(List<Target> targetList, Context context, String adType) {

        // Returns the reply's data array, or null when no target qualifies, the endpoint is not
        // whitelisted, the wait times out or fails, or the request yields no body. The posted
        // payload has the shape {targets: [{type, value, ...}], adType, appToken}.
        JSONArray targetsArray = new JSONArray();
        JSONObject dataForRequest = new JSONObject();

        // Only coordinate, location and the dwh types are sent, in list order; any other type is
        // skipped. Example: types dwhGender, keyword and dwhVas give at most two entries, gender
        // first.
        for ( int i = 0; i < targetList.size(); i++ ) {
            Target tTarget = targetList.get(i);
            if( tTarget.getType().equals("coordinate") ||  tTarget.getType().equals("location")
                    || tTarget.getType().equals(KEY_DWH_AGE) || tTarget.getType().equals(KEY_DWH_PROFESSION)
                    || tTarget.getType().equals(KEY_DWH_GENDER) || tTarget.getType().equals(KEY_DWH_EDUCATION)
                    || tTarget.getType().equals(KEY_DWH_TARIFF) || tTarget.getType().equals(KEY_DWH_SUBSCRIPTION)
                    || tTarget.getType().equals(KEY_DWH_MARITAL) || tTarget.getType().equals(KEY_DWH_MOSTLIVED)
                    || tTarget.getType().equals(KEY_DWH_CLUB) || tTarget.getType().equals(KEY_DWH_INTEREST)
                    || tTarget.getType().equals(KEY_DWH_VAS) || tTarget.getType().equals(KEY_DWH_DOMAIN)) {
                // Each entry is appended to targetsArray as its last step, so a JSONException
                // while building one entry drops only that target and the loop continues.
                try {
                    // Coordinate, dwhAge and dwhGender entries are always added with their type;
                    // the value object is attached only when the target has one.
                    if( tTarget.getType().equals("coordinate") ) {
                        JSONObject dataValueObject = new JSONObject();
                        JSONObject jObj = tTarget.getValueObject();
                        dataValueObject.put( KEY_TYPE, tTarget.getType() );
                        if ( jObj != null ) {
                            dataValueObject.put(KEY_VALUE, jObj);
                        }
                        targetsArray.put(dataValueObject);
                    } else if ( tTarget.getType().equals(KEY_DWH_AGE) ) {
                        JSONObject jObj = tTarget.getValueObject();
                        JSONObject dataValueObject = new JSONObject();
                        dataValueObject.put(KEY_TYPE, tTarget.getType());
                        if ( jObj != null ) {
                            dataValueObject.put(KEY_VALUE, jObj);
                        }
                        targetsArray.put(dataValueObject);
                    } else if ( tTarget.getType().equals(KEY_DWH_PROFESSION) ) {
                        // Array-valued types add an entry only when the value array exists, so a
                        // target without one is left out of the request entirely.
                        JSONArray jArray = tTarget.getValueArray();
                        JSONObject dataValueObject = new JSONObject();
                        if ( jArray != null ) {
                            dataValueObject.put(KEY_TYPE, tTarget.getType());
                            dataValueObject.put(KEY_VALUE, jArray);
                            targetsArray.put(dataValueObject);
                        }
                    } else if ( tTarget.getType().equals(KEY_DWH_GENDER) ) {
                        JSONObject dataValueObject = new JSONObject();
                        JSONObject value = tTarget.getValueObject();
                        dataValueObject.put(KEY_TYPE, tTarget.getType());
                        if ( value != null ) {
                            dataValueObject.put(KEY_VALUE, value);
                        }
                        targetsArray.put(dataValueObject);
                    } else if ( tTarget.getType().equals(KEY_DWH_EDUCATION) ) {
                        JSONArray jArray = tTarget.getValueArray();
                        JSONObject dataValueObject = new JSONObject();
                        if ( jArray != null ) {
                            dataValueObject.put(KEY_TYPE, tTarget.getType());
                            dataValueObject.put(KEY_VALUE, jArray);
                            targetsArray.put(dataValueObject);
                        }
                    } else if ( tTarget.getType().equals(KEY_DWH_TARIFF) ) {
                        JSONArray jArray = tTarget.getValueArray();
                        JSONObject dataValueObject = new JSONObject();
                        if ( jArray != null ) {
                            dataValueObject.put(KEY_TYPE, tTarget.getType());
                            dataValueObject.put(KEY_VALUE, jArray);
                            targetsArray.put(dataValueObject);
                        }
                    } else if ( tTarget.getType().equals(KEY_DWH_MARITAL) || tTarget.getType().equals(KEY_DWH_MOSTLIVED)
                            || tTarget.getType().equals(KEY_DWH_CLUB) || tTarget.getType().equals(KEY_DWH_INTEREST)) {
                        JSONArray jArray = tTarget.getValueArray();
                        JSONObject dataValueObject = new JSONObject();
                        if ( jArray != null ) {
                            dataValueObject.put(KEY_TYPE, tTarget.getType());
                            dataValueObject.put(KEY_VALUE, jArray);
                            targetsArray.put(dataValueObject);
                        }
                    } else if (  tTarget.getType().equals(KEY_DWH_VAS)) {
                        JSONArray jArray = tTarget.getValueArray();
                        JSONObject dataValueObject = new JSONObject();
                        if ( jArray != null ) {
                            dataValueObject.put(KEY_TYPE, tTarget.getType());
                            dataValueObject.put(KEY_VALUE, jArray);
                            // dwhVas entries also carry the target's condition when it is set.
                            if ( tTarget.getVasCondition() != null ) {
                                dataValueObject.put("condition", tTarget.getVasCondition());
                            }
                            targetsArray.put(dataValueObject);
                        }
                    } else if (  tTarget.getType().equals(KEY_DWH_DOMAIN)) {
                        JSONArray jArray = tTarget.getValueArray();
                        JSONObject dataValueObject = new JSONObject();
                        if ( jArray != null ) {
                            dataValueObject.put(KEY_TYPE, tTarget.getType());
                            dataValueObject.put(KEY_VALUE, jArray);

                            // Each extra is added only when set; freq is sent only when non-zero,
                            // so a frequency of 0 is sent the same way as no frequency.
                            if ( tTarget.getFreqCond() != null) {
                                dataValueObject.put("freqCond", tTarget.getFreqCond());
                            }

                            if ( tTarget.getStartDate() != null ) {
                                dataValueObject.put("start_date", tTarget.getStartDate());
                            }

                            if ( tTarget.getEndDate() != null ) {
                                dataValueObject.put("end_date", tTarget.getEndDate());
                            }

                            if ( tTarget.getFreq() != 0 ) {
                                dataValueObject.put("freq", tTarget.getFreq());
                            }


                            targetsArray.put(dataValueObject);
                        }
                    } else if ( tTarget.getType().equals(KEY_DWH_SUBSCRIPTION) ) {
                        JSONObject dataValueObject = new JSONObject();
                        dataValueObject.put(KEY_TYPE, tTarget.getType());
                        // Uses the plain value; org.json's put removes the key for a null value,
                        // leaving an entry that holds only the type.
                        dataValueObject.put(KEY_VALUE, tTarget.getValue());
                        targetsArray.put(dataValueObject);
                    } else {
                        // Only location reaches this branch, being the single qualifying type
                        // without its own case; it is treated like the other array types.
                        JSONArray jArray = tTarget.getValueArray();
                        JSONObject dataValueObject = new JSONObject();
                        if ( jArray != null ) {
                            dataValueObject.put(KEY_TYPE, tTarget.getType());
                            dataValueObject.put(KEY_VALUE, jArray);
                            targetsArray.put(dataValueObject);
                        }
                    }


                } catch (JSONException e){

                }
            }
        }

        try {
            // adType is put as given, so a null adType leaves the key out under org.json's put
            // rules.
            dataForRequest.put(KEY_TARGETS, targetsArray);
            dataForRequest.put(KEY_ADTYPE, adType);
            //check if we received a value earlier for appToken
            String appToken = SeamlessConfig.sharedInstance().getAppToken();
            // The shared config's app token is added only when it is non-empty.
            if ( appToken!=null && !TextUtils.isEmpty(appToken) ) {
                dataForRequest.put(KEY_APP_TOKEN, appToken);
            }
        } catch (JSONException e) {

        }

        // With no qualifying targets no task is started and no request is made.
        if ( targetsArray.length() > 0 ) {
            // creates new async task for call
            FetchTurkcellData fetchTurkcellData = new FetchTurkcellData( dataForRequest.toString() );
            String json = null;
            try {
                try {
                    // execute starts the task and get blocks this thread until it finishes or
                    // 10000 ms pass. On timeout the exception is only printed and json stays null,
                    // so the method returns null, while the task keeps running and can still reach
                    // processFinish later.
                    json = fetchTurkcellData.execute().get(10000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }

            } catch (InterruptedException e) {
                // An interrupted wait or an exception thrown inside the task returns null at once.
                e.printStackTrace();
                return null;
            } catch (ExecutionException e) {
                e.printStackTrace();
                return null;
            }
            if ( json == null )
                return null;

            // Only the reply's data array is returned; the caller turns its elements into targets.
            JSONArray dynamicJson = harvestTargeting( json );

            return dynamicJson;
        } else {
            return null;
        }


    }

    /**
     * Built once when the class loads and reused for every request made through this class.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Stores the response delivered by the fetch task
     */
    @Override
    public void processFinish( String output ) {
        // Called from onPostExecute on the main thread; the fetch method takes its result from
        // get, not from this field.
        responseString = output;
    }

    /**
     * internal
     *
     * @param url
     * @param body
     *
     * @return
     */
    public final String request(String url, RequestBody body) {
        // Runs the call synchronously and returns the reply body text whatever the status code;
        // any exception during the call or while reading the body gives null. Without a body no
        // POST is set, so OkHttp's default GET is used.
        Request.Builder builder = new Request.Builder();

        if (url != null) {
            builder.url(url);
        }

        if (body != null) {
            builder.post(body);
        }

        Request request = builder.build();

        try {
            Response response = client.newCall(request).execute();
            return response.body().string();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Internal
     * @return
     */
    private static String generateTurkcellURL() {

        // Rebuilds the base URL constant without adding a path or query, so the result is that
        // constant in parsed form.
        Uri.Builder builder = Uri.parse(BASE_URL_LOCATION).buildUpon();

        Uri uri;
        uri = builder.build();
        return uri.toString();
    }

    /**
     * internal
     *
     * @param data
     * @return
     */
    private JSONArray harvestTargeting(String data) {

        // The reply is expected to be a JSON object holding a data array; null is passed as the
        // fallback for both the parse and the lookup, and the caller returns whatever comes back.
        JSONObject root = JSONUtilities.parseObject(data, null);

        JSONArray dataJSONArray = JSONUtilities.getObjectArray( root, KEY_DATA, null );

        return dataJSONArray;
    }

}
