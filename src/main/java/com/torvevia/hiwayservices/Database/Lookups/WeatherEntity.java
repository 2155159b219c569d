package com.torvevia.hiwayservices.Database.Lookups;

import android.database.sqlite.SQLiteDatabase;

/**
 * Weather lookup. DRSLocation's AM/PM weather ids reference WeatherID, so it is the primary key.
 */
public class WeatherEntity {
    public static String Entity = "Weather";

    public static String COL_ID = "WeatherID";
    public static String COL_Name = "Name";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + COL_Name + " TEXT NOT NULL)");
    }
}
