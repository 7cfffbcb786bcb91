/*
 * Stand-in for ActiveAndroid (com.michaelpardo:activeandroid): From, the body of a Select or
 * Delete. Clauses are joined as given (where, and ..., GROUP BY, ORDER BY) and their "?" take the
 * arguments as bound parameters (booleans as 1/0, the rest as text).
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final String head;
    private final boolean select;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<>();
    private String groupBy;
    private String orderBy;

    From(Class<? extends Model> type, String head, boolean select) {
        this.type = type;
        this.head = head;
        this.select = select;
    }

    public From where(String clause, Object... args) {
        where.setLength(0);
        arguments.clear();
        where.append(clause);
        addArguments(args);
        return this;
    }

    public From and(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(clause);
        addArguments(args);
        return this;
    }

    public From groupBy(String group) {
        this.groupBy = group;
        return this;
    }

    public From orderBy(String order) {
        this.orderBy = order;
        return this;
    }

    private void addArguments(Object[] args) {
        if (args == null) {
            return;
        }
        for (Object arg : args) {
            arguments.add(arg);
        }
    }

    private String toSql(boolean single) {
        StringBuilder sql = new StringBuilder(head).append("FROM ").append(Cache.getTableName(type));
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (single) {
            sql.append(" LIMIT 1");
        }
        return sql.toString();
    }

    private String[] getArguments() {
        String[] args = new String[arguments.size()];
        for (int i = 0; i < args.length; i++) {
            Object arg = arguments.get(i);
            if (arg instanceof Boolean) {
                args[i] = ((Boolean) arg) ? "1" : "0";
            } else {
                args[i] = String.valueOf(arg);
            }
        }
        return args;
    }

    /** Select: the matching rows as objects of the From class. Delete: deletes them, returns null. */
    public <T extends Model> List<T> execute() {
        if (!select) {
            Cache.openDatabase().execSQL(toSql(false), getArguments());
            return null;
        }
        return query(false);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = query(true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(boolean single) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = Cache.openDatabase().rawQuery(toSql(single), getArguments());
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                // Each row becomes a new object here, whereas the library first reuses an object
                // with the same Id from its entity cache.
                Model row = constructor.newInstance();
                row.loadFromCursor(cursor);
                rows.add((T) row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
