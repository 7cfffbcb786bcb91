/*
 * Broadcast receiver that, on every broadcast, writes a debug log line and hands the context and
 * the subclass-supplied key to UpgradeHandler.onAppUpgraded; subclasses only provide the key.
 */
package com.jaldelor.upgrade.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaldelor.upgrade.UpgradeHandler;

public abstract class UpgradeReceiverBase extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("VPL", "app upgraded");
        UpgradeHandler.onAppUpgraded(context, getKey());
    }

    protected abstract String getKey();
}
