package com.torvevia.hiwayservices.Database.DRS;

import android.database.sqlite.SQLiteDatabase;

/**
 * Items recorded at a DRS location. Only the table and the names the location queries read are
 * held here.
 */
public class DRSLocationItemEntity {
    public static String Entity = "DRSLocationItem";

    public static String COL_ID = "DRSLocationItemID";
    public static String COL_LocationID = "LocationID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + COL_LocationID + " INTEGER NOT NULL)");
    }
}
