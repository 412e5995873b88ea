/*
 * Stores serialized Request objects as rows of the SQLite "request" table and reads them back as
 * CacheEntry values. insertRequest keys each row by the request's hashCode and starts it in state
 * 0. The read methods and deleteByTypes add a uid clause taken from the current session, while
 * deleteById, updateState and resetExceptionState match rows of every user. The state column
 * drives selection: getPendingRequests skips states 1 and 2, getRequestsByTypes skips only 2, and
 * resetExceptionState moves 1 to 3. Each data method catches its own exceptions and signals
 * failure through its return value instead of throwing.
 */
package com.zendarel.ta.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.db.ZendarelDbHelper;
import com.zendarel.ta.cache.CacheEntry;
import com.zendarel.ta.lib.datadroid.util.RequestSerializer;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @desc Dao for the current user's cached requests
 */
public class RequestDao extends BaseDao {
	private RequestDao() {
		// The helper is built from the application instance, so the DAO holds no shorter-lived
		// context.
		super(ZendarelDbHelper.getInstance(MyApplication.getInstance()));

    }


	/**
	 * insert request
	 * 
	 * @param uid
	 * @param request
	 * @return true if the row was inserted
	 */
	public boolean insertRequest(long uid, Request request) {
		// Any exception, including a serialization failure or a rejected row, is swallowed and
		// ends in the false return below.
		try {
            SQLiteDatabase db = getWritableDb();
            ContentValues values = new ContentValues();
			Logger.debug("before requestID: %s", request.hashCode());
			byte[] data = RequestSerializer.serialize(request);
			// The row id is the request's hashCode, so two requests with equal hash codes map to
			// the same id; if the table rejects that duplicate, insertOrThrow throws and the
			// method returns false.
			values.put("id", request.hashCode());
			values.put("uid", uid);
			values.put("type", request.getPendingType());
            // New rows always start with state, reason and retry_count at 0.
            values.put("state", 0);
            values.put("reason", 0);
			values.put("priority", request.getPriority());
			values.put("retry_count", 0);
			values.put("object", data);
			values.put("create_time", System.currentTimeMillis());
			values.put("expire_time", -1);
			// insertOrThrow throws rather than returning -1 on failure, so the check below only
			// has to see a positive row id.
			long result = db.insertOrThrow("request", null, values);
			if (result > 0) {
				return true;
			}
		} catch (Exception exception) {
		}
		
		return false;
	}

	/**
	 * Delete request by id
	 * 
	 * @param id
	 * @return
	 */
	public int deleteById(int id) {
        // -1 means an exception occurred; otherwise this holds the number of rows deleted, which
        // is 0 when the id is absent.
        int ret = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder sb = new StringBuilder();
            // The id is an int, so it is appended directly without quoting; there is no uid
            // clause, so the matching row is removed whichever user owns it.
            sb.append("id=").append(id);
            ret = db.delete("request", sb.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

	/**
	 * Delete the current user's requests, limited to the given types if any
	 * 
	 * @param types
	 * @return
	 */
	public int deleteByTypes(String... types) {
        int ret = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            StringBuffer sql = new StringBuffer();
            // Deletion is always limited to the session's uid; if getSession() fails, the
            // exception is caught and -1 is returned.
            sql.append("uid = ").append(
                    SessionManager.getInstance().getSession().uid);
            String[] args = null;
            // With no types, or a null array, every row of the current user is deleted.
            if (types != null && types.length > 0) {
                args = new String[types.length];
                sql.append(" AND ( ");
                for (int i = 0; i < types.length; i++) {
                    sql.append(" type= ?");
                    sql.append(" OR ");
                    // A null element becomes the text "null" through String.valueOf, so it matches
                    // a stored type "null" rather than SQL NULL.
                    args[i] = String.valueOf(types[i]);
                }
                // Drops the trailing " OR " (4 characters). Example with types "a","b" and uid 7:
                // the clause becomes "uid = 7 AND (  type= ? OR  type= ? )" with args ["a","b"].
                sql.delete(sql.length() - 4, sql.length());
                sql.append(" )");
            }

            String where = sql.toString();
            Logger.debug(where);
            ret = db.delete("request", where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

	/**
	 * Update request state
	 * 
	 * @param id
	 * @param state
	 * @return
	 */
	public int updateState(int id, int state) {
        // Returns the number of rows updated, 0 for an unknown id, or -1 on an exception; rows of
        // all users are eligible.
        int ret = -1;
        Logger.debug("update request: %s, state: %s", id, state);
        try {
            SQLiteDatabase db = getWritableDb();
            ContentValues values = new ContentValues();
            values.put("state", state);
            ret = db.update("request", values, "id=?", new String[] { String.valueOf(id) });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return ret;
    }

    /**
     * Moves requests in state 1 to state 3.
     */
    public int resetExceptionState() {
        // Touches rows of every user, not just the session's, and returns the count moved or -1 on
        // an exception.
        int ret = -1;
        Logger.debug("resetRequestExceptionState");
        try {
            SQLiteDatabase db = getWritableDb();
            ContentValues values = new ContentValues();
            values.put("state", 3);
            ret = db.update("request", values, "state=?", new String[] { String.valueOf(1) });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return ret;
    }

	/**
	 * Query a request of the current user by requestId
	 * 
	 * @param requestId
	 * @return
	 */
	public CacheEntry findById(int requestId) {
        // Returns null both when no row matches this id for the current uid and when the query
        // throws.
        Cursor c = null;
        CacheEntry entry = null;
        try {
            SQLiteDatabase db = getReadableDb();
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT * FROM ").append("request").append(" WHERE id=").append(requestId)
                    .append(" AND uid = ").append(SessionManager.getInstance().getSession().uid);
            Logger.debug(sb.toString());
            c = db.rawQuery(sb.toString(), null);
            // An empty result leaves moveToFirst false, and entry stays null.
            if (c == null || !c.moveToFirst()) {
                entry = null;
            } else {
                // Column indexes are looked up by name, so the mapping holds even if the table's
                // column order changes.
                int id = c.getInt(c.getColumnIndex("id"));
				long uid = c.getLong(c.getColumnIndex("uid"));
				String type = c.getString(c.getColumnIndex("type"));
                int state = c.getInt(c.getColumnIndex("state"));
                int reason = c.getInt(c.getColumnIndex("reason"));
				int priority = c.getInt(c.getColumnIndex("priority"));
                int retry_count = c.getInt(c.getColumnIndex("retry_count"));
                byte[] data = c.getBlob(c.getColumnIndex("object"));
				long createTime = c.getLong(c.getColumnIndex("create_time"));
				long expiryTime = c.getLong(c.getColumnIndex("expire_time"));
                entry = new CacheEntry(id, uid, type, state, reason, priority, retry_count, data, createTime, expiryTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return entry;
    }

	/**
	 * Query the current user's requests whose state is neither 1 nor 2, oldest first
	 * 
	 * @return
	 */
	public List<CacheEntry> getPendingRequests() {
        // The list is created first inside the try, so an exception during iteration returns the
        // entries read so far rather than null.
        List<CacheEntry> pendingRequestEnties = null;
        Cursor c = null;
        try {
            pendingRequestEnties = new ArrayList<CacheEntry>();
            SQLiteDatabase db = getReadableDb();
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT * FROM ").append("request").append(" WHERE uid = ")
                    .append(SessionManager.getInstance().getSession().uid).append(" AND state <> ").append(1)
                    .append(" AND state <> ").append(2).append(" ORDER BY create_time ASC");
            Logger.debug(sb.toString());
            c = db.rawQuery(sb.toString(), null);
            if (c != null && c.moveToFirst()) {
                // moveToFirst has already positioned the cursor, so the loop reads the current row
                // before advancing.
                while (!c.isAfterLast()) {
                    int id = c.getInt(c.getColumnIndex("id"));
					long uid = c.getLong(c.getColumnIndex("uid"));
					String type = c.getString(c.getColumnIndex("type"));
                    int state = c.getInt(c.getColumnIndex("state"));
                    int reason = c.getInt(c.getColumnIndex("reason"));
					int priority = c.getInt(c.getColumnIndex("priority"));
                    int retry_count = c.getInt(c.getColumnIndex("retry_count"));
                    byte[] data = c.getBlob(c.getColumnIndex("object"));
					long createTime = c.getLong(c.getColumnIndex("create_time"));
					long expiryTime = c.getLong(c.getColumnIndex("expire_time"));
                    pendingRequestEnties.add(new CacheEntry(id, uid, type, state, reason, priority, retry_count, data, createTime, expiryTime));
                    c.moveToNext();
                }
            }
		} catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
		}
		return pendingRequestEnties;
	}
	
	/**
	 * Query the current user's requests not in state 2, limited to the given types if any, newest first
	 * 
	 * @param types
	 * @return
	 */
	public List<CacheEntry> getRequestsByTypes(String... types) {
        // Built before the try, so this method always returns a list, empty on no match or on an
        // early exception.
        List<CacheEntry> pendingRequestEnties = new ArrayList<CacheEntry>();;
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDb();
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT * FROM ").append("request").append(" WHERE uid = ")
                    .append(SessionManager.getInstance().getSession().uid).append(" AND state <> ").append(2);
            String[] args = null;
            // Builds the same OR-joined type clause as deleteByTypes, with the same trailing " OR
            // " trimmed below.
            if (types != null && types.length > 0) {
                args = new String[types.length];
                sb.append(" AND ( ");
                for (int i = 0; i < types.length; i++) {
                    sb.append(" type= ?");
                    sb.append(" OR ");
                    args[i] = String.valueOf(types[i]);
                }
                sb.delete(sb.length() - 4, sb.length());
                sb.append(" )");
            }
            // The ORDER BY must follow the closing parenthesis of the type clause; results come
            // newest first.
            sb.append(" ORDER BY create_time DESC");
            Logger.debug(sb.toString());
            // args stays null when no types are given, which matches the statement having no
            // placeholders.
            c = db.rawQuery(sb.toString(), args);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int id = c.getInt(c.getColumnIndex("id"));
					long uid = c.getLong(c.getColumnIndex("uid"));
					String type = c.getString(c.getColumnIndex("type"));
                    int state = c.getInt(c.getColumnIndex("state"));
                    int reason = c.getInt(c.getColumnIndex("reason"));
					int priority = c.getInt(c.getColumnIndex("priority"));
                    int retry_count = c.getInt(c.getColumnIndex("retry_count"));
                    byte[] data = c.getBlob(c.getColumnIndex("object"));
					long createTime = c.getLong(c.getColumnIndex("create_time"));
					long expiryTime = c.getLong(c.getColumnIndex("expire_time"));
                    pendingRequestEnties.add(new CacheEntry(id, uid, type, state, reason, priority, retry_count, data, createTime, expiryTime));
                    c.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return pendingRequestEnties;
    }
}
