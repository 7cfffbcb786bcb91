/*
 * Stand-in for ActiveAndroid (com.michaelpardo:activeandroid): Model, a row of its class's table.
 * save() inserts a new row (the table's UNIQUE ... ON CONFLICT clauses apply) or updates its own
 * row by Id; delete() removes it.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    public final Long save() {
        String table = Cache.getTableName(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : Cache.getColumnFields(getClass())) {
                String column = Cache.getColumnName(f);
                Object value = f.get(this);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else {
                    // Any other type, a related Model included, is stored as its toString() text
                    // in this stub; the library stores a related Model by its Id and converts
                    // other types with its type serializers.
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = Cache.openDatabase().insert(table, null, values);
        } else {
            Cache.openDatabase().update(table, values, "Id = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            Cache.openDatabase().delete(Cache.getTableName(getClass()), "Id = ?", new String[]{mId.toString()});
        }
    }

    /** Fills the fields whose columns the cursor holds; others keep their values. */
    public final void loadFromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("Id");
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        try {
            for (Field f : Cache.getColumnFields(getClass())) {
                int i = cursor.getColumnIndex(Cache.getColumnName(f));
                if (i < 0) {
                    continue;
                }
                Class<?> t = f.getType();
                boolean isNull = cursor.isNull(i);
                if (t == String.class) {
                    f.set(this, isNull ? null : cursor.getString(i));
                } else if (isNull && !t.isPrimitive()) {
                    f.set(this, null);
                } else if (t == int.class || t == Integer.class) {
                    f.set(this, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(this, cursor.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(this, cursor.getInt(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    f.set(this, cursor.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(this, cursor.getFloat(i));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
