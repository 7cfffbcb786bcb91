/*
 * Single-method contract for recording that the app has been upgraded.
 */
package com.jaldelor.upgrade;

interface UpgradeLogger {
    void logUpgrade();
}
