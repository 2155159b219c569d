/*
 * Runs one sync per intent on the IntentService worker thread and reports its progress in a
 * notification. Every notification uses the id from the "SID" extra, so the start, finish and
 * failure messages replace each other. On error the failure is logged and the sync is handed back
 * to SyncScheduler with the same id.
 */
package com.torvevia.hiwayservices.Service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncService extends IntentService {

    public SyncService() {
        super("HiWay Services Sync Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Without an "SID" extra, the notification id is 0.
        int id = intent.getIntExtra("SID", 0);
        Log.d("SYNC", "ServiceRequest:Starting sync service");

        // Uses 24-hour time, such as 14:05 for five past two in the afternoon.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Notification notification = new NotificationCompat.Builder(this.getApplicationContext())
                .setSmallIcon(R.drawable.hiway_icon)
                .setContentTitle("Syncing")
                .setContentText("Started at " + sdf.format(new Date()))
                .build();
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
        ServiceManager serviceManager = new ServiceManager(getApplicationContext());
        // The sync runs for the crew ID in the stored authentication token; the callbacks below
        // report its outcome.
        serviceManager.synchronize(User.getAuthenticationToken(this).CrewID,  new ServiceManager.ServiceRequest() {
            @Override
            public void onComplete() {

                Log.d("SYNC", "ServiceRequest:Complete");
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                // Reusing the id replaces the "Started at" notice with the finish time.
                Notification notification = new NotificationCompat.Builder(SyncService.this.getApplicationContext())
                        .setSmallIcon(R.drawable.hiway_icon)
                        .setContentTitle("Syncing")
                        .setContentText("Finished at " + sdf.format(new Date()))
                        .build();
                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(id, notification);
            }

            @Override
            public void onError(Throwable ex) {

                Log.d("SYNC", "ServiceRequest:Error received");
                Notification notification = new NotificationCompat.Builder(SyncService.this.getApplicationContext())
                        .setSmallIcon(R.drawable.hiway_icon)
                        .setContentTitle("Syncing")
                        .setContentText("Syncing with server FAILED!\r\n\r\nSync will be rescheduled.")
                        .build();
                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(id, notification);
                TApplication.LogError(ex, SyncService.this.getApplicationContext());
                // Rescheduling with the same id lets SyncScheduler post its notice under that id
                // too; if a sync job is already pending, nothing new is scheduled.
                SyncScheduler.schedule(getApplicationContext(), id);
            }
        });
    }

}
