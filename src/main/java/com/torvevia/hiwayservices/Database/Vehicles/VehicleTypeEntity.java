/*
 * Names the VehicleType table and its key column, and rebuilds that table empty with only an
 * integer primary key after dropping any existing one.
 */
package com.torvevia.hiwayservices.Database.Vehicles;

import android.database.sqlite.SQLiteDatabase;

public class VehicleTypeEntity {
    public static String Entity = "VehicleType";
    public static String COL_ID = "VehicleTypeID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
