package com.zendarel.ta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Process-wide helper for zendarel.db, schema version 3. The first context passed to getInstance is
 * the one kept.
 */
public class ZendarelDbHelper extends DbHelper {

    private static ZendarelDbHelper instance = null;

    private Context context;

    static synchronized public ZendarelDbHelper getInstance(Context context) {
        if (instance == null)
            instance = new ZendarelDbHelper(context);
        return instance;
    }

    private ZendarelDbHelper(Context context) {
        super(context, "zendarel.db", null, 3);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Upgrades only run CREATE TABLE IF NOT EXISTS. Existing tables keep their old columns and
     * data, and only missing tables are added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        createCacheTable(db);
        createRequestTable(db);
        createEntityTable(db);
    }

    private void createCacheTable(SQLiteDatabase db) {
        // The key is (key, group_id), so the same key can exist once per group. Rows saved without
        // a group land in group 0.
        String sql = "CREATE TABLE IF NOT EXISTS cache "
                + "(key TEXT, value TEXT, expire_time DATETIME DEFAULT (datetime('now', 'localtime')), "
                + "group_id integer DEFAULT 0, "
                + "PRIMARY KEY (key, group_id))";
        db.execSQL(sql);
    }

    private void createRequestTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS request "
                + "(id BIGINT UNIQUE PRIMARY KEY, uid BIGINT, type VARCHAR(20), state INTEGER, reason INTEGER,  "
                + "priority INTEGER, retry_count INTEGER, object BLOB, "
                + "create_time TimeStamp NOT NULL DEFAULT (datetime('now', 'localtime')),  "
                + "expire_time DATETIME DEFAULT (datetime('now', 'localtime')))";
        db.execSQL(sql);
    }

    private void createEntityTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS entity "
                + "(id BIGINT UNIQUE PRIMARY KEY, json TEXT)";
        db.execSQL(sql);
    }
}
