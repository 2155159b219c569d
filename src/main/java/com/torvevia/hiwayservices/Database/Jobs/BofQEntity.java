/*
 * Stores which items belong to which job in a two-column link table of JobID and ItemID.
 * createTable must run before the other methods. deleteAll, get and exists filter by job, and
 * insertLarge checks exists for each item, so it never links the same item to a job twice.
 */
package com.torvevia.hiwayservices.Database.Jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvevia.hiwayservices.Database.RoadLiningItemEntity;

import java.util.ArrayList;
import java.util.List;

public class BofQEntity {

    public static String Entity = "BofQ";
    public static String COL_JobID = "JobID";
    public static String COL_ItemID = "ItemID";

    public int JobID;
    public int ItemID;

    /**
     * Drops any existing table first, so calling this again discards every stored link. Deleting a
     * job cascades to its links only when SQLite foreign key enforcement is on for the connection.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ItemID + " INTEGER NOT NULL," + COL_JobID + " INTEGER NOT NULL, FOREIGN KEY (" + COL_JobID + ") REFERENCES " + JobEntity.Entity + "(" + JobEntity.COL_ID + ") ON DELETE " +
                "CASCADE," +
                "FOREIGN KEY (" + COL_ItemID + ") REFERENCES " + RoadLiningItemEntity.Entity + "(" + RoadLiningItemEntity.COL_ID + "))");
    }

    public static void deleteAll(int jobID, SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + Entity + " WHERE " + COL_JobID + " = " + jobID);
    }

    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(COL_JobID, JobID);
        values.put(COL_ItemID, ItemID);
        return values;
    }

    /**
     * Copies only ItemID from each of the job's rows, and an unknown job yields an empty list. The
     * cursor is closed in finally even if a read throws.
     */
    public static List<BofQEntity> get(int jobID, SQLiteDatabase database) {
        List<BofQEntity> entities = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_JobID + " = " + jobID, null);
        try {
            if (cursor.moveToFirst())
                do {
                    BofQEntity entity = new BofQEntity();
                    entity.ItemID = cursor.getInt(cursor.getColumnIndex(COL_ItemID));
                    entities.add(entity);
                } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }

        return entities;
    }

    /**
     * Runs one exists query per ID before inserting, so IDs already linked are skipped. Repeats
     * within the list are skipped too: for [5, 5], the first insert is visible to the second
     * check, so 5 is inserted once.
     */
    public static void insertLarge(int jobID, List<Integer> ids, SQLiteDatabase database) {
        for (int i = 0; i < ids.size(); i++) {
            boolean exists = exists(jobID, ids.get(i), database);
            if(!exists) {
                ContentValues values = new ContentValues();
                values.put(COL_ItemID, ids.get(i));
                values.put(COL_JobID, jobID);
                database.insert(Entity, null, values);
            }
        }
    }

    /**
     * True when at least one row matches both IDs, which are passed as bound string arguments.
     */
    public static boolean exists(int jobID, int itemID, SQLiteDatabase database) {
        boolean exists = false;
        Cursor cursor = database.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_ItemID + " = ? AND " + COL_JobID + " = ?", new String[]{String.valueOf(itemID), String.valueOf(jobID)});

        if (cursor.moveToFirst()) {
            exists = true;
        }
        cursor.close();
        return exists;
    }
}
