/*
 * Stand-in for Tag Manager (com.google.android.gms:play-services-tagmanager): Container, the
 * key/value configuration. Values are kept as text and read with the type asked for; a missing
 * key reads as false, 0 or "" like the library's defaults.
 */
package com.google.android.gms.tagmanager;

import java.util.Properties;

public class Container {
    private final Properties values;

    Container(Properties values) {
        this.values = values;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.getProperty(key, "false").trim());
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(values.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        return values.getProperty(key, "");
    }
}
