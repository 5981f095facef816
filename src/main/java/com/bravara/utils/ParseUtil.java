/*
 * Turns JSON text into flat string maps: both public methods hand each object to toMap, which
 * turns every value into a string.
 */
package com.bravara.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 文本转 Map/List，所有值都转成字符串（JSON null 成为 "null"）
 */
public class ParseUtil {

	/**
	 * 解析对象数组，每个对象一个 HashMap
	 * 
	 * @param list 追加到的列表，为 null 时新建
	 */
	public static List<Map<String, String>> parseJsonstrToList(String jsonstr,
			List<Map<String, String>> list) throws JSONException {
		// When a list is passed in, rows are appended after its existing ones and that same list
		// is returned.
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
		}
		JSONArray array = new JSONArray(jsonstr.isEmpty() ? "[]" : jsonstr); // 空文本为没有行
		for (int i = 0; i < array.length(); i++) {
			list.add(toMap(array.getJSONObject(i)));
		}
		return list;
	}

	/** 解析单个对象 */
	public static Map<String, String> parseJsonstrToMap(String jsonstr) throws JSONException {
		return toMap(new JSONObject(jsonstr));
	}

	private static HashMap<String, String> toMap(JSONObject obj) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Nested objects and arrays become their JSON text and numbers their decimal form:
			// {"n":2,"a":[1]} gives n="2", a="[1]".
			map.put(key, String.valueOf(obj.get(key)));
		}
		return map;
	}
}
