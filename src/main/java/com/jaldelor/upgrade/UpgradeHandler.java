/*
 * Written from its callers: Launcher checks for an upgrade at launch, and the package-replaced
 * receiver reports one. An upgrade (a version code other than the one recorded last) is logged
 * once through CrashlyticsUpgradeLogger and the new version code is recorded.
 */
package com.jaldelor.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class UpgradeHandler {

    private static final String PREFS = "upgrade";
    private static final String KEY_VERSION = "versionCode";

    private UpgradeHandler() {
    }

    /** At launch: a version code other than the recorded one counts as an upgrade. */
    public static void checkUpgrade(Activity activity, String key) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final int last = prefs.getInt(KEY_VERSION, -1);
        if (last == -1) {
            prefs.edit().putInt(KEY_VERSION, versionCode(activity)).apply();
        } else if (last != versionCode(activity)) {
            onAppUpgraded(activity, key);
        }
    }

    /** The app was upgraded: log it and record the new version code. */
    public static void onAppUpgraded(Context context, String key) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final int current = versionCode(context);
        if (prefs.getInt(KEY_VERSION, -1) == current) {
            return;
        }
        new CrashlyticsUpgradeLogger(context, key).logUpgrade();
        prefs.edit().putInt(KEY_VERSION, current).apply();
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
