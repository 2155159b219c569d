/*
 * Opens one job's detail pages in a ViewPager, taking the job id and a noDRS flag from the
 * launching Intent. It loads the crew's uncompleted TodayEntity and whether the job's briefing was
 * acknowledged, then gives JobDetailFragmentAdapter the job id, that entity's id and a read-only
 * flag. Editing is allowed only when an uncompleted entity exists, noDRS is false and the briefing
 * is acknowledged.
 */
package com.torvevia.hiwayservices.Job;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.torvevia.hiwayservices.Core.BaseActivity;
import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Database.Jobs.JobBriefingAcknowledgement;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;
import com.torvevia.hiwayservices.R;

public class JobDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);

        Intent i = getIntent();
        // A missing extra gives job id 0, which also shows in the toolbar as "Job: 0".
        int jobID = i.getIntExtra("JobID", 0);
        boolean noDRS = i.getBooleanExtra("noDRS", false);

        setupToolbar("Job: " + jobID);

        DatabaseManager manager = TApplication.getDatabase(this);
        SQLiteDatabase db = manager.getReadableDatabase();
        TodayEntity entity = TodayEntity.getUncompleted(User.getAuthenticationToken(this).CrewID, db);
        // Stays 0 when the crew has no uncompleted entity.
        int drsID = 0;
        final boolean briefingAcknowledged = JobBriefingAcknowledgement.isAcknowledged(jobID, db);
        // Read-only unless all three conditions hold. For example, an acknowledged briefing with
        // noDRS true is still read-only.
        boolean isReadOnly = true;

        if(entity != null) {
            drsID = entity.ID;
            if (!noDRS && briefingAcknowledged) {
                isReadOnly = false;
            }
        }

        JobDetailFragmentAdapter adapter = new JobDetailFragmentAdapter(getSupportFragmentManager(), jobID, drsID, isReadOnly);
        ViewPager pager = findViewById(R.id.jobPager);
        pager.setAdapter(adapter);
        // Pins the pts view as a pager decor, the same as in JobActivity.
        ViewPager.LayoutParams params = (ViewPager.LayoutParams) findViewById(R.id.pts).getLayoutParams();
        params.isDecor = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
