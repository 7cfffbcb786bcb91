/*
 * Checks that the application is AirG and that a start-up activity built on GtmInitActivity loads
 * the bundled default container into the "GTM" preferences. Host supplies the hooks: the container
 * and default-container resources, onServicesReady starting loadContainer, and onContainerReady
 * setting a flag. The test builds Host, drains the main looper, then reads the preferences and
 * AirG's hasValue.
 */
package com.jaldelor.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jaldelor.AirG;
import com.jaldelor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts with AirG, and the start-up activity's container load fills the "GTM" preferences. */
@RunWith(RobolectricTestRunner.class)
public class DefaultContainerTest {

    /** The part a launcher plays: load the container named by the app, note when it is ready. */
    public static class Host extends GtmInitActivity {
        /**
         * Set only by onContainerReady, so true means the load completed.
         */
        boolean ready;

        @Override
        protected int getContainerId() {
            return R.string.gtm_container_id;
        }

        @Override
        protected int getDefaultContainerId() {
            // This raw resource is the default container, the source of the values the test
            // expects.
            return R.raw.gtm_psg7ph_v39;
        }

        @Override
        protected void onServicesReady() {
            loadContainer();
        }

        @Override
        protected void onContainerReady() {
            ready = true;
        }
    }

    @Test
    public void defaultContainerLandsInGtmPreferences() {
        AirG app = (AirG) RuntimeEnvironment.getApplication();
        SharedPreferences gtm = app.getSharedPreferences("GTM", Context.MODE_PRIVATE);
        // The key is absent before the load, so finding it later proves the load wrote it.
        assertFalse(gtm.contains("gift_daily_max_for_vip"));

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Drains posted work so the load and its ready callback complete before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(host.ready);
        assertEquals(1L, gtm.getLong("gift_daily_max_for_non_vip", -1));
        assertEquals(5L, gtm.getLong("gift_daily_max_for_vip", -1));
        assertTrue(gtm.getBoolean("billing_enabled", false));
        assertTrue(app.hasValue(app.getString(R.string.billing_enabled)));
        // AirG reports values for keys named by these string resources once the container is in.
        assertTrue(app.hasValue(app.getString(R.string.disable_all_ads)));
    }
}
