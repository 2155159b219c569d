/*
 * Keeps location status rows in SQLite and converts them to and from LocationStatusEntity objects.
 * persist writes one row keyed by ID, with getValues building the column values; getAll and get
 * both delegate to getList, which runs a query and maps each cursor row, turning the three INTEGER
 * flags back into booleans. createTable drops and rebuilds the table, so it discards any stored
 * statuses.
 */
package com.torvevia.hiwayservices.Database.Lookups;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Location status lookup. The flags are stored as 0/1 INTEGER, which the DRS queries sum and
 * compare with 1.
 */
public class LocationStatusEntity {
    public static String Entity = "LocationStatus";

    public static String COL_ID = "LocationStatusID";
    public static String COL_Description = "Description";
    public static String COL_NeedsItems = "NeedsItems";
    public static String COL_NeedsMaterials = "NeedsMaterials";
    public static String COL_ReasonRequired = "ReasonRequired";

    public int ID;
    public String Description;
    public boolean NeedsItems;
    public boolean NeedsMaterials;
    public boolean ReasonRequired;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + COL_Description + " TEXT NOT NULL,"
                + COL_NeedsItems + " INTEGER NOT NULL,"
                + COL_NeedsMaterials + " INTEGER NOT NULL,"
                + COL_ReasonRequired + " INTEGER NOT NULL)");
    }

    /**
     * Upserts by LocationStatusID.
     */
    public void persist(SQLiteDatabase db) {
        // Update first and insert only when no row matched, so saving the same ID twice replaces
        // the row instead of duplicating it; for example ID 3 saved twice leaves one row holding
        // the second call's values. getValues is called again for the insert and yields the same
        // values.
        if (db.update(Entity, getValues(), COL_ID + " = ?", new String[]{String.valueOf(ID)}) == 0) {
            db.insert(Entity, null, getValues());
        }
    }

    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(COL_ID, ID);
        values.put(COL_Description, Description);
        // A Boolean put into ContentValues is bound by SQLite as 1 for true and 0 for false, which
        // fits the INTEGER NOT NULL flag columns.
        values.put(COL_NeedsItems, NeedsItems);
        values.put(COL_NeedsMaterials, NeedsMaterials);
        values.put(COL_ReasonRequired, ReasonRequired);
        return values;
    }

    public static List<LocationStatusEntity> getAll(SQLiteDatabase db) {
        return getList("SELECT * FROM " + Entity + " ORDER BY " + COL_ID, null, db);
    }

    /**
     * Returns null when no row has this id.
     */
    public static LocationStatusEntity get(int id, SQLiteDatabase db) {
        // The id is a bound argument, and since LocationStatusID is the primary key at most one
        // row can match, so only the first element is used.
        List<LocationStatusEntity> statuses = getList("SELECT * FROM " + Entity + " WHERE " + COL_ID + " = ?", new String[]{String.valueOf(id)}, db);
        return statuses.isEmpty() ? null : statuses.get(0);
    }

    private static List<LocationStatusEntity> getList(String query, String[] args, SQLiteDatabase db) {
        List<LocationStatusEntity> statuses = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, args);
        try {
            if (cursor.moveToFirst()) {
                do {
                    LocationStatusEntity status = new LocationStatusEntity();
                    status.ID = cursor.getInt(cursor.getColumnIndex(COL_ID));
                    status.Description = cursor.getString(cursor.getColumnIndex(COL_Description));
                    // Any stored value above zero reads as true, so 1 gives true and 0 gives
                    // false.
                    status.NeedsItems = cursor.getInt(cursor.getColumnIndex(COL_NeedsItems)) > 0;
                    status.NeedsMaterials = cursor.getInt(cursor.getColumnIndex(COL_NeedsMaterials)) > 0;
                    status.ReasonRequired = cursor.getInt(cursor.getColumnIndex(COL_ReasonRequired)) > 0;
                    statuses.add(status);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return statuses;
    }
}
