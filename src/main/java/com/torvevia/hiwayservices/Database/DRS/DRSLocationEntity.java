/*
 * Maps rows of the DRSLocation SQLite table to and from objects with public fields, and runs
 * summary queries over all locations of one DRS. Each read is a static method that builds an SQL
 * string, binds the id as a string argument, walks a Cursor and closes it in a finally block. The
 * full loaders also join the surface type lookup and the weather lookup twice, so display names
 * arrive next to the stored ids. Writes go through persist, which calls exists and then either
 * updates by ID or inserts; both paths take their column map from getValues. createTable defines
 * the schema that every other query relies on. Dates are held as epoch milliseconds in INTEGER
 * columns.
 */
package com.torvevia.hiwayservices.Database.DRS;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvevia.hiwayservices.Database.Lookups.LocationStatusEntity;
import com.torvevia.hiwayservices.Database.Lookups.SurfaceTypeEntity;
import com.torvevia.hiwayservices.Database.Lookups.WeatherEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One row of the location table, with a public field for each column. SurfaceType, AmWeather and
 * PmWeather are extra fields that only get and getAll fill, from joined lookup tables, and
 * getValues never writes them back.
 */
public class DRSLocationEntity {
    /**
     * Table name spliced into every SQL string in this class; it is a non-final static, so
     * assigning it changes the table that all of them address.
     */
    public static String Entity = "DRSLocation";

    /**
     * Local primary key. It stays 0 on a new object until persist inserts the row and stores the
     * generated key, and exists finds no row for 0 because AUTOINCREMENT keys start at 1.
     */
    public int ID;
    /**
     * Sync identity column. On insert persist writes a fresh random UUID into it, while an update
     * writes back whatever this field holds.
     */
    public String ServerID;
    public int DRSID;
    public String Location;
    public int SurfaceTypeID;
    public String Notes;
    public String SurfaceType;
    /**
     * Must be non-null before getValues runs, since getValues calls getTime on it unconditionally
     * and the column is NOT NULL.
     */
    public Date StartDate;
    /**
     * EndDate, ArrivedTime and LeftTime may be null: the loaders give null for a NULL column, and
     * getValues leaves a null one out.
     */
    public Date EndDate;
    public double Longitude;
    public double Latitude;
    /**
     * Boxed so that a missing weather choice stays null through load and save; the matching name
     * field is set only together with the id.
     */
    public Integer AmWeatherID;
    public String AmWeather;
    public Integer PmWeatherID;
    public String PmWeather;
    public Date ArrivedTime;
    public Date LeftTime;
    /**
     * Joined to LocationStatus by getOverviewsFor and areMaterialsRequired. A value with no
     * matching status row keeps the location out of areMaterialsRequired but not out of the
     * overviews.
     */
    public int locationStatusID;
    public String statusReason;

    /**
     * These ids are plain ints, so a NULL column reads back as 0 from the cursor.
     */
    public int SurfaceConditionID;
    public int SurfacePreparationID;
    public int TrafficManagementID;

    public String PreparationOnSite;
    public String SpreadRate;
    public String AdhesionTestLocation1;
    public String AdhesionTestLocation2;
    public String AdhesionTestLocation3;
    public String FailureMode1;
    public String FailureMode2;
    public String FailureMode3;
    public String FailureStress1;
    public String FailureStress2;
    public String FailureStress3;
    public String DewPoint;

    /**
     * Stored as an INTEGER column; the loaders treat any stored value above 0 as true.
     */
    public boolean isBallotini;
    public boolean Disclaimer1Required;
    public boolean Disclaimer2Required;

    public String Disclaimer1Name;
    public String Disclaimer2Name;

    /**
     * get and getAll never fill these blobs; getDisclaimer1Signature and getDisclaimer2Signature
     * fetch them. getValues leaves a null blob out, so saving a loaded object keeps the stored
     * bytes.
     */
    public byte[] Disclaimer1Data;
    public byte[] Disclaimer2Data;

    public String Ref1;
    public String Ref2;
    public String Ref3;
    public String Ref4;
    public String Ref5;

    /**
     * Six REAL columns, saved and loaded as doubles with no conversion; a NULL column loads as
     * 0.0.
     */
    public double MST;
    public double MET;
    public double AST;
    public double AET;
    public double GST;
    public double GET;

    /**
     * Column names shared by the DDL in createTable, the queries and getValues. Renaming one
     * changes all statements here, but a database file created earlier still has the old column
     * until createTable runs again.
     */
    public static String COL_ID = "DRSLocationID";
    public static String COL_ServerID = "ServerID";
    public static String COL_DRSID = "DRSID";
    public static String COL_Location = "Location";
    public static String COL_SurfaceTypeID = "SurfaceTypeID";
    public static String COL_Notes = "Notes";
    public static String COL_StartDate = "StartDate";
    public static String COL_EndDate = "EndDate";
    public static String COL_Longitude = "Longitude";
    public static String COL_Latitude = "Latitude";
    public static String COL_AmWeatherID = "AmWeatherID";
    public static String COL_PmWeatherID = "PmWeatherID";
    public static String COL_ArriveTime = "ArrivedTime";
    public static String COL_LeftTime = "LeftTime";

    public static String COL_SurfaceConditionID = "SurfaceConditionID";
    public static String COL_SurfacePreparationID = "SurfacePreparationID";
    public static String COL_TrafficManagementID = "TrafficManagementID";

    public static String COL_PreparationOnSite = "PreparationOnSite";
    public static String COL_SpreadRate = "SpreadRate";
    public static String COL_AdhesionTestLocation1 = "AdhesionTestLocation1";
    public static String COL_AdhesionTestLocation2 = "AdhesionTestLocation2";
    public static String COL_AdhesionTestLocation3 = "AdhesionTestLocation3";
    public static String COL_FailureMode1 = "FailureMode1";
    public static String COL_FailureMode2 = "FailureMode2";
    public static String COL_FailureMode3 = "FailureMode3";
    public static String COL_FailureStress1 = "FailureStress1";
    public static String COL_FailureStress2 = "FailureStress2";
    public static String COL_FailureStress3 = "FailureStress3";
    public static String COL_DewPoint = "DewPoint";

    public static String COL_Ballotini = "Ballotini";
    public static String COL_LocationStatusID = "LocationStatusID";
    public static String COL_StatusReason = "StatusReason";

    public static String COL_AST = "AST";
    public static String COL_AET = "AET";
    public static String COL_GST = "GST";
    public static String COL_GET = "GET";
    public static String COL_MST = "MST";
    public static String COL_MET = "MET";

    public static String COL_Ref1 = "Ref1";
    public static String COL_Ref2 = "Ref2";
    public static String COL_Ref3 = "Ref3";
    public static String COL_Ref4 = "Ref4";
    public static String COL_Ref5 = "Ref5";

    public static String COL_Disclaimer1Data = "Disclaimer1Data";
    public static String COL_Disclaimer1Required = "Disclaimer1Required";
    public static String COL_Disclaimer1Name = "Disclaimer1Name";

    public static String COL_Disclaimer2Data = "Disclaimer2Data";
    public static String COL_Disclaimer2Required = "Disclaimer2Required";
    public static String COL_Disclaimer2Name = "Disclaimer2Name";

    /**
     * Returns the earliest StartDate among the locations of the DRS, because rows are sorted
     * ascending and only the first is read. For stored starts of 1000 and 500 ms the result is a
     * Date of 500 ms. Returns null when the DRS has no locations.
     */
    public static Date getStartDateFor(int drsID, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(
                "SELECT " + COL_StartDate +
                        " FROM " + Entity +
                        " WHERE " + COL_DRSID + " = ? "
                        + "ORDER BY " + COL_StartDate
                , new String[]{String.valueOf(drsID)});
        try {
            if (cursor.moveToFirst()) {
                // The stored value is epoch milliseconds, so the long goes straight into Date.
                return new Date(cursor.getLong(cursor.getColumnIndex(COL_StartDate)));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds one summary per location of the DRS, with status text and flags from LocationStatus
     * and the number of item rows that belong to the location. Both joins are LEFT, so a location
     * with no matching status or no items is still listed. There is no ORDER BY, so the rows come
     * in whatever order SQLite returns.
     */
    public static List<DRSLocationOverview> getOverviewsFor(int drsID, SQLiteDatabase db) {
        List<DRSLocationOverview> items = new ArrayList<>();
        // The inner subquery counts the item rows of each location id once, and the result is then
        // joined on by location id. A location without items gets a NULL count and is not dropped.
        Cursor cursor = db.rawQuery("SELECT l." + COL_ID + ", "
                        + "l." + COL_Location + ", "
                        + "l." + COL_StartDate + ", "
                        + "l." + COL_EndDate + ", "
                        + "ls." + LocationStatusEntity.COL_Description + " AS Status, "
                        + "ls." + LocationStatusEntity.COL_NeedsItems + " AS NeedsItems, "
                        + "ls." + LocationStatusEntity.COL_NeedsMaterials + " AS NeedsMaterials,  "
                        + " li.Items "
                        + " FROM " + Entity + " l "
                        + " LEFT JOIN " + LocationStatusEntity.Entity + " ls"
                        + " ON l." + COL_LocationStatusID + " = ls." + LocationStatusEntity.COL_ID
                        + " LEFT JOIN (SELECT " + DRSLocationItemEntity.COL_LocationID + ", COUNT(*) AS Items"
                        + " FROM " + DRSLocationItemEntity.Entity
                        + " GROUP BY " + DRSLocationItemEntity.COL_LocationID + ") AS li "
                        + " ON li." + DRSLocationItemEntity.COL_LocationID + " = l." + COL_ID
                        + " WHERE l." + COL_DRSID + " = ? ",
                new String[]{String.valueOf(drsID)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    DRSLocationOverview overview = new DRSLocationOverview();
                    overview.ID = cursor.getInt(cursor.getColumnIndex(COL_ID));
                    overview.Location = cursor.getString(cursor.getColumnIndex(COL_Location));
                    // StartDate is NOT NULL in the schema, so it is converted without a check.
                    // EndDate is optional and is tested first, because getLong would turn a NULL
                    // into 0, which is the epoch.
                    overview.Start = new Date(cursor.getLong(cursor.getColumnIndex(COL_StartDate)));
                    overview.End = cursor.isNull(cursor.getColumnIndex(COL_EndDate)) ? null : new Date(cursor.getLong(cursor.getColumnIndex(COL_EndDate)));
                    // Status, NeedsItems and NeedsMaterials are NULL when no status row matches.
                    // getString then gives null and both flags read as false.
                    overview.Status = cursor.getString(cursor.getColumnIndex("Status"));
                    overview.NeedsItems = cursor.getInt(cursor.getColumnIndex("NeedsItems")) > 0;
                    overview.NeedsMaterials = cursor.getInt(cursor.getColumnIndex("NeedsMaterials")) > 0;
                    // A location with no items has NULL here, which getInt reads as 0, so
                    // ItemCount is 0.
                    overview.ItemCount = cursor.getInt(cursor.getColumnIndex("Items"));

                    items.add(overview);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return items;
    }

    /**
     * Loads every stored column except the two disclaimer blobs, for all locations of the DRS, and
     * adds the surface type and weather names. The INNER JOIN on SurfaceType drops any location
     * whose SurfaceTypeID has no lookup row, so this list can be shorter than locationsCount. An
     * unknown DRS gives an empty list.
     */
    public static List<DRSLocationEntity> getAll(int drsID, SQLiteDatabase db) {
        List<DRSLocationEntity> locations = new ArrayList<>();
        // Weather is joined twice, under the aliases amw and pmw, so the morning and afternoon
        // names come from separate lookups of the same table and are told apart by their AS names.
        Cursor cursor = db.rawQuery("SELECT l.*, "
                        + "st." + SurfaceTypeEntity.COL_Name + " AS SurfaceType, "
                        + "amw." + WeatherEntity.COL_Name + " AS AmWeather, "
                        + "pmw." + WeatherEntity.COL_Name + " AS PmWeather "
                        + "FROM " + Entity + " l "
                        + "INNER JOIN " + SurfaceTypeEntity.Entity + " st "
                        + " ON st." + SurfaceTypeEntity.COL_ID + " = l." + COL_SurfaceTypeID + " "
                        + "LEFT JOIN " + WeatherEntity.Entity + " amw "
                        + " ON amw." + WeatherEntity.COL_ID + " = l." + COL_AmWeatherID + " "
                        + "LEFT JOIN " + WeatherEntity.Entity + " pmw "
                        + " ON pmw." + WeatherEntity.COL_ID + " = l." + COL_PmWeatherID + " "
                        + "WHERE l." + COL_DRSID + " = ? ",
                new String[]{String.valueOf(drsID)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    DRSLocationEntity location = new DRSLocationEntity();
                    location.ID = cursor.getInt(cursor.getColumnIndex(COL_ID));
                    location.ServerID = cursor.getString(cursor.getColumnIndex(COL_ServerID));
                    location.DRSID = cursor.getInt(cursor.getColumnIndex(COL_DRSID));
                    location.Location = cursor.getString(cursor.getColumnIndex(COL_Location));
                    location.StartDate = new Date(cursor.getLong(cursor.getColumnIndex(COL_StartDate)));
                    // Optional timestamps are checked for NULL first; otherwise getLong would read
                    // 0 and produce a Date at the epoch instead of null.
                    location.EndDate = cursor.isNull(cursor.getColumnIndex(COL_EndDate)) ? null : new Date(cursor.getLong(cursor.getColumnIndex(COL_EndDate)));
                    location.ArrivedTime = cursor.isNull(cursor.getColumnIndex(COL_ArriveTime)) ? null : new Date(cursor.getLong(cursor.getColumnIndex(COL_ArriveTime)));
                    location.LeftTime = cursor.isNull(cursor.getColumnIndex(COL_LeftTime)) ? null : new Date(cursor.getLong(cursor.getColumnIndex(COL_LeftTime)));
                    location.Longitude = cursor.getDouble(cursor.getColumnIndex(COL_Longitude));
                    location.Latitude = cursor.getDouble(cursor.getColumnIndex(COL_Latitude));
                    // The weather id and name are set only when the id column is non-NULL, so
                    // otherwise both fields stay null. A non-NULL id with no lookup row gives the
                    // id with a null name.
                    if (!cursor.isNull(cursor.getColumnIndex(COL_AmWeatherID))) {
                        location.AmWeatherID = cursor.getInt(cursor.getColumnIndex(COL_AmWeatherID));
                        location.AmWeather = cursor.getString(cursor.getColumnIndex("AmWeather"));
                    }
                    if (!cursor.isNull(cursor.getColumnIndex(COL_PmWeatherID))) {
                        location.PmWeatherID = cursor.getInt(cursor.getColumnIndex(COL_PmWeatherID));
                        location.PmWeather = cursor.getString(cursor.getColumnIndex("PmWeather"));
                    }
                    location.SurfaceTypeID = cursor.getInt(cursor.getColumnIndex(COL_SurfaceTypeID));
                    // The name comes from the joined lookup under its alias, not from a column of
                    // the location table.
                    location.SurfaceType = cursor.getString(cursor.getColumnIndex("SurfaceType"));
                    location.Notes = cursor.getString(cursor.getColumnIndex(COL_Notes));

                    location.PreparationOnSite = cursor.getString(cursor.getColumnIndex(COL_PreparationOnSite));
                    location.SpreadRate = cursor.getString(cursor.getColumnIndex(COL_SpreadRate));
                    location.SurfaceConditionID = cursor.getInt(cursor.getColumnIndex(COL_SurfaceConditionID));
                    location.SurfacePreparationID = cursor.getInt(cursor.getColumnIndex(COL_SurfacePreparationID));
                    location.TrafficManagementID = cursor.getInt(cursor.getColumnIndex(COL_TrafficManagementID));
                    location.AdhesionTestLocation1 = cursor.getString(cursor.getColumnIndex(COL_AdhesionTestLocation1));
                    location.AdhesionTestLocation2 = cursor.getString(cursor.getColumnIndex(COL_AdhesionTestLocation2));
                    location.AdhesionTestLocation3 = cursor.getString(cursor.getColumnIndex(COL_AdhesionTestLocation3));
                    location.FailureMode1 = cursor.getString(cursor.getColumnIndex(COL_FailureMode1));
                    location.FailureMode2 = cursor.getString(cursor.getColumnIndex(COL_FailureMode2));
                    location.FailureMode3 = cursor.getString(cursor.getColumnIndex(COL_FailureMode3));
                    location.FailureStress1 = cursor.getString(cursor.getColumnIndex(COL_FailureStress1));
                    location.FailureStress2 = cursor.getString(cursor.getColumnIndex(COL_FailureStress2));
                    location.FailureStress3 = cursor.getString(cursor.getColumnIndex(COL_FailureStress3));
                    location.DewPoint = cursor.getString(cursor.getColumnIndex(COL_DewPoint));

                    location.MST = cursor.getDouble(cursor.getColumnIndex(COL_MST));
                    location.MET = cursor.getDouble(cursor.getColumnIndex(COL_MET));
                    location.AST = cursor.getDouble(cursor.getColumnIndex(COL_AST));
                    location.AET = cursor.getDouble(cursor.getColumnIndex(COL_AET));
                    location.GST = cursor.getDouble(cursor.getColumnIndex(COL_GST));
                    location.GET = cursor.getDouble(cursor.getColumnIndex(COL_GET));

                    // Booleans are stored as 1 or 0, so the test gives true for 1 and false for 0
                    // or NULL.
                    location.isBallotini = cursor.getInt(cursor.getColumnIndex(COL_Ballotini)) > 0;
                    location.locationStatusID = cursor.getInt(cursor.getColumnIndex(COL_LocationStatusID));
                    location.statusReason = cursor.getString(cursor.getColumnIndex(COL_StatusReason));

                    location.Ref1 = cursor.getString(cursor.getColumnIndex(COL_Ref1));
                    location.Ref2 = cursor.getString(cursor.getColumnIndex(COL_Ref2));
                    location.Ref3 = cursor.getString(cursor.getColumnIndex(COL_Ref3));
                    location.Ref4 = cursor.getString(cursor.getColumnIndex(COL_Ref4));
                    location.Ref5 = cursor.getString(cursor.getColumnIndex(COL_Ref5));

                    location.Disclaimer1Name = cursor.getString(cursor.getColumnIndex(COL_Disclaimer1Name));
                    location.Disclaimer2Name = cursor.getString(cursor.getColumnIndex(COL_Disclaimer2Name));

                    location.Disclaimer1Required = cursor.getInt(cursor.getColumnIndex(COL_Disclaimer1Required)) > 0;
                    location.Disclaimer2Required = cursor.getInt(cursor.getColumnIndex(COL_Disclaimer2Required)) > 0;

                    locations.add(location);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return locations;
    }

    /**
     * Uses the same columns and joins as getAll, but for one row looked up by primary key. Returns
     * null when no row has that ID, or when the row's SurfaceTypeID has no SurfaceType row,
     * because of the INNER JOIN.
     */
    public static DRSLocationEntity get(int ID, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT l.*, "
                        + "st." + SurfaceTypeEntity.COL_Name + " AS SurfaceType, "
                        + "amw." + WeatherEntity.COL_Name + " AS AmWeather, "
                        + "pmw." + WeatherEntity.COL_Name + " AS PmWeather "
                        + "FROM " + Entity + " l "
                        + "INNER JOIN " + SurfaceTypeEntity.Entity + " st "
                        + " ON st." + SurfaceTypeEntity.COL_ID + " = l." + COL_SurfaceTypeID + " "
                        + "LEFT JOIN " + WeatherEntity.Entity + " amw "
                        + " ON amw." + WeatherEntity.COL_ID + " = l." + COL_AmWeatherID + " "
                        + "LEFT JOIN " + WeatherEntity.Entity + " pmw "
                        + " ON pmw." + WeatherEntity.COL_ID + " = l." + COL_PmWeatherID + " "
                        + "WHERE " + COL_ID + " = ?",
                new String[]{String.valueOf(ID)});
        try {
            if (cursor.moveToFirst()) {
                DRSLocationEntity location = new DRSLocationEntity();
                // Taken from the argument instead of the cursor; the WHERE clause ensures the two
                // match.
                location.ID = ID;
                location.ServerID = cursor.getString(cursor.getColumnIndex(COL_ServerID));
                location.DRSID = cursor.getInt(cursor.getColumnIndex(COL_DRSID));
                location.Location = cursor.getString(cursor.getColumnIndex(COL_Location));
                location.StartDate = new Date(cursor.getLong(cursor.getColumnIndex(COL_StartDate)));
                location.EndDate = cursor.isNull(cursor.getColumnIndex(COL_EndDate)) ? null : new Date(cursor.getLong(cursor.getColumnIndex(COL_EndDate)));
                location.ArrivedTime = cursor.isNull(cursor.getColumnIndex(COL_ArriveTime)) ? null : new Date(cursor.getLong(cursor.getColumnIndex(COL_ArriveTime)));
                location.LeftTime = cursor.isNull(cursor.getColumnIndex(COL_LeftTime)) ? null : new Date(cursor.getLong(cursor.getColumnIndex(COL_LeftTime)));
                location.Longitude = cursor.getDouble(cursor.getColumnIndex(COL_Longitude));
                location.Latitude = cursor.getDouble(cursor.getColumnIndex(COL_Latitude));
                if (!cursor.isNull(cursor.getColumnIndex(COL_AmWeatherID))) {
                    location.AmWeatherID = cursor.getInt(cursor.getColumnIndex(COL_AmWeatherID));
                    location.AmWeather = cursor.getString(cursor.getColumnIndex("AmWeather"));
                }
                if (!cursor.isNull(cursor.getColumnIndex(COL_PmWeatherID))) {
                    location.PmWeatherID = cursor.getInt(cursor.getColumnIndex(COL_PmWeatherID));
                    location.PmWeather = cursor.getString(cursor.getColumnIndex("PmWeather"));
                }
                location.SurfaceTypeID = cursor.getInt(cursor.getColumnIndex(COL_SurfaceTypeID));
                location.SurfaceType = cursor.getString(cursor.getColumnIndex("SurfaceType"));
                location.PreparationOnSite = cursor.getString(cursor.getColumnIndex(COL_PreparationOnSite));
                location.SpreadRate = cursor.getString(cursor.getColumnIndex(COL_SpreadRate));
                location.SurfaceConditionID = cursor.getInt(cursor.getColumnIndex(COL_SurfaceConditionID));
                location.SurfacePreparationID = cursor.getInt(cursor.getColumnIndex(COL_SurfacePreparationID));
                location.TrafficManagementID = cursor.getInt(cursor.getColumnIndex(COL_TrafficManagementID));
                location.AdhesionTestLocation1 = cursor.getString(cursor.getColumnIndex(COL_AdhesionTestLocation1));
                location.AdhesionTestLocation2 = cursor.getString(cursor.getColumnIndex(COL_AdhesionTestLocation2));
                location.AdhesionTestLocation3 = cursor.getString(cursor.getColumnIndex(COL_AdhesionTestLocation3));
                location.FailureMode1 = cursor.getString(cursor.getColumnIndex(COL_FailureMode1));
                location.FailureMode2 = cursor.getString(cursor.getColumnIndex(COL_FailureMode2));
                location.FailureMode3 = cursor.getString(cursor.getColumnIndex(COL_FailureMode3));
                location.FailureStress1 = cursor.getString(cursor.getColumnIndex(COL_FailureStress1));
                location.FailureStress2 = cursor.getString(cursor.getColumnIndex(COL_FailureStress2));
                location.FailureStress3 = cursor.getString(cursor.getColumnIndex(COL_FailureStress3));
                location.DewPoint = cursor.getString(cursor.getColumnIndex(COL_DewPoint));
                location.Notes = cursor.getString(cursor.getColumnIndex(COL_Notes));
                location.MST = cursor.getDouble(cursor.getColumnIndex(COL_MST));
                location.MET = cursor.getDouble(cursor.getColumnIndex(COL_MET));
                location.AST = cursor.getDouble(cursor.getColumnIndex(COL_AST));
                location.AET = cursor.getDouble(cursor.getColumnIndex(COL_AET));
                location.GST = cursor.getDouble(cursor.getColumnIndex(COL_GST));
                location.GET = cursor.getDouble(cursor.getColumnIndex(COL_GET));

                location.isBallotini = cursor.getInt(cursor.getColumnIndex(COL_Ballotini)) > 0;
                location.locationStatusID = cursor.getInt(cursor.getColumnIndex(COL_LocationStatusID));
                location.statusReason = cursor.getString(cursor.getColumnIndex(COL_StatusReason));

                location.Ref1 = cursor.getString(cursor.getColumnIndex(COL_Ref1));
                location.Ref2 = cursor.getString(cursor.getColumnIndex(COL_Ref2));
                location.Ref3 = cursor.getString(cursor.getColumnIndex(COL_Ref3));
                location.Ref4 = cursor.getString(cursor.getColumnIndex(COL_Ref4));
                location.Ref5 = cursor.getString(cursor.getColumnIndex(COL_Ref5));

                location.Disclaimer1Name = cursor.getString(cursor.getColumnIndex(COL_Disclaimer1Name));
                location.Disclaimer1Required = cursor.getInt(cursor.getColumnIndex(COL_Disclaimer1Required)) > 0;

                location.Disclaimer2Name = cursor.getString(cursor.getColumnIndex(COL_Disclaimer2Name));
                location.Disclaimer2Required = cursor.getInt(cursor.getColumnIndex(COL_Disclaimer2Required)) > 0;

                return location;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * True when any location of the DRS has a status that needs materials. Only locations whose
     * status id matches a LocationStatus row take part, because of the INNER JOIN. The result is
     * false when the DRS has no such location.
     */
    public static boolean areMaterialsRequired(int drsID, SQLiteDatabase db) {
        // Only the NeedsMaterials flag of each joined status row is read, one row per location.
        Cursor cursor = db.rawQuery(
                "SELECT s." + LocationStatusEntity.COL_NeedsMaterials
                        + " FROM " + Entity + " l"
                        + " INNER JOIN " + LocationStatusEntity.Entity + " s"
                        + " ON l." + COL_LocationStatusID + " = s." + LocationStatusEntity.COL_ID
                        + " WHERE l." + COL_DRSID + " = ?"
                , new String[]{String.valueOf(drsID)});

        try {
            boolean required = false;
            if (cursor.moveToFirst()) {
                do {
                    // The |= keeps the result true once any row has a flag above 0; the loop still
                    // visits every remaining row.
                    required |= cursor.getInt(cursor.getColumnIndex(LocationStatusEntity.COL_NeedsMaterials)) > 0;
                } while (cursor.moveToNext());
            }

            return required;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the Disclaimer1Data blob of one location, or null when no row has that ID. A row
     * whose blob column is NULL also gives null from getBlob.
     */
    public static byte[] getDisclaimer1Signature(int ID, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(
                "SELECT " + COL_Disclaimer1Data +
                        " FROM " + Entity +
                        " WHERE " + COL_ID + " = ?",
                new String[]{String.valueOf(ID)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getBlob(cursor.getColumnIndex(COL_Disclaimer1Data));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same lookup as getDisclaimer1Signature, for the second blob column.
     */
    public static byte[] getDisclaimer2Signature(int ID, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(
                "SELECT " + COL_Disclaimer2Data +
                        " FROM " + Entity +
                        " WHERE " + COL_ID + " = ?",
                new String[]{String.valueOf(ID)});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getBlob(cursor.getColumnIndex(COL_Disclaimer2Data));
            }
            return null;
        } finally {
            cursor.close();
        }
    }


    /**
     * Drops and recreates the table, so every stored location is lost whenever this runs. Deletes
     * cascade from the DRS reference, which SQLite enforces only when foreign keys are turned on
     * for the connection. The surface type and weather references have no ON DELETE action.
     */
    public static void createTable(SQLiteDatabase db) {
        // Without the drop, CREATE TABLE would fail when the table already exists.
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        db.execSQL("CREATE TABLE " + Entity + "( "
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
                + COL_ServerID + " TEXT NOT NULL,"
                + COL_DRSID + " INTEGER NOT NULL,"
                + COL_Location + " TEXT NOT NULL,"
                + COL_SurfaceTypeID + " INTEGER NOT NULL,"
                + COL_Notes + " TEXT,"
                + COL_StartDate + " INTEGER NOT NULL,"
                + COL_EndDate + " INTEGER,"
                + COL_Longitude + " REAL NOT NULL, "
                + COL_Latitude + " REAL NOT NULL,"
                + COL_AmWeatherID + " INTEGER,"
                + COL_PmWeatherID + " INTEGER,"
                + COL_AST + " REAL,"
                + COL_AET + " REAL,"
                + COL_GST + " REAL,"
                + COL_GET + " REAL,"
                + COL_MST + " REAL,"
                + COL_MET + " REAL,"
                + COL_PreparationOnSite + " TEXT,"
                + COL_SpreadRate + " TEXT,"
                + COL_SurfaceConditionID + " INTEGER,"
                + COL_SurfacePreparationID + " INTEGER,"
                + COL_TrafficManagementID + " INTEGER,"
                + COL_DewPoint + " TEXT,"
                + COL_AdhesionTestLocation1 + " TEXT,"
                + COL_AdhesionTestLocation2 + " TEXT,"
                + COL_AdhesionTestLocation3 + " TEXT,"
                + COL_FailureMode1 + " TEXT,"
                + COL_FailureMode2 + " TEXT,"
                + COL_FailureMode3 + " TEXT,"
                + COL_FailureStress1 + " TEXT,"
                + COL_FailureStress2 + " TEXT,"
                + COL_FailureStress3 + " TEXT,"
                + COL_Ref1 + " TEXT, "
                + COL_Ref2 + " TEXT, "
                + COL_Ref3 + " TEXT, "
                + COL_Ref4 + " TEXT, "
                + COL_Ref5 + " TEXT, "
                + COL_Disclaimer1Data + " BLOB,"
                + COL_Disclaimer1Required + " INTEGER,"
                + COL_Disclaimer1Name + " TEXT,"
                + COL_Disclaimer2Data + " BLOB,"
                + COL_Disclaimer2Required + " INTEGER,"
                + COL_Disclaimer2Name + " TEXT,"
                + COL_Ballotini + " INTEGER, "
                + COL_LocationStatusID + " INTEGER, "
                + COL_StatusReason + " TEXT, "
                + COL_ArriveTime + " INTEGER, "
                + COL_LeftTime + " INTEGER, "
                + "FOREIGN KEY (" + COL_DRSID + ") REFERENCES " + DRSEntity.Entity + "(" + DRSEntity.COL_ID + ") ON DELETE CASCADE,"
                + "FOREIGN KEY (" + COL_SurfaceTypeID + ") REFERENCES " + SurfaceTypeEntity.Entity + "(" + SurfaceTypeEntity.COL_ID + "),"
                + "FOREIGN KEY (" + COL_AmWeatherID + ") REFERENCES " + WeatherEntity.Entity + "(" + WeatherEntity.COL_ID + "),"
                + "FOREIGN KEY (" + COL_PmWeatherID + ") REFERENCES " + WeatherEntity.Entity + "(" + WeatherEntity.COL_ID + "))"
        );
    }

    /**
     * Counts every location of the DRS, including those that getAll drops through its INNER JOIN.
     */
    public static int locationsCount(int drsID, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) AS Locations "
                        + "FROM " + Entity + " "
                        + "WHERE " + COL_DRSID + " = ? ",
                new String[]{String.valueOf(drsID)}
        );
        try {
            // COUNT(*) always yields one row, and its value is 0 for a DRS with no locations. The
            // trailing return 0 only covers a cursor that has no row.
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("Locations"));
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    /**
     * True when at least one row has that ID. The cursor is closed directly after moveToFirst,
     * without a finally.
     */
    public static boolean exists(int ID, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_ID + " = ?", new String[]{String.valueOf(ID)});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Writes by ID: an existing row is overwritten with getValues, and otherwise a new row is
     * inserted and ID takes the key SQLite assigned. For example, a new object with ID 0 finds no
     * row and is inserted, and ID becomes, say, 7; a second persist then finds row 7 and updates
     * it.
     */
    public void persist(SQLiteDatabase db) {
        if (exists(ID, db)) {
            db.update(Entity, getValues(), COL_ID + " = ?", new String[]{String.valueOf(ID)});
        } else {
            ContentValues values = getValues();
            // On insert, the ServerID from getValues is replaced by a random UUID, so the field's
            // value never reaches a new row.
            values.put(COL_ServerID, UUID.randomUUID().toString());
            // insertOrThrow throws SQLException when the insert fails, for example on a NOT NULL
            // column left null. The long row id it returns is narrowed to int.
            ID = (int) db.insertOrThrow(Entity, null, values);
        }
    }

    public static void delete(int ID, SQLiteDatabase db) {
        // Deletes one location by key; a missing ID deletes nothing.
        db.execSQL("DELETE FROM " + Entity + " WHERE " + COL_ID + " = ?", new String[]{String.valueOf(ID)});

    }

    /**
     * Maps the fields to columns for both insert and update. Optional dates and blobs are put only
     * when non-null, so a null leaves that column as stored on update and NULL on insert. Every
     * other field is put even when null, so it overwrites its column.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(COL_ServerID, ServerID);
        values.put(COL_DRSID, DRSID);
        values.put(COL_Location, Location);
        // getTime on a null StartDate throws NullPointerException, so StartDate is required.
        values.put(COL_StartDate, StartDate.getTime());
        if (EndDate != null)
            values.put(COL_EndDate, EndDate.getTime());
        if (ArrivedTime != null)
            values.put(COL_ArriveTime, ArrivedTime.getTime());
        if (LeftTime != null)
            values.put(COL_LeftTime, LeftTime.getTime());
        values.put(COL_Longitude, Longitude);
        values.put(COL_Latitude, Latitude);
        values.put(COL_SurfaceTypeID, SurfaceTypeID);
        values.put(COL_Notes, Notes);
        values.put(COL_PreparationOnSite, PreparationOnSite);
        values.put(COL_SpreadRate, SpreadRate);
        values.put(COL_AdhesionTestLocation1, AdhesionTestLocation1);
        values.put(COL_AdhesionTestLocation2, AdhesionTestLocation2);
        values.put(COL_AdhesionTestLocation3, AdhesionTestLocation3);
        values.put(COL_FailureMode1, FailureMode1);
        values.put(COL_FailureMode2, FailureMode2);
        values.put(COL_FailureMode3, FailureMode3);
        values.put(COL_FailureStress1, FailureStress1);
        values.put(COL_FailureStress2, FailureStress2);
        values.put(COL_FailureStress3, FailureStress3);
        values.put(COL_DewPoint, DewPoint);
        values.put(COL_SurfaceConditionID, SurfaceConditionID);
        values.put(COL_SurfacePreparationID, SurfacePreparationID);
        values.put(COL_TrafficManagementID, TrafficManagementID);
        // The Integer fields are put as they are, which writes NULL when no weather id is set.
        values.put(COL_AmWeatherID, AmWeatherID);
        values.put(COL_PmWeatherID, PmWeatherID);
        values.put(COL_MST, MST);
        values.put(COL_MET, MET);
        values.put(COL_AST, AST);
        values.put(COL_AET, AET);
        values.put(COL_GST, GST);
        values.put(COL_GET, GET);
        values.put(COL_Ref1, Ref1);
        values.put(COL_Ref2, Ref2);
        values.put(COL_Ref3, Ref3);
        values.put(COL_Ref4, Ref4);
        values.put(COL_Ref5, Ref5);
        // Boolean values are stored by SQLite as 1 or 0, which the loaders read back with the > 0
        // test.
        values.put(COL_Ballotini, isBallotini);
        values.put(COL_LocationStatusID, locationStatusID);
        values.put(COL_StatusReason, statusReason);
        values.put(COL_Disclaimer1Name, Disclaimer1Name);
        values.put(COL_Disclaimer1Required, Disclaimer1Required);
        values.put(COL_Disclaimer2Name, Disclaimer2Name);
        values.put(COL_Disclaimer2Required, Disclaimer2Required);
        if (Disclaimer1Data != null)
            values.put(COL_Disclaimer1Data, Disclaimer1Data);
        if (Disclaimer2Data != null)
            values.put(COL_Disclaimer2Data, Disclaimer2Data);

        return values;
    }

}
