/*
 * Stand-in for Play services (com.google.android.gms:play-services-basement): ConnectionResult,
 * the availability code and the result handed to a failed-connection listener.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
