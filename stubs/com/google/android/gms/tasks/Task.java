package com.google.android.gms.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the push-token service (Play services tasks) in this project: only the members the
 * app calls. A task whose result is made on the device; the listener gets it on the main thread.
 */
public abstract class Task<TResult> {

	/** makes the result; runs on the caller's thread */
	protected abstract TResult makeResult(Context context);

	public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
		final TResult result = makeResult(activity.getApplicationContext());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(result);
			}
		});
		return this;
	}
}
