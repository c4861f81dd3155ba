package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Google Analytics' Tracker (play-services-analytics): each hit is logged, with
 * the app and screen names set on the tracker.
 */
public class Tracker {

    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("tid", trackingId);
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void setAppName(String appName) {
        fields.put("an", appName);
    }

    public void setScreenName(String screenName) {
        fields.put("cd", screenName);
    }

    public void send(Map<String, String> hit) {
        final Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        Log.i("Analytics", all.toString());
    }
}
