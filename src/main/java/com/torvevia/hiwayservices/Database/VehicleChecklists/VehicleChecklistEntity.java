package com.torvevia.hiwayservices.Database.VehicleChecklists;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

/**
 * One vehicle check of a Today, with the fuel readings. Date is held as epoch milliseconds.
 */
public class VehicleChecklistEntity {
    public static String Entity = "VehicleChecklist";

    public static String COL_ID = "VehicleChecklistID";
    public static String COL_VehicleID = "VehicleID";
    public static String COL_TodayID = "TodayID";
    public static String COL_Date = "Date";
    public static String COL_StartFuel = "StartFuel";
    public static String COL_EndFuel = "EndFuel";

    public int ID;
    public int VehicleID;
    public int TodayID;
    public Date Date;
    public int StartFuel;
    public int EndFuel;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        // StartFuel and EndFuel are also added by onUpgrade on older installs.
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + COL_VehicleID + " INTEGER NOT NULL,"
                + COL_TodayID + " INTEGER NOT NULL,"
                + COL_Date + " INTEGER NOT NULL,"
                + COL_StartFuel + " INTEGER NOT NULL,"
                + COL_EndFuel + " INTEGER NOT NULL)");
    }

    /**
     * Inserts the check and stores the new row id on the entity.
     */
    public void persist(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COL_VehicleID, VehicleID);
        values.put(COL_TodayID, TodayID);
        values.put(COL_Date, Date.getTime());
        values.put(COL_StartFuel, StartFuel);
        values.put(COL_EndFuel, EndFuel);
        ID = (int) db.insertOrThrow(Entity, null, values);
    }
}
