/*
 * Records an upgrade by passing an m built from "VPL Upgraded" to a on the b_2 that b_2.p()
 * returns, after c_2.a is given the context and a new b_2; the key argument is not read.
 */
package com.jaldelor.upgrade;

import android.content.Context;

import com.crashlytics.android.c.b_2;
import com.crashlytics.android.c.m;

import d.a.a.a.c_2;

class CrashlyticsUpgradeLogger implements UpgradeLogger {
    private final b_2 answers;

    CrashlyticsUpgradeLogger(Context context, String key) {
        c_2.a(context, new b_2());
        answers = b_2.p();
    }

    @Override
    public void logUpgrade() {
        answers.a(new m("VPL Upgraded"));
    }
}
