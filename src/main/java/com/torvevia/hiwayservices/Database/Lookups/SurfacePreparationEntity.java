/*
 * Names the SurfacePreparation table and its id column; createTable drops any existing copy,
 * discarding its rows, and recreates it with one integer key.
 */
package com.torvevia.hiwayservices.Database.Lookups;

import android.database.sqlite.SQLiteDatabase;

public class SurfacePreparationEntity {
    public static String Entity = "SurfacePreparation";
    public static String COL_ID = "SurfacePreparationID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
