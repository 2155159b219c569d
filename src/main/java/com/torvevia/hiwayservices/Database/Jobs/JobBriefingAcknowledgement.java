/*
 * Records when a job's briefing was acknowledged, one row per job and TodayID, with the time
 * stored as epoch milliseconds. acknowledge writes the row, updating it if that pair already has
 * one. acknowledgedOn and isAcknowledged read it back for a given TodayID or for any, and
 * getTodaysAcknowledgements lists every job acknowledged under one TodayID. createTable must run
 * first.
 */
package com.torvevia.hiwayservices.Database.Jobs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JobBriefingAcknowledgement {
    public static String Entity = "JobBriefingAcknowledgement";

    public static String COL_JobID = "JobID";
    public static String COL_AcknowledgedDate = "AcknowledgedDate";
    public static String COL_TodayID = "TodayID";

    public int JobID;
    public Date AcknowledgedDate;
    public int TodayID;

    /**
     * Recreates the table, dropping existing acknowledgements. Rows are removed with their job
     * only when SQLite foreign key enforcement is on.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_JobID + " INTEGER NOT NULL, " + COL_AcknowledgedDate + " INTEGER NOT NULL," + COL_TodayID + " INTEGER NOT NULL" +
                ",FOREIGN KEY (" + COL_JobID + ") REFERENCES " + JobEntity.Entity + "(" + JobEntity.COL_ID + ") ON DELETE " +
                "CASCADE)");
    }

    public static void delete(int jobID, int todayID, SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + Entity + " WHERE " + COL_JobID + " = " + jobID + " AND " + COL_TodayID + " = " + todayID);
    }

    /**
     * A todayID of 0 returns null without querying, so that value never counts as acknowledged.
     * Otherwise the first matching row's milliseconds become a Date, e.g. a stored 0 gives
     * Date(0).
     */
    public static Date acknowledgedOn(int jobID, int todayID, SQLiteDatabase database) {

        if(todayID == 0)
            return null;

        Date date = null;
        Cursor cursor = database.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_JobID + " = ? AND " + COL_TodayID + " = ?", new String[]{String.valueOf(jobID), String.valueOf(todayID)});
        try {
            if (cursor.moveToFirst()) {
                date = new Date(cursor.getLong(cursor.getColumnIndex(COL_AcknowledgedDate)));
            }
        } finally {
            cursor.close();
        }
        return date;
    }

    public static boolean isAcknowledged(int jobID, int todayID, SQLiteDatabase database) {
        return acknowledgedOn(jobID, todayID, database) != null;
    }

    /**
     * Ignores TodayID. With no ORDER BY, it returns the date from whichever matching row the
     * cursor yields first, or null if the job has none.
     */
    public static Date acknowledgedOn(int jobID, SQLiteDatabase database) {
        Date date = null;
        Cursor cursor = database.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_JobID + " = ?", new String[]{String.valueOf(jobID)});
        try {
            if (cursor.moveToFirst()) {
                date = new Date(cursor.getLong(cursor.getColumnIndex(COL_AcknowledgedDate)));
            }
        } finally {
            cursor.close();
        }
        return date;
    }

    public static boolean isAcknowledged(int jobID, SQLiteDatabase database) {
        return acknowledgedOn(jobID, database) != null;
    }

    /**
     * One timestamp is taken up front and used by either branch. The check goes through the
     * TodayID-specific lookup, so a todayID of 0 always takes the INSERT branch and adds a new row
     * on each call. Any other pair is inserted once and then updated.
     */
    public static void acknowledge(int jobID, int todayID, SQLiteDatabase database) {
        Date date = new Date();
        if (isAcknowledged(jobID, todayID, database))
            database.execSQL("UPDATE " + Entity + " SET " + COL_AcknowledgedDate + " = " + date.getTime() + " WHERE " + COL_JobID + " = ? AND " + COL_TodayID + " = ?", new String[]{String.valueOf(jobID), String.valueOf(todayID)});
        else
            database.execSQL("INSERT INTO " + Entity + " ([" + COL_JobID + "], [" + COL_AcknowledgedDate + "], [" + COL_TodayID + "]) VALUES (" + jobID + ", " + date.getTime() + ", " + todayID + ")");
    }

    /**
     * Builds one object per row for the given TodayID, reading all three columns. An unmatched
     * todayID gives an empty list.
     */
    public static List<JobBriefingAcknowledgement> getTodaysAcknowledgements(int todayID, SQLiteDatabase database)
    {
        List<JobBriefingAcknowledgement> acknowledgements = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_TodayID + " = ?", new String[] {String.valueOf(todayID)});

        try {
            if(cursor.moveToFirst())
                do {
                    JobBriefingAcknowledgement acknowledgement = new JobBriefingAcknowledgement();
                    acknowledgement.JobID = cursor.getInt(cursor.getColumnIndex(COL_JobID));
                    acknowledgement.AcknowledgedDate = cursor.isNull(cursor.getColumnIndex(COL_AcknowledgedDate)) ? null : new Date(cursor.getLong(cursor.getColumnIndex(COL_AcknowledgedDate)));
                    acknowledgement.TodayID = cursor.getInt(cursor.getColumnIndex(COL_TodayID));
                    acknowledgements.add(acknowledgement);
                } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }

        return acknowledgements;
    }
}
