/*
 * Records one fuel reading for the vehicle given in the VehicleID extra against the crew's
 * uncompleted Today. save writes a new checklist row and links it to that day's DRSWagon row. The
 * first check of the vehicle that day creates the wagon row with a start reading, and any later
 * check stores an end reading. Both writes share one transaction, and the screen closes only after
 * it commits.
 */
package com.torvevia.hiwayservices;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvevia.hiwayservices.Core.BaseActivity;
import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.DRS.DRSWagonEntity;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;
import com.torvevia.hiwayservices.Database.VehicleChecklists.VehicleChecklistEntity;
import com.torvevia.hiwayservices.Database.Vehicles.VehicleEntity;

import java.util.Date;

/**
 * Start check of a vehicle when it is not yet on the crew's Today, otherwise its end check.
 */
public class VehicleChecklistActivity extends BaseActivity {

    int _vehicleID;
    DatabaseManager _dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_checklist);
        setupToolbar("Vehicle Check");

        // A missing extra gives 0.
        _vehicleID = getIntent().getIntExtra("VehicleID", 0);
        _dbManager = TApplication.getDatabase(this);

        VehicleEntity vehicle = VehicleEntity.get(_vehicleID, _dbManager.getReadableDatabase());
        ((TextView) findViewById(R.id.vehicle_reg)).setText(vehicle.Reg);
        ((TextView) findViewById(R.id.vehicle_type)).setText(vehicle.Type);

        findViewById(R.id.vehicle_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        SQLiteDatabase db = _dbManager.getWritableDatabase();
        // The Today check comes before the fuel check, so without a started day the fuel field is
        // never read.
        TodayEntity today = TodayEntity.getUncompleted(User.getAuthenticationToken(this).CrewID, db);
        if (today == null) {
            Toast.makeText(this, "Start the day before checking a vehicle.", Toast.LENGTH_SHORT).show();
            return;
        }
        String fuel = ((EditText) findViewById(R.id.vehicle_fuel)).getText().toString().trim();
        if (fuel.isEmpty()) {
            Toast.makeText(this, "Enter the fuel level.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The checklist row is persisted before the wagon row, so its generated ID can be stored
        // in checklistStartID or checklistEndID.
        db.beginTransaction();
        try {
            VehicleChecklistEntity checklist = new VehicleChecklistEntity();
            checklist.VehicleID = _vehicleID;
            checklist.TodayID = today.ID;
            checklist.Date = new Date();

            DRSWagonEntity wagon = DRSWagonEntity.get(today.ID, _vehicleID, db);
            if (wagon == null) {
                // parseInt throws on text that is not a whole number, such as 3.5. The exception
                // leaves through the finally block, the transaction ends without success and
                // finish is never reached.
                checklist.StartFuel = Integer.parseInt(fuel);
                checklist.persist(db);
                wagon = new DRSWagonEntity();
                wagon.TodayID = today.ID;
                wagon.WagonID = _vehicleID;
                wagon.checklistStartID = checklist.ID;
            } else {
                // Every later check creates a new checklist row and points checklistEndID at it,
                // so the most recent save replaces earlier end checks.
                checklist.EndFuel = Integer.parseInt(fuel);
                checklist.persist(db);
                wagon.checklistEndID = checklist.ID;
            }
            // Inserts the new wagon row or updates the existing one.
            wagon.persist(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        finish();
    }
}
