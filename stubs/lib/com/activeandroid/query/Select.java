/*
 * Stand-in for ActiveAndroid (com.michaelpardo:activeandroid): Select, the start of a query that
 * loads rows of a Model class; with no columns given it selects all of them.
 */
package com.activeandroid.query;

import android.text.TextUtils;

import com.activeandroid.Model;

public final class Select {
    private final String[] columns;

    public Select() {
        this.columns = null;
    }

    public Select(String... columns) {
        this.columns = columns;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, "SELECT " + (columns == null || columns.length == 0 ? "*" : TextUtils.join(", ", columns)) + " ", true);
    }
}
