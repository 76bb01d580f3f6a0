package com.pelveno.converter.maker.imagetopdf.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Log of the files the app has produced by locking or unlocking, kept in its own small database
 * (history.db), apart from the recent and bookmark tables.
 */
public class FileHistoryStore extends SQLiteOpenHelper {
    private static final String TABLE = "history";

    public FileHistoryStore(Context context) {
        super(context.getApplicationContext(), "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL, "
                + "operation TEXT, time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * Adds one row: the file written, what was done to it (e.g. "encrypted") and the time now.
     */
    public void addHistory(String path, String operation) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("operation", operation);
        values.put("time", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE, null, values);
        db.close();
    }
}
