/*
 * Keeps device-side error records in a SQLite table: createTable drops and rebuilds the table,
 * persist appends one row per call, getAll reads every row back in insertion order, and deleteAll
 * empties the table. Dates are written as epoch milliseconds and rebuilt into Date objects on
 * read.
 */
package com.torvevia.hiwayservices.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An error logged on the device, kept until sync uploads it.
 */
public class LogEntity {
	public static String Entity = "Log";

	public static String COL_ID = "LogID";
	public static String COL_Message = "Message";
	public static String COL_Exception = "Exception";
	public static String COL_Date = "Date";

	public String Message;
	public String Exception;
	public Date Date;

	public static void createTable(SQLiteDatabase db) {
		// Dropping first means any rows that getAll has not yet read are lost whenever the table
		// is rebuilt.
		db.execSQL("DROP TABLE IF EXISTS " + Entity);
		// Message may be null: Throwable.getMessage() can return null.
		db.execSQL("CREATE TABLE " + Entity + "("
				+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ COL_Message + " TEXT,"
				+ COL_Exception + " TEXT,"
				+ COL_Date + " INTEGER NOT NULL)");
	}

	public void persist(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(COL_Message, Message);
		values.put(COL_Exception, Exception);
		// Date must be set before persist; it is stored as epoch milliseconds because the column
		// is INTEGER NOT NULL.
		values.put(COL_Date, Date.getTime());
		db.insert(Entity, null, values);
	}

	public static List<LogEntity> getAll(SQLiteDatabase db) {
		List<LogEntity> logs = new ArrayList<>();
		// Ordering by the autoincrement LogID returns rows in the order they were inserted.
		Cursor cursor = db.rawQuery("SELECT * FROM " + Entity + " ORDER BY " + COL_ID, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					LogEntity log = new LogEntity();
					log.Message = cursor.getString(cursor.getColumnIndex(COL_Message));
					log.Exception = cursor.getString(cursor.getColumnIndex(COL_Exception));
					log.Date = new Date(cursor.getLong(cursor.getColumnIndex(COL_Date)));
					logs.add(log);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return logs;
	}

	public static void deleteAll(SQLiteDatabase db) {
		db.delete(Entity, null, null);
	}
}
