/*
 * Start-up screen that checks for upgrades, tracks the screen, and waits for Tag Manager services
 * and then the container before handing off to Login. Container loading begins only once services
 * report ready.
 */
package com.jaldelor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jaldelor.R;
import com.jaldelor.config.GtmInitActivity;
import com.jaldelor.login.activity.Login;
import com.jaldelor.upgrade.UpgradeHandler;
import com.jaldelor.util.AnalyticsHelper;

public class Launcher extends GtmInitActivity {

    @Override
    protected void onServicesReady() {
        super.loadContainer();
    }

    @Override
    protected void onContainerReady() {
        Intent intent = new Intent(this, Login.class);
        // Clearing the task makes Login the new root, so Back does not return here; finish drops
        // this activity too.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        UpgradeHandler.checkUpgrade(this, null);
        AnalyticsHelper.trackScreen(this, null);
    }


    @Override
    protected int getContainerId() {
        return R.string.gtm_container_id;
    }

    @Override
    protected int getDefaultContainerId() {
        return R.raw.gtm_psg7ph_v39;
    }
}
