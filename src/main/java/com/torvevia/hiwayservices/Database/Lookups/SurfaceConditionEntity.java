/*
 * Names the SurfaceCondition table and its id column; createTable drops any existing copy,
 * discarding its rows, and recreates it with one integer key.
 */
package com.torvevia.hiwayservices.Database.Lookups;

import android.database.sqlite.SQLiteDatabase;

public class SurfaceConditionEntity {
    public static String Entity = "SurfaceCondition";
    public static String COL_ID = "SurfaceConditionID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
