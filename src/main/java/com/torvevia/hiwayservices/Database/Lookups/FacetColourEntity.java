/*
 * Names the FacetColour table and its id column; createTable drops any existing copy with its rows
 * and recreates it with one integer key.
 */
package com.torvevia.hiwayservices.Database.Lookups;

import android.database.sqlite.SQLiteDatabase;

public class FacetColourEntity {
    public static String Entity = "FacetColour";
    public static String COL_ID = "FacetColourID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
