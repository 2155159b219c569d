/*
 * Opens the app's SQLite file "hiways.db" through Android's SQLiteOpenHelper. The helper calls
 * onCreate once on a fresh install, onUpgrade when the stored version is below databaseVersion,
 * and onOpen on every open. onCreate builds each table by delegating to that entity's static
 * createTable. onUpgrade patches older files in place inside one transaction, using ColumnExists
 * and TableExists to read SQLite's own schema so a step is skipped when its change is already
 * present.
 */
package com.torvevia.hiwayservices.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torvevia.hiwayservices.Database.Checklists.ChecklistAnswerEntity;
import com.torvevia.hiwayservices.Database.Checklists.ChecklistEntity;
import com.torvevia.hiwayservices.Database.Checklists.ChecklistQuestionEntity;
import com.torvevia.hiwayservices.Database.Crew.CrewEntity;
import com.torvevia.hiwayservices.Database.Crew.CrewStaffEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSLocationEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSLocationItemEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSMaterialBrandsEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSUnproductiveTimeEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSWagonEntity;
import com.torvevia.hiwayservices.Database.Images.ImageEntity;
import com.torvevia.hiwayservices.Database.Jobs.BofQEntity;
import com.torvevia.hiwayservices.Database.Jobs.JobBriefingAcknowledgement;
import com.torvevia.hiwayservices.Database.Jobs.JobEntity;
import com.torvevia.hiwayservices.Database.Jobs.JobStaffEntity;
import com.torvevia.hiwayservices.Database.Jobs.JobVehicleEntity;
import com.torvevia.hiwayservices.Database.Lookups.DisclaimerEntity;
import com.torvevia.hiwayservices.Database.Lookups.FacetActionEntity;
import com.torvevia.hiwayservices.Database.Lookups.FacetApplicationEntity;
import com.torvevia.hiwayservices.Database.Lookups.FacetColourEntity;
import com.torvevia.hiwayservices.Database.Lookups.FacetDescriptionEntity;
import com.torvevia.hiwayservices.Database.Lookups.FacetMaterialEntity;
import com.torvevia.hiwayservices.Database.Lookups.FacetMeasurementEntity;
import com.torvevia.hiwayservices.Database.Lookups.ItemTypeEntity;
import com.torvevia.hiwayservices.Database.Lookups.LocationStatusEntity;
import com.torvevia.hiwayservices.Database.Lookups.MaterialBrandEntity;
import com.torvevia.hiwayservices.Database.Lookups.OperationalTypesEntity;
import com.torvevia.hiwayservices.Database.Lookups.ProcessTypeEntity;
import com.torvevia.hiwayservices.Database.Lookups.SurfaceConditionEntity;
import com.torvevia.hiwayservices.Database.Lookups.SurfacePreparationEntity;
import com.torvevia.hiwayservices.Database.Lookups.SurfaceTypeEntity;
import com.torvevia.hiwayservices.Database.Lookups.TrafficManagementEntity;
import com.torvevia.hiwayservices.Database.Lookups.UnitEntity;
import com.torvevia.hiwayservices.Database.Lookups.UnproductiveReasonEntity;
import com.torvevia.hiwayservices.Database.Lookups.WeatherEntity;
import com.torvevia.hiwayservices.Database.RiskAssessments.RiskAssessmentAnswerEntity;
import com.torvevia.hiwayservices.Database.RiskAssessments.RiskAssessmentEntity;
import com.torvevia.hiwayservices.Database.RiskAssessments.RiskAssessmentQuestionEntity;
import com.torvevia.hiwayservices.Database.RiskAssessments.RiskAssessmentSignatureEntity;
import com.torvevia.hiwayservices.Database.Today.TodayCrewEntity;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;
import com.torvevia.hiwayservices.Database.VehicleChecklists.VehicleChecklistAnswerEntity;
import com.torvevia.hiwayservices.Database.VehicleChecklists.VehicleChecklistEntity;
import com.torvevia.hiwayservices.Database.VehicleChecklists.VehicleChecklistQuestionsEntity;
import com.torvevia.hiwayservices.Database.VehicleChecklists.VehicleChecklistSignatureEntity;
import com.torvevia.hiwayservices.Database.Vehicles.VehicleEntity;
import com.torvevia.hiwayservices.Database.Vehicles.VehicleTypeEntity;
import com.torvevia.hiwayservices.Job.BriefingAnswerEntity;
import com.torvevia.hiwayservices.Job.BriefingQuestionEntity;
import com.torvevia.hiwayservices.Job.JobBriefingSheet;
import com.torvevia.hiwayservices.Job.JobDocument;
import com.torvevia.hiwayservices.Job.OrderDocument;

import java.util.UUID;

public class DatabaseManager extends SQLiteOpenHelper {

	/**
	 * Raising this makes Android call onUpgrade on existing installs. Each upgrade block tests
	 * oldVersion, so an upgrade runs every block guarded by a version above the install's old one.
	 */
	static final int databaseVersion = 7;
	
	/**
	 * Random per instance and used only to tag this helper's "DMS" log lines, so an "opened"
	 * message can be matched with its "closed" message when several helpers exist at once.
	 */
	UUID _uuid = UUID.randomUUID();

	public DatabaseManager(Context context) {
		// The null cursor factory selects default cursors; the helper does not open the file here,
		// only on the first getReadableDatabase or getWritableDatabase call.
		super(context, "hiways.db", null, databaseVersion);
		Log.d("DMS", _uuid.toString() + " opened");
	}

	@Override
	public synchronized void close() {
		// Closes any database this helper holds, so a later get call reopens it.
		super.close();
		Log.d("DMS", _uuid.toString() + " closed");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file has no schema yet, so a fresh install gets its tables straight
		// from these calls and never passes through onUpgrade; any column an upgrade block adds
		// must therefore also be in the matching createTable.
		BofQEntity.createTable(db);
		ChecklistEntity.createTable(db);
		ChecklistAnswerEntity.createTable(db);
		ChecklistQuestionEntity.createTable(db);
		CrewEntity.createTable(db);
		CrewStaffEntity.createTable(db);
		DisclaimerEntity.createTable(db);
		DRSEntity.createTable(db);
		DRSLocationEntity.createTable(db);
		DRSLocationItemEntity.createTable(db);
		DRSUnproductiveTimeEntity.createTable(db);
		DRSWagonEntity.createTable(db);
		FacetActionEntity.createTable(db);
		FacetApplicationEntity.createTable(db);
		FacetColourEntity.createTable(db);
		FacetDescriptionEntity.createTable(db);
		MaterialBrandEntity.createTable(db);
		DRSMaterialBrandsEntity.createTable(db);
		FacetMaterialEntity.createTable(db);
		FacetMeasurementEntity.createTable(db);
		GlobalsEntity.createTable(db);
		ImageEntity.createTable(db);
		IncidentEntity.createTable(db);
		ItemTypeEntity.createTable(db);
		UnitEntity.createTable(db);
		JobEntity.createTable(db);
		JobStaffEntity.createTable(db);
		JobVehicleEntity.createTable(db);
		JobBriefingSheet.createTable(db);
		JobBriefingAcknowledgement.createTable(db);
		OrderDocument.createTable(db);
		JobDocument.createTable(db);
		LocationStatusEntity.createTable(db);
		LogEntity.createTable(db);
		ProcessTypeEntity.createTable(db);
		RiskAssessmentAnswerEntity.createTable(db);
		BriefingQuestionEntity.createTable(db);
		BriefingAnswerEntity.createTable(db);
		RiskAssessmentEntity.createTable(db);
		RiskAssessmentSignatureEntity.createTable(db);
		RiskAssessmentQuestionEntity.createTable(db);
		RoadLiningItemEntity.createTable(db);
		StaffEntity.createTable(db);
		SurfaceTypeEntity.createTable(db);
		TodayCrewEntity.createTable(db);
		TodayEntity.createTable(db);
		UnproductiveReasonEntity.createTable(db);
		VehicleChecklistAnswerEntity.createTable(db);
		VehicleChecklistEntity.createTable(db);
		VehicleChecklistQuestionsEntity.createTable(db);
		VehicleChecklistSignatureEntity.createTable(db);
		VehicleEntity.createTable(db);
		VehicleTypeEntity.createTable(db);
		WeatherEntity.createTable(db);
		SurfaceConditionEntity.createTable(db);
		SurfacePreparationEntity.createTable(db);
        TrafficManagementEntity.createTable(db);
        OperationalTypesEntity.createTable(db);

	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
	    super.onOpen(db);
	    // SQLite leaves foreign key enforcement off by default and the setting is per connection,
	    // so it is switched on at each open rather than once in onCreate.
	    db.setForeignKeyConstraintsEnabled(true);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// One transaction covers every block, so if any statement throws, setTransactionSuccessful
		// is skipped and endTransaction discards the work of all blocks, not just the failing one.
		db.beginTransaction();
        try {
            // Blocks are cumulative, not else-if: a file at version 1 runs all six blocks in
            // order, while one at version 5 runs only the blocks for 6 and 7.
            if (oldVersion < 2) {
            	// Only the first of the two columns is checked; both are added together, so the
            	// first one's presence stands for both.
            	if (!ColumnExists(db, DRSLocationEntity.Entity, DRSLocationEntity.COL_ArriveTime))
            	{
            		db.execSQL("ALTER TABLE " + DRSLocationEntity.Entity + " ADD COLUMN " + DRSLocationEntity.COL_ArriveTime + " INTEGER;");
            		db.execSQL("ALTER TABLE " + DRSLocationEntity.Entity + " ADD COLUMN " + DRSLocationEntity.COL_LeftTime + " INTEGER;");
            	}
            }
            if (oldVersion < 3) {
            	// This one check on the checklist's start fuel column guards all five ALTERs,
            	// including those on the job vehicle and vehicle tables.
            	if (!ColumnExists(db, VehicleChecklistEntity.Entity, VehicleChecklistEntity.COL_StartFuel))
            	{
	            	// SQLite refuses to add a NOT NULL column without a non-null default, so
	            	// DEFAULT 0 is what lets existing checklist rows take the new column.
	            	db.execSQL("ALTER TABLE " + VehicleChecklistEntity.Entity + " ADD COLUMN " + VehicleChecklistEntity.COL_StartFuel + " INTEGER NOT NULL DEFAULT 0;");
	            	db.execSQL("ALTER TABLE " + VehicleChecklistEntity.Entity + " ADD COLUMN " + VehicleChecklistEntity.COL_EndFuel + " INTEGER NOT NULL DEFAULT 0;");
	            	db.execSQL("ALTER TABLE " + JobVehicleEntity.Entity + " ADD COLUMN " + JobVehicleEntity.COL_StartFuel + " INTEGER;");
	            	db.execSQL("ALTER TABLE " + JobVehicleEntity.Entity + " ADD COLUMN " + JobVehicleEntity.COL_EndFuel + " INTEGER;");
	            	db.execSQL("ALTER TABLE " + VehicleEntity.Entity + " ADD COLUMN " + VehicleEntity.COL_Fuel + " INTEGER NOT NULL DEFAULT 0;");
            	}
            }
            if (oldVersion < 4) {
            	if (!ColumnExists(db, JobBriefingSheet.Entity, JobBriefingSheet.COL_RAMSlink)) {
                	// Existing briefing sheets get an empty string rather than NULL in the new
                	// column.
                	db.execSQL("ALTER TABLE " + JobBriefingSheet.Entity + " ADD COLUMN " + JobBriefingSheet.COL_RAMSlink + " TEXT NOT NULL DEFAULT '';");
            	}
            }
            if (oldVersion < 5) {
            	// The job and DRS columns are checked separately, so either can be added alone if
            	// the other already exists.
            	if (!ColumnExists(db, JobEntity.Entity, JobEntity.COL_CustomerOrderNo)) {
            		db.execSQL("ALTER TABLE " + JobEntity.Entity + " ADD COLUMN " + JobEntity.COL_CustomerOrderNo + " TEXT;");
            	}
            	if (!ColumnExists(db, DRSEntity.Entity, DRSEntity.COL_CustomerOrderNo)) {
            		db.execSQL("ALTER TABLE " + DRSEntity.Entity + " ADD COLUMN " + DRSEntity.COL_CustomerOrderNo + " TEXT;");
            	}
            }
            if (oldVersion < 6) {
            	if (!ColumnExists(db, DRSEntity.Entity, DRSEntity.COL_TodayDate)) {
            		db.execSQL("ALTER TABLE " + DRSEntity.Entity + " ADD COLUMN " + DRSEntity.COL_TodayDate + " INTEGER;");
            	}
            }            
            if (oldVersion < 7) {
            	// Built by the same createTable call that onCreate makes.
            	if (!TableExists(db, JobBriefingAcknowledgement.Entity)) {
            		JobBriefingAcknowledgement.createTable(db);
            	}
            }
            db.setTransactionSuccessful();
        }catch(Exception e) {
        		Log.e("Database Manager", e.getMessage());
        		e.printStackTrace();
        }
        finally {
        	db.endTransaction();
        }   
	}
	
	public boolean ColumnExists(SQLiteDatabase db, String tableName, String columnName) {
		Cursor tableInfo = db.rawQuery("PRAGMA table_info(" +  tableName  + ")", null);
		boolean exists = false;
		if(tableInfo.moveToFirst()) {
			do {
				String name = tableInfo.getString(tableInfo.getColumnIndex("name"));
				if(name.equals(columnName)) {
					exists = true;
					break;
				}	            
			} while (tableInfo.moveToNext());
		}  
		tableInfo.close();
		return exists;
	}
	
	public boolean TableExists(SQLiteDatabase db, String tableName) {		 
	   // sqlite_master also lists indexes and triggers under their table's tbl_name; since the
	   // name is fixed by the bound parameter, DISTINCT leaves at most one row, so any count above
	   // zero means the table exists.
	   Cursor tableNames = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { tableName });	        
        boolean exists = false;
        try {
            if (tableNames != null) {
                if (tableNames.getCount() > 0) {
                    exists = true;
                }
            }
        } catch (Exception ex) {
        	Log.e("Database Manager - Table Exists", ex.getMessage());
        } finally {
            if (tableNames != null)
                tableNames.close();
        }
        return exists;
    }
	
	@Override
	public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }
	
}
