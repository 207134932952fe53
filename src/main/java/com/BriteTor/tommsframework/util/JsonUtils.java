package com.BriteTor.tommsframework.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * JSON objects and arrays to plain Java maps and lists.
 */
public class JsonUtils {

	// Every value becomes its string form (nested objects and arrays as JSON text); JSON null stays null.
	public static HashMap<String, String> toMap(JSONObject object) {
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = object.opt(key);
			map.put(key, value == JSONObject.NULL ? null : value.toString());
		}
		return map;
	}

	// Objects in the array become maps (see toMap), arrays become lists, other values stay as they are.
	public static List<Object> toList(JSONArray array) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			Object value = array.opt(i);
			if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			} else if (value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}
			list.add(value);
		}
		return list;
	}
}
