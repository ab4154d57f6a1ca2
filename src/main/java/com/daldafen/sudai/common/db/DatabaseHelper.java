package com.daldafen.sudai.common.db;

import android.content.Context;

import com.daldafen.sudai.common.db.model.CityTable;
import com.daldafen.sudai.common.db.model.ProTable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import library.xutils.db.DbException;
import library.xutils.db.DbUtils;
import library.xutils.db.sqlite.Selector;
import library.xutils.util.LogUtils;

/**
 * The app's local database (messages, provinces, cities) on the xUtils DB (library.xutils.db).
 * Queries never return null: an error gives an empty list. The province/city tables are filled
 * from assets/area.txt the first time either is queried.
 */
public class DatabaseHelper {

    private static final String DB_NAME = "sudai_local.db";
    private static final String AREA_FILE = "area.txt";

    private static DatabaseHelper instance;

    private final Context context;
    private final DbUtils db;
    private boolean areaChecked;

    private DatabaseHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.db = DbUtils.create(this.context, DB_NAME);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /** All rows of the table of this type. */
    public <T> List<T> queryAll(Class<T> type) {
        return find(Selector.from(type), type);
    }

    /** All rows; rows that order themselves (messages by push id) come newest first. */
    @SuppressWarnings("unchecked")
    public <T> List<T> query(Class<T> type) {
        List<T> rows = queryAll(type);
        if (Comparable.class.isAssignableFrom(type)) {
            Collections.sort((List<Comparable<Object>>) rows, Collections.<Comparable<Object>>reverseOrder());
        }
        return rows;
    }

    /** The rows whose column equals the value. */
    public <T> List<T> queryWhere(Class<T> type, String column, Object value) {
        return find(Selector.from(type).where(column, "=", value), type);
    }

    /** Stores the rows (a row that has an id already is replaced). */
    public synchronized void save(List<?> rows) {
        try {
            db.saveOrUpdateAll(rows);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    public synchronized void delete(Object row) {
        try {
            db.delete(row);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    private synchronized <T> List<T> find(Selector selector, Class<T> type) {
        if (type == ProTable.class || type == CityTable.class) {
            loadAreaIfEmpty();
        }
        try {
            List<T> rows = db.findAll(selector);
            return rows != null ? rows : new ArrayList<T>();
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
            return new ArrayList<T>();
        }
    }

    /**
     * assets/area.txt: one line per province, "code name" pairs separated by spaces, the first
     * pair the province, the others its cities; lines starting with '#' are comments.
     */
    private void loadAreaIfEmpty() {
        if (areaChecked) return;
        try {
            if (db.findFirst(Selector.from(ProTable.class)) != null) {
                areaChecked = true;
                return;
            }
            List<Object> rows = new ArrayList<Object>();
            InputStream in = context.getAssets().open(AREA_FILE);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    String[] parts = line.split("\\s+");
                    int proId = Integer.parseInt(parts[0]);
                    rows.add(new ProTable(proId, parts[1]));
                    for (int i = 2; i + 1 < parts.length; i += 2) {
                        rows.add(new CityTable(Integer.parseInt(parts[i]), parts[i + 1], proId));
                    }
                }
            } finally {
                in.close();
            }
            db.saveOrUpdateAll(rows);
            areaChecked = true;
        } catch (Exception e) {
            LogUtils.e("area data not loaded: " + e.getMessage(), e);
        }
    }
}
