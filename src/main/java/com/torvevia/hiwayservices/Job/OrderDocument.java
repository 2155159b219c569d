/*
 * Binds StoredDocument to the OrderDocument table keyed by OrderID, so all of one order's
 * documents are stored and listed together.
 */
package com.torvevia.hiwayservices.Job;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * A document attached to a job's order, cached in the local OrderDocument table.
 */
public class OrderDocument extends StoredDocument {
    public static String Entity = "OrderDocument", COL_OrderID = "OrderID";

    public OrderDocument(int orderID) {
        super(Entity, COL_OrderID, orderID);
    }

    public static void createTable(SQLiteDatabase database) {
        createTable(Entity, COL_OrderID, database);
    }

    public static List<OrderDocument> get(int orderID, SQLiteDatabase database) {
        // Every document built here carries the requested order id as its key.
        return get(Entity, COL_OrderID, orderID, () -> new OrderDocument(orderID), database);
    }
}
