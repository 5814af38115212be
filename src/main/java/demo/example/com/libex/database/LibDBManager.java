/*
 * Reads and writes the app-info cache table through one shared AppInfoHelper held in a static
 * field. initIfNot must run first: queryAppInfo returns null while the helper is missing, and the
 * write methods use it with no null check. Every lookup and write identifies a row by the key
 * pkgName + "_" + userId, so package "a.b" for user 10 becomes "a.b_10". The data methods are
 * static synchronized, so they lock the class and run one at a time. Exceptions inside each
 * database step are printed and swallowed, not passed to the caller.
 */
package demo.example.com.libex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LibDBManager {
    private static final String APP_DB_NAME = "app.db";
    /**
     * Created once by initIfNot and reused afterwards; the context passed on any later call is
     * ignored.
     */
    private static AppInfoHelper mAppInfoHelper;

    public static void initIfNot(Context context) {
        Log.d("LEEE", "ChangeAppInfoView queryAppInfo mAppInfoHelper>>" + mAppInfoHelper);
        if (mAppInfoHelper == null) {
            mAppInfoHelper = new AppInfoHelper(context, APP_DB_NAME);
        }
    }

    /**
     * Returns the cached row for the package and user, or null when the helper is not set, no row
     * matches, or the query itself throws.
     */
    public synchronized static AppInfoCache queryAppInfo(String pkgName, int userId) {
        Log.d("", "ChangeAppInfoView queryAppInfo pkgName>>" + pkgName);
        if (mAppInfoHelper == null) {
            return null;
        }
        AppInfoCache cache = null;
        SQLiteDatabase db = mAppInfoHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String key = pkgName + "_" + userId;
            String selection = AppInfoHelper.CacheColumns.KEY + " = ?";
            Log.d("LEEE", "ChangeAppInfoView queryAppInfo selection>>" + selection);
            cursor = db.query(AppInfoHelper.TABLE_APP_INFO, null, selection, new String[]{key}, null, null, null);
            Log.d("LEEE", "ChangeAppInfoView queryAppInfo cursor>>" + cursor);
            // KEY is unique, so at most one row can match and only the first is read. If reading a
            // column throws, the partly filled object created here is still returned.
            if (cursor.moveToNext()) {
                cache = new AppInfoCache();
                int columnIndex = cursor.getColumnIndex(AppInfoHelper.CacheColumns.APP_NAME);
                cache.appName = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex(AppInfoHelper.CacheColumns.PKG_NAME);
                cache.pkgName = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex(AppInfoHelper.CacheColumns.ICON_PATH);
                cache.iconPath = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex(AppInfoHelper.CacheColumns.USER_ID);
                cache.userId = cursor.getInt(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d("LEEE", "ChangeAppInfoView queryAppInfo cache>>" + cache);
        return cache;
    }

    public synchronized static void saveAppInfo(String pkgName, int userId, String appName, String appIconPath) {
        Log.d("", "ChangeAppInfoView saveAppInfo pkgName>>" + pkgName);
        // Precondition: initIfNot has already run.
        SQLiteDatabase db = mAppInfoHelper.getWritableDatabase();
        String key = pkgName + "_" + userId;
        Log.d("", "ChangeAppInfoView saveAppInfo key>>" + key);
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(AppInfoHelper.CacheColumns.KEY, key);
            values.put(AppInfoHelper.CacheColumns.PKG_NAME, pkgName);
            values.put(AppInfoHelper.CacheColumns.USER_ID, userId);
            values.put(AppInfoHelper.CacheColumns.APP_NAME, appName);
            values.put(AppInfoHelper.CacheColumns.ICON_PATH, appIconPath);
            // With CONFLICT_REPLACE, a row already holding this key is removed and the new values
            // are inserted in its place, so repeated saves keep one row per key with the latest
            // values.
            db.insertWithOnConflict(AppInfoHelper.TABLE_APP_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("", "ChangeAppInfoView saveAppInfo Exception>>" + e);
            e.printStackTrace();
        } finally {
            // Unless setTransactionSuccessful was reached, ending the transaction rolls it back,
            // so a failed insert leaves the table unchanged.
            db.endTransaction();
        }
    }

    public synchronized static void saveAppInfoIfNotGet(String pkgName, int userId, String appName, String appIconPath) {
        Log.d("", "DBManager saveAppInfoIfNotGet pkgName>>" + pkgName);
        SQLiteDatabase db = mAppInfoHelper.getWritableDatabase();
        String key = pkgName + "_" + userId;
        Log.d("", "DBManager saveAppInfoIfNotGet key>>" + key);
        Cursor cursor = null;
        try {
            // The lookup and the insert share one transaction, so the existence check and the
            // write happen together.
            db.beginTransaction();
            String selection = AppInfoHelper.CacheColumns.KEY + " = ?";
            Log.d("LEEE", "DBManager saveAppInfoIfNotGet selection>>" + selection);
            cursor = db.query(AppInfoHelper.TABLE_APP_INFO, null, selection, new String[]{key}, null, null, null);
            Log.d("LEEE", "DBManager saveAppInfoIfNotGet cursor>>" + cursor);
            // An existing row is left as it is even when the new name or icon path differs. In
            // that case the transaction ends without being marked successful, which changes
            // nothing because no write took place.
            if (!cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put(AppInfoHelper.CacheColumns.KEY, key);
                values.put(AppInfoHelper.CacheColumns.PKG_NAME, pkgName);
                values.put(AppInfoHelper.CacheColumns.USER_ID, userId);
                values.put(AppInfoHelper.CacheColumns.APP_NAME, appName);
                values.put(AppInfoHelper.CacheColumns.ICON_PATH, appIconPath);
                db.insertWithOnConflict(AppInfoHelper.TABLE_APP_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    public static synchronized void delAppInfo(String pkgName, int userId){
        String key = pkgName + "_" + userId;
        SQLiteDatabase db = mAppInfoHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            String whereClause = AppInfoHelper.CacheColumns.KEY + " = ?";
            // Deleting a key that has no matching row is not an error and leaves the table
            // unchanged.
            db.delete(AppInfoHelper.TABLE_APP_INFO, whereClause, new String[]{key});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

}
