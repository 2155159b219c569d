/*
 * Gathers the end-of-day readiness checks for the signed-in crew's open today record and folds
 * them into one pass/fail answer. create runs seven COUNT queries over the DRS, location, item,
 * material brand and briefing acknowledgement tables, turns each count into a flag that is true
 * when nothing is outstanding, and records each wagon's end checklist ID. validateDrs then needs
 * every flag true and every wagon checked, so create must fill the object first.
 */
package com.torvevia.hiwayservices.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.DRS.DRSEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSLocationEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSLocationItemEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSMaterialBrandsEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSWagonEntity;
import com.torvevia.hiwayservices.Database.Jobs.JobBriefingAcknowledgement;
import com.torvevia.hiwayservices.Database.Jobs.JobEntity;
import com.torvevia.hiwayservices.Database.Lookups.LocationStatusEntity;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;

import java.util.HashMap;

public class EndOfDay {

	public boolean LocationsContainItems;
	public boolean LocationsFinished;
	public boolean LocationStatusesSet;
	public boolean DRSsFinished;
	public boolean MaterialsAdded;
	public boolean eodBriefingSheetsAcknowledged;
	/**
	 * Maps each of today's wagon IDs to its end checklist ID; any null value fails validateDrs.
	 */
	public HashMap<Integer, Integer> vehicleChecklistsID;
	
	/**
	 * An empty map, with no vehicles, passes the vehicle part; a map never set, as on an object
	 * not built by create, makes the loop throw a NullPointerException.
	 */
	public boolean validateDrs() {
		boolean vehiclesFinished = true;

		for (Integer vehicleId : vehicleChecklistsID.keySet())
		{
			if (vehicleChecklistsID.get(vehicleId) == null) 
			{
				vehiclesFinished = false;
				break;
			}
		}
		
		return LocationsContainItems && LocationsFinished && LocationStatusesSet && DRSsFinished && MaterialsAdded && vehiclesFinished && eodBriefingSheetsAcknowledged;
	}
	
	public static EndOfDay create(Context context, SQLiteDatabase db) {

		// Its ID is bound into six of the seven queries, so an open today row must be present for
		// this crew.
		TodayEntity uncompletedToday = TodayEntity.getUncompleted(User.getAuthenticationToken(context).CrewID, db);
		// Counts joined job and DRS rows whose job has no acknowledgement row. No today ID is
		// bound, so it covers every job with a DRS; a job with two DRS rows counts twice, which
		// does not matter since only zero versus non-zero is used.
		String eodBriefingSheetsQuery = 
				"SELECT COUNT(*) " +
				"FROM " + JobEntity.Entity + " j " +
				"INNER JOIN " + DRSEntity.Entity + " d " +
					"ON d." + DRSEntity.COL_JobID + " = j." + JobEntity.COL_ID + " " +
				"WHERE NOT EXISTS (" +
					"SELECT jba." + JobBriefingAcknowledgement.COL_JobID + " " +
					"FROM " + JobBriefingAcknowledgement.Entity + " jba " + 
					"WHERE jba." + JobBriefingAcknowledgement.COL_JobID + " = j." + JobEntity.COL_ID + ")"
				;
		
		String locationItemQuery =
		"SELECT COUNT(*) AS Count " +
		"FROM " + DRSLocationEntity.Entity + " l " +
		"INNER JOIN " + DRSEntity.Entity + " drs ON drs." + DRSEntity.COL_ID + " = l." + DRSLocationEntity.COL_DRSID + " " +
		"LEFT JOIN (" +
				"SELECT " + DRSLocationItemEntity.COL_LocationID + ",COUNT(*) AS ItemCount " +
				"FROM " + DRSLocationItemEntity.Entity + " " +
				"GROUP BY " + DRSLocationItemEntity.COL_LocationID + ") I ON l." + DRSLocationEntity.COL_ID + " = I." + DRSLocationItemEntity.COL_LocationID + " " +
		"LEFT JOIN (" +
				"SELECT " + DRSLocationEntity.COL_ID + ", " +
				"CASE WHEN SUM(CAST(ls." + LocationStatusEntity.COL_NeedsItems + " AS int)) > 0 THEN 1 ELSE 0 END AS NeedsItems " +
				"FROM " + DRSLocationEntity.Entity + " l " +
				"LEFT JOIN " + LocationStatusEntity.Entity + " ls ON ls." + LocationStatusEntity.COL_ID + " = l." + DRSLocationEntity.COL_LocationStatusID + " " +
				"GROUP BY " + DRSLocationEntity.COL_ID + ") N ON l." + DRSLocationEntity.COL_ID + " = N." + DRSLocationEntity.COL_ID + " " +
		"WHERE COALESCE(N.NeedsItems,0) = 1 AND COALESCE(I.ItemCount,0) = 0 " +
			"AND " + DRSEntity.COL_TodayID + " = ?";
		
		String locationsQuery = "SELECT COUNT(*) AS Count FROM " + DRSLocationEntity.Entity + " l " +
		"INNER JOIN " + DRSEntity.Entity + " drs ON drs." + DRSEntity.COL_ID + " = l." + DRSLocationEntity.COL_DRSID + " " +
		"WHERE l." + DRSLocationEntity.COL_EndDate + " IS NULL AND drs." + DRSEntity.COL_TodayID + " = ?";
		
		String drsQuery = "SELECT COUNT(*) AS Count FROM " + DRSEntity.Entity + " " +
		"WHERE " + DRSEntity.COL_EndDate + " IS NULL " +
			"AND " + DRSEntity.COL_TodayID + " = ?";
		
		String drsCountQuery = "SELECT COUNT(*) AS Count FROM " + DRSEntity.Entity + " " +
		"WHERE " + DRSEntity.COL_TodayID + " = ?";
		
		// A location lacks a status when its status ID is 0, or when its status requires a reason
		// and none is entered.
		String locationsStatusQuery = "SELECT COUNT(*) AS Count " +
		"FROM " + DRSLocationEntity.Entity + " l " +
		"INNER JOIN " + DRSEntity.Entity + " drs ON drs." + DRSEntity.COL_ID + " = l." + DRSLocationEntity.COL_DRSID + " " +
		"LEFT JOIN " + LocationStatusEntity.Entity + " ls ON ls." + LocationStatusEntity.COL_ID + " = l." + DRSLocationEntity.COL_LocationStatusID + " " +
		"WHERE (l." + DRSLocationEntity.COL_LocationStatusID + " = 0 OR (ls." + LocationStatusEntity.COL_ReasonRequired + " = 1 AND l." + DRSLocationEntity.COL_StatusReason + " IS NULL)) " +
			"AND drs." + DRSEntity.COL_TodayID + " = ?";

		// N is grouped per DRS, so one location needing materials is enough to require at least
		// one brand row for that DRS.
		String materialsQuery = "SELECT COUNT(*) AS Count " +  
		"FROM " + DRSEntity.Entity + " d " +
		"LEFT JOIN (" +
				"SELECT " + DRSMaterialBrandsEntity.COL_DrsID + ",COUNT(*) AS MatCount " +
				"FROM " + DRSMaterialBrandsEntity.Entity + " " +
				"GROUP BY " + DRSMaterialBrandsEntity.COL_DrsID + ") M ON d." + DRSEntity.COL_ID + " = M." + DRSMaterialBrandsEntity.COL_DrsID + " " +
		"LEFT JOIN (" +
				"SELECT " + DRSLocationEntity.COL_DRSID + ", " +
				"CASE WHEN SUM(CAST(ls." + LocationStatusEntity.COL_NeedsMaterials + " AS int)) > 0 THEN 1 ELSE 0 END AS NeedsMaterials " +
				"FROM " + DRSLocationEntity.Entity + " l " +
				"LEFT JOIN " + LocationStatusEntity.Entity + " ls ON ls." + LocationStatusEntity.COL_ID + " = l." + DRSLocationEntity.COL_LocationStatusID + " " +
				"GROUP BY " + DRSLocationEntity.COL_DRSID + ") N ON d." + DRSEntity.COL_ID + " = N." + DRSLocationEntity.COL_DRSID + " " +
		"WHERE COALESCE(N.NeedsMaterials,0) = 1 AND COALESCE(M.MatCount,0) = 0 " +
			"AND " + DRSEntity.COL_TodayID + " = ?";
		
		Cursor eodBriefingSheetsCursor = db.rawQuery(eodBriefingSheetsQuery, new String[] {});
		Cursor itemCursor = db.rawQuery(locationItemQuery, new String[] { String.valueOf(uncompletedToday.ID) });
		Cursor locationCursor = db.rawQuery(locationsQuery, new String[] { String.valueOf(uncompletedToday.ID) });
		Cursor materialCursor = db.rawQuery(materialsQuery, new String[] { String.valueOf(uncompletedToday.ID) });
		Cursor drsCursor = db.rawQuery(drsQuery, new String[] { String.valueOf(uncompletedToday.ID) });
		Cursor drsCountCursor = db.rawQuery(drsCountQuery, new String[] { String.valueOf(uncompletedToday.ID) });
		Cursor locationStatusCursor = db.rawQuery(locationsStatusQuery, new String[] { String.valueOf(uncompletedToday.ID) });

		// COUNT without GROUP BY always returns one row, so each moveToFirst below succeeds and
		// every flag is set.
		try {
			EndOfDay eod = new EndOfDay();
			// Each location and DRS flag is combined with hasDRS, so zero counts on a day with no
			// DRS still give false: 0 open locations and 0 DRS rows yields LocationsFinished
			// false.
			boolean hasDRS = drsCountCursor.moveToFirst() && drsCountCursor.getInt(drsCountCursor.getColumnIndex("Count")) > 0;
			
			// The briefing flag is the only check not tied to hasDRS.
			if (eodBriefingSheetsCursor.moveToFirst())
				eod.eodBriefingSheetsAcknowledged = eodBriefingSheetsCursor.getInt(0) == 0;
			
			if (itemCursor.moveToFirst())
				eod.LocationsContainItems = itemCursor.getInt(itemCursor.getColumnIndex("Count")) == 0 && hasDRS;

			if (locationCursor.moveToFirst())
				eod.LocationsFinished = locationCursor.getInt(locationCursor.getColumnIndex("Count")) == 0 && hasDRS;

			if (drsCursor.moveToFirst())
				eod.DRSsFinished = drsCursor.getInt(drsCursor.getColumnIndex("Count")) == 0 && hasDRS;

			if (locationStatusCursor.moveToFirst())
				eod.LocationStatusesSet = locationStatusCursor.getInt(locationStatusCursor.getColumnIndex("Count")) == 0 & hasDRS;

			if (materialCursor.moveToFirst())
				eod.MaterialsAdded = materialCursor.getInt(materialCursor.getColumnIndex("Count")) == 0 & hasDRS;

			eod.vehicleChecklistsID = new HashMap<>();
			// Keyed by wagon ID, so if two wagon rows share an ID only the later one's checklist
			// ID is kept.
			for (DRSWagonEntity drsWagon : uncompletedToday.getVehicles(db))
			{
				eod.vehicleChecklistsID.put(drsWagon.WagonID, drsWagon.checklistEndID);
			}

			return eod;
		} finally {
			eodBriefingSheetsCursor.close();
			itemCursor.close();
			locationCursor.close();
			materialCursor.close();
			drsCursor.close();
			drsCountCursor.close();
			locationStatusCursor.close();
		}
	}
}
