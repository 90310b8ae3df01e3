package com.google.android.gms.tasks;

/**
 * Plain stand-in for the push-token service (Play services tasks) in this project: only the members the
 * app calls. Receives the result of a Task.
 */
public interface OnSuccessListener<TResult> {

	void onSuccess(TResult result);
}
