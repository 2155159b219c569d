/*
 * Keeps the many-to-many link between crews and staff in the CrewStaff table. persist adds a link
 * only when that pair is not stored yet, deleteAll removes every link of one crew, and getStaff
 * joins the links to the Staff table to list a crew's members.
 */
package com.torvevia.hiwayservices.Database.Crew;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvevia.hiwayservices.Database.StaffEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Links staff to crews, one row per pair.
 */
public class CrewStaffEntity {
    public static String Entity = "CrewStaff";

    public static String COL_CrewID = "CrewID";
    public static String COL_StaffID = "StaffID";

    public int CrewID;
    public int StaffID;

    /**
     * The table has no primary key or unique constraint, so persist's existence check is the only
     * thing that keeps a pair from being stored twice.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_CrewID + " INTEGER NOT NULL,"
                + COL_StaffID + " INTEGER NOT NULL)");
    }

    /**
     * Inserts only when the pair is absent.
     */
    public void persist(SQLiteDatabase db) {
        boolean exists;
        // Looks for the exact crew and staff pair. For example, with crew 3 already linked to
        // staff 7, persisting 3/7 again finds the row and inserts nothing.
        Cursor cursor = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_CrewID + " = ? AND " + COL_StaffID + " = ?",
                new String[]{String.valueOf(CrewID), String.valueOf(StaffID)});
        try {
            // moveToFirst is true only if at least one row matched.
            exists = cursor.moveToFirst();
        } finally {
            // The cursor is closed before the insert so it is not held open during the write.
            cursor.close();
        }
        if (!exists) {
            ContentValues values = new ContentValues();
            values.put(COL_CrewID, CrewID);
            values.put(COL_StaffID, StaffID);
            db.insert(Entity, null, values);
        }
    }

    /**
     * Removes every staff link of the crew; linking the crew again means calling persist once for
     * each staff member.
     */
    public static void deleteAll(int crewID, SQLiteDatabase db) {
        db.delete(Entity, COL_CrewID + " = ?", new String[]{String.valueOf(crewID)});
    }

    /**
     * The crew's staff, ordered by name. Links without a Staff row are left out.
     */
    public static List<StaffEntity> getStaff(int crewID, SQLiteDatabase db) {
        List<StaffEntity> staff = new ArrayList<>();
        // The inner join returns only Staff columns (s.*), so each row maps straight onto a
        // StaffEntity; sorting by name happens in SQL.
        Cursor cursor = db.rawQuery("SELECT s.* FROM " + StaffEntity.Entity + " s"
                        + " INNER JOIN " + Entity + " cs ON cs." + COL_StaffID + " = s." + StaffEntity.COL_ID
                        + " WHERE cs." + COL_CrewID + " = ? ORDER BY s." + StaffEntity.COL_Name,
                new String[]{String.valueOf(crewID)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    StaffEntity member = new StaffEntity();
                    // Only ID and Name are read from each Staff row.
                    member.ID = cursor.getInt(cursor.getColumnIndex(StaffEntity.COL_ID));
                    member.Name = cursor.getString(cursor.getColumnIndex(StaffEntity.COL_Name));
                    staff.add(member);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return staff;
    }
}
