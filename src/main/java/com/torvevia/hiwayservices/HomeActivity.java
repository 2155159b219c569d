/*
 * Drives the crew's working day from the home screen. onCreate reads the crew id from the stored
 * authentication token, opens the shared database and wires four buttons (start day, jobs, sync,
 * finish day), then runs an update check. Starting a day is refused while an uncompleted Today
 * exists for the crew; otherwise it asks which of the crew's staff are present and writes one
 * Today row plus one TodayCrew row per chosen member in a single transaction. Finishing a day
 * closes the Today only when the end-of-day checks pass, and otherwise lists what is outstanding.
 */
package com.torvevia.hiwayservices;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.torvevia.hiwayservices.Core.BaseActivity;
import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.Crew.CrewEntity;
import com.torvevia.hiwayservices.Database.Crew.CrewStaffEntity;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Database.EndOfDay;
import com.torvevia.hiwayservices.Database.StaffEntity;
import com.torvevia.hiwayservices.Database.Today.TodayCrewEntity;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;
import com.torvevia.hiwayservices.Database.Vehicles.VehicleEntity;
import com.torvevia.hiwayservices.Job.JobActivity;
import com.torvevia.hiwayservices.Service.ApplicationUpdater;
import com.torvevia.hiwayservices.Service.ExtraVehicleAdapter;
import com.torvevia.hiwayservices.Service.SyncScheduler;
import com.torvevia.hiwayservices.Service.Token;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Start screen: starts and finishes the crew's day, opens the jobs, schedules a sync and lists
 * the extra vehicles.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Shared database set in onCreate; each action asks it for a readable or writable database at
     * the moment it runs.
     */
    DatabaseManager _dbManager;
    ExtraVehicleAdapter _adapter;
    /**
     * Crew id taken from the authentication token; every Today and crew staff lookup on this
     * screen is keyed by it.
     */
    int _crewID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Token token = User.getAuthenticationToken(this);
        setupToolbar(token.Username);
        _crewID = token.CrewID;
        _dbManager = TApplication.getDatabase(this);

        // When no crew row is found, the adapter gets vehicle id 0 in place of the crew's
        // VehicleID.
        CrewEntity crew = CrewEntity.get(_crewID, _dbManager.getReadableDatabase());
        _adapter = new ExtraVehicleAdapter(this, crew != null ? crew.VehicleID : 0);
        ((ListView) findViewById(R.id.home_vehicles)).setAdapter(_adapter);

        findViewById(R.id.home_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDay();
            }
        });
        findViewById(R.id.home_jobs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, JobActivity.class));
            }
        });
        findViewById(R.id.home_sync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncScheduler.schedule(HomeActivity.this, null);
            }
        });
        findViewById(R.id.home_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDay();
            }
        });

        // A dialog appears only when the check reports an update; being up to date or failing the
        // check shows nothing.
        ApplicationUpdater.updateAvailable(this, new ApplicationUpdater.OnUpdateCheck() {
            @Override
            public void updateAvailable() {
                new AlertDialog.Builder(HomeActivity.this)
                        .setMessage("An update is available.")
                        .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ApplicationUpdater.downloadUpdate(HomeActivity.this);
                            }
                        })
                        .show();
            }

            @Override
            public void upToDate() {
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the extra vehicle list each time the screen comes back to the front, including
        // the first time after onCreate.
        _adapter.refresh();
    }

    private void startDay() {
        SQLiteDatabase db = _dbManager.getReadableDatabase();
        // Only one uncompleted Today per crew is allowed, so a second start is refused with a
        // toast before any dialog is shown.
        if (TodayEntity.getUncompleted(_crewID, db) != null) {
            Toast.makeText(this, "The day has already been started.", Toast.LENGTH_SHORT).show();
            return;
        }

        // names and chosen are index-aligned with staff: entry i of each refers to the same staff
        // member, and every entry of chosen starts unticked.
        final List<StaffEntity> staff = CrewStaffEntity.getStaff(_crewID, db);
        String[] names = new String[staff.size()];
        for (int i = 0; i < staff.size(); i++) {
            names[i] = staff.get(i).Name;
        }
        final boolean[] chosen = new boolean[staff.size()];

        new AlertDialog.Builder(this)
                .setTitle("Select crew members")
                .setMultiChoiceItems(names, chosen, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Ticks are written into the same array that createToday later reads, so
                        // the OK handler sees the final selection.
                        chosen[which] = isChecked;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createToday(staff, chosen);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Turns ticked indexes into members; for example, with three staff and chosen {true, false,
     * true}, members holds the first and third.
     */
    private void createToday(List<StaffEntity> staff, boolean[] chosen) {
        List<StaffEntity> members = new ArrayList<>();
        for (int i = 0; i < staff.size(); i++) {
            if (chosen[i]) {
                members.add(staff.get(i));
            }
        }
        // Nothing is written when no one is ticked, so this path never stores a Today without crew
        // rows.
        if (members.isEmpty()) {
            Toast.makeText(this, "Select at least one crew member.", Toast.LENGTH_SHORT).show();
            return;
        }

        SQLiteDatabase db = _dbManager.getWritableDatabase();
        // The Today and its crew rows commit together: if any persist throws, endTransaction runs
        // without setTransactionSuccessful and all of them roll back.
        db.beginTransaction();
        try {
            TodayEntity today = new TodayEntity();
            today.CrewID = _crewID;
            today.StartDate = new Date();
            // The crew rows are written after the Today and take their TodayID from today.ID as it
            // stands once persist has returned.
            today.persist(db);
            for (StaffEntity member : members) {
                TodayCrewEntity todayCrew = new TodayCrewEntity();
                todayCrew.TodayID = today.ID;
                todayCrew.StaffID = member.ID;
                todayCrew.persist(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void finishDay() {
        SQLiteDatabase db = _dbManager.getWritableDatabase();
        // The writable database is used for the lookup because the same Today may be updated
        // further down.
        TodayEntity today = TodayEntity.getUncompleted(_crewID, db);
        if (today == null) {
            Toast.makeText(this, "The day has not been started.", Toast.LENGTH_SHORT).show();
            return;
        }

        EndOfDay eod = EndOfDay.create(this, db);
        // When validateDrs passes, the Today gets its end date, a sync is scheduled and the
        // vehicle list reloads; the outstanding list below is skipped.
        if (eod.validateDrs()) {
            today.EndDate = new Date();
            today.persist(db);
            SyncScheduler.schedule(this, null);
            _adapter.refresh();
            return;
        }

        // Otherwise each failed flag on eod adds one line to the dialog; for example, unfinished
        // DRSs plus unset location statuses give two lines.
        List<String> outstanding = new ArrayList<>();
        if (!eod.DRSsFinished) outstanding.add("DRSs not finished");
        if (!eod.LocationsFinished) outstanding.add("Locations not finished");
        if (!eod.LocationStatusesSet) outstanding.add("Location statuses not set");
        if (!eod.LocationsContainItems) outstanding.add("Locations missing items");
        if (!eod.MaterialsAdded) outstanding.add("Materials not added");
        if (!eod.eodBriefingSheetsAcknowledged) outstanding.add("Briefing sheets not acknowledged");
        // A vehicle whose entry in vehicleChecklistsID is null is reported as missing its end
        // check, shown by its registration.
        for (Integer vehicleID : eod.vehicleChecklistsID.keySet()) {
            if (eod.vehicleChecklistsID.get(vehicleID) == null) {
                outstanding.add(VehicleEntity.get(vehicleID, db).Reg + ": end check missing");
            }
        }

        new AlertDialog.Builder(this)
                .setTitle("Outstanding checks")
                .setMessage(TextUtils.join("\n", outstanding))
                .setPositiveButton("OK", null)
                .show();
    }
}
