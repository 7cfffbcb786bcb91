/*
 * Stand-in for Play services (com.google.android.gms:play-services-basement): Result, anything that
 * carries a Status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
