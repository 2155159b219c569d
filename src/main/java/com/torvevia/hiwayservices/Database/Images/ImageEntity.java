/*
 * Creates the Image table, dropping any existing one first, with only an integer primary key
 * column named ImageID.
 */
package com.torvevia.hiwayservices.Database.Images;

import android.database.sqlite.SQLiteDatabase;

public class ImageEntity {
    public static String Entity = "Image";
    public static String COL_ID = "ImageID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
