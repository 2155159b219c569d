/*
 * Names the RiskAssessment table and its id column; createTable drops any existing copy,
 * discarding its rows, and recreates it with one integer primary key.
 */
package com.torvevia.hiwayservices.Database.RiskAssessments;

import android.database.sqlite.SQLiteDatabase;

public class RiskAssessmentEntity {
    public static String Entity = "RiskAssessment";
    public static String COL_ID = "RiskAssessmentID";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "(" + COL_ID + " INTEGER PRIMARY KEY)");
    }
}
