/*
 * Keeps the link table between jobs and staff members, one row per JobID and StaffID pair. The
 * table has no key to stop duplicates, so persist inserts a pair only when exists finds no
 * matching row. getAll lists a job's staff IDs, and delete removes all of a job's links. JobEntity
 * joins this table by name to select a staff member's jobs.
 */
package com.torvevia.hiwayservices.Database.Jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class JobStaffEntity {
    public int jobID;
    public int staffID;

    /**
     * The table name is also written literally in JobEntity's join queries, so both must change
     * together.
     */
    public static String Entity = "JobStaffEntity";

    public static String COL_StaffID = "StaffID";
    public static String COL_JobID = "JobID";


    /**
     * Dropping the table first means recreating it loses every stored link.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        String query = "CREATE TABLE " + Entity + "("
                + COL_StaffID + " INTEGER NOT NULL,"
                + COL_JobID + " INTEGER NOT NULL )";

        db.execSQL(query);
    }

    /**
     * True when this exact job and staff pair is already stored.
     */
    public static boolean exists(int jobID, int staffID, SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_JobID + " = ? AND " + COL_StaffID + " = ?", new String[]{String.valueOf(jobID), String.valueOf(staffID)});
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    public void persist(SQLiteDatabase db) {
        if (!exists(jobID, staffID, db)) {
            db.insert(Entity, null, getValues());
        }
    }


    /**
     * Returns the job's staff IDs in cursor order; a job with no links gives an empty list. The
     * cursor is closed in finally even if reading fails.
     */
    public static List<Integer> getAll(int jobID,SQLiteDatabase db) {

        List<Integer> staffIds = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_JobID + " = ?", new String[]{String.valueOf(jobID)});
        try {
            if (c.moveToFirst()) {
            do {
                staffIds.add(c.getInt(c.getColumnIndex(COL_StaffID)));
            } while (c.moveToNext());
        }
        }finally {
            c.close();
        }
        return staffIds;
    }

    /**
     * Deletes every staff link for the job, and does nothing when there are none.
     */
    public static void delete(int jobID,SQLiteDatabase db) {
        db.delete(JobStaffEntity.Entity, COL_JobID + "=?", new String[] { String.valueOf(jobID)});
    }




    protected ContentValues getValues() {
        ContentValues values = new ContentValues();

        values.put(COL_JobID, jobID);
        values.put(COL_StaffID, staffID);

        return values;
    }


}
