/*
 * Opens one SQLite database through ORMLite and, only when the file is first created, builds the
 * model tables and fills them from a bundled JSON asset. getInstance hands out a single shared
 * helper built on the application context. Passing firstRun closes that helper and deletes the
 * database file, so the next open runs onCreate again and reloads the shipped rows. Rows are
 * inserted straight through SQLiteDatabase rather than the DAOs, so the JSON's table and column
 * names must match what TableUtils created.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.model.LocalAuthors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Iterator;

/**
 * The local poetry database. Its tables are those of the ORM models below; their rows ship as
 * text in assets/xcz_db.json ({table: [{column: value}]}) and are loaded when the database is created.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "xcz.db";
    private static final String DATA_FILE = "xcz_db.json";
    /**
     * Tables are created in this order. The JSON keys decide which tables get rows, so a table
     * listed here but absent from the JSON stays empty.
     */
    private static final Class<?>[] TABLES = {LocalWorks.class, LocalAuthors.class, Review.class, Library.class,
            CollectionKinds.class, Collections.class, CollectionWorks.class, CollectionQuotes.class};

    private static DBHelper instance;
    private final Context context;

    private DBHelper(Context context) {
        // Schema version 1. Only raising this number makes the framework call onUpgrade.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * firstRun (a new install or version) drops the old database, so that the shipped data is loaded again.
     */
    public static synchronized DBHelper getInstance(Context context, boolean firstRun) {
        if (firstRun) {
            // Closed before the file is deleted so no open connection keeps using it; the lines
            // below then build a fresh helper.
            destroy();
            context.deleteDatabase(DB_NAME);
        }
        if (instance == null) {
            // The application context lets the singleton outlive the calling activity without
            // holding on to it.
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Raw, as the DAOs take one table's query builder with String or Integer ids.
     */
    @Override
    public Dao getDao(Class clazz) throws SQLException {
        return super.getDao(clazz);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
            JSONObject data = new JSONObject(readAsset(DATA_FILE));
            for (Iterator<String> tables = data.keys(); tables.hasNext(); ) {
                String table = tables.next();
                JSONArray rows = data.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                        String column = columns.next();
                        // quoted, as some column names ("desc") are SQL words
                        values.put("\"" + column + "\"", row.getString(column));
                    }
                    // insertOrThrow makes any bad row abort onCreate through the catch below.
                    // Every value goes in as a string, so {"id": 5} is stored from "5" and left to
                    // SQLite's column affinity.
                    db.insertOrThrow(table, null, values);
                }
            }
        } catch (Exception e) {
            // Rethrown unchecked because onCreate cannot throw checked exceptions, so opening the
            // database fails.
            throw new RuntimeException("cannot create " + DB_NAME, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    private String readAsset(String name) throws java.io.IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all bytes are read, so a multi-byte character split across two
            // 8192-byte reads is not broken.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
