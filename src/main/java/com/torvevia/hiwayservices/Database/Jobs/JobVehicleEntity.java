package com.torvevia.hiwayservices.Database.Jobs;

import android.database.sqlite.SQLiteDatabase;

/**
 * Vehicles used on a job. Only the table and the names DatabaseManager.onUpgrade reads are held
 * here.
 */
public class JobVehicleEntity {
    public static String Entity = "JobVehicle";

    public static String COL_ID = "JobVehicleID";
    public static String COL_StartFuel = "StartFuel";
    public static String COL_EndFuel = "EndFuel";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        // StartFuel and EndFuel are also added by onUpgrade on older installs.
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + COL_StartFuel + " INTEGER,"
                + COL_EndFuel + " INTEGER)");
    }
}
