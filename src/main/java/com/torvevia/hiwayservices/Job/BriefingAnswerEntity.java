/*
 * Names the BriefingAnswer table and its key column; createTable drops any existing table and
 * recreates it with a single integer primary key.
 */
package com.torvevia.hiwayservices.Job;

import android.database.sqlite.SQLiteDatabase;

public class BriefingAnswerEntity {
    public static String Entity = "BriefingAnswer";
    public static String COL_ID = "BriefingAnswerID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
