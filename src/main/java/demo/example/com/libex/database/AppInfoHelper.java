/*
 * Creates and opens the SQLite database that holds one cached row per package and user, storing
 * its name, icon path and a combined lookup key.
 */
package demo.example.com.libex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppInfoHelper extends SQLiteOpenHelper {
    /**
     * Schema version passed to SQLiteOpenHelper, which compares it with the version recorded in
     * the database file.
     */
    public static final int VERSION = 1;
    public static final String TABLE_APP_INFO = "appInfo";

    public class CacheColumns {
        public static final String KEY = "key";
        public static final String PKG_NAME = "pkgName";
        public static final String USER_ID = "userId";
        public static final String APP_NAME = "appName";
        public static final String ICON_PATH = "iconPath";
    }

    public AppInfoHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("", "LEEEE AppInfoHelper onCreate>>>>>>>>>>>");
        // KEY is UNIQUE, which lets inserts using CONFLICT_REPLACE overwrite the row for an
        // existing key instead of adding a second one. IF NOT EXISTS makes a repeated create
        // harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APP_INFO + " ("
                + "_id INTEGER PRIMARY KEY,"
                + CacheColumns.KEY + " TEXT UNIQUE,"
                + CacheColumns.PKG_NAME + " TEXT,"
                + CacheColumns.USER_ID + " INTEGER,"
                + CacheColumns.APP_NAME + " TEXT,"
                + CacheColumns.ICON_PATH + " TEXT" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
