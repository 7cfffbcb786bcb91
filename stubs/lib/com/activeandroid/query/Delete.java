/*
 * Stand-in for ActiveAndroid (com.michaelpardo:activeandroid): Delete, the start of a statement
 * that deletes rows of a Model class's table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, "DELETE ", false);
    }
}
