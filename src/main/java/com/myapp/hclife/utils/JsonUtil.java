/*
 * Turns JSON object text into nested HashMap and ArrayList values by recursion. toMap and toList
 * send every member through toValue, which descends into nested objects and arrays and turns any
 * other value into a string.
 */
package com.myapp.hclife.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把接口返回的json转成 HashMap / ArrayList，所有的值都转成字符串，null 转成 ""
 */
public class JsonUtil {

	/**
	 * Throws JSONException when the text is not a JSON object, for example when it is an array.
	 */
	public static HashMap<String, Object> parseJsonFinal(String json) throws JSONException {
		return toMap(new JSONObject(json));
	}

	private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static ArrayList<Object> toList(JSONArray array) throws JSONException {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toValue(array.get(i)));
		}
		return list;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		}
		// JSON null arrives as JSONObject.NULL, not Java null, hence both checks. For example,
		// {"a":1,"b":null,"c":[true]} becomes a="1", b="" and c=["true"].
		if (value == null || value == JSONObject.NULL) {
			return "";
		}
		return value.toString();
	}
}
