/*
 * Stores vehicles keyed by VehicleID and maps them back into VehicleEntity objects. persist
 * upserts one row from the ID, Reg, Type and Fuel fields; get and getAll both build a query and
 * hand it to getList, which walks the cursor and closes it even if reading fails. createTable
 * drops and recreates the table, discarding stored vehicles.
 */
package com.torvevia.hiwayservices.Database.Vehicles;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A vehicle, as the sync stores it.
 */
public class VehicleEntity {
    public static String Entity = "Vehicle";

    public static String COL_ID = "VehicleID";
    public static String COL_Reg = "Reg";
    public static String COL_Type = "Type";
    public static String COL_Fuel = "Fuel";

    public int ID;
    public String Reg;
    public String Type;
    public int Fuel;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        // Fuel is also added by onUpgrade on older installs.
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + COL_Reg + " TEXT NOT NULL,"
                + COL_Type + " TEXT,"
                + COL_Fuel + " INTEGER NOT NULL)");
    }

    /**
     * Upserts by VehicleID.
     */
    public void persist(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, ID);
        values.put(COL_Reg, Reg);
        values.put(COL_Type, Type);
        values.put(COL_Fuel, Fuel);
        // Update first, insert only when zero rows matched, so a vehicle saved again with the same
        // ID replaces its row; saving ID 12 with Fuel 40 and then with Fuel 55 leaves one row with
        // 55.
        if (db.update(Entity, values, COL_ID + " = ?", new String[]{String.valueOf(ID)}) == 0) {
            db.insert(Entity, null, values);
        }
    }

    /**
     * Returns null when no row has this id.
     */
    public static VehicleEntity get(int id, SQLiteDatabase db) {
        // VehicleID is the primary key, so the list holds zero or one entry, and an empty list
        // maps to null.
        List<VehicleEntity> vehicles = getList("SELECT * FROM " + Entity + " WHERE " + COL_ID + " = ?", new String[]{String.valueOf(id)}, db);
        return vehicles.isEmpty() ? null : vehicles.get(0);
    }

    public static List<VehicleEntity> getAll(SQLiteDatabase db) {
        // Sorted by registration text, not by ID.
        return getList("SELECT * FROM " + Entity + " ORDER BY " + COL_Reg, null, db);
    }

    private static List<VehicleEntity> getList(String query, String[] args, SQLiteDatabase db) {
        List<VehicleEntity> vehicles = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, args);
        try {
            if (cursor.moveToFirst()) {
                do {
                    VehicleEntity vehicle = new VehicleEntity();
                    vehicle.ID = cursor.getInt(cursor.getColumnIndex(COL_ID));
                    vehicle.Reg = cursor.getString(cursor.getColumnIndex(COL_Reg));
                    // Type is the only nullable column, so this can be null.
                    vehicle.Type = cursor.getString(cursor.getColumnIndex(COL_Type));
                    vehicle.Fuel = cursor.getInt(cursor.getColumnIndex(COL_Fuel));
                    vehicles.add(vehicle);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return vehicles;
    }
}
