package com.zendarel.ta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps one readable and one writable handle and hands them out again on later calls.
 */
abstract class DbHelper extends SQLiteOpenHelper {

    SQLiteDatabase writableDatabase;
    SQLiteDatabase readableDatabase;

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Retries every 5 ms while another connection holds the database lock. A lock held by
        // the calling thread is reentrant, so the handle is returned. Other failures and
        // interrupts end the call with an exception.
        for(; ; ) {
            try {
                if (readableDatabase == null)
                    readableDatabase = super.getReadableDatabase();
                break;
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
            }
            
            try {
                Thread.sleep(5l);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new SQLiteDatabaseLockedException("Interrupted while waiting for the database");
            }
        }
        return readableDatabase;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        for(; ; ) {
            try {
                if (writableDatabase == null)
                    writableDatabase = super.getWritableDatabase();
                break;
            } catch (SQLiteDatabaseLockedException e) {
                e.printStackTrace();
            }
            
            try {
                Thread.sleep(5l);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new SQLiteDatabaseLockedException("Interrupted while waiting for the database");
            }
        }
        return writableDatabase;
    }
}
