package com.fentavik.seamless.model;

import com.fentavik.seamless.instream.backbone.JSONUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One targeting rule of a manifest: its type and a value that is plain text, an object (a
 * coordinate, an age or gender profile) or an array (profile lists), with the optional conditions
 * that the targeting post carries.
 */
public class Target {

    private static final String KEY_TYPE = "type";
    private static final String KEY_VALUE = "value";
    private static final String KEY_CONDITION = "condition";
    private static final String KEY_FREQ_COND = "freqCond";
    private static final String KEY_START_DATE = "start_date";
    private static final String KEY_END_DATE = "end_date";
    private static final String KEY_FREQ = "freq";

    private String type;
    private String value;
    private JSONObject valueObject;
    private JSONArray valueArray;
    private String vasCondition;
    private String freqCond;
    private String startDate;
    private String endDate;
    private int freq;

    /**
     * Null input, or an entry without a type, gives null. A number or boolean value is kept as
     * its text.
     */
    public static Target fromJson(JSONObject jsonObject) {
        String type = JSONUtilities.getObjectString(jsonObject, KEY_TYPE, null);
        if (type == null) {
            return null;
        }
        Target target = new Target();
        target.type = type;
        Object value = jsonObject.isNull(KEY_VALUE) ? null : jsonObject.opt(KEY_VALUE);
        if (value instanceof JSONObject) {
            target.valueObject = (JSONObject) value;
        } else if (value instanceof JSONArray) {
            target.valueArray = (JSONArray) value;
        } else if (value != null) {
            target.value = value.toString();
        }
        target.vasCondition = JSONUtilities.getObjectString(jsonObject, KEY_CONDITION, null);
        target.freqCond = JSONUtilities.getObjectString(jsonObject, KEY_FREQ_COND, null);
        target.startDate = JSONUtilities.getObjectString(jsonObject, KEY_START_DATE, null);
        target.endDate = JSONUtilities.getObjectString(jsonObject, KEY_END_DATE, null);
        target.freq = JSONUtilities.getObjectInteger(jsonObject, KEY_FREQ, 0);
        return target;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public JSONObject getValueObject() {
        return valueObject;
    }

    public JSONArray getValueArray() {
        return valueArray;
    }

    public String getVasCondition() {
        return vasCondition;
    }

    public String getFreqCond() {
        return freqCond;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getFreq() {
        return freq;
    }
}
