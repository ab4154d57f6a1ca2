/*
 * Replacement of the vendored xUtils library (xUtils 2 DbUtils), on Android SQLite: create(Context,
 * dbName) (one instance per database name), findAll, findFirst, save, saveOrUpdate, saveOrUpdateAll
 * and delete. A table per entity class (class name with '.' turned into '_'), created when first used. Its
 * columns are the entity's non-static, non-transient fields of a supported type (int, long,
 * boolean, float, double with their boxes, String, byte[]) or of a type with a converter
 * registered in ColumnConverterFactory; other fields are not stored. The field "id" (or "_id") is the primary key;
 * an int/long id is auto-incremented when it is 0 on save. Values always go to SQL as parameters.
 */
package library.xutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import library.xutils.db.converter.ColumnConverter;
import library.xutils.db.converter.ColumnConverterFactory;
import library.xutils.db.sqlite.Selector;

public class DbUtils {

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final Context appContext;
    private final SQLiteOpenHelper helper;
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();
    private final Set<String> createdTables = new HashSet<String>();

    private DbUtils(Context context, String dbName) {
        appContext = appContext(context);
        helper = new SQLiteOpenHelper(appContext, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created when an entity type is first used
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** One instance per database name (and application) */
    public static DbUtils create(Context context, String dbName) {
        synchronized (INSTANCES) {
            DbUtils db = INSTANCES.get(dbName);
            if (db == null || db.appContext != appContext(context)) {
                db = new DbUtils(context, dbName);
                INSTANCES.put(dbName, db);
            }
            return db;
        }
    }

    private static Context appContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

        @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) find(selector, false);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<Object> rows = find(selector, true);
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    /** Always inserts. */
    public synchronized void save(Object entity) throws DbException {
        try {
            Table table = prepare(entity.getClass());
            insert(table, entity, false);
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Inserts a new row, or replaces the row with the entity's id. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            Table table = prepare(entity.getClass());
            insert(table, entity, true);
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** saveOrUpdate of each, in one transaction. */
    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            for (Object entity : entities) {
                prepare(entity.getClass());
            }
            db.beginTransaction();
            try {
                for (Object entity : entities) {
                    insert(tables.get(entity.getClass()), entity, true);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Removes the row with the entity's id. */
    public synchronized void delete(Object entity) throws DbException {
        try {
            Table table = prepare(entity.getClass());
            Object id = table.id.field.get(entity);
            if (id == null || (table.autoIncrement && ((Number) id).longValue() == 0L)) return;
            helper.getWritableDatabase().delete(quote(table.name), quote(table.id.name) + "=?",
                    new String[]{String.valueOf(toColumnValue(table.id, id))});
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    // ------------------------------------------------------------------------------------------

    private List<Object> find(Selector selector, boolean first) throws DbException {
        List<Object> result = new ArrayList<Object>();
        try {
            Table table = prepare(selector.getEntityType());
            StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
            List<String> args = new ArrayList<String>();
            List<Selector.Condition> conditions = selector.getConditions();
            for (int i = 0; i < conditions.size(); i++) {
                Selector.Condition c = conditions.get(i);
                Column column = table.column(c.column);
                if (column == null) {
                    throw new DbException("no column " + c.column + " in " + table.name);
                }
                sql.append(i == 0 ? " WHERE " : " AND ").append(quote(column.name));
                Object value = selectorValue(c.value);
                if (value == null) {
                    boolean not = "!=".equals(c.op) || "<>".equals(c.op);
                    sql.append(not ? " IS NOT NULL" : ("=".equals(c.op) || "==".equals(c.op) ? " IS NULL" : " " + c.op + " NULL"));
                } else {
                    sql.append(' ').append(c.op).append(" ?");
                    args.add(String.valueOf(value));
                }
            }
            sql.append(" ORDER BY ").append(quote(table.id.name));
            if (first) sql.append(" LIMIT 1");
            Cursor cursor = helper.getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            try {
                while (cursor.moveToNext()) {
                    result.add(read(table, cursor));
                }
            } finally {
                cursor.close();
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private void insert(Table table, Object entity, boolean replace) throws Exception {
        ContentValues values = new ContentValues();
        Object id = table.id.field.get(entity);
        boolean newAutoId = table.autoIncrement && (id == null || ((Number) id).longValue() == 0L);
        for (Column column : table.columns.values()) {
            if (column == table.id && newAutoId) continue;
            put(values, column.name, toColumnValue(column, column.field.get(entity)));
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long rowId;
        if (replace && !newAutoId) {
            rowId = db.insertWithOnConflict(quote(table.name), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            rowId = db.insertOrThrow(quote(table.name), null, values);
        }
        if (rowId == -1L) throw new DbException("insert into " + table.name + " failed");
        if (newAutoId) {
            Class<?> type = table.id.field.getType();
            if (type == int.class || type == Integer.class) {
                table.id.field.set(entity, (int) rowId);
            } else {
                table.id.field.set(entity, rowId);
            }
        }
    }

    private Object read(Table table, Cursor cursor) throws Exception {
        Object entity = table.constructor.newInstance();
        for (Column column : table.columns.values()) {
            int index = cursor.getColumnIndex(column.name);
            if (index < 0) continue;
            if (cursor.isNull(index)) {
                if (!column.field.getType().isPrimitive()) column.field.set(entity, null);
                continue;
            }
            column.field.set(entity, column.read(cursor, index));
        }
        return entity;
    }

    private Table prepare(Class<?> type) throws DbException {
        Table table = tables.get(type);
        if (table == null) {
            table = new Table(type);
            tables.put(type, table);
        }
        if (!createdTables.contains(table.name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
            boolean firstColumn = true;
            for (Column column : table.columns.values()) {
                if (!firstColumn) sql.append(", ");
                firstColumn = false;
                sql.append(quote(column.name)).append(' ').append(column.dbType);
                if (column == table.id) {
                    sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            sql.append(')');
            try {
                helper.getWritableDatabase().execSQL(sql.toString());
            } catch (Exception e) {
                throw new DbException(e);
            }
            createdTables.add(table.name);
        }
        return table;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toColumnValue(Column column, Object fieldValue) {
        if (fieldValue == null) return null;
        if (column.converter != null) return ((ColumnConverter) column.converter).fieldValue2ColumnValue(fieldValue);
        if (fieldValue instanceof Boolean) return ((Boolean) fieldValue) ? 1 : 0;
        return fieldValue;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object selectorValue(Object value) {
        if (value == null) return null;
        ColumnConverter converter = ColumnConverterFactory.getColumnConverter(value.getClass());
        if (converter == null && value instanceof Enum) {
            converter = ColumnConverterFactory.getColumnConverter(((Enum) value).getDeclaringClass());
        }
        if (converter != null) return converter.fieldValue2ColumnValue(value);
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        return value;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            values.put(key, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            values.put(key, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, value.toString());
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The mapping of one entity class: table name, id column and the stored fields. */
    private static final class Table {
        final String name;
        final Constructor<?> constructor;
        final Map<String, Column> columns = new LinkedHashMap<String, Column>();
        Column id;
        boolean autoIncrement;

        Table(Class<?> type) throws DbException {
            name = type.getName().replace('.', '_');
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new DbException("no default constructor: " + type.getName());
            }
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                    if (columns.containsKey(field.getName())) continue;
                    Column column = Column.of(field);
                    if (column == null) continue;
                    columns.put(column.name, column);
                    if (id == null && ("id".equals(column.name) || "_id".equals(column.name))) {
                        id = column;
                        Class<?> t = field.getType();
                        autoIncrement = t == int.class || t == Integer.class || t == long.class || t == Long.class;
                    }
                }
            }
            if (id == null) throw new DbException("no id field: " + type.getName());
        }

        Column column(String columnName) {
            return columnName == null ? null : columns.get(columnName);
        }
    }

    /** One stored field with its SQLite type and, for converted types, its converter. */
    private static final class Column {
        final Field field;
        final String name;
        final String dbType;
        final ColumnConverter<?> converter;

        private Column(Field field, String dbType, ColumnConverter<?> converter) {
            this.field = field;
            this.name = field.getName();
            this.dbType = dbType;
            this.converter = converter;
            field.setAccessible(true);
        }

        static Column of(Field field) {
            Class<?> t = field.getType();
            ColumnConverter<?> converter = ColumnConverterFactory.getColumnConverter(t);
            if (converter != null) return new Column(field, converter.getColumnDbType().toString(), converter);
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == boolean.class || t == Boolean.class) {
                return new Column(field, "INTEGER", null);
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return new Column(field, "REAL", null);
            }
            if (t == String.class) return new Column(field, "TEXT", null);
            if (t == byte[].class) return new Column(field, "BLOB", null);
            return null;
        }

        Object read(Cursor cursor, int index) {
            if (converter != null) return converter.getFieldValue(cursor, index);
            Class<?> t = field.getType();
            if (t == int.class || t == Integer.class) return cursor.getInt(index);
            if (t == long.class || t == Long.class) return cursor.getLong(index);
            if (t == boolean.class || t == Boolean.class) return cursor.getInt(index) != 0;
            if (t == float.class || t == Float.class) return cursor.getFloat(index);
            if (t == double.class || t == Double.class) return cursor.getDouble(index);
            if (t == byte[].class) return cursor.getBlob(index);
            return cursor.getString(index);
        }
    }
}
