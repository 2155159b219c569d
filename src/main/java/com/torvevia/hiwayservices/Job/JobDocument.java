/*
 * Binds StoredDocument to the JobDocument table keyed by JobID, so one job's documents are stored
 * and listed together.
 */
package com.torvevia.hiwayservices.Job;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * A document attached to a job, cached in the local JobDocument table.
 */
public class JobDocument extends StoredDocument {
    public static String Entity = "JobDocument", COL_JobID = "JobID";

    public JobDocument(int jobID) {
        super(Entity, COL_JobID, jobID);
    }

    public static void createTable(SQLiteDatabase database) {
        createTable(Entity, COL_JobID, database);
    }

    public static List<JobDocument> get(int jobID, SQLiteDatabase database) {
        // Each row read builds a new JobDocument for this job id before its columns are filled in.
        return get(Entity, COL_JobID, jobID, () -> new JobDocument(jobID), database);
    }
}
