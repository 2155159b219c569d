/*
 * Names the Disclaimer table and its id column; createTable drops any existing copy, losing its
 * rows, and recreates it with one integer key.
 */
package com.torvevia.hiwayservices.Database.Lookups;

import android.database.sqlite.SQLiteDatabase;

public class DisclaimerEntity {
    public static String Entity = "Disclaimer";
    public static String COL_ID = "DisclaimerID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
