/*
 * Stores which vehicles are in use on each Today. The pair of TodayID and WagonID is the lookup
 * key for exists, delete and get, while persist chooses insert or update by the local ID. The end
 * checklist id is nullable and maps to a nullable Integer, while the start checklist id is
 * required.
 */
package com.torvevia.hiwayservices.Database.DRS;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A vehicle (wagon) taken out on a Today, with its start and end vehicle checklists.
 */
public class DRSWagonEntity {
    public static String Entity = "DRSWagon";

    /**
     * The local row id, assigned by AUTOINCREMENT; the other methods find rows by Today and wagon
     * rather than by this id.
     */
    public static String COL_ID = "DRSWagonID";
    public static String COL_TodayID = "TodayID";
    public static String COL_WagonID = "WagonID";
    public static String COL_ChecklistStartID = "ChecklistStartID";
    public static String COL_ChecklistEndID = "ChecklistEndID";

    public int ID;
    public int TodayID;
    public int WagonID;
    /**
     * Required by the table (NOT NULL); an unset field is stored as 0.
     */
    public int checklistStartID;
    /**
     * Null until the end checklist is done.
     */
    public Integer checklistEndID;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        // Dropping first means calling createTable erases every stored wagon row.
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + COL_TodayID + " INTEGER NOT NULL,"
                + COL_WagonID + " INTEGER NOT NULL,"
                + COL_ChecklistStartID + " INTEGER NOT NULL,"
                + COL_ChecklistEndID + " INTEGER)");
    }

    /**
     * Delegates to get, so it reads and builds a full row just to test for one.
     */
    public static boolean exists(int todayID, int vehicleID, SQLiteDatabase db) {
        return get(todayID, vehicleID, db) != null;
    }

    public static void delete(int todayID, int vehicleID, SQLiteDatabase db) {
        // Deletes every row with this Today and wagon pair, since the table does not prevent
        // duplicates.
        db.delete(Entity, COL_TodayID + " = ? AND " + COL_WagonID + " = ?", new String[]{String.valueOf(todayID), String.valueOf(vehicleID)});
    }

    /**
     * Returns null when the vehicle is not on the Today.
     */
    public static DRSWagonEntity get(int todayID, int vehicleID, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_TodayID + " = ? AND " + COL_WagonID + " = ?",
                new String[]{String.valueOf(todayID), String.valueOf(vehicleID)});
        try {
            // Only the first matching row is read; the finally block closes the cursor on both
            // outcomes.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every wagon row of one Today, in no particular order; an empty result gives an empty list.
     */
    public static List<DRSWagonEntity> getAll(int todayID, SQLiteDatabase db) {
        List<DRSWagonEntity> wagons = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_TodayID + " = ?", new String[]{String.valueOf(todayID)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    wagons.add(read(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return wagons;
    }

    /**
     * Inserts a new entity (ID 0) and stores the new row id on it, otherwise updates its row.
     */
    public void persist(SQLiteDatabase db) {
        // ID 0 marks a new entity; insertOrThrow throws SQLException on failure, and the new row
        // id replaces ID.
        if (ID == 0) {
            ID = (int) db.insertOrThrow(Entity, null, getValues());
        } else {
            // If no row has this ID, the update changes nothing and no row is inserted.
            db.update(Entity, getValues(), COL_ID + " = ?", new String[]{String.valueOf(ID)});
        }
    }

    /**
     * Leaves out COL_ID, so SQLite assigns the id on insert and updates never change it.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(COL_TodayID, TodayID);
        values.put(COL_WagonID, WagonID);
        values.put(COL_ChecklistStartID, checklistStartID);
        // A null checklistEndID is stored as NULL through the Integer overload of put.
        values.put(COL_ChecklistEndID, checklistEndID);
        return values;
    }

    private static DRSWagonEntity read(Cursor cursor) {
        DRSWagonEntity wagon = new DRSWagonEntity();
        wagon.ID = cursor.getInt(cursor.getColumnIndex(COL_ID));
        wagon.TodayID = cursor.getInt(cursor.getColumnIndex(COL_TodayID));
        wagon.WagonID = cursor.getInt(cursor.getColumnIndex(COL_WagonID));
        wagon.checklistStartID = cursor.getInt(cursor.getColumnIndex(COL_ChecklistStartID));
        // The NULL check keeps a missing end checklist as null rather than 0.
        wagon.checklistEndID = cursor.isNull(cursor.getColumnIndex(COL_ChecklistEndID)) ? null : cursor.getInt(cursor.getColumnIndex(COL_ChecklistEndID));
        return wagon;
    }
}
