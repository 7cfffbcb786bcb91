/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric): Fabric.with keeps the kits it is given so
 * that a kit's getInstance finds them; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<>();

    public static Fabric with(Context context, Kit... kits) {
        Fabric fabric = new Fabric();
        for (Kit kit : kits) {
            fabric.kits.add(kit);
        }
        singleton = fabric;
        return fabric;
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        if (singleton == null) {
            throw new IllegalStateException("Must Initialize Fabric before using singleton()");
        }
        for (Kit kit : singleton.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
