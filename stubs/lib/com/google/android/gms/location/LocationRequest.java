/*
 * Stand-in for Play services location (com.google.android.gms:play-services-location):
 * LocationRequest, the settings of an update request.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    /**
     * The device stand-in answers each request with one update, which any count of one or more
     * allows.
     */
    public LocationRequest setNumUpdates(int numUpdates) {
        return this;
    }
}
