/*
 * Stores crews in the Crew table, keyed by an id that the caller supplies. persist writes a crew
 * by upsert, and get reads one back or returns null.
 */
package com.torvevia.hiwayservices.Database.Crew;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A crew and the vehicle it works with, as the sync stores it.
 */
public class CrewEntity {
    public static String Entity = "Crew";

    /**
     * A plain INTEGER PRIMARY KEY without AUTOINCREMENT; the ID value is always the one set on the
     * entity, never one assigned by the database.
     */
    public static String COL_ID = "CrewID";
    public static String COL_Name = "Name";
    public static String COL_VehicleID = "VehicleID";

    public int ID;
    public String Name;
    public int VehicleID;

    public static void createTable(SQLiteDatabase db) {
        // Dropping first means calling createTable erases every stored crew.
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + COL_Name + " TEXT NOT NULL,"
                + COL_VehicleID + " INTEGER NOT NULL)");
    }

    /**
     * Upserts by CrewID.
     */
    public void persist(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, ID);
        values.put(COL_Name, Name);
        values.put(COL_VehicleID, VehicleID);
        // update returns the number of rows changed; 0 means no crew has this ID yet, so the same
        // values are inserted instead.
        if (db.update(Entity, values, COL_ID + " = ?", new String[]{String.valueOf(ID)}) == 0) {
            db.insert(Entity, null, values);
        }
    }

    /**
     * Returns null when no row has this id.
     */
    public static CrewEntity get(int id, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_ID + " = ?", new String[]{String.valueOf(id)});
        try {
            // An empty result returns null; the finally block still closes the cursor.
            if (!cursor.moveToFirst()) return null;

            CrewEntity crew = new CrewEntity();
            // Columns are looked up by name, so the column order of SELECT * does not matter.
            crew.ID = cursor.getInt(cursor.getColumnIndex(COL_ID));
            crew.Name = cursor.getString(cursor.getColumnIndex(COL_Name));
            crew.VehicleID = cursor.getInt(cursor.getColumnIndex(COL_VehicleID));
            return crew;
        } finally {
            cursor.close();
        }
    }
}
