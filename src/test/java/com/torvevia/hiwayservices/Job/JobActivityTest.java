/*
 * Tests JobActivity, the list of crew 10's jobs split into a "Today" page and a "Future" page,
 * opened from the home screen's Jobs button. The refresh tests pull from the test server through
 * the menu's own Refresh item and check the progress dialog, the stored jobs, the error view with
 * its log entry, and the no-network toast. The adapter test writes jobs straight into the database
 * with job(), then checks which page each job lands on, the order of the rows and each row's
 * colour strip. Rows are read by asking each page fragment's adapter for its views, and a row's
 * view ID is compared against job IDs.
 */
package com.torvevia.hiwayservices.Job;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torvevia.hiwayservices.AppTest;
import com.torvevia.hiwayservices.Database.DRS.DRSEntity;
import com.torvevia.hiwayservices.Database.Jobs.JobEntity;
import com.torvevia.hiwayservices.Database.Jobs.JobStaffEntity;
import com.torvevia.hiwayservices.Database.LogEntity;
import com.torvevia.hiwayservices.HomeActivity;
import com.torvevia.hiwayservices.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class JobActivityTest extends AppTest {

    /** Home -> Jobs, as the user opens it. */
    private JobActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_jobs).performClick();
        return Robolectric.buildActivity(JobActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The Refresh item of the activity's own menu. */
    private void refresh(JobActivity activity) {
        // The menu is filled by the activity itself, so the test selects the real Refresh item.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Refresh", menu.findItem(R.id.menu_job_refresh).getTitle().toString());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_job_refresh));
    }

    /** The row views of the "Today" (false) or "Future" (true) page. */
    private List<View> rows(JobActivity activity, boolean future) {
        List<View> rows = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Each page fragment carries a FUTURE argument, and the fragments for the other page
            // are skipped.
            if (f.getArguments().getBoolean("FUTURE") != future) continue;
            ListView list = f.getView().findViewById(R.id.liJobs);
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private List<Integer> ids(JobActivity activity, boolean future) {
        List<Integer> ids = new ArrayList<>();
        for (View row : rows(activity, future)) ids.add(row.getId());
        return ids;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int colour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.dayColour).getBackground()).getColor();
    }

    @Test
    public void refreshStoresTheCrewsJobsAndListsTheSignedInStaffMembers() throws Exception {
        JobActivity activity = open();
        refresh(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows during the pull and closes when it ends; the lists are then waited on
        // separately, since they may fill after the dialog has gone.
        waitFor(() -> !dialog.isShowing());
        waitFor(() -> ids(activity, false).size() == 2 && ids(activity, true).size() == 1);

        assertNotNull(JobEntity.get(5001, db()));
        assertNotNull(JobEntity.get(5002, db()));
        assertNull("crew 20's job", JobEntity.get(6001, db()));
        assertEquals(Arrays.asList(5002), ids(activity, true));
        assertEquals("a job without valid DRSs still needs work", Arrays.asList(5001, 5002), ids(activity, false));

        View row = rows(activity, false).get(0);
        assertEquals("5001", text(row, R.id.jobNo));
        assertEquals("County Highways", text(row, R.id.customer));
        assertEquals("A1 North Verge", text(row, R.id.site));
        assertEquals("Thermoplastic white", text(row, R.id.materials));
        assertEquals("Renew give-way lines", text(row, R.id.notes));
        assertEquals(context.getColor(R.color.wj_red), colour(rows(activity, true).get(0)));
    }

    @Test
    public void refreshWithTheServerDownShowsTheErrorViewAndLogsIt() throws Exception {
        // With the server stopped, the dialog stays open, swaps its progress bar for the error
        // view, and a log row records the failure.
        server.stop();
        JobActivity activity = open();
        refresh(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> dialog.findViewById(R.id.error).getVisibility() == View.VISIBLE);

        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.syncProg).getVisibility());
        boolean logged = false;
        for (LogEntity log : LogEntity.getAll(db())) logged |= "Failed to pull jobs.".equals(log.Message);
        assertTrue(logged);
    }

    @Test
    public void refreshWithoutNetworkSaysSoAndPullsNothing() throws Exception {
        JobActivity activity = open();
        // Clearing the active network makes Refresh stop before any dialog is shown or any job is
        // stored.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refresh(activity);

        assertEquals("Network unavailable.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(JobEntity.get(5001, db()));
    }

    /**
     * Stores a crew-10 job with staff member 1. Unless drsFinished is null, it also stores one DRS
     * starting with the job, ended at the job's end when drsFinished is true and left open
     * otherwise.
     */
    private void job(int id, Date start, Date end, Boolean drsFinished) {
        JobEntity job = new JobEntity();
        job.ID = id;
        job.CrewID = 10;
        job.StartDate = start;
        job.EndDate = end;
        job.Customer = job.OrderNo = job.Site = job.TelNo = job.AccessOnSite = "x";
        job.Surface = job.MaterialSpec = job.Info = job.VisitsRequired = "x";
        job.persist(db());
        JobStaffEntity staff = new JobStaffEntity();
        staff.jobID = id;
        staff.staffID = 1;
        staff.persist(db());
        if (drsFinished == null) return;
        DRSEntity drs = new DRSEntity();
        drs.JobID = id;
        drs.StartDate = start;
        drs.EndDate = drsFinished ? end : null;
        drs.persist(db());
    }

    @Test
    public void adapterSplitsTodayFromFutureAndColoursTheDay() throws Exception {
        // Each job covers one case: 901 is on the next Saturday, 902 spans the present, 903 and
        // 904 are past with a finished and an open DRS, and 905 is a past Saturday with no DRS.
        long hour = 3600_000L, now = System.currentTimeMillis();
        Calendar saturday = Calendar.getInstance();
        // The loop always moves at least one day, so if today is a Saturday, 901 falls a week
        // later and still lies in the future.
        do saturday.add(Calendar.DATE, 1); while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY);
        Date wednesday = new GregorianCalendar(2024, Calendar.JANUARY, 3, 12, 0).getTime();
        Date pastSaturday = new GregorianCalendar(2024, Calendar.JANUARY, 6, 12, 0).getTime();
        Date afterwards = new Date(pastSaturday.getTime() + hour);
        job(901, saturday.getTime(), new Date(saturday.getTimeInMillis() + hour), true);
        job(902, new Date(now - hour), new Date(now + hour), true);
        job(903, wednesday, afterwards, true);
        job(904, wednesday, afterwards, false);
        job(905, pastSaturday, afterwards, null);

        JobActivity activity = open();
        waitFor(() -> ids(activity, false).size() == 3);
        ((ViewPager) activity.findViewById(R.id.jobPager)).setCurrentItem(1);
        waitFor(() -> ids(activity, true).size() == 1);

        assertEquals(Arrays.asList(901), ids(activity, true));
        // Past job 903 is left off because its DRS is finished, while 904 and 905 still need work;
        // the expected order 904, 905, 902 matches ascending start dates.
        assertEquals(Arrays.asList(904, 905, 902), ids(activity, false));
        List<View> today = rows(activity, false);
        // The Wednesday job 904 is shown blue with its day, date and month, the past Saturday 905
        // green, and the future Saturday 901 red.
        assertEquals(context.getColor(R.color.wj_blue), colour(today.get(0)));
        assertEquals("Wed 03 Jan", text(today.get(0), R.id.day) + " " + text(today.get(0), R.id.date) + " " + text(today.get(0), R.id.month));
        assertEquals(context.getColor(R.color.wj_green), colour(today.get(1)));
        assertEquals("red overrides the weekend", context.getColor(R.color.wj_red), colour(rows(activity, true).get(0)));
    }
}
