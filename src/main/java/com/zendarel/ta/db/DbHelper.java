package com.zendarel.ta.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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
        // Retries every 5 ms until the database opens and isn't locked by the calling thread.
        // Exceptions and interrupts are printed and the loop goes on, so this call returns only
        // once both checks pass.
        for(; ; ) {
            try {
                if (readableDatabase == null)
                    readableDatabase = super.getReadableDatabase();
                if (!readableDatabase.isDbLockedByCurrentThread())
                    break;
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                Thread.sleep(5l);
            } catch (InterruptedException e) {
                e.printStackTrace();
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
                if (!writableDatabase.isDbLockedByCurrentThread())
                    break;
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
                Thread.sleep(5l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return writableDatabase;
    }
}
