/*
 * Holds one job's briefing sheet in two forms: JSON fields mapped by Gson @SerializedName names,
 * and a row in a SQLite table named BriefingSheet keyed by the job id. createTable drops and
 * recreates that table, persist writes the sheet as an update or an insert depending on exists,
 * and getByJob reads a row back into a new object. The two dates are stored as epoch milliseconds
 * in INTEGER columns and turned back into Date on load. ID is transient, so Gson leaves it out and
 * it must be set with setID before persist.
 */
package com.torvevia.hiwayservices.Job;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class JobBriefingSheet {
    /**
     * Table and column names shared by createTable, getValues and getByJob, so renaming a column
     * means changing only its constant. COL_ID holds the job id and is the primary key.
     */
    public static String
            Entity = "BriefingSheet",
            COL_ID = "JobID",
            COL_ReferenceNumber = "ReferenceNumber",
            COL_VersionNumber = "VersionNumber",
            COL_ClientContractTitle = "ClientContractTitle",
            COL_SiteAddress = "SiteAddress",
            COL_PreparedBy = "PreparedBy",
            COL_EffectiveDate = "EffectiveDate",
            COL_ContractNo = "ContractNo",
            COL_ContractTitle = "ContractTitle",
            COL_StartDate = "StartDate",
            COL_Duration = "Duration",
            COL_SiteProfile = "SiteProfile",
            COL_Operations = "Operations",
            COL_Materials = "Materials",
            COL_PlantEquipment = "PlantEquipment",
            COL_HighRisk = "HighRisk",
            COL_SiteTraffic = "SiteTraffic",
            COL_SiteEnvironment = "SiteEnvironment",
            COL_RAMSlink = "RAMSlink"
            ;

    /**
     * transient keeps Gson from reading or writing this field; a sheet parsed from JSON has ID 0
     * until setID is called.
     */
    private transient int ID;

    @SerializedName("ReferenceNumber")
    private String referenceNumber;

    @SerializedName("VersionNumber")
    private String versionNumber;

    @SerializedName("ClientContractTitle")
    private String clientContractTitle;

    @SerializedName("SiteAddress")
    private String siteAddress;

    @SerializedName("PreparedBy")
    private String preparedBy;

    /**
     * Kept as a Date in memory and written as milliseconds since the epoch.
     */
    @SerializedName("EffectiveDate")
    private Date effectiveDate;

    @SerializedName("ContractNo")
    private String contractNo;

    @SerializedName("ContractTitle")
    private String contractTitle;

    /**
     * Stored the same way as effectiveDate.
     */
    @SerializedName("StartDate")
    private Date startDate;

    @SerializedName("Duration")
    private String duration;

    @SerializedName("SiteProfile")
    private String siteProfile;

    @SerializedName("Operations")
    private String operations;

    @SerializedName("Materials")
    private String materials;

    @SerializedName("PlantEquipment")
    private String plantEquipment;

    @SerializedName("HighRisk")
    private String highRisk;

    @SerializedName("SiteTraffic")
    private String siteTraffic;

    @SerializedName("SiteEnvironment")
    private String siteEnvironment;

    @SerializedName("RAMSlink")
    private String ramsLink;

    /**
     * Filled only from JSON: this class has no column, getter or setter for it, so persist and
     * getByJob leave it untouched and a loaded sheet has it null.
     */
    @SerializedName("Acknowledged")
    private Date acknowledged;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getClientContractTitle() {
        return clientContractTitle;
    }

    public void setClientContractTitle(String clientContractTitle) {
        this.clientContractTitle = clientContractTitle;
    }

    public String getSiteAddress() {
        return siteAddress;
    }

    public void setSiteAddress(String siteAddress) {
        this.siteAddress = siteAddress;
    }

    public String getPreparedBy() {
        return preparedBy;
    }

    public void setPreparedBy(String preparedBy) {
        this.preparedBy = preparedBy;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getContractTitle() {
        return contractTitle;
    }

    public void setContractTitle(String contractTitle) {
        this.contractTitle = contractTitle;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSiteProfile() {
        return siteProfile;
    }

    public void setSiteProfile(String siteProfile) {
        this.siteProfile = siteProfile;
    }

    public String getOperations() {
        return operations;
    }

    public void setOperations(String operations) {
        this.operations = operations;
    }

    public String getMaterials() {
        return materials;
    }

    public void setMaterials(String materials) {
        this.materials = materials;
    }

    public String getPlantEquipment() {
        return plantEquipment;
    }

    public void setPlantEquipment(String plantEquipment) {
        this.plantEquipment = plantEquipment;
    }

    public String getHighRisk() {
        return highRisk;
    }

    public void setHighRisk(String highRisk) {
        this.highRisk = highRisk;
    }

    public String getSiteTraffic() {
        return siteTraffic;
    }

    public void setSiteTraffic(String siteTraffic) {
        this.siteTraffic = siteTraffic;
    }

    public String getSiteEnvironment() {
        return siteEnvironment;
    }

    public void setSiteEnvironment(String siteEnvironment) {
        this.siteEnvironment = siteEnvironment;
    }

    public String getRamsLink() {
        return ramsLink;
    }

    public void setRamsLink(String ramsLink) {
        this.ramsLink = ramsLink;
    }

    /**
     * Because the table is dropped first, running this wipes every stored sheet. Every column is
     * NOT NULL, so each field must be set before a row can be written.
     */
    public static void createTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + Entity);

        String table = "CREATE TABLE " + Entity + "("
            + COL_ID + " INTEGER PRIMARY KEY NOT NULL,"
            + COL_ReferenceNumber + " TEXT NOT NULL,"
            + COL_VersionNumber + " TEXT NOT NULL,"
            + COL_ClientContractTitle + " TEXT NOT NULL,"
            + COL_SiteAddress + " TEXT NOT NULL,"
            + COL_PreparedBy + " TEXT NOT NULL,"
            + COL_EffectiveDate + " INTEGER NOT NULL,"
            + COL_ContractNo + " TEXT NOT NULL,"
            + COL_ContractTitle + " TEXT NOT NULL,"
            + COL_StartDate + " INTEGER NOT NULL,"
            + COL_Duration + " TEXT NOT NULL,"
            + COL_SiteProfile + " TEXT NOT NULL,"
            + COL_Operations + " TEXT NOT NULL,"
            + COL_Materials + " TEXT NOT NULL,"
            + COL_PlantEquipment + " TEXT NOT NULL, "
            + COL_HighRisk + " TEXT NOT NULL, "
            + COL_SiteTraffic + " TEXT NOT NULL, "
            + COL_SiteEnvironment + " TEXT NOT NULL,"
            + COL_RAMSlink + " TEXT NOT NULL)";
        // The statement is built by string concatenation from the constants above, which is safe
        // for execSQL because no user data is involved.
        database.execSQL(table);
    }

    /**
     * Selects every column only to test whether any row exists; moveToFirst returns false on an
     * empty result, and the cursor is closed before returning.
     */
    public static boolean exists(int id, SQLiteDatabase database) {
        String query = "SELECT * FROM " + Entity +
                " WHERE " + COL_ID + " = ? ";
        // The id is passed as a bound argument, not spliced into the SQL.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Upsert in two steps: a row with the same job id is overwritten, otherwise a new one is
     * added. An ID that was never set is 0, so all such sheets share the key 0.
     */
    public void persist(SQLiteDatabase database) {
        // SQLiteDatabase.insert reports a failed insert, such as a null in a NOT NULL column, by
        // returning -1 rather than throwing.
        if (exists(ID, database))
            database.update(Entity, getValues(), COL_ID + " = ?", new String[]{String.valueOf(ID)});
        else
            database.insert(Entity, null, getValues());
    }

    /**
     * ID is included, so an update rewrites the key with the value it already has, and an insert
     * uses it as the primary key instead of letting SQLite pick one.
     */
    protected ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(COL_ID, ID);
        values.put(COL_ReferenceNumber, getReferenceNumber());
        values.put(COL_VersionNumber, getVersionNumber());
        values.put(COL_ClientContractTitle, getClientContractTitle());
        values.put(COL_SiteAddress, getSiteAddress());
        values.put(COL_PreparedBy, getPreparedBy());
        // getTime() on a null date throws a NullPointerException, so effectiveDate and startDate
        // must both be set before getValues or persist runs.
        values.put(COL_EffectiveDate, getEffectiveDate().getTime());
        values.put(COL_ContractNo, getContractNo());
        values.put(COL_ContractTitle, getContractTitle());
        values.put(COL_StartDate, getStartDate().getTime());
        values.put(COL_Duration, getDuration());
        values.put(COL_SiteProfile, getSiteProfile());
        values.put(COL_Operations, getOperations());
        values.put(COL_Materials, getMaterials());
        values.put(COL_PlantEquipment, getPlantEquipment());
        values.put(COL_HighRisk, getHighRisk());
        values.put(COL_SiteTraffic, getSiteTraffic());
        values.put(COL_SiteEnvironment, getSiteEnvironment());
        values.put(COL_RAMSlink, getRamsLink());
        return values;
    }

    /**
     * Returns null when no row has this job id; otherwise returns a new sheet with every stored
     * column filled and acknowledged left null.
     */
    public static JobBriefingSheet getByJob(int jobId, SQLiteDatabase database)
    {
        String q = "SELECT * FROM " + Entity + " WHERE " + COL_ID + " = ?";
        Cursor cursor = database.rawQuery(q, new String[] {String.valueOf(jobId)});

        JobBriefingSheet briefingSheet = null;

        // The finally block closes the cursor on the early null return as well as on the normal
        // path.
        try {

            boolean result = cursor.moveToFirst();
            if (!result) {
                return null;
            }

            briefingSheet = new JobBriefingSheet();
            // Columns are found by name through getColumnIndex, so their order in the table does
            // not matter.
            briefingSheet.setID(cursor.getInt(cursor.getColumnIndex(COL_ID)));
            briefingSheet.setReferenceNumber(cursor.getString(cursor.getColumnIndex(COL_ReferenceNumber)));
            briefingSheet.setVersionNumber(cursor.getString(cursor.getColumnIndex(COL_VersionNumber)));
            briefingSheet.setClientContractTitle(cursor.getString(cursor.getColumnIndex(COL_ClientContractTitle)));
            briefingSheet.setSiteAddress(cursor.getString(cursor.getColumnIndex(COL_SiteAddress)));
            briefingSheet.setPreparedBy(cursor.getString(cursor.getColumnIndex(COL_PreparedBy)));
            // Undoes the millisecond conversion done in getValues; 0 milliseconds would load as
            // the epoch.
            briefingSheet.setEffectiveDate(new Date(cursor.getLong(cursor.getColumnIndex(COL_EffectiveDate))));
            briefingSheet.setContractNo(cursor.getString(cursor.getColumnIndex(COL_ContractNo)));
            briefingSheet.setContractTitle(cursor.getString(cursor.getColumnIndex(COL_ContractTitle)));
            briefingSheet.setStartDate(new Date(cursor.getLong(cursor.getColumnIndex(COL_StartDate))));
            briefingSheet.setDuration(cursor.getString(cursor.getColumnIndex(COL_Duration)));
            briefingSheet.setSiteProfile(cursor.getString(cursor.getColumnIndex(COL_SiteProfile)));
            briefingSheet.setOperations(cursor.getString(cursor.getColumnIndex(COL_Operations)));
            briefingSheet.setMaterials(cursor.getString(cursor.getColumnIndex(COL_Materials)));
            briefingSheet.setPlantEquipment(cursor.getString(cursor.getColumnIndex(COL_PlantEquipment)));
            briefingSheet.setHighRisk(cursor.getString(cursor.getColumnIndex(COL_HighRisk)));
            briefingSheet.setSiteTraffic(cursor.getString(cursor.getColumnIndex(COL_SiteTraffic)));
            briefingSheet.setSiteEnvironment(cursor.getString(cursor.getColumnIndex(COL_SiteEnvironment)));
            briefingSheet.setRamsLink(cursor.getString(cursor.getColumnIndex(COL_RAMSlink)));
        } finally {
            cursor.close();
        }

        return briefingSheet;
    }
}
