/*
 * Stand-in for ActiveAndroid (com.michaelpardo:activeandroid): Cache holds the open database
 * ("Application.db") and the table of each Model class. A table is created from the class's
 * annotations the first time the class is used: an "Id" INTEGER PRIMARY KEY, one column per
 * @Column field of the class and its superclasses (String as TEXT, int/long/boolean as INTEGER,
 * double/float as REAL), and a UNIQUE (...) ON CONFLICT <action> constraint per unique group.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Cache {
    private static Context context;
    private static SQLiteOpenHelper helper;
    private static final Map<Class<?>, String> tables = new HashMap<>();

    private Cache() {
    }

    /** A new application (each Robolectric test has one) gets its own database. */
    static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app == context) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        context = app;
        tables.clear();
        helper = new SQLiteOpenHelper(app, "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return helper.getWritableDatabase();
    }

    /** The stored fields of a Model class, own fields first, then those of its superclasses. */
    static List<Field> getColumnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    static String getColumnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /** The table name of a Model class; its table is created on first use. */
    public static synchronized String getTableName(Class<?> type) {
        String name = tables.get(type);
        if (name != null) {
            return name;
        }
        name = type.getAnnotation(Table.class).name();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> actions = new HashMap<>();
        for (Field f : getColumnFields(type)) {
            Column column = f.getAnnotation(Column.class);
            sql.append(", ").append(getColumnName(f)).append(' ').append(sqlType(f.getType()));
            for (int i = 0; i < column.uniqueGroups().length; i++) {
                String group = column.uniqueGroups()[i];
                if (!groups.containsKey(group)) {
                    groups.put(group, new ArrayList<String>());
                }
                groups.get(group).add(getColumnName(f));
                if (i < column.onUniqueConflicts().length) {
                    actions.put(group, column.onUniqueConflicts()[i]);
                }
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            Column.ConflictAction action = actions.get(group.getKey());
            sql.append(", UNIQUE (").append(android.text.TextUtils.join(", ", group.getValue())).append(')')
                    .append(" ON CONFLICT ").append(action != null ? action.name() : "FAIL");
        }
        sql.append(')');
        openDatabase().execSQL(sql.toString());
        tables.put(type, name);
        return name;
    }
}
