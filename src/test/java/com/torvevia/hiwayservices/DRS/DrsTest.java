/*
 * Drives the DRS screens and queries through Robolectric against the office server that AppTest
 * starts. Every test begins with pulled jobs and synced lookups, a day started with staff 1 and 2,
 * and the briefing of job 5001 acknowledged. The tests add locations and set statuses through the
 * real dialogs, check the end-of-day flags after each step, and read the DRS history over HTTP.
 * The helpers at the bottom either click through the screens or insert rows directly.
 */
package com.torvevia.hiwayservices.DRS;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torvevia.hiwayservices.AppTest;
import com.torvevia.hiwayservices.Database.DRS.DRSEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSLocationEntity;
import com.torvevia.hiwayservices.Database.EndOfDay;
import com.torvevia.hiwayservices.Database.Jobs.JobBriefingAcknowledgement;
import com.torvevia.hiwayservices.Database.Jobs.JobEntity;
import com.torvevia.hiwayservices.Job.DRSHistoryActivity;
import com.torvevia.hiwayservices.Job.JobDetailActivity;
import com.torvevia.hiwayservices.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DrsTest extends AppTest {
    int todayID;

    @Before
    public void setUp() throws Exception {
        // pullJobs stores job 5001, and sync stores the lookups, such as surface types and
        // location statuses, that the dialogs below list.
        assertNull(pullJobs());
        assertNull(sync());
        todayID = startDay(1, 2).ID;
        JobBriefingAcknowledgement.acknowledge(5001, todayID, db());
    }

    @Test
    public void addAndOpenThroughTheFragment() {
        Intent i = new Intent(context, JobDetailActivity.class).putExtra("JobID", 5001).putExtra("noDRS", false);
        ActivityController<JobDetailActivity> job = Robolectric.buildActivity(JobDetailActivity.class, i).setup();
        ((ViewPager) job.get().findViewById(R.id.jobPager)).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        job.get().findViewById(R.id.addDrs).performClick();
        Intent add = shadowOf(job.get()).getNextStartedActivity();
        assertEquals(DRSDetailActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(5001, add.getIntExtra("JobID", 0));
        assertFalse(add.hasExtra("DRSID"));

        // Opening the detail screen without a DRSID creates the DRS for job 5001 and today, as the
        // count of 1 confirms.
        DRSDetailActivity detail = Robolectric.buildActivity(DRSDetailActivity.class, add).setup().get();
        List<DRSEntity> drss = DRSEntity.getAll(5001, todayID, db());
        assertEquals(1, drss.size());
        int drsID = drss.get(0).ID;
        assertEquals(0, DRSLocationEntity.locationsCount(drsID, db()));
        // A name of only spaces is refused with a toast and stores nothing.
        addLocation(detail, " ");
        assertEquals("Enter a location name.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DRSLocationEntity.locationsCount(drsID, db()));
        addLocation(detail, "North verge");
        addLocation(detail, "Slip road");
        DRSLocationEntity north = DRSLocationEntity.getAll(drsID, db()).get(0);
        assertEquals("North verge", north.Location);
        assertEquals(3, north.SurfaceTypeID); // Block paving, second by name

        // Pausing and resuming the job screen makes the list reload and show the new DRS.
        job.pause().resume();
        ShadowLooper.idleMainLooper();
        ListView list = job.get().findViewById(R.id.fragment_job_drs_list);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        // Each row's view ID is the DRS ID, and the click passes that ID on to open it.
        assertEquals(drsID, row.getId());
        assertEquals("2 locations", ((TextView) row.findViewById(R.id.drs_row_locations)).getText().toString());
        assertEquals("Open", ((TextView) row.findViewById(R.id.drs_row_status)).getText().toString());
        list.performItemClick(row, 0, drsID);
        Intent open = shadowOf(job.get()).getNextStartedActivity();
        assertEquals(DRSDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(drsID, open.getIntExtra("DRSID", 0));
    }

    @Test
    public void locationStatusesEndAndFinish() {
        Intent i = new Intent(context, DRSDetailActivity.class).putExtra("JobID", 5001);
        DRSDetailActivity detail = Robolectric.buildActivity(DRSDetailActivity.class, i).setup().get();
        addLocation(detail, "North verge");
        addLocation(detail, "Slip road");
        assertFalse(JobEntity.areAllDRSsValid(5001, db()));
        assertEod(false, false, false);

        // Dialog item 1 with an empty reason is refused: the first location keeps status 0 and has
        // no EndDate.
        setStatus(detail, 0, 1, ""); // Abandoned needs a reason
        assertEquals("Enter a reason for this status.", ShadowToast.getTextOfLatestToast());
        DRSLocationEntity north = DRSLocationEntity.getAll(detail._drs.ID, db()).get(0);
        assertEquals(0, north.locationStatusID);
        assertNull(north.EndDate);
        setStatus(detail, 0, 1, "Road closed");
        // Dialog item 1 stores status ID 2 with its reason and sets EndDate, while item 0 for the
        // second location needs no reason.
        setStatus(detail, 1, 0, "");
        north = DRSLocationEntity.getAll(detail._drs.ID, db()).get(0);
        assertEquals(2, north.locationStatusID);
        assertEquals("Road closed", north.statusReason);
        assertNotNull(north.EndDate);
        // Every location has ended and has a status, yet the DRS is still not valid and
        // DRSsFinished stays false until the DRS itself is finished.
        assertFalse(JobEntity.areAllDRSsValid(5001, db()));
        assertEod(true, true, false);

        // Finish stamps the DRS's EndDate, which makes job 5001's DRSs valid, and it hides the
        // add-location button.
        detail.findViewById(R.id.drs_finish).performClick();
        assertNotNull(DRSEntity.get(detail._drs.ID, db()).EndDate);
        assertTrue(JobEntity.areAllDRSsValid(5001, db()));
        assertEod(true, true, true);
        assertEquals(View.GONE, detail.findViewById(R.id.drs_add_location).getVisibility());
    }

    @Test
    public void materialsRequiredByAnyLocation() {
        // Two DRSs for the same job and day, whose locations are inserted directly.
        int first = drs().ID, second = drs().ID;
        location(first, 1);
        assertFalse(DRSLocationEntity.areMaterialsRequired(first, db()));
        // One location with status 3 is enough to require materials, whatever the other locations
        // hold. The second DRS shows that the order of insertion does not matter.
        location(first, 3);
        location(second, 3);
        location(second, 1);
        assertTrue(DRSLocationEntity.areMaterialsRequired(first, db()));
        assertTrue(DRSLocationEntity.areMaterialsRequired(second, db()));
    }

    @Test
    public void historyFromTheServer() throws Exception {
        // The DRS reaches the server only through sync, after which the history screen lists one
        // entry.
        drs();
        assertNull(sync());
        DRSHistoryActivity history = Robolectric.buildActivity(DRSHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.drs_history_list);
        // History loads off the UI thread, so the test waits until the adapter is set.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());

        // With the server stopped the load fails, and the screen shows its message in place of the
        // list.
        server.stop();
        DRSHistoryActivity failed = Robolectric.buildActivity(DRSHistoryActivity.class).setup().get();
        TextView message = failed.findViewById(R.id.drs_history_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Failed to load DRS history.", message.getText().toString());
    }

    /**
     * Reads the three end-of-day flags for the whole day straight from the database.
     */
    private void assertEod(boolean locationsFinished, boolean statusesSet, boolean drssFinished) {
        EndOfDay eod = EndOfDay.create(context, db());
        assertEquals(locationsFinished, eod.LocationsFinished);
        assertEquals(statusesSet, eod.LocationStatusesSet);
        assertEquals(drssFinished, eod.DRSsFinished);
    }

    private void addLocation(DRSDetailActivity detail, String name) {
        detail.findViewById(R.id.drs_add_location).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog form holds the name field at child 0 and the surface-type spinner at child 1,
        // and spinner position 1 is what gives surface type 3.
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(name);
        ((Spinner) form.getChildAt(1)).setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void setStatus(DRSDetailActivity detail, int position, int status, String reason) {
        ListView locations = detail.findViewById(R.id.drs_locations);
        // Builds the row view from the adapter and clicks it, which opens the status dialog for
        // that location.
        locations.performItemClick(locations.getAdapter().getView(position, null, locations), position, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // status is the index of the dialog item, not the stored status ID, and the dialog's view
        // is the reason field.
        shadowOf(dialog).clickOnItem(status);
        ((EditText) shadowOf(dialog).getView()).setText(reason);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private DRSEntity drs() {
        // Inserts a DRS for job 5001 and today directly, without going through the screens.
        DRSEntity drs = new DRSEntity();
        drs.JobID = 5001;
        drs.TodayID = todayID;
        drs.StartDate = new Date();
        drs.persist(db());
        return drs;
    }

    private void location(int drsID, int status) {
        // Inserts a location with a fixed name, surface type 1 and the given status ID.
        DRSLocationEntity location = new DRSLocationEntity();
        location.DRSID = drsID;
        location.Location = "Verge";
        location.SurfaceTypeID = 1;
        location.StartDate = new Date();
        location.locationStatusID = status;
        location.persist(db());
    }
}
