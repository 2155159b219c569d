/*
 * Names the BriefingQuestion table and its key column; createTable drops any existing table and
 * recreates it holding one integer primary key.
 */
package com.torvevia.hiwayservices.Job;

import android.database.sqlite.SQLiteDatabase;

public class BriefingQuestionEntity {
    public static String Entity = "BriefingQuestion";
    public static String COL_ID = "BriefingQuestionID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
