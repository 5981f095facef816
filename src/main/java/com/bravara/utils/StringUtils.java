/*
 * The map lookup relies on avoidNULL, so the "null" text that ParseUtil stores for a JSON null
 * reads as "". The JSON lookup checks isNull itself before calling optString.
 */
package com.bravara.utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 取值时避免空值：缺少、null 或文本 "null" 都当作 ""
 */
public class StringUtils {

	public static String avoidJsonNotContainArg(JSONObject obj, String key) {
		if (obj == null || !obj.has(key) || obj.isNull(key)) {
			return "";
		}
		return obj.optString(key);
	}

	public static String avoidMapNotContainArg(Map<?, ?> map, String key) {
		return avoidNULL(map.get(key));
	}

	public static String avoidNULL(Object value) {
		if (value == null || "null".equals(value.toString())) {
			return "";
		}
		return value.toString();
	}
}
