package com.torvevia.hiwayservices.Database.Today;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvevia.hiwayservices.Database.DRS.DRSWagonEntity;

import java.util.Date;
import java.util.List;

/**
 * A crew's working day. EndDate stays null until the day is finished.
 */
public class TodayEntity {
    public static String Entity = "Today";

    public static String COL_ID = "TodayID";
    public static String COL_CrewID = "CrewID";
    public static String COL_StartDate = "StartDate";
    public static String COL_EndDate = "EndDate";

    public int ID;
    public int CrewID;
    public Date StartDate;
    public Date EndDate;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + COL_CrewID + " INTEGER NOT NULL,"
                + COL_StartDate + " INTEGER NOT NULL,"
                + COL_EndDate + " INTEGER)");
    }

    /**
     * Returns the crew's Today that has no EndDate, or null when there is none.
     */
    public static TodayEntity getUncompleted(int crewID, SQLiteDatabase db) {
        return first(" AND " + COL_EndDate + " IS NULL", crewID, db);
    }

    /**
     * Returns the crew's most recently started Today, ended or not, or null when there is none.
     */
    public static TodayEntity getLatest(int crewID, SQLiteDatabase db) {
        return first(" ORDER BY " + COL_ID + " DESC LIMIT 1", crewID, db);
    }

    private static TodayEntity first(String condition, int crewID, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_CrewID + " = ?" + condition,
                new String[]{String.valueOf(crewID)});
        try {
            if (!cursor.moveToFirst()) return null;

            TodayEntity today = new TodayEntity();
            today.ID = cursor.getInt(cursor.getColumnIndex(COL_ID));
            today.CrewID = cursor.getInt(cursor.getColumnIndex(COL_CrewID));
            today.StartDate = new Date(cursor.getLong(cursor.getColumnIndex(COL_StartDate)));
            int end = cursor.getColumnIndex(COL_EndDate);
            today.EndDate = cursor.isNull(end) ? null : new Date(cursor.getLong(end));
            return today;
        } finally {
            cursor.close();
        }
    }

    public List<DRSWagonEntity> getVehicles(SQLiteDatabase db) {
        return DRSWagonEntity.getAll(ID, db);
    }

    /**
     * Inserts a new entity (ID 0) and stores the new row id on it, otherwise updates its row.
     */
    public void persist(SQLiteDatabase db) {
        if (ID == 0) {
            ID = (int) db.insertOrThrow(Entity, null, getValues());
        } else {
            db.update(Entity, getValues(), COL_ID + " = ?", new String[]{String.valueOf(ID)});
        }
    }

    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(COL_CrewID, CrewID);
        values.put(COL_StartDate, StartDate.getTime());
        values.put(COL_EndDate, EndDate == null ? null : EndDate.getTime());
        return values;
    }
}
