package com.torvevia.hiwayservices.Database.VehicleChecklists;

import android.database.sqlite.SQLiteDatabase;

/**
 * Names the VehicleChecklistSignature table and its id column; createTable drops any existing
 * copy, discarding its rows, and recreates it with one integer key.
 */
public class VehicleChecklistSignatureEntity {
    public static String Entity = "VehicleChecklistSignature";
    public static String COL_ID = "VehicleChecklistSignatureID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
