/*
 * Exercises incidents on a job's detail screen. With a started day and an acknowledged briefing
 * for job 5001, the incidents page at index 4 adds two incidents through JobIncidentActivity,
 * lists them in the order saved, and reopens the second one when its row is tapped. The add helper
 * checks that a new incident screen starts blank with today's date, saves it and returns the
 * finished screen, so the test can match its intent against the stored rows.
 */
package com.torvevia.hiwayservices.Job;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.torvevia.hiwayservices.AppTest;
import com.torvevia.hiwayservices.Database.IncidentEntity;
import com.torvevia.hiwayservices.Database.Jobs.JobBriefingAcknowledgement;
import com.torvevia.hiwayservices.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class IncidentTest extends AppTest {

    @Test
    public void addEditListAndOpen() throws Exception {
        assertNull(pullJobs());
        assertNull(sync());
        int todayID = startDay(1, 2).ID;
        // Acknowledging the briefing for this Today gives the detail screen its DRS and Incidents
        // pages, so page 4 exists.
        JobBriefingAcknowledgement.acknowledge(5001, todayID, db());
        Intent i = new Intent(context, JobDetailActivity.class).putExtra("JobID", 5001).putExtra("noDRS", false);
        ActivityController<JobDetailActivity> job = Robolectric.buildActivity(JobDetailActivity.class, i).setup();
        ((ViewPager) job.get().findViewById(R.id.jobPager)).setCurrentItem(4);
        ShadowLooper.idleMainLooper();

        JobIncidentActivity first = add(job, "Cone struck by van");
        List<IncidentEntity> stored = IncidentEntity.getAll(5001, todayID, db());
        assertEquals(1, stored.size());
        // After saving, the screen's intent carries the new row's IncidentID, matching the only
        // stored incident.
        assertEquals(stored.get(0).ID, first.getIntent().getIntExtra("IncidentID", 0));
        assertEquals("Cone struck by van", stored.get(0).Description);
        assertTrue(first.isFinishing());
        add(job, "Barrier damaged");

        // Pause and resume reload the list so it shows both saved incidents.
        job.pause().resume();
        ShadowLooper.idleMainLooper();
        ListView list = job.get().findViewById(android.R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals("Cone struck by van", description(list.getChildAt(0), R.id.incident_row_description));
        View row = list.getChildAt(1);
        assertEquals("Barrier damaged", description(row, R.id.incident_row_description));
        // Clicking row 1 must start an incident screen for the second stored incident, and that
        // screen then shows its description.
        list.performItemClick(row, 1, row.getId());
        Intent open = shadowOf(job.get()).getNextStartedActivity();
        assertEquals(IncidentEntity.getAll(5001, todayID, db()).get(1).ID, open.getIntExtra("IncidentID", 0));
        JobIncidentActivity second = Robolectric.buildActivity(JobIncidentActivity.class, open).setup().get();
        assertEquals("Barrier damaged", description(second.getWindow().getDecorView(), R.id.incident_description));
    }

    private static String description(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps + and fills in the incident screen it opens, which starts empty with today's date. */
    private JobIncidentActivity add(ActivityController<JobDetailActivity> job, String description) {
        job.get().findViewById(R.id.addInc).performClick();
        Intent intent = shadowOf(job.get()).getNextStartedActivity();
        assertEquals(JobIncidentActivity.class.getName(), intent.getComponent().getClassName());
        JobIncidentActivity incident = Robolectric.buildActivity(JobIncidentActivity.class, intent).setup().get();
        String date = ((TextView) incident.findViewById(R.id.incident_date)).getText().toString();
        // The field must begin with today's date as dd/MM/yyyy; any text after the date is not
        // checked.
        assertTrue(date.startsWith(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        EditText text = incident.findViewById(R.id.incident_description);
        assertEquals("", text.getText().toString());
        text.setText(description);
        incident.findViewById(R.id.incident_save).performClick();
        return incident;
    }
}
