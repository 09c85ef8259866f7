// Stand-in for the afinal library's FinalDb (not served by any registry): maps model classes
// (@Table/@Id, one column per simple field) onto SQLite by reflection and reads rows back.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private static final String TAG = "FinalDb";
    private final SQLiteDatabase db;
    private final boolean debug;
    private final Set<String> checkedTables = new HashSet<>();
    private static final Map<Class<?>, Mapping> MAPPINGS = new HashMap<>();

    private FinalDb(Context context, String dbName, boolean debug, int version, final DbUpdateListener listener) {
        this.debug = debug;
        this.db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                // Tables are created on first use of each model class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(d, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
            DbUpdateListener dbUpdateListener) {
        // Each call opens a new helper and database in this stub, unlike afinal, which keeps one
        // FinalDb per database name and hands that instance back on later calls.
        return new FinalDb(context, dbName, isDebug, dbVersion, dbUpdateListener);
    }

    public void save(Object entity) {
        Mapping m = table(entity.getClass());
        ContentValues cv = values(m, entity, true);
        db.insert(m.table, null, cv);
    }

    public void update(Object entity, String strWhere) {
        Mapping m = table(entity.getClass());
        ContentValues cv = values(m, entity, false);
        sql("UPDATE " + m.table + " WHERE " + strWhere);
        db.update(m.table, cv, strWhere, null);
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        Mapping m = table(clazz);
        sql("DELETE FROM " + m.table + " WHERE " + strWhere);
        db.delete(m.table, strWhere, null);
    }

    public void deleteAll(Class<?> clazz) {
        Mapping m = table(clazz);
        db.delete(m.table, null, null);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, "SELECT * FROM " + table(clazz).table);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return query(clazz, "SELECT * FROM " + table(clazz).table + " WHERE " + strWhere);
    }

    private <T> List<T> query(Class<T> clazz, String sql) {
        sql(sql);
        Mapping m = mapping(clazz);
        List<T> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                T obj = clazz.getDeclaredConstructor().newInstance();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    Field f = m.columns.get(c.getColumnName(i));
                    if (f != null && !c.isNull(i)) {
                        f.set(obj, read(c, i, f.getType()));
                    }
                }
                list.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot build " + clazz.getName() + " from a row", e);
        } finally {
            c.close();
        }
        return list;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            return s.isEmpty() ? '\0' : s.charAt(0);
        }
        return new java.util.Date(c.getLong(i));
    }

    private ContentValues values(Mapping m, Object entity, boolean withId) {
        ContentValues cv = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : m.columns.entrySet()) {
                Field f = e.getValue();
                Object v = f.get(entity);
                if (f == m.id) {
                    // An unset numeric key lets SQLite assign the next row id.
                    boolean unset = v == null || (v instanceof Number && ((Number) v).longValue() == 0);
                    if (!withId || unset) continue;
                }
                put(cv, e.getKey(), v);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    private static void put(ContentValues cv, String key, Object v) {
        if (v == null) cv.putNull(key);
        else if (v instanceof Boolean) cv.put(key, (Boolean) v ? 1 : 0);
        else if (v instanceof Float || v instanceof Double) cv.put(key, ((Number) v).doubleValue());
        else if (v instanceof Number) cv.put(key, ((Number) v).longValue());
        else if (v instanceof java.util.Date) cv.put(key, ((java.util.Date) v).getTime());
        else cv.put(key, v.toString());
    }

    /** Returns the mapping of the class, creating its table the first time it is used. */
    private synchronized Mapping table(Class<?> clazz) {
        Mapping m = mapping(clazz);
        if (checkedTables.add(m.table)) {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(m.table).append(" (");
            boolean first = true;
            for (Map.Entry<String, Field> e : m.columns.entrySet()) {
                if (!first) sb.append(", ");
                first = false;
                sb.append(e.getKey()).append(' ').append(sqlType(e.getValue().getType()));
                if (e.getValue() == m.id) {
                    sb.append(" PRIMARY KEY");
                    if (sqlType(m.id.getType()).equals("INTEGER")) sb.append(" AUTOINCREMENT");
                }
            }
            String create = sb.append(")").toString();
            sql(create);
            db.execSQL(create);
        }
        return m;
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        return "INTEGER";
    }

    private static boolean simple(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == java.util.Date.class || t == Boolean.class
                || t == Character.class || Number.class.isAssignableFrom(t) && t.getName().startsWith("java.lang.");
    }

    private static synchronized Mapping mapping(Class<?> clazz) {
        Mapping m = MAPPINGS.get(clazz);
        if (m != null) return m;
        m = new Mapping();
        Table t = clazz.getAnnotation(Table.class);
        m.table = t != null && t.name().length() > 0 ? t.name() : clazz.getName().replace('.', '_');
        Field fallbackId = null;
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || !simple(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                Id id = f.getAnnotation(Id.class);
                String column = id != null && id.column().length() > 0 ? id.column() : f.getName();
                if (m.columns.containsKey(column)) continue;
                m.columns.put(column, f);
                if (id != null && m.id == null) m.id = f;
                if (fallbackId == null && (f.getName().equals("id") || f.getName().equals("_id"))) fallbackId = f;
            }
        }
        if (m.id == null) m.id = fallbackId;
        MAPPINGS.put(clazz, m);
        return m;
    }

    private void sql(String sql) {
        if (debug) Log.d(TAG, sql);
    }

    private static class Mapping {
        String table;
        Field id;
        final LinkedHashMap<String, Field> columns = new LinkedHashMap<>();
    }
}
