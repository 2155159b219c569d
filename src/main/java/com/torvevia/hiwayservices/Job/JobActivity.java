/*
 * Shows the crew's job lists in a ViewPager and offers two toolbar actions, DRS history and a
 * manual refresh, each of which runs only when a connected network is present. A refresh opens a
 * progress dialog that cannot be cancelled. It asks ServiceManager to pull jobs for the crew id in
 * the stored authentication token, and moves the dialog's progress bar as progress callbacks
 * arrive. On completion it closes the dialog and reloads every JobFragment attached to the
 * activity. On error it swaps the dialog to its error view and writes a LogEntity row to the
 * writable database.
 */
package com.torvevia.hiwayservices.Job;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torvevia.hiwayservices.Core.BaseActivity;
import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Database.LogEntity;
import com.torvevia.hiwayservices.Job.fragments.JobFragment;
import com.torvevia.hiwayservices.R;
import com.torvevia.hiwayservices.Service.ServiceManager;

import java.util.Date;
import java.util.List;

public class JobActivity extends BaseActivity {
    /**
     * The pager adapter is created once in onCreate; JobFragment pages come from it.
     */
    JobViewPager _adapter;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);
        setupToolbar("Today & Future Jobs");
        _adapter = new JobViewPager(getSupportFragmentManager());
        ViewPager pager = findViewById(R.id.jobPager);
        pager.setAdapter(_adapter);
        // Setting isDecor on the pts view makes ViewPager lay it out as a fixed strip beside the
        // pages instead of treating it as a page. The cast only works while pts is a direct child
        // of the pager.
        ViewPager.LayoutParams params = (ViewPager.LayoutParams) findViewById(R.id.pts).getLayoutParams();
        params.isDecor = true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.job_menu, menu);
        // Delegating after inflating job_menu lets the base class add its own items as well.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions return true even when no network is found and only a toast is shown, so the
        // event counts as handled either way; any other item goes to the base class.
        switch (item.getItemId()) {
            case R.id.menu_drs_history:
                if (isNetworkAvailable()) {
                    showDRSHistory();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Network unavailable.", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.menu_job_refresh:
                if(isNetworkAvailable())
                {
                    pullJobs();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Network unavailable.", Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showDRSHistory() {
        Intent i = new Intent(this, DRSHistoryActivity.class);
        startActivity(i);
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, so that case gives false,
     * as does a network that exists but is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void pullJobs()
    {
        // Inflated with a null parent because the dialog, not a layout, becomes the view's
        // container.
        final View alertDialogView = getLayoutInflater().inflate(R.layout.activity_populate_database, null);
        // The dialog is not cancelable, so it stays up until onComplete dismisses it. On error it
        // stays open and shows the error view.
        final AlertDialog populateDialog = new AlertDialog.Builder(getContext()).setView(alertDialogView).setCancelable(false).create();
        populateDialog.show();
        // This bar is only updated from the progress callback below.
        final ProgressBar status = alertDialogView.findViewById(R.id.update);

        ServiceManager sm = new ServiceManager(getContext());
        final LinearLayout syncProg = alertDialogView.findViewById(R.id.syncProg);
        final RelativeLayout error = alertDialogView.findViewById(R.id.error);
        // Each refresh starts with the progress section visible and the error section hidden, so
        // the dialog never opens showing an old error.
        syncProg.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
        // Captured so the callback can open the database without going through the activity.
        final Context context = getContext();

        sm.pullJobs(new ServiceManager.ServiceRequestWithStatus()
        {
            @Override
            public void progress(int percentCompleted) {
                // Passes the reported percentage straight to the bar, with no scaling or clamping
                // here.
                status.setProgress(percentCompleted);
            }

            @Override
            public void onComplete() {
                populateDialog.dismiss();
                // Only fragments currently added to this activity's fragment manager are reached,
                // so a JobFragment that is not attached at this moment keeps its old list.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for(Fragment fragment : fragments)
                {
                    if(fragment instanceof JobFragment) {
                        ((JobFragment) fragment).refresh();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                syncProg.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);

                // The database is opened for writing before the null check, but a null throwable
                // writes no log row; the error view is shown in both cases.
                DatabaseManager manager = TApplication.getDatabase(context);
                SQLiteDatabase db = manager.getWritableDatabase();
                if(throwable != null)
                {
                    LogEntity entity = new LogEntity();
                    entity.Message = "Failed to pull jobs.";
                    entity.Exception = throwable.toString();
                    entity.Date = new Date();
                    entity.persist(db);
                }
            }
        }, User.getAuthenticationToken(getContext()).CrewID);
    }

    /**
     * Returns the activity itself, so every getContext() call in this class gets an activity
     * context.
     */
    private Context getContext() {
        return this;
    }
}
