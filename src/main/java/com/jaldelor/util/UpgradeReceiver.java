package com.jaldelor.util;

import com.jaldelor.upgrade.receiver.UpgradeReceiverBase;

public final class UpgradeReceiver extends UpgradeReceiverBase {
    @Override
    protected String getKey() {
        return null;
    }
}
