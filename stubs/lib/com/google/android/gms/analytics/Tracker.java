/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics): Tracker.
 * Accepts screen names and hits and records nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
