/*
 * Creates the Checklist table, dropping any existing one first, with only an integer primary key
 * column named ChecklistID.
 */
package com.torvevia.hiwayservices.Database.Checklists;

import android.database.sqlite.SQLiteDatabase;

public class ChecklistEntity {
    public static String Entity = "Checklist";
    public static String COL_ID = "ChecklistID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
