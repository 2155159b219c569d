/*
 * Creates the DRSUnproductiveTime table, dropping any existing one first, with only an integer
 * primary key column named DRSUnproductiveTimeID.
 */
package com.torvevia.hiwayservices.Database.DRS;

import android.database.sqlite.SQLiteDatabase;

public class DRSUnproductiveTimeEntity {
    public static String Entity = "DRSUnproductiveTime";
    public static String COL_ID = "DRSUnproductiveTimeID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
