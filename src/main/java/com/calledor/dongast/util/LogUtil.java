/*
 * Wraps android.util.Log so callers can log any value without null checks: each message passes
 * through String.valueOf, so a null prints as "null" instead of throwing. The one-argument forms
 * use the fixed DONGAST tag, and the json and intent helpers expand structured values into
 * readable debug lines.
 */
package com.calledor.dongast.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * android.util.Log 래퍼. 태그가 없으면 TAG 로 남긴다.
 */
public class LogUtil
{
	private static final String TAG = "DONGAST";

	public static void d(Object msg)
	{
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg)
	{
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(Object msg)
	{
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String msg)
	{
		Log.i(TAG, String.valueOf(msg));
	}

	public static void w(Exception e)
	{
		// This overload logs the exception's stack trace under the fixed tag, with no message of
		// its own.
		Log.w(TAG, e);
	}

	public static void json(JSONObject json)
	{
		if (json == null) {
			Log.d(TAG, "json : null");
			return;
		}
		try {
			// toString(2) indents nested values by two spaces; if it throws JSONException, the
			// compact form below is logged instead, so the object still gets written.
			Log.d(TAG, json.toString(2));
		} catch (JSONException e) {
			Log.d(TAG, json.toString());
		}
	}

	public static void intent(Intent intent)
	{
		intent("intent", intent);
	}

	// action 과 extras 를 남긴다.
	public static void intent(String label, Intent intent)
	{
		if (intent == null) {
			Log.d(TAG, label + " : null");
			return;
		}
		Log.d(TAG, label + " action : " + intent.getAction());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				// extras.get returns the stored object, and string concatenation renders it with
				// its toString, one line per key.
				Log.d(TAG, label + " extra " + key + " : " + extras.get(key));
			}
		}
	}
}
