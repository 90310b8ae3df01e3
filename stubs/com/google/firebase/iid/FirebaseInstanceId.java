package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Plain stand-in for the push-token service (Firebase instance id) in this project: only the members the
 * app calls. No push service is reached: the token is a random UUID made on the device once and kept in
 * the app's SharedPreferences, so it stays the same from run to run.
 */
public class FirebaseInstanceId {

	private static final String PREFS = "push_token";
	private static final String KEY_TOKEN = "token";

	private static FirebaseInstanceId sInstance;

	public static synchronized FirebaseInstanceId getInstance() {
		if (sInstance == null) {
			sInstance = new FirebaseInstanceId();
		}
		return sInstance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return new Task<InstanceIdResult>() {
			@Override
			protected InstanceIdResult makeResult(Context context) {
				SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
				String token = prefs.getString(KEY_TOKEN, null);
				if (token == null) {
					token = UUID.randomUUID().toString();
					prefs.edit().putString(KEY_TOKEN, token).apply();
				}
				final String result = token;
				return new InstanceIdResult() {
					@Override
					public String getToken() {
						return result;
					}
				};
			}
		};
	}
}
