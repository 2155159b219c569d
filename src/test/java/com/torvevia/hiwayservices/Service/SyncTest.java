package com.torvevia.hiwayservices.Service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvevia.hiwayservices.AppTest;
import com.torvevia.hiwayservices.HomeActivity;
import com.torvevia.hiwayservices.Database.Crew.CrewStaffEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSLocationEntity;
import com.torvevia.hiwayservices.Database.IncidentEntity;
import com.torvevia.hiwayservices.Database.LogEntity;
import com.torvevia.hiwayservices.Database.Lookups.LocationStatusEntity;
import com.torvevia.hiwayservices.Database.Lookups.SurfaceTypeEntity;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;
import com.torvevia.hiwayservices.Database.Vehicles.VehicleEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import officeserver.OfficeServer;

public class SyncTest extends AppTest {

    /** Schedules a sync as Home's Sync does and runs it. */
    private JobScheduler runScheduledSync() throws Exception {
        SyncScheduler.schedule(context, null);
        // The scheduler is returned so a test can inspect what is still pending after the run,
        // such as a job queued again after a failure.
        return runPendingSync();
    }

    @Test
    public void scheduledSyncBringsTheLookupsThenUploadsTheDaysWork() throws Exception {
        // The first sync starts from an empty database, so these counts must match
        // stubs/data/office.json: three staff in crew 10, three vehicles, four location statuses
        // and three surface types. Editing that file changes what these asserts expect.
        runScheduledSync();
        SQLiteDatabase db = db();
        assertEquals(3, CrewStaffEntity.getStaff(10, db).size());
        assertEquals(3, VehicleEntity.getAll(db).size());
        assertEquals(4, LocationStatusEntity.getAll(db).size());
        assertEquals(3, SurfaceTypeEntity.getAll(db).size());

        // The DRS and the incident point at this day's Today row by its ID. The location points at
        // the DRS by the DRS's ID, so the DRS must be persisted before its ID is copied.
        TodayEntity today = startDay(1, 2);
        DRSEntity drs = new DRSEntity();
        drs.JobID = 5001;
        drs.TodayID = today.ID;
        drs.StartDate = new Date();
        drs.persist(db);
        DRSLocationEntity location = new DRSLocationEntity();
        location.DRSID = drs.ID;
        location.Location = "Junction 3";
        location.SurfaceTypeID = 1;
        location.StartDate = new Date();
        location.persist(db);
        IncidentEntity incident = new IncidentEntity();
        incident.JobID = 5001;
        incident.TodayID = today.ID;
        incident.CrewID = 10;
        incident.Description = "Cone struck";
        incident.Date = new Date();
        incident.persist(db);
        runScheduledSync();

        // The server keeps DRSs and incidents by ServerID and replaces any earlier upload with the
        // same ServerID, so exactly one of each is expected here.
        assertEquals(1, server.uploadedDrs().size());
        JsonObject uploaded = server.uploadedDrs().get(0);
        assertEquals(drs.ServerID, uploaded.get("ServerID").getAsString());
        // Locations travel nested in their DRS as a Locations array, not as a separate upload
        // list.
        assertEquals("Junction 3", uploaded.getAsJsonArray("Locations").get(0).getAsJsonObject().get("Location").getAsString());
        assertEquals(1, server.uploadedIncidents().size());
        assertEquals(incident.ServerID, server.uploadedIncidents().get(0).get("ServerID").getAsString());
    }

    @Test
    public void failedSyncIsLoggedAndRescheduledAndTheLogGoesUpNextTime() throws Exception {
        // With the server stopped, the sync's requests cannot connect, which is the failure path
        // under test.
        server.stop();
        JobScheduler scheduler = runScheduledSync();
        // get(0) assumes at least one job is still pending. Its service being SyncScheduler shows
        // the sync was queued again after failing.
        assertEquals(SyncScheduler.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        assertEquals(1, LogEntity.getAll(db()).size());

        // A stopped HttpServer cannot be started again, so a new one is made. Its upload lists
        // start empty, so uploadedLogs below counts only what this second sync sent.
        server = OfficeServer.start(8765, Paths.get("stubs/data/office.json"));
        runScheduledSync();
        assertEquals(1, server.uploadedLogs().size());
        // The local log row is expected to be gone once a sync has uploaded it.
        assertTrue(LogEntity.getAll(db()).isEmpty());
    }

    @Test
    public void homeOffersTheUpdateOnlyWhenTheServerIsNewerAndDownloadsIt() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A one-element array lets the anonymous callback store a result that the waitFor lambda
        // can read.
        String[] check = new String[1];
        // Runs after Home's own check (AsyncTasks run one at a time, in order).
        ApplicationUpdater.updateAvailable(context, new ApplicationUpdater.OnUpdateCheck() {
            public void updateAvailable() { check[0] = "update"; }
            public void upToDate() { check[0] = "upToDate"; }
            public void onError() { check[0] = "error"; }
        });
        waitFor(() -> check[0] != null);
        // VersionCode starts from the data file's Version, and with it the app counts as current,
        // so the first Home shows no offer.
        assertEquals("upToDate", check[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising the server's version to 2 makes the second Home's own check find an update and
        // show the dialog.
        server.VersionCode = 2;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("An update is available.", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The activity starts only after the download completes, hence the wait rather than an
        // immediate assert.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent names the file through a content URI of the app's FileProvider. The
        // file itself lies under LR/download on external storage.
        assertEquals("content://com.torvevia.hiwayservices.FileProvider/download/app.apk", install.getData().toString());
        File apk = new File(Environment.getExternalStorageDirectory(), "LR/download/app.apk");
        String update = JsonParser.parseString(Files.readString(Paths.get("stubs/data/office.json"))).getAsJsonObject().get("Update").getAsString();
        // /api/update sends the data file's Update string as UTF-8 bytes, so the saved file must
        // decode back to exactly that string.
        assertEquals(update, new String(Files.readAllBytes(apk.toPath()), UTF_8));
    }
}
