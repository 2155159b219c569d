/*
 * Stores document metadata in one SQLite table per subclass. A subclass passes its table name, key
 * column and key value to the constructor and to the static createTable and get helpers, so the
 * same code serves several tables. persist writes the id, key, filename, content type and stored
 * filename, updating the row with the same id or inserting one when none matches. get reads all
 * rows for one key back into new subclass instances.
 */
package com.torvevia.hiwayservices.Job;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A cached document. The file itself is saved under the job documents folder with its stored
 * filename. JobDocument and OrderDocument keep theirs in their own tables, keyed by job or order.
 */
public abstract class StoredDocument {
    /**
     * Column names shared by every subclass table; only the key column differs between them.
     */
    public static String
            COL_ID = "DocumentID",
            COL_Filename = "Filename",
            COL_ContentType = "ContentType",
            COL_StoredFilename = "StoredFilename"
            ;

    /**
     * entity, keyColumn and key are fixed at construction and choose the table, column and key
     * value that persist writes.
     */
    private final String entity;
    private final String keyColumn;
    private final int key;
    /**
     * Document id that persist matches on; it stays 0 until setId is called.
     */
    private int id;
    private String filename;
    private String contentType;
    private String storedFilename;

    protected StoredDocument(String entity, String keyColumn, int key) {
        this.entity = entity;
        this.keyColumn = keyColumn;
        this.key = key;
    }

    public void setId(int id) {
        this.id = id;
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

    /**
     * Drops any existing table first, so calling this discards every cached row of that table.
     * Filename and stored filename may not be null, while content type may.
     */
    protected static void createTable(String entity, String keyColumn, SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + entity);
        database.execSQL("CREATE TABLE " + entity + "("
                + COL_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + keyColumn + " INTEGER NOT NULL,"
                + COL_Filename + " TEXT NOT NULL,"
                + COL_ContentType + " TEXT,"
                + COL_StoredFilename + " TEXT NOT NULL)");
    }

    /**
     * Upserts by document id.
     */
    public void persist(SQLiteDatabase database) {
        // Update runs first and insert only when it matched no row; for example, a document with
        // id 5 not yet in the table gives an update count of 0 and then an insert of row 5.
        if (database.update(entity, getValues(), COL_ID + " = ?", new String[]{String.valueOf(id)}) == 0)
            database.insert(entity, null, getValues());
    }

    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(COL_ID, id);
        values.put(keyColumn, key);
        values.put(COL_Filename, filename);
        values.put(COL_ContentType, contentType);
        values.put(COL_StoredFilename, storedFilename);
        return values;
    }

    /**
     * The documents of one key, each made by create; an empty list when there are none.
     */
    protected static <T extends StoredDocument> List<T> get(String entity, String keyColumn, int key, Supplier<T> create, SQLiteDatabase database) {
        List<T> documents = new ArrayList<>();
        // The key is bound as a string parameter; table and column names are concatenated because
        // SQL parameters cannot name them.
        Cursor cursor = database.rawQuery("SELECT * FROM " + entity + " WHERE " + keyColumn + " = ?", new String[]{String.valueOf(key)});
        try {
            while (cursor.moveToNext()) {
                // create runs once per row, so each row yields a fresh instance already tied to
                // this table and key.
                T document = create.get();
                document.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
                document.setFilename(cursor.getString(cursor.getColumnIndex(COL_Filename)));
                document.setContentType(cursor.getString(cursor.getColumnIndex(COL_ContentType)));
                document.setStoredFilename(cursor.getString(cursor.getColumnIndex(COL_StoredFilename)));
                documents.add(document);
            }
        } finally {
            // Runs even if reading a column throws, so the cursor is closed on every path.
            cursor.close();
        }
        return documents;
    }
}
