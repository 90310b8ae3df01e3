/*
 * Reads and writes typed values in a named private SharedPreferences file, opening it through
 * getPref on every call rather than holding a reference. Writes use apply, so a read right after
 * sees the new value while the disk write happens asynchronously. JSON values are kept as strings
 * and parsed back through JSONUtil.
 */
package com.calledor.dongast.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SharedPreferences 읽기/쓰기. name 은 파일 이름 (SPUtil.NAME_SYS, SPUtil.NAME_USER).
 */
public class SPUtilBase
{
	private SharedPreferences getPref(Context context, String name)
	{
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String readString(Context context, String name, String key, String def)
	{
		return getPref(context, name).getString(key, def);
	}

	public void writeString(Context context, String name, String key, String value)
	{
		getPref(context, name).edit().putString(key, value).apply();
	}

	public int readInt(Context context, String name, String key, int def)
	{
		return getPref(context, name).getInt(key, def);
	}

	public void writeInt(Context context, String name, String key, int value)
	{
		getPref(context, name).edit().putInt(key, value).apply();
	}

	public boolean readBoolean(Context context, String name, String key, boolean def)
	{
		return getPref(context, name).getBoolean(key, def);
	}

	public void writeBoolean(Context context, String name, String key, boolean value)
	{
		getPref(context, name).edit().putBoolean(key, value).apply();
	}

	// 문자열로 저장된 json. 없으면 빈 객체
	public JSONObject readJSONObject(Context context, String name, String key)
	{
		return JSONUtil.createObject(readString(context, name, key, ""));
	}

	// 없으면 빈 배열
	public JSONArray readJSONArray(Context context, String name, String key)
	{
		return JSONUtil.createArray(readString(context, name, key, ""));
	}

	public void writeJSONArray(Context context, String name, String key, JSONArray value)
	{
		// value must not be null; it is stored as compact JSON text, which readJSONArray parses
		// back with JSONUtil.createArray.
		writeString(context, name, key, value.toString());
	}

	public void deleteData(Context context, String name, String key)
	{
		// After removal, the typed readers return the caller's default for this key, and the JSON
		// readers get the empty-string default.
		getPref(context, name).edit().remove(key).apply();
	}
}
