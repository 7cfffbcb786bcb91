/*
 * Application base that mirrors Tag Manager container values into a private "GTM" preferences file
 * and serves them back through the GtmValueHandler getters. onCreate sets the log level, creates
 * the request manager singleton, configures Google Analytics and the shared tracker, then opens
 * the preferences; every store and read method needs that file, so none may run before onCreate.
 * Values are copied only when setContainerHolder is called, and reads return defaults until then.
 */
package com.jaldelor;

import android.content.SharedPreferences;

import com.jaldelor.imaging.RequestManager;
import com.jaldelor.config.GtmValueHandler;
import com.jaldelor.logging.LoggerFactory;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.activeandroid.ActiveAndroid;

public class ConfigApplication extends android.support.multidex.MultiDexApplication implements GtmValueHandler {
    /**
     * Null until onCreate opens the file, so any store or read before then throws
     * NullPointerException.
     */
    private SharedPreferences preferences;

    /**
     * Resolves the string resource to the key name, copies the container's value under that same
     * name and commits synchronously; storeString and storeBoolean follow the same pattern.
     */
    private void storeLong(ContainerHolder containerHolder, int key) {
        String keyName = getString(key);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(keyName, containerHolder.getContainer().getLong(keyName));
        editor.commit();
    }

    private void storeString(ContainerHolder containerHolder, int key) {
        String keyName = getString(key);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(keyName, containerHolder.getContainer().getString(keyName));
        editor.commit();
    }

    /**
     * Missing keys read as false, 0 and the empty string respectively.
     */
    private boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    private long readLong(String key) {
        return preferences.getLong(key, 0);
    }

    private String readString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Google analytics instance
     */
    public static GoogleAnalytics analytics;

    private Tracker tracker;

    /**
     * Synchronized so concurrent first calls create a single tracker; later calls return the same
     * instance.
     */
    public synchronized Tracker getTracker() {
        if (null == tracker) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
            tracker.enableExceptionReporting(true);
            tracker.enableAutoActivityTracking(true);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        LoggerFactory.setLevel(4);
        // singleton initialization.
        RequestManager.getInstance(getApplicationContext());

        //Google analytics part
        analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(1800);
        getTracker();
        // Opened after the analytics setup; nothing earlier in onCreate touches the preferences.
        preferences = getSharedPreferences("GTM", MODE_PRIVATE);
    }

    @Override
    public String getValue(String s) {
        return readString(s);
    }

    public long getConfigLong(String s) {
        return readLong(s);
    }

    /**
     * Each call overwrites the stored values with the container's current ones. Keys are resource
     * strings, and reading a key with another type's getter throws ClassCastException, so each key
     * must be read with the type it is stored as here.
     */
    @Override
    public void setContainerHolder(ContainerHolder containerHolder) {
        storeBoolean(containerHolder, R.string.disable_all_ads);
        storeLong(containerHolder, R.string.interstitial_timeout_secs);
        storeLong(containerHolder, R.string.mocean_update_interval);
        storeLong(containerHolder, R.string.mocean_update_interval);
        storeLong(containerHolder, R.string.mocean_zone_id_home);
        storeLong(containerHolder, R.string.mocean_zone_id_friendsList);
        storeLong(containerHolder, R.string.mocean_zone_id_airmailInbox);
        storeLong(containerHolder, R.string.mocean_zone_id_onlineNow);
        storeLong(containerHolder, R.string.mocean_zone_id_sentFriendsRequest);
        storeLong(containerHolder, R.string.mocean_zone_id_receivedFriendRequest);
        storeLong(containerHolder, R.string.mocean_zone_id_blockedList);
        storeLong(containerHolder, R.string.mocean_zone_id_profileInfo);
        storeLong(containerHolder, R.string.mocean_zone_id_interstitial);

        storeBoolean(containerHolder, R.string.mocean_zone_id_homePos);
        storeBoolean(containerHolder, R.string.mocean_zone_id_friendsListPos);
        storeBoolean(containerHolder, R.string.mocean_zone_id_airmailInboxPos);
        storeBoolean(containerHolder, R.string.mocean_zone_id_onlineNowPos);
        storeBoolean(containerHolder, R.string.mocean_zone_id_sentFriendRequestPos);
        storeBoolean(containerHolder, R.string.mocean_zone_id_receivedFriendRequestPos);
        storeBoolean(containerHolder, R.string.mocean_zone_id_blockListPos);
        storeBoolean(containerHolder, R.string.mocean_zone_id_defaultPos);


        storeLong(containerHolder, R.string.mocean_interstitial_duration);
        storeLong(containerHolder,R.string.tremor_max_adtime);
        storeString(containerHolder,R.string.tremor_app_id);
        storeBoolean(containerHolder, R.string.mocean_disabled);
        storeBoolean(containerHolder, R.string.tremor_disabled);
        storeBoolean(containerHolder,R.string.billing_enabled);
        storeLong(containerHolder,R.string.gift_daily_max_for_non_vip);
        storeLong(containerHolder,R.string.gift_daily_max_for_vip);
    }

    private void storeBoolean(ContainerHolder containerHolder, int key) {
        String keyName = getString(key);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(keyName, containerHolder.getContainer().getBoolean(keyName));
        editor.commit();
    }

    /**
     * Rejects longs outside int range instead of truncating: 42L returns 42, while 3000000000L
     * throws IllegalArgumentException.
     */
    public static int toIntChecked(long value) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
            throw new IllegalArgumentException
                    (value + " cannot be cast to int without changing its value.");
        return (int) value;
    }

    /**
     * Returns the stored boolean for the key, not whether the key exists; absent keys give false.
     */
    @Override
    public boolean hasValue(String s) {
        return readBoolean(s);
    }
}
