package com.torvevia.hiwayservices.Job;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A document attached to a job's order, cached in the local OrderDocument table. The file
 * itself is saved under the job documents folder with its stored filename.
 */
public class OrderDocument {
    public static String
            Entity = "OrderDocument",
            COL_ID = "DocumentID",
            COL_OrderID = "OrderID",
            COL_Filename = "Filename",
            COL_ContentType = "ContentType",
            COL_StoredFilename = "StoredFilename"
            ;

    private int id;
    private int orderID;
    private String filename;
    private String contentType;
    private String storedFilename;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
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
                + COL_OrderID + " INTEGER NOT NULL,"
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
        values.put(COL_OrderID, orderID);
        values.put(COL_Filename, filename);
        values.put(COL_ContentType, contentType);
        values.put(COL_StoredFilename, storedFilename);
        return values;
    }

    /**
     * Returns an empty list when there are no documents.
     */
    public static List<OrderDocument> get(int orderID, SQLiteDatabase database) {
        List<OrderDocument> documents = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_OrderID + " = ?", new String[]{String.valueOf(orderID)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    OrderDocument document = new OrderDocument();
                    document.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
                    document.setOrderID(cursor.getInt(cursor.getColumnIndex(COL_OrderID)));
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
