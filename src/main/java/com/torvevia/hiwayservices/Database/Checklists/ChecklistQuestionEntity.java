/*
 * Creates the ChecklistQuestion table, dropping any existing one first, with only an integer
 * primary key column named ChecklistQuestionID.
 */
package com.torvevia.hiwayservices.Database.Checklists;

import android.database.sqlite.SQLiteDatabase;

public class ChecklistQuestionEntity {
    public static String Entity = "ChecklistQuestion";
    public static String COL_ID = "ChecklistQuestionID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
