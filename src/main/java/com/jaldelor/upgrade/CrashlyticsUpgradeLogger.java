/*
 * Records an upgrade by passing a CustomEvent built from "VPL Upgraded" to logCustom on the
 * Answers that getInstance() returns, after Fabric.with is given the context and a new Answers;
 * the key argument is not read.
 */
package com.jaldelor.upgrade;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

class CrashlyticsUpgradeLogger implements UpgradeLogger {
    private final Answers answers;

    CrashlyticsUpgradeLogger(Context context, String key) {
        Fabric.with(context, new Answers());
        answers = Answers.getInstance();
    }

    @Override
    public void logUpgrade() {
        answers.logCustom(new CustomEvent("VPL Upgraded"));
    }
}
