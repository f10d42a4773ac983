/*
 * Provides one shared SQLiteOpenHelper for the location database, created lazily by getInstance
 * with double-checked locking on the volatile instance field. SQLiteOpenHelper compares the stored
 * schema version with databaseVersion and then calls onCreate, onUpgrade or onDowngrade.
 * onDowngrade runs its own statements and then onCreate. onUpgrade falls through from the old
 * version's case into a shared set of closing statements.
 */
package com.dorbefen.locationmanager.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorbefen.locationmanager.logger.TSLog;

public class LocationDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed helper.
     */
    static private volatile LocationDatabaseHelper instance;

    // If you change the database schema, you must increment the database version.
    static private final int databaseVersion = 4;

    static public final String schemaSqlPrimary = StringCipher.destroy(StringDecryptor.decrypt(""));

    static public final String schemaSqlSecondary = StringCipher.destroy(StringDecryptor.decrypt(""));

    static private final String createTableSql = StringCipher.destroy(StringDecryptor.decrypt(""));
    static private final String createIndexSql = StringCipher.destroy(StringDecryptor.decrypt(""));
    static private final String dropTableSql   = StringCipher.destroy(StringDecryptor.decrypt(""));


    static private final String insertSql   = StringCipher.destroy(StringDecryptor.decrypt(""));
    static private final String deleteSql   = StringCipher.destroy(StringDecryptor.decrypt(""));
    static private final String selectSql   = StringCipher.destroy(StringDecryptor.decrypt(""));
    static private final String updateSql   = StringCipher.destroy(StringDecryptor.decrypt(""));
    static private final String migrationSql = StringCipher.destroy(StringDecryptor.decrypt(""));
    static private final String countSql    = StringCipher.destroy(StringDecryptor.decrypt(""));

    private LocationDatabaseHelper(Context context) {
        super(context, StringCipher.destroy(StringDecryptor.decrypt("")), null, databaseVersion);
    }

    public static LocationDatabaseHelper getInstance(Context context) {
        // The unlocked check lets every call after the first skip synchronization; openInstance
        // checks again under the class lock so that two racing threads still create only one
        // helper.
        if (instance == null) {
            // Passing the application context keeps the long-lived singleton from holding on to an
            // activity or other short-lived context.
            LocationDatabaseHelper.instance = openInstance(context.getApplicationContext());
        }
        return LocationDatabaseHelper.instance;
    }

    synchronized private static LocationDatabaseHelper openInstance(Context context) {
        if (LocationDatabaseHelper.instance == null) {
            LocationDatabaseHelper.instance = new LocationDatabaseHelper(context.getApplicationContext());
        }
        return LocationDatabaseHelper.instance;
    }

    /**
     * Database creation sql statement
     */

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs when the database has no schema yet, and again from onDowngrade after its
        // statements; it executes two statements and then logs twice.
        database.execSQL(StringCipher.destroy(StringDecryptor.decrypt("")));
        database.execSQL(StringCipher.destroy(StringDecryptor.decrypt("")));
        TSLog.logger.debug(StringCipher.destroy(StringDecryptor.decrypt("")));
        TSLog.logger.debug(StringCipher.destroy(StringDecryptor.decrypt("")));
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps fall through from the target version, then the schema is recreated.
        switch(newVersion) {
            // Example: a downgrade to version 1 runs both statements, to version 2 only the
            // second, and to any other version neither; onCreate then runs in every case.
            case 1:
                db.execSQL(StringCipher.destroy(StringDecryptor.decrypt("")));
            case 2:
                db.execSQL(StringCipher.destroy(StringDecryptor.decrypt("")));
                break;
            default:
                break;
        }
        onCreate(db);
    }

    /***
     * Migrates the schema step by step from the old version.
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(StringCipher.destroy(StringDecryptor.decrypt("")), StringCipher.destroy(StringDecryptor.decrypt("")) + oldVersion + StringCipher.destroy(StringDecryptor.decrypt("")) + newVersion);
        // Example: from version 1 all four statements run, from 2 the last three, and from 3 only
        // the two closing ones. Any other old version returns with no changes, so raising
        // databaseVersion needs a new case here.
        switch(oldVersion) {
            case 1:
                db.execSQL(StringCipher.destroy(StringDecryptor.decrypt("")));
            case 2:
                try {
                    db.execSQL(StringCipher.destroy(StringDecryptor.decrypt("")));
                } catch (SQLiteException e) {
                    Log.i(StringCipher.destroy(StringDecryptor.decrypt("")), StringCipher.destroy(StringDecryptor.decrypt("")) + e.getMessage());
                }
                break;
            case 3:
                break;
            default:
                return;
        }
        // Versions 1 to 3 all end with these steps.
        db.execSQL(StringCipher.destroy(StringDecryptor.decrypt("")));
        try {
            db.execSQL(StringCipher.destroy(StringDecryptor.decrypt("")));
            return;
        } catch (SQLiteException e) {
            Log.i(StringCipher.destroy(StringDecryptor.decrypt("")), StringCipher.destroy(StringDecryptor.decrypt("")) + e.getMessage());
            return;
        }
    }
}
