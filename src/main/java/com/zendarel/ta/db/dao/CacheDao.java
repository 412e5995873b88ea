package com.zendarel.ta.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.cache.RequestRecord;
import com.zendarel.ta.db.ZendarelDbHelper;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.FileUtils;

public class CacheDao extends BaseDao {

    private CacheDao() {
        super(ZendarelDbHelper.getInstance(MyApplication.getInstance()));
    }

    /**
     * Stores into group 0 and overwrites any existing (key, 0) row. The value of seconds is
     * written into expire_time as given. Returns true when a row id above 0 comes back, and false
     * on -1 or any exception.
     */
    public boolean saveCache(String key, String value, long seconds) {
        try {
            SQLiteDatabase db = getWritableDb();

            ContentValues initialValues = new ContentValues();
            initialValues.put("key", key);
            initialValues.put("value", value);
            initialValues.put("expire_time", seconds);
            long id = db.replace("cache", null, initialValues);
            return id > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same as saveCache, but the replace targets the row (key, groupId).
     */
    public boolean saveCacheInGroup(String key, String value, long seconds, int groupId) {
        try {
            SQLiteDatabase db = getWritableDb();

            ContentValues initialValues = new ContentValues();
            initialValues.put("key", key);
            initialValues.put("value", value);
            initialValues.put("expire_time", seconds);
            initialValues.put("group_id", groupId);
            long id = db.replace("cache", null, initialValues);
            return id > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Matches the key in every group. Returns the number of rows deleted, or -1 on any exception.
     */
    public int removeCache(String key) {
        int affectedRows = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder sb = new StringBuilder();
            // Escaping matters because the key is spliced straight into the where clause.
            key = FileUtils.escapeQuotes(key);
            sb.append("key='").append(key).append("'");
            affectedRows = db.delete("cache", sb.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return affectedRows;
    }

    public int removeCacheInGroup(String key, int groupId) {
        int affectedRows = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder sb = new StringBuilder();
            key = FileUtils.escapeQuotes(key);
            sb.append("key='").append(key).append("'");
            sb.append("AND group_id='").append(groupId).append("'");
            affectedRows = db.delete("cache", sb.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return affectedRows;
    }

    /**
     * Deletes all rows in the group; -1 on any exception.
     */
    public int removeGroup(int groupId) {
        int affectedRows = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder sb = new StringBuilder();
            sb.append("group_id='").append(groupId).append("'");
            affectedRows = db.delete("cache", sb.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return affectedRows;
    }

    public int clearCache() {
        int affectedRows = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            affectedRows = db.delete("cache", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return affectedRows;
    }

    /**
     * Matches the key in any group and returns the first row found. Returns null when no row
     * matches or on any exception.
     */
    public RequestRecord loadCache(String key) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDb();
            key = FileUtils.escapeQuotes(key);
            String sql = "SELECT value, expire_time FROM cache WHERE key='" + key + "'";
            Logger.debug(sql);
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()
                    && !cursor.isAfterLast()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                Logger.debug("Value: " + value);
                long expiresTime = cursor.getLong(cursor.getColumnIndex("expire_time"));
                RequestRecord record = new RequestRecord(value, expiresTime, 1);
                return record;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Deletes rows whose expire_time is older than now minus currentSeconds. Example: now
     * 1,000,000 s and currentSeconds 3600 delete rows below 996,400.
     */
    public int removeExpired(int currentSeconds) {
        int affectedRows = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder sb = new StringBuilder();
            sb.append("expire_time<").append(System.currentTimeMillis() / 1000 - currentSeconds);
            affectedRows = db.delete("cache", sb.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return affectedRows;
    }
}
