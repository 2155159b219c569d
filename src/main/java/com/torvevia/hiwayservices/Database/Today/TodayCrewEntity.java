/*
 * Links staff to a Today with one row per TodayID and StaffID pair. persist appends a pair and get
 * returns every pair recorded for one TodayID; nothing here updates or removes pairs.
 */
package com.torvevia.hiwayservices.Database.Today;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The staff working on a Today, one row per pair.
 */
public class TodayCrewEntity {
    public static String Entity = "TodayCrew";

    public static String COL_TodayID = "TodayID";
    public static String COL_StaffID = "StaffID";

    public int TodayID;
    public int StaffID;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        // No primary key or unique constraint is declared, so the same pair can be stored more
        // than once.
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_TodayID + " INTEGER NOT NULL,"
                + COL_StaffID + " INTEGER NOT NULL)");
    }

    /**
     * Returns an empty list when the Today has no crew rows.
     */
    public static List<TodayCrewEntity> get(int todayID, SQLiteDatabase db) {
        List<TodayCrewEntity> crew = new ArrayList<>();
        // There is no ORDER BY, so crew rows come back in whatever order SQLite scans them.
        Cursor cursor = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_TodayID + " = ?", new String[]{String.valueOf(todayID)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    TodayCrewEntity entity = new TodayCrewEntity();
                    entity.TodayID = cursor.getInt(cursor.getColumnIndex(COL_TodayID));
                    entity.StaffID = cursor.getInt(cursor.getColumnIndex(COL_StaffID));
                    crew.add(entity);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return crew;
    }

    public void persist(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COL_TodayID, TodayID);
        values.put(COL_StaffID, StaffID);
        // Each call adds a row; persisting TodayID 5 with StaffID 2 twice makes get(5) return two
        // entries.
        db.insert(Entity, null, values);
    }
}
