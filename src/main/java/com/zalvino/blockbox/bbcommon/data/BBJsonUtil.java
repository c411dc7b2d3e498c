package com.zalvino.blockbox.bbcommon.data;

import com.zalvino.blockbox.bbcommon.log.BBLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON objects and maps, and reads and writes JSON files.
 */
public class BBJsonUtil {

	protected static final String TAG = "BBJsonUtil";

	/**
	 * Nested maps become JSON objects and lists become JSON arrays; other values are put as they
	 * are (null as JSONObject.NULL).
	 */
	public static JSONObject toJSON(Map<String, ?> map) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			jsonObject.put(entry.getKey(), toJSONValue(entry.getValue()));
		}
		return jsonObject;
	}

	@SuppressWarnings("unchecked")
	protected static Object toJSONValue(Object value) throws JSONException {
		if (value == null) {
			return JSONObject.NULL;
		} else if (value instanceof Map) {
			return toJSON((Map<String, ?>) value);
		} else if (value instanceof List) {
			JSONArray jsonArray = new JSONArray();
			for (Object item : (List<?>) value) {
				jsonArray.put(toJSONValue(item));
			}
			return jsonArray;
		}
		return value;
	}

	/**
	 * JSON objects become maps and arrays lists, recursively; JSONObject.NULL becomes null; numbers,
	 * booleans and strings are kept.
	 */
	public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, fromJSONValue(jsonObject.get(key)));
		}
		return map;
	}

	protected static Object fromJSONValue(Object value) throws JSONException {
		if (value == JSONObject.NULL) {
			return null;
		} else if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(fromJSONValue(jsonArray.get(i)));
			}
			return list;
		}
		return value;
	}

	/**
	 * Every value is given as its string form.
	 */
	public static Map<String, String> toStringMap(JSONObject jsonObject) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, jsonObject.getString(key));
		}
		return map;
	}

	/**
	 * @return the content of the file, or null when it can't be read
	 */
	public static String readJsonFile(File file) {
		try {
			StringBuilder content = BBFileSystem.readTextFile(file);
			return content == null ? null : content.toString();
		} catch (IOException e) {
			BBLog.error(TAG, "error while reading json file " + file, e);
			return null;
		}
	}

	/**
	 * Replaces the content of the file, creating its folders when needed.
	 * @return false when the file could not be written
	 */
	public static boolean writeJsonFile(File file, String json) {
		try {
			return BBFileSystem.writeTextFile(file, new StringBuilder(json), true, false);
		} catch (IOException e) {
			BBLog.error(TAG, "error while writing json file " + file, e);
			return false;
		}
	}
}
