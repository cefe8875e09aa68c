/*
 * Builds a player source from a source JSON object, a separate targets array, an accessories array
 * and two strings passed alongside them. Both static factories turn the accessories array into
 * Accessories objects first. They then hand those to the constructor, which reads type, url,
 * defaultSkip, creatives and publisher id from the object, and afterwards parse the targets array
 * into Target entries. fromJsonAsync also sends the parsed targets to the shared targeting
 * singleton in this package and appends the targets decoded from its reply. Both factories return
 * null when the source object is null.
 */
package com.fentavik.seamless.model;

import android.content.Context;

import com.fentavik.seamless.instream.backbone.JSONUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields keep their initial values until a constructor with a non-null object or a setter fills
 * them; every getter returns the stored reference itself.
 */
public class PlayerSource {

    private static final String KEY_TYPE = "type";
    private static final String KEY_URL = "url";
    private static final String KEY_CREATIVE = "creatives";
    private static final String KEY_PUBLISHER_ID = "publisher_id";
    private static final String KEY_DEFAULT_SKIP = "defaultSkip";

    /**
     * Null is the default given to each string lookup, so these stay null when the object lacks
     * the key.
     */
    private String type = null;
    private String url = null;

    private JSONObject creatives;
    /**
     * Read with a default of 0, so a missing defaultSkip key leaves it at 0.
     */
    private int defaultSkip;

    public JSONObject getCreatives() {
        return creatives;
    }

    public void setCreatives(JSONObject creatives) {
        this.creatives = creatives;
    }

    /**
     * Starts as an empty list, so a source built without a targets array still returns a non-null,
     * empty list; the factories replace it whenever a targets array is given.
     */
    private List<Target> targetList = new ArrayList<>();
    private String publisherID = null;
    private String fallbackInterstitial = null;
    private String fbIntSource = null;

    public String getFbIntSource() {
        return fbIntSource;
    }

    public void setFbIntSource(String fbIntSource) {
        this.fbIntSource = fbIntSource;
    }

    /**
     * Stays null unless the constructor gets both a non-null object and a non-null list; both
     * factories always pass a list, which is empty when the accessories array is null.
     */
    private List<Accessories> accessories = null;

    /**
     * Any other argument is ignored when jsonObject is null. Each accessories element becomes one
     * Accessories in array order, even when the lookup falls back to its null default. Targets
     * that Target.fromJson turns into null are dropped, so a three-entry targets array whose
     * second entry parses to null yields a two-entry list.
     */
    public static final PlayerSource fromJson(JSONObject jsonObject, JSONArray targetsJSONArray, JSONArray accessoriesArray, String fallbackInterstitial, String fbIntSource){
        PlayerSource playerSource = null;

        if (jsonObject != null) {
            List<Accessories> accessoriesList = new ArrayList<>();
            if( accessoriesArray != null) {
                int quantity = accessoriesArray.length();
                for ( int i = 0; i < quantity; i++ ) {
                    JSONObject accessoriesObject = JSONUtilities.getArrayObject(accessoriesArray, i, null);
                    Accessories accessory = new Accessories(accessoriesObject);
                    accessoriesList.add(accessory);
                }
            }

            // The source is built before the targets are attached; when targetsJSONArray is null,
            // setTargetList is never called and the field keeps its initial empty list.
            playerSource = new PlayerSource( jsonObject, accessoriesList, fallbackInterstitial, fbIntSource);
            List<Target> targetList = new ArrayList<>();
            if (targetsJSONArray != null) {
                int quantity = targetsJSONArray.length();
                for (int i = 0; i < quantity; i++) {
                    JSONObject object = JSONUtilities.getArrayObject(targetsJSONArray, i, null);
                    Target target = Target.fromJson(object);

                    if (target != null) {
                        targetList.add(target);
                    }
                }
                playerSource.setTargetList(targetList);

            }
        }

        return playerSource;
    }

    /**
     * Parses exactly as fromJson does, then, only when a targets array is given, passes the parsed
     * targets with context and adType to the shared targeting singleton. That call waits on the
     * calling thread for up to 10000 ms before this method can return.
     */
    public static final PlayerSource fromJsonAsync(JSONObject jsonObject, JSONArray targetsJSONArray, JSONArray accessoriesArray, Context context, String fallbackInterstitial, String fbIntSource, String adType){
        PlayerSource playerSource = null;

        if (jsonObject != null) {

            List<Accessories> accessoriesList = new ArrayList<>();
            if( accessoriesArray != null) {
                int quantity = accessoriesArray.length();
                for ( int i = 0; i < quantity; i++ ) {
                    JSONObject accessoriesObject = JSONUtilities.getArrayObject(accessoriesArray, i, null);
                    Accessories accessory = new Accessories(accessoriesObject);
                    accessoriesList.add(accessory);
                }
            }

            playerSource = new PlayerSource(jsonObject, accessoriesList, fallbackInterstitial, fbIntSource);
            List<Target> targetList = new ArrayList<>();
            if (targetsJSONArray != null) {

                int quantity = targetsJSONArray.length();

                for ( int i = 0; i < quantity; i++) {
                    JSONObject object = JSONUtilities.getArrayObject( targetsJSONArray, i, null);
                    Target target = Target.fromJson(object);

                    if (target != null) {
                        targetList.add(target);
                    }

                }



                    // Runs only when targetsJSONArray is non-null; a null result adds nothing. An
                    // entry whose read throws JSONException, or that parses to no target, is
                    // skipped and the rest still apply.
                    JSONArray dynamicJson = TurkcellTargeting.sharedInstance().fetchTurkcellLBS(targetList, context, adType);
                    if( dynamicJson != null ) {
                        Target targetTemp = null;
                        // Remote targets go after the locally parsed ones, and the remote call saw
                        // only the local ones; two local targets plus a reply holding three valid
                        // objects give a list of five.
                        for (int i = 0; i < dynamicJson.length(); i++) {

                            try {
                                targetTemp = Target.fromJson((JSONObject) dynamicJson.get(i));
                                if (targetTemp != null) {
                                    targetList.add(targetTemp);
                                }
                            } catch (JSONException e) {
                            }

                        }
                    }




                playerSource.setTargetList(targetList);

            }
        }

        return playerSource;
    }

    /**
     * With a null jsonObject every field keeps its initial value and the remaining arguments are
     * ignored. Otherwise a null fbIntSource or fallbackInterstitial is stored as an empty string,
     * so those getters never return null for a source built from an object, and a null accessories
     * list leaves that field null.
     */
    public PlayerSource(JSONObject jsonObject , List<Accessories> accessories, String fallbackInterstitial, String fbIntSource) {

        if ( jsonObject != null ) {
            this.setType(JSONUtilities.getObjectString( jsonObject, KEY_TYPE, null ) );
            this.setUrl(JSONUtilities.getObjectString( jsonObject, KEY_URL, null ) );
            this.setDefaultSkip(JSONUtilities.getObjectInteger( jsonObject, KEY_DEFAULT_SKIP, 0));

            JSONObject creativesJSONObject =  JSONUtilities.getObjectObject( jsonObject, KEY_CREATIVE, null );
            // Set only when present, so a missing creatives key leaves the field null.
            if ( creativesJSONObject != null ) {
                this.setCreatives(creativesJSONObject);
            }

            this.setPublisherID( JSONUtilities.getObjectString( jsonObject, KEY_PUBLISHER_ID, null ) );

            if ( fbIntSource != null ) {
                setFbIntSource(fbIntSource);
            } else {
                setFbIntSource("");
            }

            if ( fallbackInterstitial != null ) {
                setFallbackInterstitial(fallbackInterstitial);
            } else {
                setFallbackInterstitial("");
            }

            if ( accessories != null ) {
                setAccessories(accessories);
            }
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Target> getTargetList() {
        return targetList;
    }

    /**
     * Stores the given reference without copying; getTargetList hands out that same list, so later
     * changes made through it show up here.
     */
    public void setTargetList(List<Target> targetList) {
        this.targetList = targetList;
    }

    public String getPublisherID() {
        return publisherID;
    }

    public void setPublisherID(String publisherID) {
        this.publisherID = publisherID;
    }

    public List<Accessories> getAccessories() {
        return accessories;
    }

    public void setAccessories(List<Accessories> accessories) {
        this.accessories = accessories;
    }

    public String getFallbackInterstitial() {
        return fallbackInterstitial;
    }

    public void setFallbackInterstitial(String fallbackInterstitial) {
        this.fallbackInterstitial = fallbackInterstitial;
    }

    public int getDefaultSkip() {
        return defaultSkip;
    }

    public void setDefaultSkip(int defaultSkip) {
        this.defaultSkip = defaultSkip;
    }

}
