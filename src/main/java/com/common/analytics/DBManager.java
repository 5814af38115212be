/*
 * Static SQLite key/value store: init() creates the helper once, saveCache upserts a row and
 * getCacheEntry reads it back. All three lock on the class. Before init, saves are dropped and
 * reads return null. The database file is opened lazily on the first read or write.
 */
package com.common.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key/value cache kept in a small SQLite database, so the values survive restarts. One row per
 * key and sub key (a null sub key is stored as ""); saving again replaces the row.
 */
public class DBManager {

    private static final String DB_NAME = "common_cache.db";
    private static final String TABLE = "cache";

    private static SQLiteOpenHelper helper;

    public static synchronized void init(Context context) {
        if (helper == null) {
            // Version 1 with an empty onUpgrade, so a schema change needs a new version and
            // upgrade code.
            helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (cache_key TEXT NOT NULL, sub_key TEXT NOT NULL,"
                            + " data TEXT, time INTEGER, PRIMARY KEY (cache_key, sub_key))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public static synchronized void saveCache(String key, String subKey, String data, long time) {
        if (helper == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        // sub_key is NOT NULL and part of the primary key, so null becomes ""; getCacheEntry maps
        // null the same way so it finds the row.
        values.put("sub_key", subKey == null ? "" : subKey);
        values.put("data", data);
        values.put("time", time);
        // CONFLICT_REPLACE swaps out a row with the same key pair: saving ("k", null, "a") and
        // then ("k", "", "b") leaves one row holding "b".
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when nothing was saved under the key and sub key.
     */
    public static synchronized CacheEntry getCacheEntry(String key, String subKey) {
        if (helper == null) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"data", "time"},
                "cache_key = ? AND sub_key = ?", new String[]{key, subKey == null ? "" : subKey},
                null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            entry.key = key;
            // The caller's subKey is kept, so a null stays null here even though "" is stored.
            entry.subKey = subKey;
            entry.data = cursor.getString(0);
            entry.time = cursor.getLong(1);
            return entry;
        } finally {
            cursor.close();
        }
    }
}
