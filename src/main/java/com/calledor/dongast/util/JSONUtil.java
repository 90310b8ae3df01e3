/*
 * org.json helpers that never throw. They return a default when the object or array is null, the
 * key is missing or null, or the value has the wrong type. Callers such as DBHelper rely on this
 * to read partial server objects and bad stored text. createObject and createArray turn blank or
 * invalid text into empty containers.
 */
package com.calledor.dongast.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json 도우미. 예외를 던지지 않고, json 이 null 이거나 키가 없으면 기본값을 돌려준다.
 */
public class JSONUtil
{
	// 잘못된 문자열이면 빈 객체
	public static JSONObject createObject(String str)
	{
		if (FormatUtil.isNullorEmpty(str))
			return new JSONObject();
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	// 잘못된 문자열이면 빈 배열
	public static JSONArray createArray(String str)
	{
		if (FormatUtil.isNullorEmpty(str))
			return new JSONArray();
		try {
			return new JSONArray(str);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private static boolean has(JSONObject json, String key)
	{
		// A key mapped to JSONObject.NULL counts as missing, so it yields the default.
		return json != null && key != null && json.has(key) && !json.isNull(key);
	}

	public static String getString(JSONObject json, String key)
	{
		return getString(json, key, "");
	}

	public static String getString(JSONObject json, String key, String def)
	{
		if (!has(json, key))
			return def;
		// Non-string values are converted to text; a number 5 gives "5".
		return json.optString(key, def);
	}

	// flag 가 true 이면 언어별 키(LangUtil.getJsonKey)로 읽는다.
	public static String getString(JSONObject json, String key, String def, boolean flag)
	{
		if (flag)
			key = LangUtil.getJsonKey(json, key);
		return getString(json, key, def);
	}

	public static String getString(JSONArray array, int index)
	{
		// Out-of-range indexes and null elements give "".
		if (array == null || index < 0 || index >= array.length() || array.isNull(index))
			return "";
		return array.optString(index, "");
	}

	public static int getInteger(JSONObject json, String key)
	{
		return getInteger(json, key, 0);
	}

	// 숫자 문자열도 읽는다.
	public static int getInteger(JSONObject json, String key, int def)
	{
		if (!has(json, key))
			return def;
		Object value = json.opt(key);
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof String) {
			String str = ((String) value).trim();
			try {
				// " 12 " gives 12; "12.7" fails parseInt, then parses as a double, giving 12;
				// "abc" gives def.
				return Integer.parseInt(str);
			} catch (NumberFormatException e) {
				try {
					return (int) Double.parseDouble(str);
				} catch (NumberFormatException e2) {
					return def;
				}
			}
		}
		return def;
	}

	public static boolean getBoolean(JSONObject json, String key)
	{
		if (!has(json, key))
			return false;
		// Only Boolean true or the string "true" in any case give true; a number 1 gives false.
		return json.optBoolean(key, false);
	}

	// 없으면 null
	public static JSONObject getJSONObject(JSONArray array, int index)
	{
		if (array == null || index < 0 || index >= array.length())
			return null;
		// null also when the element exists but is not an object.
		return array.optJSONObject(index);
	}

	// 없으면 null
	public static JSONObject getJSONObject(JSONObject json, String key)
	{
		if (!has(json, key))
			return null;
		return json.optJSONObject(key);
	}

	// 없으면 빈 배열
	public static JSONArray getJSONArray(JSONObject json, String key)
	{
		// A key holding something other than an array also gives an empty array; that new array is
		// not attached to json.
		JSONArray array = has(json, key) ? json.optJSONArray(key) : null;
		return array != null ? array : new JSONArray();
	}

	// 저장된 json 문자열에서 배열을 꺼낸다.
	public static JSONArray getJSONArray(String json, String key)
	{
		return getJSONArray(createObject(json), key);
	}

	// 같은 객체를 돌려준다.
	public static JSONObject put(JSONObject json, String key, Object value)
	{
		if (json == null || key == null)
			return json;
		try {
			// org.json rejects NaN and infinite numbers; the error is logged and json is left
			// unchanged.
			json.put(key, value);
		} catch (JSONException e) {
			LogUtil.w(e);
		}
		return json;
	}
}
