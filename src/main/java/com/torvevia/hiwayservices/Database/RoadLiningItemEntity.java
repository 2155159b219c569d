package com.torvevia.hiwayservices.Database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * A road lining item of a bill of quantities. BofQ references ItemID, so it is the primary key.
 */
public class RoadLiningItemEntity {
	public static String Entity = "RoadLiningItem";

	public static String COL_ID = "ItemID";
	public static String COL_Description = "Description";

	public int ID;
	public String Description;

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Entity);
		db.execSQL("CREATE TABLE " + Entity + "("
				+ COL_ID + " INTEGER PRIMARY KEY NOT NULL,"
				+ COL_Description + " TEXT NOT NULL)");
	}

	/**
	 * Upserts by ItemID.
	 */
	public void persist(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(COL_ID, ID);
		values.put(COL_Description, Description);
		if (db.update(Entity, values, COL_ID + " = ?", new String[] { String.valueOf(ID) }) == 0) {
			db.insert(Entity, null, values);
		}
	}
}
