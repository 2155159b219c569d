package com.torvevia.hiwayservices.Database.VehicleChecklists;

import android.database.sqlite.SQLiteDatabase;

/**
 * Names the VehicleChecklistAnswer table and its id column; createTable drops any existing copy,
 * discarding its rows, and recreates it with one integer primary key.
 */
public class VehicleChecklistAnswerEntity {
    public static String Entity = "VehicleChecklistAnswer";
    public static String COL_ID = "VehicleChecklistAnswerID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
