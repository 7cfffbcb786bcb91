/*
 * Checks both places where an upgrade is noticed: the system's package-replaced broadcast and the
 * Launcher's creation. Each one must overwrite a stale version code in the "upgrade" preferences.
 * Each test seeds 41 and expects 0 afterwards, so the value must have been rewritten rather than
 * kept.
 */
package com.jaldelor.upgrade;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import com.jaldelor.activity.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a fresh instance and a fresh Robolectric application, so these preferences
     * start empty every time.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("upgrade", Context.MODE_PRIVATE);

    @Test
    public void thePackageReplacedBroadcastRecordsTheNewVersion() throws Exception {
        // commit() writes synchronously, so the seeded 41 is in place before the code under test
        // reads it.
        prefs.edit().putInt("versionCode", 41).commit();
        Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED);
        // the manifest's receiver for the broadcast, run as the system would run it
        ResolveInfo registered = app.getPackageManager().queryBroadcastReceivers(replaced, 0).get(0);
        ((BroadcastReceiver) Class.forName(registered.activityInfo.name).newInstance()).onReceive(app, replaced);
        assertEquals(0, prefs.getInt("versionCode", -1));
    }

    @Test
    public void theLaunchersCheckRecordsTheNewVersion() {
        prefs.edit().putInt("versionCode", 41).commit();
        // Only onCreate runs, so the version must be recorded during creation.
        Robolectric.buildActivity(Launcher.class).create();
        assertEquals(0, prefs.getInt("versionCode", -1));
    }
}
