/*
 * Deletes or unlocks one row of the locations table, found by the record's id. Each call opens the
 * writable database through the shared helper and returns true only when at least one row was
 * affected.
 */
package com.dorbefen.locationmanager.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorbefen.locationmanager.data.database.LocationDatabaseHelper;

public class LocationDAO {
    private static final String TABLE_NAME = "locations";
    private static final String WHERE_ID = "id = ?";

    private final Context context;

    public LocationDAO(Context context) {
        this.context = context;
    }

    public Boolean destroy(LocationModel location) {
        return getDatabase().delete(TABLE_NAME, WHERE_ID, idArgs(location)) > 0;
    }

    public Boolean unlock(LocationModel location) {
        ContentValues values = new ContentValues();
        // Only the locked column is written, so unlocking leaves the row's other values as they
        // were.
        values.put("locked", 0);
        return getDatabase().update(TABLE_NAME, values, WHERE_ID, idArgs(location)) > 0;
    }

    private SQLiteDatabase getDatabase() {
        return LocationDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    private static String[] idArgs(LocationModel location) {
        // The numeric id is turned into text because SQLite selection arguments are strings; it
        // binds to the single placeholder in WHERE_ID.
        return new String[] {String.valueOf(location.getId())};
    }
}
