/*
 * Loads one incident by the IncidentID extra, shows its date and description, and on save writes
 * the edited description back and closes the screen.
 */
package com.torvevia.hiwayservices.Job;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvevia.hiwayservices.Core.BaseActivity;
import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Database.IncidentEntity;
import com.torvevia.hiwayservices.R;

import java.text.SimpleDateFormat;

/**
 * Edits the description of one incident (extra IncidentID).
 */
public class JobIncidentActivity extends BaseActivity {

    IncidentEntity _incident;
    EditText _description;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_incident);
        setupToolbar("Incident");

        // A missing extra gives 0, which is passed to IncidentEntity.get as the id.
        int incidentID = getIntent().getIntExtra("IncidentID", 0);
        SQLiteDatabase db = TApplication.getDatabase(this).getReadableDatabase();
        _incident = IncidentEntity.get(incidentID, db);

        // The date is displayed only; the description is the one field the user can edit.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        ((TextView) findViewById(R.id.incident_date)).setText(sdfDate.format(_incident.Date));
        _description = findViewById(R.id.incident_description);
        _description.setText(_incident.Description);

        findViewById(R.id.incident_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save()
    {
        SQLiteDatabase db = TApplication.getDatabase(this).getWritableDatabase();
        // Only Description is changed; the incident's other fields are persisted exactly as they
        // were loaded.
        _incident.Description = _description.getText().toString();
        _incident.persist(db);
        // finish runs after persist returns, so the screen closes only once the write has been
        // made.
        finish();
    }
}
