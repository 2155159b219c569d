package com.torvevia.hiwayservices.Database.DRS;

import android.database.sqlite.SQLiteDatabase;

/**
 * Material brands recorded on a DRS. Only the table and the names the DRS queries read are held
 * here.
 */
public class DRSMaterialBrandsEntity {
    public static String Entity = "DRSMaterialBrands";

    public static String COL_ID = "DRSMaterialBrandsID";
    public static String COL_DrsID = "DRSID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + COL_DrsID + " INTEGER NOT NULL)");
    }
}
