/*
 * Maps the Job table in SQLite to and from JobEntity objects and answers queries over it. Callers
 * build the table with createTable, save an object with persist (update when its JobID row exists,
 * otherwise insert the columns from getValues), and load one back with get. The overview queries
 * copy job rows into lighter JobOverview objects, either by crew or by joining the JobStaffEntity
 * link table on JobID to pick out a staff member's jobs. Dates are kept as epoch milliseconds, so
 * the date queries compare them as numbers. areAllDRSsValid and deleteCompletedJobs also read the
 * DRS tables, keyed by job.
 */
package com.torvevia.hiwayservices.Database.Jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvevia.hiwayservices.Database.DRS.DRSEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSLocationEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSLocationItemEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSMaterialBrandsEntity;
import com.torvevia.hiwayservices.Database.Lookups.LocationStatusEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each public field maps to one column, except that the OrderNo field is stored in the OrderNumber
 * column.
 */
public class JobEntity {

    /**
     * The table name is also written literally as Job in the join queries below, so renaming it
     * means changing those strings too.
     */
    public static String Entity = "Job";

    public static String COL_ID = "JobID";
    public static String COL_CrewID = "CrewID";
    public static String COL_Customer = "Customer";
    public static String COL_StartDate = "StartDate";
    public static String COL_EndDate = "EndDate";
    public static String COL_OrderNumber = "OrderNumber";
    public static String COL_OrderID = "OrderID";
    public static String COL_Site = "Site";
    public static String COL_TelNo = "TelNo";
    public static String COL_Surface = "Surface";
    public static String COL_MaterialSpec = "MaterialSpec";
    public static String COL_Info = "Info";
    public static String COL_VisitsRequired = "VisitsRequired";
    public static String COL_AccessOnSite = "AOS";
    public static String COL_EmailOnStart = "EOS";
    public static String COL_CustomerOrderNo = "CustomerOrderNo";


    /**
     * The primary key; persist uses it to decide between update and insert.
     */
    public int ID;
    public int CrewID;
    public int OrderID;
    public String Customer;
    public String OrderNo;
    public String Site;
    public String TelNo;
    public String AccessOnSite;
    /**
     * Both dates must be non-null before persist, because getValues calls getTime on them and both
     * columns are NOT NULL.
     */
    public Date StartDate;
    public Date EndDate;
    /**
     * Stored as an integer and read back as true only when the column holds 1.
     */
    public boolean EmailOnStart;
    public String Surface;
    public String MaterialSpec;
    public String Info;
    public String VisitsRequired;
    public String CustomerOrderNo;


    /**
     * Drops any existing Job table first, so calling this discards every stored job. Dates are
     * INTEGER columns that hold milliseconds. CustomerOrderNo is the only column allowed to be
     * NULL, so a null in any other text field makes the insert fail the NOT NULL constraint.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Entity);
        String query = "CREATE TABLE " + Entity + "("
                + COL_ID + " INTEGER PRIMARY KEY NOT NULL,"
                + COL_CrewID + " INTEGER NOT NULL,"
                + COL_Customer + " TEXT NOT NULL,"
                + COL_StartDate + " INTEGER NOT NULL,"
                + COL_EndDate + " INTEGER NOT NULL,"
                + COL_OrderNumber + " TEXT NOT NULL,"
                + COL_OrderID + " INTEGER NOT NULL,"
                + COL_Site + " TEXT NOT NULL,"
                + COL_TelNo + " TEXT NOT NULL,"
                + COL_Surface + " TEXT NOT NULL,"
                + COL_MaterialSpec + " TEXT NOT NULL,"
                + COL_Info + " TEXT NOT NULL,"
                + COL_VisitsRequired + " TEXT NOT NULL,"
                + COL_AccessOnSite + " TEXT NOT NULL,"
                + COL_EmailOnStart + " INTEGER NOT NULL,"
                + COL_CustomerOrderNo + " TEXT )";

        db.execSQL(query);
    }

    /**
     * Looks up by JobID alone and returns true when at least one row matches. The cursor is closed
     * before the result is returned.
     */
    public static boolean exists(int jobId, int crewId, SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_ID + " = ? ", new String[]{String.valueOf(jobId)});
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * Upserts this job: if a row with the same ID exists, every column is overwritten from
     * getValues; otherwise a new row is inserted.
     */
    public void persist(SQLiteDatabase db) {
        if (exists(ID, CrewID, db)) {
            db.update(Entity, getValues(), COL_ID + " = ?", new String[]{String.valueOf(ID)});
        } else {
            db.insert(Entity, null, getValues());
        }
    }

    /**
     * Builds one value per column and converts each date to epoch milliseconds with getTime. A
     * null StartDate or EndDate throws NullPointerException here.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();

        values.put(COL_ID, ID);
        values.put(COL_CrewID, CrewID);
        values.put(COL_Customer, Customer);
        values.put(COL_StartDate, StartDate.getTime());
        values.put(COL_EndDate, EndDate.getTime());
        values.put(COL_OrderNumber, OrderNo);
        values.put(COL_OrderID, OrderID);
        values.put(COL_Site, Site);
        values.put(COL_TelNo, TelNo);
        values.put(COL_Surface, Surface);
        values.put(COL_MaterialSpec, MaterialSpec);
        values.put(COL_Info, Info);
        values.put(COL_VisitsRequired, VisitsRequired);
        values.put(COL_AccessOnSite, AccessOnSite);
        // ContentValues holds the boolean and SQLite stores it as 1 or 0, which get turns back
        // into a boolean by comparing with 1.
        values.put(COL_EmailOnStart, EmailOnStart);
        values.put(COL_CustomerOrderNo, CustomerOrderNo);

        return values;
    }

    /**
     * Returns null when no row has this JobID. Otherwise it copies every column into a new
     * JobEntity and rebuilds the dates from the stored milliseconds. The finally block closes the
     * cursor on both paths.
     */
    public static JobEntity get(int jobId, SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_ID + " = ?", new String[]{String.valueOf(jobId)});
        try {
            if (!c.moveToFirst()) return null;

            JobEntity job = new JobEntity();
            job.ID = c.getInt(c.getColumnIndex(COL_ID));
            job.CrewID = c.getInt(c.getColumnIndex(COL_CrewID));
            job.OrderID = c.getInt(c.getColumnIndex(COL_OrderID));
            job.Customer = c.getString(c.getColumnIndex(COL_Customer));
            job.OrderNo = c.getString(c.getColumnIndex(COL_OrderNumber));
            job.Site = c.getString(c.getColumnIndex(COL_Site));
            job.TelNo = c.getString(c.getColumnIndex(COL_TelNo));
            job.AccessOnSite = c.getString(c.getColumnIndex(COL_AccessOnSite));
            job.EmailOnStart = c.getInt(c.getColumnIndex(COL_EmailOnStart)) == 1;
            job.StartDate = new Date(c.getLong(c.getColumnIndex(COL_StartDate)));
            job.EndDate = new Date(c.getLong(c.getColumnIndex(COL_EndDate)));
            job.Surface = c.getString(c.getColumnIndex(COL_Surface));
            job.MaterialSpec = c.getString(c.getColumnIndex(COL_MaterialSpec));
            job.Info = c.getString(c.getColumnIndex(COL_Info));
            job.VisitsRequired = c.getString(c.getColumnIndex(COL_VisitsRequired));
            job.CustomerOrderNo = c.getString(c.getColumnIndex(COL_CustomerOrderNo));

            return job;
        } finally {
            c.close();
        }
    }


    /**
     * Returns each job of the crew as a JobOverview holding the number, crew, customer, site,
     * order and start date. Materials, Notes and EndDate stay null. A crew with no jobs gives an
     * empty list.
     */
    public static List<JobOverview> getJobOverviews(int crewId, SQLiteDatabase db) {
        List<JobOverview> jobs = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_CrewID + " = ? ", new String[]{String.valueOf(crewId)});
        if (c.moveToFirst()) {
            do {
                JobOverview job = new JobOverview();
                job.JobNo = c.getInt(c.getColumnIndex(COL_ID));
                job.CrewID = c.getInt(c.getColumnIndex(COL_CrewID));
                job.Customer = c.getString(c.getColumnIndex(COL_Customer));
                job.Site = c.getString(c.getColumnIndex(COL_Site));
                job.OrderNo = c.getString(c.getColumnIndex(COL_OrderNumber));
                job.OrderID = c.getInt(c.getColumnIndex(COL_OrderID));
                job.StartDate = new Date(c.getLong(c.getColumnIndex(COL_StartDate)));

                jobs.add(job);


            } while (c.moveToNext());
        }

        c.close();
        return jobs;
    }

    /**
     * True when the crew has at least one job; only the presence of a first row is checked.
     */
    public static boolean anyForCrew(int crewId, SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM " + Entity + " WHERE " + COL_CrewID + " = ? ", new String[]{String.valueOf(crewId)});
        try {
            return c.moveToFirst();
        }finally {
            c.close();

        }
    }

    /**
     * Selects the jobs linked to staffID in JobStaffEntity, ordered by start time ascending, since
     * StartDate holds milliseconds. A job appears once per matching link row, and
     * JobStaffEntity.persist skips pairs that already exist.
     */
    public static List<JobOverview> getAllJobOverviews(int crewId, SQLiteDatabase db, int staffID) {
        List<JobOverview> jobs = new ArrayList<>();

        Cursor c = db.rawQuery("SELECT * FROM " + Entity + " JOIN JobStaffEntity ON Job.JobID = JobStaffEntity.JobID WHERE JobStaffEntity.StaffID = ?  ORDER BY " + COL_StartDate, new String[]{String.valueOf(staffID)});
        if (c.moveToFirst()) {
            do {
                JobOverview job = new JobOverview();
                job.JobNo = c.getInt(c.getColumnIndex(COL_ID));
                job.CrewID = c.getInt(c.getColumnIndex(COL_CrewID));
                job.Customer = c.getString(c.getColumnIndex(COL_Customer));
                job.Site = c.getString(c.getColumnIndex(COL_Site));
                // Unlike the other overview queries, this one also fills Materials, Notes and
                // EndDate.
                job.Materials = c.getString(c.getColumnIndex(COL_MaterialSpec));
                job.Notes = c.getString(c.getColumnIndex(COL_Info));
                job.OrderNo = c.getString(c.getColumnIndex(COL_OrderNumber));
                job.OrderID = c.getInt(c.getColumnIndex(COL_OrderID));
                job.StartDate = new Date(c.getLong(c.getColumnIndex(COL_StartDate)));
                job.EndDate = new Date(c.getLong(c.getColumnIndex(COL_EndDate)));

                jobs.add(job);

            } while (c.moveToNext());
        }

        c.close();

        return jobs;
    }

    /**
     * Returns the staff member's jobs whose EndDate is at or before the next local midnight. For
     * example, at 14:30 on day 10, adding one day gives day 11 at 14:30, and the format-then-parse
     * round trip cuts that to day 11 at 00:00. Any job ending by that instant is listed, including
     * jobs that ended on earlier days.
     */
    public static List<JobOverview> getJobOverviewsForToday(int crewId, SQLiteDatabase db, int staffID) {
        List<JobOverview> jobs = new ArrayList<>();
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.DATE, 1);
        today = c.getTime();
        try {
            // Formatting to yyyy-MM-dd and parsing back truncates the time to midnight in the
            // default time zone. If parsing fails, the untruncated time one day ahead is kept.
            today = sd.parse(sd.format(today));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The cutoff is bound as its millisecond value in string form. No ORDER BY is given, so
        // rows come back in whatever order SQLite returns.
        Cursor cs = db.rawQuery("SELECT * FROM " + Entity + " JOIN JobStaffEntity ON Job.JobID = JobStaffEntity.JobID WHERE JobStaffEntity.StaffID = ? AND (" + COL_EndDate + "  <= ?)", new String[]{String.valueOf(staffID), String.valueOf(today.getTime())});
        if (cs.moveToFirst()) {
            do {
                JobOverview job = new JobOverview();
                job.JobNo = cs.getInt(cs.getColumnIndex(COL_ID));
                job.CrewID = cs.getInt(cs.getColumnIndex(COL_CrewID));
                job.Customer = cs.getString(cs.getColumnIndex(COL_Customer));
                job.Site = cs.getString(cs.getColumnIndex(COL_Site));
                job.OrderNo = cs.getString(cs.getColumnIndex(COL_OrderNumber));
                job.OrderID = cs.getInt(cs.getColumnIndex(COL_OrderID));
                job.StartDate = new Date(cs.getLong(cs.getColumnIndex(COL_StartDate)));

                jobs.add(job);


            } while (cs.moveToNext());
        }

        cs.close();

        return jobs;
    }

    /**
     * Removes jobs that have no DRS row and whose EndDate is before today's local midnight. For
     * example, a job without a DRS that ended yesterday at 17:00 is deleted, while a job ending
     * today, or any job with a DRS, is kept.
     */
    public static void deleteCompletedJobs(SQLiteDatabase db) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        try {
            // Cuts the current time to midnight with the yyyy-MM-dd round trip. If parsing fails,
            // the cutoff stays at the current instant.
            today = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        db.execSQL("DELETE FROM " + Entity + " WHERE " + COL_ID + " NOT IN ( SELECT " + DRSEntity.COL_JobID + " FROM " + DRSEntity.Entity + ") AND " + COL_EndDate + " < ?", new String[]{String.valueOf(today.getTime())});
    }



    /**
     * Reports whether a job's DRS records are ready. It runs six COUNT queries: five count rows
     * that break a rule and must return zero, and the sixth requires at least one DRS for the job.
     * For example, a job with no DRS rows fails every check, and a job whose only DRS has a NULL
     * EndDate fails the DRS completion check.
     */
    public static boolean areAllDRSsValid(int jobId, SQLiteDatabase db) {

        // Check each DRSLocation has a Status if required
        String drsLocationStatusQuery = "SELECT COUNT(*) AS Count FROM "
                + DRSLocationEntity.Entity + " l INNER JOIN "
                + DRSEntity.Entity + " drs ON drs." + DRSEntity.COL_ID + " = l." + DRSLocationEntity.COL_DRSID
                + " LEFT JOIN " + LocationStatusEntity.Entity + " ls ON ls." + LocationStatusEntity.COL_ID
                + " = l." + DRSLocationEntity.COL_LocationStatusID
                + " WHERE (l." + DRSLocationEntity.COL_LocationStatusID + " = 0 OR (ls." + LocationStatusEntity.COL_ReasonRequired + " = 1 AND l." + DRSLocationEntity.COL_StatusReason + " IS NULL))"
                + " AND drs." + DRSEntity.COL_JobID + " = ?";

        // Check all DRSLocations are completed
        String drsLocationCompletedQuery = "SELECT COUNT(*) AS Count FROM "
                + DRSLocationEntity.Entity + " l INNER JOIN "
                + DRSEntity.Entity + " drs ON drs." + DRSEntity.COL_ID + " = l." + DRSLocationEntity.COL_DRSID
                + " WHERE l." + DRSLocationEntity.COL_EndDate + " IS NULL"
                + " AND drs." + DRSEntity.COL_JobID + " = ?";

        // Check all DRSs are completed
        String drsCompletedQuery = "SELECT COUNT(*) AS Count FROM "
                + DRSEntity.Entity
                + " WHERE " + DRSEntity.COL_EndDate + " IS NULL"
                + " AND " + DRSEntity.COL_JobID + " = ?";

        // Check there is at least one DRS
        String drsCountQuery = "SELECT COUNT(*) AS Count FROM "
                + DRSEntity.Entity
                + " WHERE " + DRSEntity.COL_JobID + " = ?";

        // Check that materials have been added if any locations need them
        String drsMaterialBrandsQuery =
                "SELECT COUNT(*) AS Count FROM " + DRSEntity.Entity + " d"
                        + " LEFT JOIN (SELECT " + DRSMaterialBrandsEntity.COL_DrsID + ",COUNT(*) AS MatCount FROM " + DRSMaterialBrandsEntity.Entity
                        + " GROUP BY " + DRSMaterialBrandsEntity.COL_DrsID + ") M ON d." + DRSEntity.COL_ID + " = M." + DRSMaterialBrandsEntity.COL_DrsID
                        + " LEFT JOIN (SELECT " + DRSLocationEntity.COL_DRSID + ", CASE WHEN SUM(CAST(ls." + LocationStatusEntity.COL_NeedsMaterials + " AS int)) > 0 THEN 1 ELSE 0 END AS NeedsMaterials"
                        + " FROM " + DRSLocationEntity.Entity + " l LEFT JOIN " + LocationStatusEntity.Entity + " ls ON ls." + LocationStatusEntity.COL_ID + " = l." + DRSLocationEntity.COL_LocationStatusID
                        + " GROUP BY " + DRSLocationEntity.COL_DRSID + ") N ON d." + DRSEntity.COL_ID + " = N." + DRSLocationEntity.COL_DRSID
                        + " WHERE COALESCE(N.NeedsMaterials,0) = 1 AND COALESCE(M.MatCount,0) = 0 AND " + DRSEntity.COL_JobID + " = ?";

        // Check that items have been added to locations that need them
        String locationItemsQuery = "SELECT COUNT(*) AS Count FROM "
                + DRSLocationEntity.Entity + " l INNER JOIN "
                + DRSEntity.Entity + " drs ON drs." + DRSEntity.COL_ID + " = l." + DRSLocationEntity.COL_DRSID
                + " LEFT JOIN (SELECT " + DRSLocationItemEntity.COL_LocationID + ",COUNT(*) AS ItemCount FROM " + DRSLocationItemEntity.Entity + " GROUP BY " + DRSLocationItemEntity.COL_LocationID + ") I ON l." + DRSLocationEntity.COL_ID + " = I." + DRSLocationItemEntity.COL_LocationID
                + " LEFT JOIN (SELECT " + DRSLocationEntity.COL_ID + ", CASE WHEN SUM(CAST(ls." + LocationStatusEntity.COL_NeedsItems + " AS int)) > 0 THEN 1 ELSE 0 END AS NeedsItems"
                + " FROM " + DRSLocationEntity.Entity + " l"
                + " LEFT JOIN " + LocationStatusEntity.Entity + " ls ON ls." + LocationStatusEntity.COL_ID + " = l." + DRSLocationEntity.COL_LocationStatusID
                + " GROUP BY " + DRSLocationEntity.COL_ID + ") N ON l." + DRSLocationEntity.COL_ID + " = N." + DRSLocationEntity.COL_ID
                + " WHERE COALESCE(N.NeedsItems,0) = 1 AND COALESCE(I.ItemCount,0) = 0 AND " + DRSEntity.COL_JobID + " = ?";

        // Each query binds the job ID as its only parameter. All six are opened before the try,
        // and the finally block closes each one. The status query counts locations whose status ID
        // is 0, or whose status requires a reason while the reason is NULL. The materials and
        // items queries use LEFT JOINs with COALESCE, so a DRS or location with no status, brand
        // or item rows counts as needing nothing and as having zero.
        Cursor drsLocationStatusCursor = db.rawQuery(drsLocationStatusQuery, new String[]{String.valueOf(jobId)});
        Cursor drsLocationCompletedCursor = db.rawQuery(drsLocationCompletedQuery, new String[]{String.valueOf(jobId)});
        Cursor drsMaterialBrandsCursor = db.rawQuery(drsMaterialBrandsQuery, new String[]{String.valueOf(jobId)});
        Cursor drsCompletedCursor = db.rawQuery(drsCompletedQuery, new String[]{String.valueOf(jobId)});
        Cursor drsCountCursor = db.rawQuery(drsCountQuery, new String[]{String.valueOf(jobId)});
        Cursor locationItemsCursor = db.rawQuery(locationItemsQuery, new String[]{String.valueOf(jobId)});

        try {
            // Each check below is combined with hasDRS, so a job without DRSs is never reported
            // valid even though all its rule-breaker counts are zero.
            boolean hasDRS = drsCountCursor.moveToFirst() && drsCountCursor.getInt(drsCountCursor.getColumnIndex("Count")) > 0;
            // true if all are valid
            boolean drsLocationStatusValid = drsLocationStatusCursor.moveToFirst() && drsLocationStatusCursor.getInt(drsLocationStatusCursor.getColumnIndex("Count")) == 0 && hasDRS;
            boolean drsLocationCompletedValid = drsLocationCompletedCursor.moveToFirst() && drsLocationCompletedCursor.getInt(drsLocationCompletedCursor.getColumnIndex("Count")) == 0 && hasDRS;
            boolean drsCompletedValid = drsCompletedCursor.moveToFirst() && drsCompletedCursor.getInt(drsCompletedCursor.getColumnIndex("Count")) == 0 && hasDRS;
            boolean drsMaterialBrandsValid = drsMaterialBrandsCursor.moveToFirst() && drsMaterialBrandsCursor.getInt(drsMaterialBrandsCursor.getColumnIndex("Count")) == 0 & hasDRS;
            boolean locationItemsValid = locationItemsCursor.moveToFirst() && locationItemsCursor.getInt(locationItemsCursor.getColumnIndex("Count")) == 0 & hasDRS;

            // True only when every check passed.
            return drsLocationStatusValid && drsLocationCompletedValid && drsCompletedValid && drsMaterialBrandsValid && locationItemsValid;

        } finally {
            drsLocationStatusCursor.close();
            drsLocationCompletedCursor.close();
            drsMaterialBrandsCursor.close();
            drsCompletedCursor.close();
            drsCountCursor.close();
            locationItemsCursor.close();

        }
    }
}
