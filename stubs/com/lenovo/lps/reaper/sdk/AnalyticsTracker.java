/*
 * Stand-in for the analytics SDK's tracker (outside code and an analytics service that can't be
 * had here): just the calls the SDK makes. It records nothing and sends nothing.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private boolean initialized = false;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public boolean isTrackerInitialized() {
        return initialized;
    }

    public void initialize(Context context) {
        initialized = true;
    }

    public void setUserId(String userId) {
    }

    public void setParam(int index, String name, String value) {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }

    public void trackResume(Context context) {
    }

    public void trackPause(Context context) {
    }
}
