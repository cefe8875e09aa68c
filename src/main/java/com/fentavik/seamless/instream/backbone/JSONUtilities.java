/*
 * Reads JSON safely. parseObject turns text into an object, and each getter reads one key or
 * index. A null container, a null key, a JSON null, an absent entry or a value of another type
 * gives the caller's fallback.
 */
package com.fentavik.seamless.instream.backbone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON readers: a missing input, a missing key or a value of another type gives the
 * fallback instead of an exception.
 */
public class JSONUtilities {

	public static JSONObject parseObject(String json, JSONObject fallback) {
		if (json == null) {
			return fallback;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return fallback;
		}
	}

	public static JSONObject getObjectObject(JSONObject object, String key, JSONObject fallback) {
		Object value = get(object, key);
		return value instanceof JSONObject ? (JSONObject) value : fallback;
	}

	public static JSONArray getObjectArray(JSONObject object, String key, JSONArray fallback) {
		Object value = get(object, key);
		return value instanceof JSONArray ? (JSONArray) value : fallback;
	}

	public static String getObjectString(JSONObject object, String key, String fallback) {
		Object value = get(object, key);
		return value instanceof String ? (String) value : fallback;
	}

	public static Integer getObjectInteger(JSONObject object, String key, Integer fallback) {
		Object value = get(object, key);
		// Any Number is truncated by intValue, so 3.9 gives 3; the string "5" gives the fallback.
		return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : fallback;
	}

	public static boolean getObjectBoolean(JSONObject object, String key, boolean fallback) {
		Object value = get(object, key);
		// Only a real boolean counts; the string "true" gives the fallback.
		return value instanceof Boolean ? (Boolean) value : fallback;
	}

	public static JSONObject getArrayObject(JSONArray array, int index, JSONObject fallback) {
		if (array == null) {
			return fallback;
		}
		// opt returns null for an index out of range, so a bad index gives the fallback.
		Object value = array.opt(index);
		return value instanceof JSONObject ? (JSONObject) value : fallback;
	}

	private static Object get(JSONObject object, String key) {
		// isNull is true both for an absent key and for JSON null, so both reach the getters as
		// null.
		return (object == null || key == null || object.isNull(key)) ? null : object.opt(key);
	}
}
