/*
 * Stand-in replacing xUtils 2's DbUtils: stores entity objects in a SQLite file
 * (android.database.sqlite).
 * - Table: @Table(name), else the class name with dots as underscores. A table is created (and
 *   columns the class gained later are added) the first time this DbUtils touches the class.
 * - Columns: the non-static, non-transient fields of the class and its superclasses, named by
 *   @Column(column) or the field name. Types: String, int/Integer, long/Long, boolean/Boolean
 *   (stored 1/0), float/Float, double/Double, Date (millis), byte[]; fields of other types are
 *   not stored.
 * - Key: an int/long field named id or _id is INTEGER PRIMARY KEY AUTOINCREMENT. Saving an
 *   entity whose id is 0 inserts it and sets the new id on it; with another id the row of that
 *   id is replaced.
 * - create: opens (or makes) dir/name; when the file's version is not the one asked for, an
 *   existing database (version > 0) goes through the DbUpgradeListener, then the version is set.
 * Methods are synchronized: one DbUtils serves the app's threads one call at a time.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {
    private static final Map<Class<?>, TableInfo> TABLES =
            new ConcurrentHashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
            DbUpgradeListener listener) {
        File file;
        if (dbDir != null && dbDir.length() > 0) {
            File dir = new File(dbDir);
            dir.mkdirs();
            file = new File(dir, dbName);
        } else {
            file = context.getDatabasePath(dbName);
            file.getParentFile().mkdirs();
        }
        // Each call opens a new connection; xUtils 2 keeps one DbUtils per database name and
        // returns that one again.
        DbUtils db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // With no listener the existing tables are kept; xUtils 2 drops all tables in that
            // case.
            if (oldVersion > 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        table(entityType);
    }

    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, false);
    }

    /** The first row the selector gives, or null. */
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, true);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        write(entity, true);
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        writeAll(entities, true);
    }

    /** Inserts each entity; one whose id is set keeps that id (failing if the row exists). */
    public synchronized void saveAll(List<?> entities) throws DbException {
        writeAll(entities, false);
    }

    /** Deletes the entity's row, found by its id. */
    public synchronized void delete(Object entity) throws DbException {
        // A missing table is created before the delete; xUtils 2 returns at once when the table
        // does not exist.
        TableInfo table = table(entity.getClass());
        if (table.idField == null) {
            throw new DbException("no id in " + entity.getClass().getName(), null);
        }
        try {
            Object id = table.idField.get(entity);
            database.delete(quote(table.name), quote(table.idColumn) + " = ?",
                    new String[] { String.valueOf(id) });
        } catch (Exception e) {
            throw new DbException("delete failed: " + e, e);
        }
    }

    /** Deletes every row of the class. */
    public synchronized void delete(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo table = table(entityType);
        try {
            if (where == null || where.getWhereClause() == null) {
                database.delete(quote(table.name), null, null);
            } else {
                database.delete(quote(table.name), where.getWhereClause(), where.getWhereArgs());
            }
        } catch (Exception e) {
            throw new DbException("delete failed: " + e, e);
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public synchronized void close() {
        database.close();
    }

    private <T> List<T> query(Selector selector, boolean firstOnly) throws DbException {
        // A missing table is created here, so findAll gives an empty list; xUtils 2 returns null
        // from findAll and findFirst when the table does not exist.
        TableInfo table = table(selector.getEntityType());
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
        String[] args = null;
        WhereBuilder where = selector.getWhereBuilder();
        if (where != null && where.getWhereClause() != null) {
            sql.append(" WHERE ").append(where.getWhereClause());
            args = where.getWhereArgs();
        }
        if (selector.getOrderBy() != null) {
            sql.append(" ORDER BY ").append(selector.getOrderBy());
        }
        if (firstOnly) {
            sql.append(" LIMIT 1");
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), args);
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T entity = (T) table.constructor.newInstance();
                for (Map.Entry<String, Field> column : table.columns.entrySet()) {
                    int index = cursor.getColumnIndex(column.getKey());
                    if (index >= 0) {
                        readField(cursor, index, column.getValue(), entity);
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException("query failed: " + sql + ": " + e, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void writeAll(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                write(entity, replace);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts the entity (setting its id from the new row) or, with replace and an id set,
     * replaces the row of that id.
     */
    private void write(Object entity, boolean replace) throws DbException {
        TableInfo table = table(entity.getClass());
        try {
            ContentValues values = new ContentValues();
            for (Map.Entry<String, Field> column : table.columns.entrySet()) {
                putValue(values, quote(column.getKey()), column.getValue().get(entity));
            }
            Object id = table.idField != null ? table.idField.get(entity) : null;
            boolean newRow = id == null || ((Number) id).longValue() == 0;
            if (table.idField != null && newRow) {
                values.remove(quote(table.idColumn));
            }
            if (replace && !newRow) {
                database.replaceOrThrow(quote(table.name), null, values);
            } else {
                long rowId = database.insertOrThrow(quote(table.name), null, values);
                if (table.idField != null && newRow) {
                    setId(table.idField, entity, rowId);
                }
            }
        } catch (Exception e) {
            throw new DbException("save failed: " + e, e);
        }
    }

    /** The class's table, created or completed with missing columns on first use here. */
    private TableInfo table(Class<?> entityType) throws DbException {
        TableInfo table = TABLES.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            TABLES.put(entityType, table);
        }
        if (checkedTables.contains(entityType)) {
            return table;
        }
        try {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(quote(table.name)).append(" (");
            boolean first = true;
            for (Map.Entry<String, Field> column : table.columns.entrySet()) {
                if (!first) {
                    sql.append(", ");
                }
                first = false;
                sql.append(columnDefinition(table, column.getKey(), column.getValue()));
            }
            sql.append(')');
            database.execSQL(sql.toString());
            Set<String> existing = new HashSet<String>();
            Cursor cursor = database.rawQuery("PRAGMA table_info(" + quote(table.name) + ")", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex));
                }
            } finally {
                cursor.close();
            }
            // Adding columns to an existing table is this stub's own step; xUtils 2 only creates
            // tables that are missing.
            for (Map.Entry<String, Field> column : table.columns.entrySet()) {
                if (!existing.contains(column.getKey())) {
                    database.execSQL("ALTER TABLE " + quote(table.name) + " ADD COLUMN "
                            + columnDefinition(table, column.getKey(), column.getValue()));
                }
            }
        } catch (Exception e) {
            throw new DbException("creating table " + table.name + " failed: " + e, e);
        }
        checkedTables.add(entityType);
        return table;
    }

    private static String columnDefinition(TableInfo table, String name, Field field) {
        if (field == table.idField) {
            return quote(name) + " INTEGER PRIMARY KEY AUTOINCREMENT";
        }
        return quote(name) + " " + sqlType(field.getType());
    }

    /** The SQL type of a stored field type, or null when the type is not stored. */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == Integer.class || type == long.class
                || type == Long.class || type == boolean.class || type == Boolean.class
                || type == Date.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class
                || type == Double.class) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        }
    }

    private static void readField(Cursor cursor, int index, Field field, Object entity)
            throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(entity, null);
            }
        } else if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == Date.class) {
            field.set(entity, new Date(cursor.getLong(index)));
        } else if (type == byte[].class) {
            field.set(entity, cursor.getBlob(index));
        }
    }

    private static void setId(Field idField, Object entity, long id) throws IllegalAccessException {
        Class<?> type = idField.getType();
        if (type == int.class || type == Integer.class) {
            idField.set(entity, (int) id);
        } else {
            idField.set(entity, id);
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** How a class maps to a table: its name, its columns (by column name) and its id field. */
    private static class TableInfo {
        final String name;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        final Constructor<?> constructor;
        Field idField;
        String idColumn;

        TableInfo(Class<?> type) throws DbException {
            Table table = type.getAnnotation(Table.class);
            name = table != null && table.name().length() > 0 ? table.name()
                    : type.getName().replace('.', '_');
            // Superclasses first, so the id of the base class comes first; a field of a
            // subclass takes the column of a same-named one above it.
            List<Class<?>> classes = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                classes.add(0, c);
            }
            for (Class<?> c : classes) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    Column column = field.getAnnotation(Column.class);
                    String columnName = column != null && column.column().length() > 0
                            ? column.column() : field.getName();
                    columns.put(columnName, field);
                }
            }
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                Field field = column.getValue();
                Class<?> t = field.getType();
                // Only the field name makes a field the id here; xUtils 2 also honours its @Id
                // annotation.
                if ((field.getName().equals("id") || field.getName().equals("_id"))
                        && (t == int.class || t == Integer.class || t == long.class
                        || t == Long.class)) {
                    idField = field;
                    idColumn = column.getKey();
                    break;
                }
            }
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new DbException(type.getName() + " has no no-argument constructor", e);
            }
        }
    }
}
