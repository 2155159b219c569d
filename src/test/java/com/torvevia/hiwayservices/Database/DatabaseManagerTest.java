/*
 * Checks that the database ends at schema version 7 on a fresh install and when opened over a
 * version-5 file, probing the DRS TodayDate column and the acknowledgement table with counting
 * queries. The upgrade test first builds an old-style file by running the current onCreate, then
 * replaces DRS with its older column set and drops the acknowledgement table, so only the upgrade
 * steps can put them back.
 */
package com.torvevia.hiwayservices.Database;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.torvevia.hiwayservices.AppTest;
import com.torvevia.hiwayservices.Database.DRS.DRSEntity;
import com.torvevia.hiwayservices.Database.Jobs.JobBriefingAcknowledgement;

import org.junit.Test;

import java.io.File;
import java.util.Date;

public class DatabaseManagerTest extends AppTest {

    /** Version 7's schema: DRS.TodayDate and the acknowledgement table (queries on a missing one throw). */
    private static void assertSchema(SQLiteDatabase db) {
        assertEquals(7, db.getVersion());
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT COUNT(" + DRSEntity.COL_TodayDate + ") FROM " + DRSEntity.Entity, null));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, JobBriefingAcknowledgement.Entity));
    }

    @Test
    public void freshInstallGetsTheFullSchema() {
        assertSchema(db());
    }

    @Test
    public void versionFiveInstallIsUpgradedAndStoresADrs() {
        File file = context.getDatabasePath("hiways.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // onCreate writes the current schema into the file; the statements after it strip back
        // what version 5 did not have.
        new DatabaseManager(context).onCreate(old);
        old.execSQL("DROP TABLE " + DRSEntity.Entity);
        old.execSQL("CREATE TABLE DRS(DRSID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ServerID TEXT NOT NULL,"
                + " JobID INTEGER NOT NULL, TodayID INTEGER NOT NULL, StartDate INTEGER NOT NULL, EndDate INTEGER, CustomerOrderNo TEXT)");
        old.execSQL("DROP TABLE " + JobBriefingAcknowledgement.Entity);
        // Marking the file as version 5 and closing it leaves an old install, which the following
        // db() call must bring up to version 7.
        old.setVersion(5);
        old.close();

        SQLiteDatabase db = db();
        assertSchema(db);
        DRSEntity drs = new DRSEntity();
        drs.JobID = 5001;
        drs.TodayID = 1;
        drs.StartDate = new Date();
        // 86400000 ms is one day after the epoch; reading it back through DRSEntity.get shows that
        // the new column both stores and returns the value.
        drs.TodayDate = new Date(86400000L);
        drs.persist(db);
        assertEquals(drs.TodayDate, DRSEntity.get(drs.ID, db).TodayDate);
    }
}
