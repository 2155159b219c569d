/*
 * Creates the Globals table, dropping any existing one first, with only an integer primary key
 * column named GlobalsID.
 */
package com.torvevia.hiwayservices.Database;

import android.database.sqlite.SQLiteDatabase;

public class GlobalsEntity {
	public static String Entity = "Globals";
	public static String COL_ID = "GlobalsID";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Entity);
		db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
	}
}
