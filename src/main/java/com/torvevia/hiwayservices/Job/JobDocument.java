package com.torvevia.hiwayservices.Job;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A document attached to a job, cached in the local JobDocument table. The file itself is saved
 * under the job documents folder with its stored filename.
 */
public class JobDocument {
    public static String
            Entity = "JobDocument",
            COL_ID = "DocumentID",
            COL_JobID = "JobID",
            COL_Filename = "Filename",
            COL_ContentType = "ContentType",
            COL_StoredFilename = "StoredFilename"
            ;

    private int id;
    private int jobID;
    private String filename;
    private String contentType;
    private String storedFilename;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJobID() {
        return jobID;
    }

    public void setJobID(int jobID) {
        this.jobID = jobID;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getStoredFilename() {
        return storedFilename;
    }

    public void setStoredFilename(String storedFilename) {
        this.storedFilename = storedFilename;
    }

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + Entity);
        database.execSQL("CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + COL_JobID + " INTEGER NOT NULL,"
                + COL_Filename + " TEXT NOT NULL,"
                + COL_ContentType + " TEXT,"
                + COL_StoredFilename + " TEXT NOT NULL)");
    }

    /**
     * Upserts by document id.
     */
    public void persist(SQLiteDatabase database) {
        if (database.update(Entity, getValues(), COL_ID + " = ?", new String[]{String.valueOf(id)}) == 0)
            database.insert(Entity, null, getValues());
    }

    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(COL_ID, id);
        values.put(COL_JobID, jobID);
        values.put(COL_Filename, filename);
        values.put(COL_ContentType, contentType);
        values.put(COL_StoredFilename, storedFilename);
        return values;
    }

    /**
     * Returns an empty list when there are no documents.
     */
    public static List<JobDocument> get(int jobID, SQLiteDatabase database) {
        List<JobDocument> documents = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_JobID + " = ?", new String[]{String.valueOf(jobID)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    JobDocument document = new JobDocument();
                    document.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
                    document.setJobID(cursor.getInt(cursor.getColumnIndex(COL_JobID)));
                    document.setFilename(cursor.getString(cursor.getColumnIndex(COL_Filename)));
                    document.setContentType(cursor.getString(cursor.getColumnIndex(COL_ContentType)));
                    document.setStoredFilename(cursor.getString(cursor.getColumnIndex(COL_StoredFilename)));
                    documents.add(document);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return documents;
    }
}
