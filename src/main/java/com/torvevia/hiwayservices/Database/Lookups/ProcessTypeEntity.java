/*
 * Names the ProcessType table and its id column; createTable drops any existing copy with its rows
 * and recreates it with one integer key.
 */
package com.torvevia.hiwayservices.Database.Lookups;

import android.database.sqlite.SQLiteDatabase;

public class ProcessTypeEntity {
    public static String Entity = "ProcessType";
    public static String COL_ID = "ProcessTypeID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
