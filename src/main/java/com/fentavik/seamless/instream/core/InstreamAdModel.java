/*
 * Turns JSON ad descriptions into ad models and builds keyword strings from device state for
 * targeting rules. The constructor reads one JSON object: source, type, index, ad unit id, box,
 * size and nested "cards". Each card becomes a child model, and the child list keeps itself
 * ordered by index. The array factories parse a list of top-level ads and a list of targets. They
 * then hand one shared target list to every model and to its direct children. The two keyword
 * builders check a single Target against the device and return a comma-terminated entry; they
 * differ only in the separator placed before the result.
 */
package com.fentavik.seamless.instream.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fentavik.seamless.instream.backbone.JSONUtilities;
import com.fentavik.seamless.model.CustomNativeAd;
import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.model.MaiaBox;
import com.fentavik.seamless.model.Storage;
import com.fentavik.seamless.model.Target;
import com.fentavik.seamless.model.TurkcellTargeting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "UnusedDeclaration", "SimplifiableIfStatement", "NonEmptyMethodBodyNotInInterface", "NonEmptyMethodBodyNotInInterface", "GetterAndSetterCanBeResults" })
public class InstreamAdModel {
    //region [ Nested Data Types ]
    public static class SortedInstreamAdModelList extends ArrayList<InstreamAdModel> {
        /**
         * Orders children by ascending boxed index; a model whose index was set to null would
         * throw here, because Integer.compareTo dereferences both sides.
         */
        private final Comparator<InstreamAdModel> instreamAdModelIndexComparator = new Comparator<InstreamAdModel>() {
            @Override
            public int compare(InstreamAdModel instreamAdModelLeft, InstreamAdModel instreamAdModelRight) {
                return instreamAdModelLeft.getIndex().compareTo(instreamAdModelRight.getIndex());
            }
        };

        public SortedInstreamAdModelList() {
        }

        public SortedInstreamAdModelList(int size) {
            super(size);
        }

        /**
         * Only this single-argument add re-sorts; other insertion methods inherited from ArrayList
         * keep the order they are given.
         */
        @Override
        public boolean add(InstreamAdModel object) {
            // Appends first and then sorts the whole list, so each add costs a full sort.
            // Collections.sort is stable, so cards with equal index keep their insertion order.
            // For example, adding indexes 3, 1, 1 yields 1, 1, 3, with the two 1s in the order
            // they arrived.
            super.add(object);
            Collections.sort(this, instreamAdModelIndexComparator);

            return true;
        }
    }

    // The constructor upper-cases the JSON type and passes it to valueOf, so these constant names
    // are the exact strings accepted from the feed; renaming a constant changes which types parse.
    public enum ADTYPE {
        INTERSTITIAL, INTERSTITIALLANDSCAPE, MRE, MMA, BANNER, IMAGE, NATIVE, CUSTOM, MAIA, UNKNOWN, LB, CUSTOM_NATIVE_AD_
    }
    //endregion

    //region [ Constructor ]
    public InstreamAdModel(JSONObject jsonObject) {
        // Fields are filled from JSON keys defined at the bottom of the class, each with a default
        // used when the key is absent; a missing source or ad unit id stays null.
        this.setSource(JSONUtilities.getObjectString(jsonObject, InstreamAdModel.KEY_SOURCE, null));
        // A type containing "CUSTOM NATIVE" (with a space) maps to CUSTOM_NATIVE_AD_, which
        // valueOf could not reach. Any other type is the ADTYPE of that name after upper-casing. A
        // missing type, or one that names no ADTYPE, becomes UNKNOWN.
        if (JSONUtilities.getObjectString(jsonObject, InstreamAdModel.KEY_TYPE, (InstreamAdModel.ADTYPE.UNKNOWN).name()).toUpperCase(Locale.ENGLISH).contains("CUSTOM NATIVE"))
            this.setType(ADTYPE.CUSTOM_NATIVE_AD_);
        else try {
            this.setType(ADTYPE.valueOf(JSONUtilities.getObjectString(jsonObject, InstreamAdModel.KEY_TYPE, (InstreamAdModel.ADTYPE.UNKNOWN).name()).toUpperCase(Locale.ENGLISH)));
        } catch (IllegalArgumentException unknownType) {
            this.setType(ADTYPE.UNKNOWN);
        }

        // A missing index becomes Integer.MAX_VALUE, so an unindexed card sorts after every
        // indexed sibling in the parent's sorted list.
        this.setIndex(JSONUtilities.getObjectInteger(jsonObject, InstreamAdModel.KEY_INDEX, Integer.MAX_VALUE));
        this.setAdUnitId(JSONUtilities.getObjectString(jsonObject, InstreamAdModel.KEY_AD_UNIT_ID, null));

        // The box is built from the nested object, or from null when the key is absent; the result
        // is stored as returned.
        MaiaBox maiaBox = MaiaBox.fromJson(JSONUtilities.getObjectObject(jsonObject, InstreamAdModel.KEY_MAIA_BOX, null));
        this.setMaiaBox(maiaBox);

        // A missing size is read as the string "0x0" and parsed the same way as a real value.
        this.setSize(Size.fromString(JSONUtilities.getObjectString(jsonObject, InstreamAdModel.KEY_SIZE, "0x0")));

        // Cards are parsed recursively through fromJson, so a card may hold its own cards to any
        // depth.
        JSONArray subInstreamAdModelJsonArray = JSONUtilities.getObjectArray(jsonObject, InstreamAdModel.KEY_CARDS, null);
        if (subInstreamAdModelJsonArray != null) {
            int quantity = subInstreamAdModelJsonArray.length();

            //noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < quantity; i++) {
                // A non-object element comes back as null and fromJson skips it, so malformed
                // cards are dropped without failing the parent.
                JSONObject subInstreamAdModelJsonObject = JSONUtilities.getArrayObject(subInstreamAdModelJsonArray, i, null);
                InstreamAdModel subInstreamAdModel = InstreamAdModel.fromJson(subInstreamAdModelJsonObject);
                // Each add re-sorts the child list, so after the loop the children are ordered by
                // their index, not by their position in the JSON array.
                if (subInstreamAdModel != null)
                    this.subInstreamAdModelList.add(subInstreamAdModel);
            }
        }
    }
    //endregion

    //region [ Helpers ]
    public static InstreamAdModel fromJson(JSONObject jsonObject) {
        // Null input gives a null model instead of an exception; callers in this class check for
        // null before using the result.
        InstreamAdModel model = null;
        if (jsonObject != null)
            model = new InstreamAdModel(jsonObject);

        return model;
    }

    // Returns null when jsonArray is null, while fromJsonArrayAsynch returns an empty list in that
    // case; callers must handle both.
    public static List<InstreamAdModel> fromJsonArray(JSONArray jsonArray, JSONArray targetJsonArray, String adsource, Context context) {
        List<InstreamAdModel> instreamAdModelList = null;

        if (jsonArray != null) {
            // A single list instance is built here and stored into every model below, so the
            // models from one call share it. addTarget on any of them appends to the list seen by
            // all of them.
            List<Target> targetList = new ArrayList<Target>();
            if (targetJsonArray != null) {
                int quantity = targetJsonArray.length();
                //noinspection ForLoopReplaceableByForEach
                for (int i = 0; i < quantity; i++) {
                    // Target elements that are not objects, or that Target.fromJson rejects, are
                    // skipped rather than stored as null.
                    JSONObject targetObject = JSONUtilities.getArrayObject(targetJsonArray, i, null);
                    Target target = Target.fromJson(targetObject);
                    if (target != null)
                        targetList.add(target);
                }
            }

            int size = jsonArray.length();
            // Sized to the input length as a capacity hint; skipped elements make the final size
            // smaller.
            instreamAdModelList = new ArrayList<InstreamAdModel>(size);
            for (int i = 0; i < size; i++) {
                JSONObject json = JSONUtilities.getArrayObject(jsonArray, i, null);
                InstreamAdModel model = InstreamAdModel.fromJson(json);
                if (model != null) {
                    // Overwrites the model's own default target list with the shared one.
                    model.setTargetList(targetList);
                    // Only direct children get the shared list; cards nested deeper keep the empty
                    // list each model starts with.
                    int subModelQuantity = model.getSubInstreamAdModelList().size();
                    //noinspection ForLoopReplaceableByForEach
                    for (int j = 0; j < subModelQuantity; j++)
                        model.getSubInstreamAdModelList().get(j).setTargetList(targetList);
                    instreamAdModelList.add(model);
                }
            }
        }
        return instreamAdModelList;
    }

    // Same flow as fromJsonArray, but when a target array is given it also appends targets
    // returned by the targeting singleton's fetch call. It always returns a list, empty when
    // jsonArray is null.
    public static List<InstreamAdModel> fromJsonArrayAsynch(JSONArray jsonArray, JSONArray targetJsonArray, String adsource, final Context context, String adType) {
        List<InstreamAdModel> instreamAdModelList = new ArrayList<InstreamAdModel>();
        if (jsonArray != null) {
            int size = jsonArray.length();
            List<Target> targetList = new ArrayList<Target>();
            if (targetJsonArray != null) {

                int quantity = targetJsonArray.length();
                for (int i = 0; i < quantity; i++) {
                    JSONObject targetObject = JSONUtilities.getArrayObject(targetJsonArray, i, null);
                    Target target = Target.fromJson(targetObject);
                    if (target != null)
                        targetList.add(target);
                }
                // Runs inside this method, after the feed targets are parsed, so the fetch
                // receives the parsed list. Its returned targets are appended to that same list.
                JSONArray responseArray = TurkcellTargeting.sharedInstance().fetchTurkcellLBS(targetList, context, adType);

                if (responseArray != null) {
                    Target newTarget = null;
                    // Each response element is cast to JSONObject and parsed. An element whose get
                    // throws JSONException is skipped, and the rest are still processed.
                    for (int i = 0; i < responseArray.length(); i++) {
                        try {
                            newTarget = Target.fromJson((JSONObject) responseArray.get(i));
                            if (newTarget != null)
                                targetList.add(newTarget);
                        } catch (JSONException e) {
                        }
                    }
                }
            }
            // From here on, the loop matches fromJsonArray: each parsed model and its direct
            // children receive the combined target list.
            for (int i = 0; i < size; i++) {
                JSONObject json = JSONUtilities.getArrayObject(jsonArray, i, null);
                InstreamAdModel model = InstreamAdModel.fromJson(json);
                if (model != null) {
                    model.setTargetList(targetList);
                    int subModelQuantity = model.getSubInstreamAdModelList().size();
                    for (int j = 0; j < subModelQuantity; j++) {
                        model.getSubInstreamAdModelList().get(j).setTargetList(targetList);
                    }
                    instreamAdModelList.add(model);
                }
            }

        }
        return instreamAdModelList;
    }
    //endregion

    public static String getTargetKeywords(final Context context, Target target, final Device device) {
        // Builds at most one "type_value:flag," entry for the given target, or two for a
        // connection type; flag 1 means the device reading is strictly above or matches the rule
        // value, 0 otherwise. A type matching no constant yields an empty string. The context is
        // cast to Activity, so any other Context throws ClassCastException. Numeric rule values
        // are parsed without a catch, so a non-numeric value throws NumberFormatException.
        String valueString;
        StringBuilder s = new StringBuilder();
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Posted to the UI thread and not awaited, so the signal-strength branch below
                // reads Device.currentSignalStrength as it stands when that branch runs.
                device.getCurrentSignalStrength(context);
            }
        });
        // The constants are distinct, so although these are separate ifs, at most one branch
        // matches a given target type.
        if (VALUE_APPEXIST.equals(target.getType())) {
            boolean response = device.isAppInstalled(context, target.getValue());
            if (response) {
                s.append(target.getType() + "_" + target.getValue() + ":" + 1 + ",");
            } else {
                s.append(target.getType() + "_" + target.getValue() + ":" + 0 + ",");
            }
        }
        if (VALUE_BATTERY.equals(target.getType())) {
            // The level is scaled by 100 before the strict comparison. If getCurrentLevel returns
            // 0.8 and the value is "50", then 80.0 > 50 and the entry is "btrypcgt_50:1,". A level
            // of exactly 0.5 gives 50.0, which is not above 50, so the flag is 0.
            float response = device.getBattery().getCurrentLevel(context) * 100;
            if (response > Float.parseFloat(target.getValue()))
                s.append(target.getType() + "_" + target.getValue() + ":" + 1 + ",");
            else
                s.append(target.getType() + "_" + target.getValue() + ":" + 0 + ",");
        }
        if (VALUE_STORAGEGIGA.equals(target.getType())) {
            long externalAvailableBytes = device.getExternalStorage().getAvailableBytes();
            // Divides bytes by 1024 cubed. For example, 5368709120 available bytes become 5.0,
            // which against a value of "4" appends flag 1.
            double externalAvailableGigaBytes = externalAvailableBytes / 1.073741824E09;
            if (externalAvailableGigaBytes > Double.parseDouble(target.getValue()))
                s.append(target.getType() + "_" + target.getValue() + ":" + 1 + ",");
            else
                s.append(target.getType() + "_" + target.getValue() + ":" + 0 + ",");
        }

        if (VALUE_HEADSET.equals(target.getType())) {
            boolean result = device.isWiredHeadset(context);
            if (result)
                s.append(target.getType() + ":" + 1 + ",");
            else
                s.append(target.getType() + ":" + 0 + ",");
        }
        if (VALUE_POWERCABLE.equals(target.getType())) {
            boolean result = device.isConnectedToPower(context);
            if (result)
                s.append(target.getType() + ":" + 1 + ",");
            else
                s.append(target.getType() + ":" + 0 + ",");
        }
        if (VALUE_STORAGEPER.equals(target.getType())) {
            Storage storage = device.getExternalStorage();
            double availableBytes = storage.getAvailableBytes();
            double totalBytes = storage.getTotalBytes();
            // If both byte counts are 0 the division gives NaN, every comparison with NaN is
            // false, and the flag is 0.
            double availablePercentage = (availableBytes / totalBytes) * 100;

            if (availablePercentage > Double.parseDouble(target.getValue()))
                s.append(target.getType() + "_" + target.getValue() + ":" + 1 + ",");
            else
                s.append(target.getType() + "_" + target.getValue() + ":" + 0 + ",");
        }

        if (VALUE_SOUND.equals(target.getType())) {
            // Matches when the rule value contains the reported ringer-mode string. A value such
            // as "silent,vibrate" can therefore cover several modes. A null value appends nothing.
            String ringerMode = device.isInMuteState(context);
            valueString = target.getValue();
            if (valueString != null) {
                if (valueString.contains(ringerMode))
                    s.append(target.getType() + "_" + valueString + ":" + 1 + ",");
                else
                    s.append(target.getType() + "_" + valueString + ":" + 0 + ",");
            }
        }
        if (VALUE_OPERATOR.equals(target.getType())) {
            String response = device.getCarrierName(context);
            // Appends the reading itself rather than a comparison flag, so no rule value is used
            // here.
            s.append(target.getType() + ":" + response + ",");
        }
        if (VALUE_CONNECTION_TYPE.equals(target.getType())) {
            String connectionType = device.getConnectionType(context);
            s.append(target.getType() + ":" + connectionType + ",");
            // Any connection type containing a lowercase "g" adds a second entry. For example,
            // "4g" produces "connection_type:4g,connection_type:cellulardata,".
            if (connectionType.contains("g")) {
                s.append(target.getType() + ":" + "cellulardata" + ",");
            }
        }
        if (VALUE_SIGNAL_STRENGTH.equals(target.getType())) {
            String signalStrength;
            // An empty or null cached reading falls back to "-70" before parsing. Against a rule
            // value of "-90", the reading -85 gives flag 1, and -95 gives flag 0.
            if (TextUtils.isEmpty(Device.currentSignalStrength))
                signalStrength = "-70";
            else
                signalStrength = Device.currentSignalStrength;

            int signalStrengthInteger = Integer.parseInt(signalStrength);
            int desiredSignalStrength = Integer.parseInt(target.getValue());
            if (signalStrengthInteger > desiredSignalStrength)
                s.append(target.getType() + "_" + target.getValue() + ":" + 1 + ",");
            else
                s.append(target.getType() + "_" + target.getValue() + ":" + 0 + ",");
        }
        if (VALUE_DEVICE.equals(target.getType())) {
            String deviceName = device.getName();
            s.append(target.getType() + ":" + deviceName + ",");
        }
        if (VALUE_TEMPERATURE.equals(target.getType())) {
            // Reads the static cached value. When it equals -999, flag 2 is appended and the rule
            // value is not parsed. Otherwise a strict integer comparison decides between 1 and 0.
            int temperature = Device.temp;
            if (temperature != -999) {
                if (temperature > Integer.parseInt(target.getValue()))
                    s.append(target.getType() + "_" + target.getValue() + ":" + 1 + ",");
                else
                    s.append(target.getType() + "_" + target.getValue() + ":" + 0 + ",");
            } else {
                s.append(target.getType() + "_" + target.getValue() + ":" + 2 + ",");
            }
        }
        if (VALUE_PASSTHROUGH.equals(target.getType())) {
            // Copies the rule value into the output unchanged, with only a trailing comma added.
            s.append(target.getValue() + ",");
        }
        return s.toString();
    }

    // Same checks, defaults and exceptions as getTargetKeywords, but every ":" before a result
    // becomes "_". For example, a battery rule gives "btrypcgt_50_1," and a connection type gives
    // "connection_type_4g,"; passthrough output is identical in both methods.
    public static String getLiveRailTargetKeywords(final Context context, Target target, final Device device) {
        StringBuilder s = new StringBuilder();

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Posted to the UI thread without waiting, just as in getTargetKeywords.
                device.getCurrentSignalStrength(context);
            }
        });
        if (VALUE_APPEXIST.equals(target.getType())) {
            boolean response = device.isAppInstalled(context, target.getValue());
            if (response) {
                s.append(target.getType() + "_" + target.getValue() + "_" + 1 + ",");
            } else {
                s.append(target.getType() + "_" + target.getValue() + "_" + 0 + ",");
            }
        }
        if (VALUE_BATTERY.equals(target.getType())) {
            float response = device.getBattery().getCurrentLevel(context) * 100;
            if (response > Float.parseFloat(target.getValue()))
                s.append(target.getType() + "_" + target.getValue() + "_" + 1 + ",");
            else
                s.append(target.getType() + "_" + target.getValue() + "_" + 0 + ",");
        }
        if (VALUE_STORAGEGIGA.equals(target.getType())) {
            long externalAvailableBytes = device.getExternalStorage().getAvailableBytes();
            double externalAvailableGigaBytes = externalAvailableBytes / 1.073741824E09;
            if (externalAvailableGigaBytes > Double.parseDouble(target.getValue()))
                s.append(target.getType() + "_" + target.getValue() + "_" + 1 + ",");
            else
                s.append(target.getType() + "_" + target.getValue() + "_" + 0 + ",");
        }

        if (VALUE_HEADSET.equals(target.getType())) {
            boolean result = device.isWiredHeadset(context);
            if (result)
                s.append(target.getType() + "_" + 1 + ",");
            else
                s.append(target.getType() + "_" + 0 + ",");
        }
        if (VALUE_POWERCABLE.equals(target.getType())) {
            boolean result = device.isConnectedToPower(context);
            if (result)
                s.append(target.getType() + "_" + 1 + ",");
            else
                s.append(target.getType() + "_" + 0 + ",");
        }
        if (VALUE_STORAGEPER.equals(target.getType())) {
            Storage storage = device.getExternalStorage();
            double availableBytes = storage.getAvailableBytes();
            double totalBytes = storage.getTotalBytes();
            double availablePercentage = (availableBytes / totalBytes) * 100;

            if (availablePercentage > Double.parseDouble(target.getValue()))
                s.append(target.getType() + "_" + target.getValue() + "_" + 1 + ",");
            else
                s.append(target.getType() + "_" + target.getValue() + "_" + 0 + ",");
        }

        if (VALUE_SOUND.equals(target.getType())) {
            String ringerMode = device.isInMuteState(context);
            String valueString = target.getValue();
            if (valueString != null) {
                if (valueString.contains(ringerMode))
                    s.append(target.getType() + "_" + valueString + "_" + 1 + ",");
                else
                    s.append(target.getType() + "_" + valueString + "_" + 0 + ",");
            }
        }
        if (VALUE_OPERATOR.equals(target.getType())) {
            String response = device.getCarrierName(context);
            s.append(target.getType() + "_" + response + ",");
        }
        if (VALUE_CONNECTION_TYPE.equals(target.getType())) {
            String connectionType = device.getConnectionType(context);
            s.append(target.getType() + "_" + connectionType + ",");
            if (connectionType.contains("g")) {
                s.append(target.getType() + "_" + "cellulardata" + ",");
            }
        }
        if (VALUE_SIGNAL_STRENGTH.equals(target.getType())) {
            String signalStrength;
            if (TextUtils.isEmpty(Device.currentSignalStrength))
                signalStrength = "-70";
            else
                signalStrength = Device.currentSignalStrength;

            // The -70 fallback and the strict greater-than comparison match the other builder, so
            // both methods give the same flag for the same reading.
            int signalStrengthInteger = Integer.parseInt(signalStrength);
            int desiredSignalStrength = Integer.parseInt(target.getValue());
            if (signalStrengthInteger > desiredSignalStrength)
                s.append(target.getType() + "_" + target.getValue() + "_" + 1 + ",");
            else
                s.append(target.getType() + "_" + target.getValue() + "_" + 0 + ",");
        }
        if (VALUE_DEVICE.equals(target.getType())) {
            String deviceName = device.getName();
            s.append(target.getType() + "_" + deviceName + ",");
        }
        if (VALUE_TEMPERATURE.equals(target.getType())) {
            int temperature = Device.temp;
            // The -999 case gives "temperature_<value>_2," here, the same flag 2 as the other
            // builder.
            if (temperature != -999) {
                if (temperature > Integer.parseInt(target.getValue()))
                    s.append(target.getType() + "_" + target.getValue() + "_" + 1 + ",");
                else
                    s.append(target.getType() + "_" + target.getValue() + "_" + 0 + ",");
            } else {
                s.append(target.getType() + "_" + target.getValue() + "_" + 2 + ",");
            }
        }
        if (VALUE_PASSTHROUGH.equals(target.getType())) {
            s.append(target.getValue() + ",");
        }
        return s.toString();
    }


    //region [ Getter & Setter Methods ]
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public ADTYPE getType() {
        return type;
    }

    public void setType(ADTYPE type) {
        this.type = type;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public MaiaBox getMaiaBox() {
        return maiaBox;
    }

    public void setMaiaBox(MaiaBox maiaBox) {
        this.maiaBox = maiaBox;
    }

    // Returns the live list, not a copy; while it is the default sorted list, an add through it
    // re-sorts.
    public List<InstreamAdModel> getSubInstreamAdModelList() {
        return subInstreamAdModelList;
    }

    // A list supplied here replaces the sorting list, so later adds keep only whatever order the
    // supplied list itself enforces.
    public void setSubInstreamAdModelList(List<InstreamAdModel> subInstreamAdModelList) {
        this.subInstreamAdModelList = subInstreamAdModelList;
    }

    // Goes through the current list's add, which re-sorts by index only while the default sorted
    // list is in place.
    public void addSubInstreamAdModel(InstreamAdModel subInstreamAdModel) {
        this.subInstreamAdModelList.add(subInstreamAdModel);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public Object getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Object advertisement) {
        this.advertisement = advertisement;
    }

    public List<Target> getTargetList() {
        return targetList;
    }

    // The factories pass one list to many models, so a list set here may be shared.
    public void setTargetList(List<Target> targetList) {
        this.targetList = targetList;
    }

    // Appends to whatever list is current, which after a factory call is shared with the other
    // models from that call.
    public void addTarget(Target target) {
        this.targetList.add(target);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public CustomNativeAd getCustomNativeAd() {
        return customNativeAd;
    }

    public void setCustomNativeAd(CustomNativeAd customNativeAd) {
        this.customNativeAd = customNativeAd;
    }

    public String getCustomAdTypeNumber() {
        return customAdTypeNumber;
    }

    public void setCustomAdTypeNumber(String customAdTypeNumber) {
        this.customAdTypeNumber = customAdTypeNumber;
    }
    //endregion

    //region [ Private Fields ]
    private static final String KEY_SOURCE = "source";
    // These KEY_ constants are the JSON field names the constructor reads.
    private static final String KEY_TYPE = "type";
    private static final String KEY_INDEX = "index";
    private static final String KEY_MAIA_BOX = "maia_box";
    private static final String KEY_CARDS = "cards";
    private static final String KEY_AD_UNIT_ID = "ad_unit_id";
    private static final String KEY_SIZE = "size";
    private static final String KEY_ADSOURCE = "adsource";
    // These VALUE_ constants are compared with Target.getType() in the keyword builders and are
    // public, so other code can match against the same strings.
    public static final String VALUE_APPEXIST = "appexists";
    public static final String VALUE_BATTERY = "btrypcgt";
    public static final String VALUE_STORAGEPER = "strgfreepcgt";
    public static final String VALUE_STORAGEGIGA = "strgfreegt";
    public static final String VALUE_OPERATOR = "isp";
    public static final String VALUE_SOUND = "sound";
    public static final String VALUE_CONNECTION_TYPE = "connection_type";
    public static final String VALUE_SIGNAL_STRENGTH = "signal";
    // For this type the rule value is copied into the output as is, with no device check.
    public static final String VALUE_PASSTHROUGH = "passthrough";
    public static final String VALUE_DEVICE = "device";
    public static final String VALUE_LOCATION = "location";
    public static final String VALUE_COORDINATE = "coordinate";
    public static final String VALUE_HEADSET = "headphone";
    public static final String VALUE_POWERCABLE = "powercable";
    public static final String VALUE_TEMPERATURE = "temperature";
    public static final String VALUE_MOPUB = "mopub";
    public static final String VALUE_DFP = "dfp";


    // A fresh random UUID for each instance, so every parsed model, including each card, gets a
    // distinct identifier.
    private String identifier = UUID.randomUUID().toString();
    private String source = null;
    // Stays null only if constructed without going through the JSON constructor's type mapping,
    // which always assigns a value.
    private ADTYPE type = null;
    private String customAdTypeNumber = null;
    private CustomNativeAd customNativeAd = null;
    // Same default the constructor applies for a missing index, so unindexed models sort last.
    private Integer index = Integer.MAX_VALUE;
    private MaiaBox maiaBox = null;
    // Starts as the self-sorting list, so cards added in the constructor end up ordered by index.
    private List<InstreamAdModel> subInstreamAdModelList = new SortedInstreamAdModelList();
    private String adUnitId = null;

    // A default Size exists before parsing, and the constructor then replaces it with the parsed
    // value.
    private Size size = new Size();

    private Object advertisement = null;
    // Each model starts with its own empty list; the array factories replace it with a shared one
    // for top-level models and their direct children.
    private List<Target> targetList = new ArrayList<Target>();
    private boolean loaded = false;
    //endregion
}
