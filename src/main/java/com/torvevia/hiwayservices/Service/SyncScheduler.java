/*
 * Schedules a background sync through JobScheduler and starts SyncService when the job runs.
 * schedule builds a job that needs any network, waits at least one second and runs within an hour
 * even if no network appears. It skips the job if one for this class is already pending; otherwise
 * it posts a "Sync Scheduled." notification. onStartJob passes a notification id to SyncService as
 * "SID", taken from the job's "ID" extra or from the static cnt counter shared with schedule.
 */
package com.torvevia.hiwayservices.Service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.torvevia.hiwayservices.R;

import java.util.List;

public class SyncScheduler extends JobService {

    /**
     * Counts calls to schedule; its value serves as the notification id when no id is given.
     */
    public static int cnt;
    @Override
    public boolean onStartJob(JobParameters params) {

        int jobId = cnt;
        if (params.getExtras().containsKey("ID")) {

            jobId = params.getExtras().getInt("ID");
        }

        Log.d("SYNC", "ServiceRequest:Starting sync schedule");
        Intent service = new Intent(this, SyncService.class);
        service.putExtra("SID", jobId);
        startService(service);
        // Returning false marks the job finished at once, since the sync itself runs in
        // SyncService.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        Log.e("SYNC", "Scheduler STOPPED!");
        // Returning false asks the system not to reschedule a stopped job.
        return false;
    }


    public static void schedule(Context context, Integer jobId) {

        // The counter goes up before the pending check, so a skipped call still uses up a number.
        // For example, a first call with a null id gives cnt 1 and notification id 1, while a call
        // with id 5 uses 5.
        cnt++;
        int jobIdCnt = cnt;

        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        String thisClass = SyncScheduler.class.getName();
        // Every job is built with job id 1.
        JobInfo job = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), thisClass))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1000)
                .setOverrideDeadline(3600000L)
                .build();

        if (jobId != null) {
            job.getExtras().putInt("ID", jobId);
            jobIdCnt = jobId;
        }

        // Skip scheduling if a sync job is already pending
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        for(int i = 0; i < jobs.size(); i++) {

            if (jobs.get(i).getService().getClassName().equals(thisClass)) {
                return;

            }
        }

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.hiway_icon)
                .setContentTitle("Syncing")
                .setContentText("Sync Scheduled.")
                .build();

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        // All of the app's notifications are cleared before the scheduled notice is posted.
        notificationManager.cancelAll();
        notificationManager.notify(jobIdCnt, notification);

        // JobScheduler.schedule returns RESULT_FAILURE (0) when the job is refused.
        if (jobScheduler.schedule(job) <= 0) {

            // A service's context has no window for a dialog, so it shows a toast.
            if (!(context instanceof Activity)) {
                Toast.makeText(context, "Failed to start Sync Scheduler!", Toast.LENGTH_LONG).show();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Sync Scheduler")
                    .setMessage("Failed to start Sync Scheduler!")
                    .show();
        }
    }



}
