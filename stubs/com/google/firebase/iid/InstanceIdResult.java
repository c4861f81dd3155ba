package com.google.firebase.iid;

/**
 * Stands in for Firebase's InstanceIdResult (firebase-iid).
 */
public interface InstanceIdResult {

    String getToken();
}
