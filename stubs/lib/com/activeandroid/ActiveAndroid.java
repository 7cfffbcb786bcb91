/*
 * Stand-in for ActiveAndroid (com.michaelpardo:activeandroid), a small working replacement over
 * android.database.sqlite: initialize opens the database, and transactions run on it.
 */
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        Cache.initialize(context);
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
