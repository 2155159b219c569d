/*
 * Maps Incident rows to IncidentEntity objects. persist inserts a new entity (ID 0) with a fresh
 * random ServerID, or updates an existing one. Every read, including the single-row get, goes
 * through getList, which turns each cursor row into an entity. Date is stored as epoch
 * milliseconds and must be set before persist.
 */
package com.torvevia.hiwayservices.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * An incident reported by a crew on a job during a Today. Date is held as epoch milliseconds.
 */
public class IncidentEntity {
	public static String Entity = "Incident";

	/**
	 * The local row id, assigned by AUTOINCREMENT; ServerID is a separate random text id created
	 * on insert.
	 */
	public static String COL_ID = "IncidentID";
	public static String COL_ServerID = "ServerID";
	public static String COL_JobID = "JobID";
	public static String COL_TodayID = "TodayID";
	public static String COL_CrewID = "CrewID";
	public static String COL_Description = "Description";
	public static String COL_Date = "Date";

	public int ID;
	public String ServerID;
	public int JobID;
	public int TodayID;
	public int CrewID;
	public String Description;
	public Date Date;

	public static void createTable(SQLiteDatabase db) {
		// Dropping first means calling createTable erases every stored incident.
		db.execSQL("DROP TABLE IF EXISTS " + Entity);
		db.execSQL("CREATE TABLE " + Entity + "("
				+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ COL_ServerID + " TEXT NOT NULL,"
				+ COL_JobID + " INTEGER NOT NULL,"
				+ COL_TodayID + " INTEGER NOT NULL,"
				+ COL_CrewID + " INTEGER NOT NULL,"
				+ COL_Description + " TEXT,"
				+ COL_Date + " INTEGER NOT NULL)");
	}

	/**
	 * A new entity (ID 0) is inserted with a fresh random ServerID and gets the new row id;
	 * otherwise its row is updated.
	 */
	public void persist(SQLiteDatabase db) {
		// ID 0 marks a new entity; insertOrThrow throws SQLException on failure, and the new row
		// id replaces ID.
		if (ID == 0) {
			ServerID = UUID.randomUUID().toString();
			ID = (int) db.insertOrThrow(Entity, null, getValues());
		} else {
			// Updates keep the ServerID already on the entity, which getValues writes back
			// unchanged.
			db.update(Entity, getValues(), COL_ID + " = ?", new String[] { String.valueOf(ID) });
		}
	}

	/**
	 * Leaves out COL_ID, so SQLite assigns the id on insert and updates never change it.
	 */
	protected ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put(COL_ServerID, ServerID);
		values.put(COL_JobID, JobID);
		values.put(COL_TodayID, TodayID);
		values.put(COL_CrewID, CrewID);
		values.put(COL_Description, Description);
		// Date must be non-null, since calling getTime on null throws a NullPointerException.
		values.put(COL_Date, Date.getTime());
		return values;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public static IncidentEntity get(int id, SQLiteDatabase db) {
		// Reuses getList and takes its first entry; an empty list gives null.
		List<IncidentEntity> incidents = getList("SELECT * FROM " + Entity + " WHERE " + COL_ID + " = ?", new String[] { String.valueOf(id) }, db);
		return incidents.isEmpty() ? null : incidents.get(0);
	}

	public static List<IncidentEntity> getAll(int jobID, int todayID, SQLiteDatabase db) {
		// One job's incidents on one Today, oldest first.
		return getList("SELECT * FROM " + Entity + " WHERE " + COL_JobID + " = ? AND " + COL_TodayID + " = ? ORDER BY " + COL_Date,
				new String[] { String.valueOf(jobID), String.valueOf(todayID) }, db);
	}

	public static List<IncidentEntity> getForCrew(int crewID, SQLiteDatabase db) {
		// Filters on the incident's own CrewID column, with no join through Today.
		return getList("SELECT * FROM " + Entity + " WHERE " + COL_CrewID + " = ? ORDER BY " + COL_Date,
				new String[] { String.valueOf(crewID) }, db);
	}

	/**
	 * Runs the query and builds one entity per row; an empty result gives an empty list, never
	 * null.
	 */
	private static List<IncidentEntity> getList(String query, String[] args, SQLiteDatabase db) {
		List<IncidentEntity> incidents = new ArrayList<>();
		Cursor cursor = db.rawQuery(query, args);
		try {
			if (cursor.moveToFirst()) {
				do {
					IncidentEntity incident = new IncidentEntity();
					incident.ID = cursor.getInt(cursor.getColumnIndex(COL_ID));
					incident.ServerID = cursor.getString(cursor.getColumnIndex(COL_ServerID));
					incident.JobID = cursor.getInt(cursor.getColumnIndex(COL_JobID));
					incident.TodayID = cursor.getInt(cursor.getColumnIndex(COL_TodayID));
					incident.CrewID = cursor.getInt(cursor.getColumnIndex(COL_CrewID));
					incident.Description = cursor.getString(cursor.getColumnIndex(COL_Description));
					// The stored milliseconds become a Date; the column is NOT NULL, so no null
					// check is needed.
					incident.Date = new Date(cursor.getLong(cursor.getColumnIndex(COL_Date)));
					incidents.add(incident);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return incidents;
	}
}
