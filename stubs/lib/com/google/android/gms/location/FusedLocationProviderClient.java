/*
 * Stand-in for Play services location (com.google.android.gms:play-services-location):
 * FusedLocationProviderClient over a device stand-in whose position is set by the system property
 * "standin.location" = "latitude,longitude" (for example "48.8566,2.3522"). With the property
 * unset the device has no fix: the last location is null and update requests report the location
 * as unavailable. Results arrive on the requested looper (the main looper for the last location).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class FusedLocationProviderClient {
    /** Callbacks with updates requested and not removed (across clients, as on the device). */
    private static final Set<LocationCallback> active =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<LocationCallback, Boolean>()));

    FusedLocationProviderClient(Context context) {
    }

    private static Location deviceLocation() {
        String setting = System.getProperty("standin.location");
        if (setting == null || !setting.contains(",")) {
            return null;
        }
        String[] parts = setting.split(",");
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public Task<Location> getLastLocation() {
        return new Task<>(deviceLocation());
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        active.add(callback);
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!active.contains(callback)) {
                    return;
                }
                Location location = deviceLocation();
                if (location == null) {
                    callback.onLocationAvailability(new LocationAvailability(false));
                } else {
                    callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                }
            }
        });
        return new Task<>(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        active.remove(callback);
        return new Task<>(null);
    }
}
