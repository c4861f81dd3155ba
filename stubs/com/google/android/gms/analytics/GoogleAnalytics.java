package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stands in for Google Analytics' GoogleAnalytics (play-services-analytics): trackers that log
 * their hits.
 */
public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }
}
