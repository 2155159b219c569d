/*
 * Saves and looks up staff members by StaffID. persist updates the row with that ID or inserts it
 * when none exists, with getValues supplying both calls; get reads a single row back and closes
 * the cursor on every path.
 */
package com.torvevia.hiwayservices.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A staff member, as the sync stores it.
 */
public class StaffEntity {
	public static String Entity = "Staff";

	public static String COL_ID = "StaffID";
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
	 * Upserts by StaffID.
	 */
	public void persist(SQLiteDatabase db) {
		// update returns the count of rows changed; zero means the ID is not stored yet, so the
		// insert runs instead, keeping one row per StaffID.
		if (db.update(Entity, getValues(), COL_ID + " = ?", new String[] { String.valueOf(ID) }) == 0) {
			db.insert(Entity, null, getValues());
		}
	}

	protected ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put(COL_ID, ID);
		values.put(COL_Name, Name);
		return values;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public static StaffEntity get(int id, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_ID + " = ?", new String[] { String.valueOf(id) });
		try {
			// The return inside try still runs the finally block, so the cursor is closed on a
			// miss as well as a hit.
			if (!cursor.moveToFirst()) return null;

			StaffEntity staff = new StaffEntity();
			staff.ID = cursor.getInt(cursor.getColumnIndex(COL_ID));
			staff.Name = cursor.getString(cursor.getColumnIndex(COL_Name));
			return staff;
		} finally {
			cursor.close();
		}
	}
}
