package com.zendarel.ta.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.zendarel.ta.MyApplication;
import com.zendarel.ta.db.ZendarelDbHelper;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores each profile as serialized text in the entity table, keyed by profile.entity.eid.
 */
public class EntityDao extends BaseDao {

    private EntityDao() {
        super(ZendarelDbHelper.getInstance(MyApplication.getInstance()));
    }

    /**
     * insertOrThrow fails when the id already exists, so this returns false for duplicates. Use
     * updateEntity to change a stored profile. Exceptions are dropped without being logged.
     */
    public boolean saveEntity(UserRelatedEntityProfile profile) {
        try {
            SQLiteDatabase db = getWritableDb();
            ContentValues values = new ContentValues();
            String json = new Gson().toJson(profile, UserRelatedEntityProfile.class);
            values.put("id", profile.entity.eid);
            values.put("json", json);
            long id = db.insertOrThrow("entity", null, values);
            return id > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Methods for batch
     */
    public void saveEntities(List<UserRelatedEntityProfile> profiles) {
        // One transaction for the whole list. A row that fails, such as a duplicate id or a null
        // entity, is logged and skipped, and the other rows are still committed.
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            Gson gson = new Gson();
            for (UserRelatedEntityProfile profile : profiles) {
                try {
                    ContentValues values = new ContentValues();
                    String json = gson.toJson(profile, UserRelatedEntityProfile.class);
                    values.put("id", profile.entity.eid);
                    values.put("json", json);
                    db.insertOrThrow("entity", null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    public int deleteEntity(long entityId) {
        int affectedRows = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            String whereClause = "id=?";
            String[] whereArgs = {
                    String.valueOf(entityId)};
            affectedRows = db.delete("entity", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return affectedRows;
    }

    /**
     * Replaces only the json of the row with the same eid. Returns 0 when no such row exists, or
     * -1 on any exception.
     */
    public int updateEntity(UserRelatedEntityProfile profile) {
        int affectedRows = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            ContentValues values = new ContentValues();
            String json = new Gson().toJson(profile, UserRelatedEntityProfile.class);
            values.put("json", json);
            String whereClause = "id=?";
            String[] whereArgs = {String.valueOf(profile.entity.eid)};
            affectedRows = db.update("entity", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return affectedRows;
    }

    /**
     * Returns the number of rows removed, or -1 on any exception.
     */
    public int clearEntities() {
        int affectedRows = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            String whereClause = "";
            affectedRows = db.delete("entity", whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return affectedRows;
    }

    /**
     * Row order is not defined. Rows that don't parse to a profile with an entity are skipped.
     * After an exception, the profiles read so far are returned.
     */
    public List<UserRelatedEntityProfile> loadEntities() {
        Cursor cursor = null;
        List<UserRelatedEntityProfile> profiles = new ArrayList<UserRelatedEntityProfile>();
        try {
            SQLiteDatabase db = getReadableDb();
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT json FROM ").append("entity");
            Logger.debug(sql.toString());
            cursor = db.rawQuery(sql.toString(), null);
            Gson gson = new Gson();
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String json = cursor.getString(cursor.getColumnIndex("json"));
                    UserRelatedEntityProfile profile = gson.fromJson(json,
                            UserRelatedEntityProfile.class);
                    if (profile != null && profile.entity != null) {
                        profiles.add(profile);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return profiles;
    }
}
