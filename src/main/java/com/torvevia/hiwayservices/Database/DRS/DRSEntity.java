/*
 * Maps DRS rows to DRSEntity objects. persist writes an entity by update or insert, and read turns
 * one cursor row into an entity. get, getAll and getForCrew each build a query, and the last two
 * pass it to getList, which collects read's result for every row. Dates go through epoch
 * milliseconds in both directions, and a null EndDate or TodayDate is stored as NULL.
 */
package com.torvevia.hiwayservices.Database.DRS;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvevia.hiwayservices.Database.Today.TodayEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One daily report sheet (DRS) of a job on a Today, stored in the DRS table. Dates are held as
 * epoch milliseconds (INTEGER).
 */
public class DRSEntity {
    public static String Entity = "DRS";

    /**
     * The local row id, assigned by AUTOINCREMENT; ServerID is a separate random text id created
     * on insert.
     */
    public static String COL_ID = "DRSID";
    public static String COL_ServerID = "ServerID";
    public static String COL_JobID = "JobID";
    public static String COL_TodayID = "TodayID";
    public static String COL_StartDate = "StartDate";
    public static String COL_EndDate = "EndDate";
    public static String COL_CustomerOrderNo = "CustomerOrderNo";
    public static String COL_TodayDate = "TodayDate";

    public int ID;
    public String ServerID;
    public int JobID;
    public int TodayID;
    public Date StartDate;
    /**
     * Null while the DRS is open.
     */
    public Date EndDate;
    public String CustomerOrderNo;
    public Date TodayDate;

    public static void createTable(SQLiteDatabase db) {
        // Dropping first means calling createTable erases every stored DRS.
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        // CustomerOrderNo and TodayDate are also added by onUpgrade on older installs.
        db.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + COL_ServerID + " TEXT NOT NULL,"
                + COL_JobID + " INTEGER NOT NULL,"
                + COL_TodayID + " INTEGER NOT NULL,"
                + COL_StartDate + " INTEGER NOT NULL,"
                + COL_EndDate + " INTEGER,"
                + COL_CustomerOrderNo + " TEXT,"
                + COL_TodayDate + " INTEGER)");
    }

    /**
     * Updates when a row with this ID exists, otherwise inserts with a fresh random ServerID and
     * stores the new row id on the entity.
     */
    public void persist(SQLiteDatabase db) {
        // Updates the row whose id matches ID; when no row matches, for example a new entity with
        // ID 0, it generates a ServerID and inserts. insertOrThrow throws SQLException if the
        // insert fails, and the new row id replaces ID.
        if (db.update(Entity, getValues(), COL_ID + " = ?", new String[]{String.valueOf(ID)}) == 0) {
            // Runs only on the insert path, so an update keeps whatever ServerID the entity
            // already holds.
            ServerID = UUID.randomUUID().toString();
            ID = (int) db.insertOrThrow(Entity, null, getValues());
        }
    }

    /**
     * Leaves out COL_ID, so an insert lets SQLite assign the id and an update never changes it.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(COL_ServerID, ServerID);
        values.put(COL_JobID, JobID);
        values.put(COL_TodayID, TodayID);
        // StartDate must be set before persist, since calling getTime on null throws a
        // NullPointerException.
        values.put(COL_StartDate, StartDate.getTime());
        // EndDate is stored as NULL while the DRS is open.
        values.put(COL_EndDate, EndDate == null ? null : EndDate.getTime());
        values.put(COL_CustomerOrderNo, CustomerOrderNo);
        values.put(COL_TodayDate, TodayDate == null ? null : TodayDate.getTime());
        return values;
    }

    /**
     * Returns null when no row has this id.
     */
    public static DRSEntity get(int id, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_ID + " = ?", new String[]{String.valueOf(id)});
        try {
            // An empty result returns null; the finally block still closes the cursor.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * One job's DRSs on one Today, oldest start first.
     */
    public static List<DRSEntity> getAll(int jobID, int todayID, SQLiteDatabase db) {
        return getList("SELECT * FROM " + Entity + " WHERE " + COL_JobID + " = ? AND " + COL_TodayID + " = ? ORDER BY " + COL_StartDate,
                new String[]{String.valueOf(jobID), String.valueOf(todayID)}, db);
    }

    /**
     * The DRSs of every Today that belongs to the crew.
     */
    public static List<DRSEntity> getForCrew(int crewID, SQLiteDatabase db) {
        // Joins through Today, since a DRS row holds a TodayID but no CrewID.
        return getList("SELECT d.* FROM " + Entity + " d"
                        + " INNER JOIN " + TodayEntity.Entity + " t ON t." + TodayEntity.COL_ID + " = d." + COL_TodayID
                        + " WHERE t." + TodayEntity.COL_CrewID + " = ? ORDER BY d." + COL_StartDate,
                new String[]{String.valueOf(crewID)}, db);
    }

    /**
     * Runs the query and reads every row with read; an empty result gives an empty list, never
     * null.
     */
    private static List<DRSEntity> getList(String query, String[] args, SQLiteDatabase db) {
        List<DRSEntity> entities = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, args);
        try {
            if (cursor.moveToFirst()) {
                do {
                    entities.add(read(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return entities;
    }

    /**
     * Columns are found by name, so it works for SELECT * and for the joined d.* query alike.
     */
    private static DRSEntity read(Cursor cursor) {
        DRSEntity drs = new DRSEntity();
        drs.ID = cursor.getInt(cursor.getColumnIndex(COL_ID));
        drs.ServerID = cursor.getString(cursor.getColumnIndex(COL_ServerID));
        drs.JobID = cursor.getInt(cursor.getColumnIndex(COL_JobID));
        drs.TodayID = cursor.getInt(cursor.getColumnIndex(COL_TodayID));
        drs.StartDate = new Date(cursor.getLong(cursor.getColumnIndex(COL_StartDate)));
        // Checking isNull keeps an open DRS's EndDate null rather than reading NULL through
        // getLong and building a Date from it.
        drs.EndDate = cursor.isNull(cursor.getColumnIndex(COL_EndDate)) ? null : new Date(cursor.getLong(cursor.getColumnIndex(COL_EndDate)));
        drs.CustomerOrderNo = cursor.getString(cursor.getColumnIndex(COL_CustomerOrderNo));
        // TodayDate gets the same NULL check, because that column has no NOT NULL constraint.
        drs.TodayDate = cursor.isNull(cursor.getColumnIndex(COL_TodayDate)) ? null : new Date(cursor.getLong(cursor.getColumnIndex(COL_TodayDate)));
        return drs;
    }
}
