package com.torvevia.hiwayservices;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.Today.TodayCrewEntity;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;
import com.torvevia.hiwayservices.Service.ServiceManager;
import com.torvevia.hiwayservices.Service.SyncScheduler;
import com.torvevia.hiwayservices.Service.SyncService;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import officeserver.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app as it starts (its manifest, application and database), the office server's
 * stand-in on this machine, and a sign-in as staff member 1 (Alex Driver, crew 10) of its data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected OfficeServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = OfficeServer.start(8765, Paths.get("stubs/data/office.json"));
        context = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots for the process; each test has other folders.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        signIn(1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void signIn(int staffID) {
        context.getSharedPreferences(User.PREFS, Context.MODE_PRIVATE).edit().putString(User.TOKEN, server.tokenFor(staffID)).commit();
    }

    protected SQLiteDatabase db() {
        return TApplication.getDatabase(context).getWritableDatabase();
    }

    /** Pulls the signed-in crew's jobs as JobActivity's Refresh does; returns the error, or null. */
    protected Throwable pullJobs() throws InterruptedException {
        AtomicReference<Throwable> result = new AtomicReference<>();
        new ServiceManager(context).pullJobs(new ServiceManager.ServiceRequestWithStatus() {
            public void progress(int percentCompleted) { }
            public void onComplete() { result.set(new Throwable("none")); }
            public void onError(Throwable ex) { result.set(ex); }
        }, User.getAuthenticationToken(context).CrewID);
        waitFor(() -> result.get() != null);
        return "none".equals(result.get().getMessage()) ? null : result.get();
    }

    /** Syncs as SyncService does (uploads, then the lookups); returns the error, or null. */
    protected Throwable sync() {
        AtomicReference<Throwable> result = new AtomicReference<>();
        new ServiceManager(context).synchronize(User.getAuthenticationToken(context).CrewID, new ServiceManager.ServiceRequest() {
            public void onComplete() { }
            public void onError(Throwable ex) { result.set(ex); }
        });
        return result.get();
    }

    /** Runs the pending sync job as the system would: the job service starts SyncService. */
    protected JobScheduler runPendingSync() throws Exception {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(SyncScheduler.class.getName(), job.getService().getClassName());
        scheduler.cancel(job.getId()); // a one-off job leaves the pending list when it runs
        JobParameters params = (JobParameters) JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class, String[].class,
                Network.class).newInstance(
                null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
        Robolectric.buildService(SyncScheduler.class).create().get().onStartJob(params);
        Intent service = shadowOf((Application) context).getNextStartedService();
        assertEquals(SyncService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.hasExtra("SID"));
        Robolectric.buildIntentService(SyncService.class, service).create().handleIntent();
        return scheduler;
    }

    /** Starts the crew's day with these staff members, as Home's Start does. */
    protected TodayEntity startDay(int... staffIDs) {
        TodayEntity today = new TodayEntity();
        today.CrewID = User.getAuthenticationToken(context).CrewID;
        today.StartDate = new Date();
        today.persist(db());
        for (int staffID : staffIDs) {
            TodayCrewEntity crew = new TodayCrewEntity();
            crew.TodayID = today.ID;
            crew.StaffID = staffID;
            crew.persist(db());
        }
        return today;
    }

    /** Work started off the UI thread finishes with a post to it: runs the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }
}
