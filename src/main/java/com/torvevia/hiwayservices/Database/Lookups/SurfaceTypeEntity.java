/*
 * Stores surface types keyed by SurfaceTypeID: persist upserts one row from the ID and Name
 * fields, and getAll maps every row back into entities. createTable drops and recreates the table,
 * discarding any stored types.
 */
package com.torvevia.hiwayservices.Database.Lookups;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Surface type lookup. DRSLocation references SurfaceTypeID, so it is the primary key.
 */
public class SurfaceTypeEntity {
    public static String Entity = "SurfaceType";

    public static String COL_ID = "SurfaceTypeID";
    public static String COL_Name = "Name";

    public int ID;
    public String Name;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + COL_Name + " TEXT NOT NULL)");
    }

    /**
     * Upserts by SurfaceTypeID.
     */
    public void persist(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, ID);
        values.put(COL_Name, Name);
        // An update that changes zero rows means the ID is new, so the same values are inserted;
        // an existing ID is overwritten rather than duplicated.
        if (db.update(Entity, values, COL_ID + " = ?", new String[]{String.valueOf(ID)}) == 0) {
            db.insert(Entity, null, values);
        }
    }

    public static List<SurfaceTypeEntity> getAll(SQLiteDatabase db) {
        List<SurfaceTypeEntity> types = new ArrayList<>();
        // Rows come back sorted by Name, not by ID, so a type's position in the list says nothing
        // about its id.
        Cursor cursor = db.rawQuery("SELECT * FROM " + Entity + " ORDER BY " + COL_Name, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    SurfaceTypeEntity type = new SurfaceTypeEntity();
                    type.ID = cursor.getInt(cursor.getColumnIndex(COL_ID));
                    type.Name = cursor.getString(cursor.getColumnIndex(COL_Name));
                    types.add(type);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return types;
    }
}
