package com.zendarel.ta.db.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Every DAO gets its database through the helper, so ZendarelDbHelper's retry loops apply to all
 * reads and writes.
 */
class BaseDao {

    protected SQLiteOpenHelper helper;

    protected BaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }

}
