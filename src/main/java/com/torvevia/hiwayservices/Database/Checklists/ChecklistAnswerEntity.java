/*
 * Creates the ChecklistAnswer table, dropping any existing one first, with only an integer primary
 * key column named ChecklistAnswerID.
 */
package com.torvevia.hiwayservices.Database.Checklists;

import android.database.sqlite.SQLiteDatabase;

public class ChecklistAnswerEntity {
    public static String Entity = "ChecklistAnswer";
    public static String COL_ID = "ChecklistAnswerID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
