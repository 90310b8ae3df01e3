package com.google.firebase.iid;

/**
 * Plain stand-in for the push-token service (Firebase instance id) in this project: only the members the
 * app calls. Holds the device's push token.
 */
public interface InstanceIdResult {

	String getToken();
}
