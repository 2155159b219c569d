/*
 * Runs the DRS detail screen over the shared SQLite database. onCreate resolves the job and the
 * DRS from the intent extras, builds the layout, wires the location list and the buttons, and then
 * calls refresh. refresh shows the start and end dates held in _drs, reloads the location
 * overviews from the database, and hides the add and finish buttons once EndDate is set. Finishing
 * the DRS, adding a location and setting a location's status each persist their change first and
 * then call refresh, so the list shows the newly stored rows.
 */
package com.torvevia.hiwayservices.DRS;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvevia.hiwayservices.Core.BaseActivity;
import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.DRS.DRSEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSLocationEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSLocationOverview;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Database.Jobs.JobEntity;
import com.torvevia.hiwayservices.Database.Lookups.LocationStatusEntity;
import com.torvevia.hiwayservices.Database.Lookups.SurfaceTypeEntity;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;
import com.torvevia.hiwayservices.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One DRS of a job: its dates and locations. Without a DRSID extra it creates the job's DRS on
 * the crew's uncompleted Today.
 */
public class DRSDetailActivity extends BaseActivity {

    /**
     * Shared manager from TApplication; every read and write on this screen goes through it.
     */
    DatabaseManager _dbManager;
    /**
     * The DRS on screen. The finish button changes it in place, and refresh reads its dates from
     * memory rather than from the database.
     */
    DRSEntity _drs;
    ArrayAdapter<DRSLocationOverview> _adapter;
    /**
     * Day/month/year with 24-hour time, used for the DRS start and end and for each location's end
     * time.
     */
    SimpleDateFormat _sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * Order matters here: the DRS must exist before setContentView and the toolbar title, and the
     * adapter must be built before refresh fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as 0, and a DRSID of 0 means a new DRS should be created.
        int jobID = getIntent().getIntExtra("JobID", 0);
        int drsID = getIntent().getIntExtra("DRSID", 0);
        _dbManager = TApplication.getDatabase(this);
        SQLiteDatabase db = _dbManager.getWritableDatabase();
        JobEntity job = JobEntity.get(jobID, db);

        if (drsID == 0) {
            // The crew comes from the stored authentication token, so a new DRS is only possible
            // while that crew has an uncompleted Today.
            TodayEntity today = TodayEntity.getUncompleted(User.getAuthenticationToken(this).CrewID, db);
            if (today == null) {
                Toast.makeText(this, "Start the day before adding a DRS.", Toast.LENGTH_SHORT).show();
                // Returning before setContentView means no layout or listeners are set up for an
                // activity that is closing.
                finish();
                return;
            }
            _drs = new DRSEntity();
            _drs.JobID = jobID;
            _drs.TodayID = today.ID;
            _drs.StartDate = new Date();
            // TodayDate copies the Today's start, and CustomerOrderNo is copied from the job once,
            // at creation.
            _drs.TodayDate = today.StartDate;
            _drs.CustomerOrderNo = job.CustomerOrderNo;
            // No row has ID 0 because AUTOINCREMENT ids start at 1, so persist inserts and writes
            // the new row id back into _drs.ID.
            _drs.persist(db);
            // A recreated activity (rotation) opens this DRS instead of creating another.
            getIntent().putExtra("DRSID", _drs.ID);
        } else {
            _drs = DRSEntity.get(drsID, db);
        }

        setContentView(R.layout.activity_drs_detail);
        // Runs after persist, so a newly created DRS shows its real row id in the title.
        setupToolbar("DRS: " + _drs.ID);
        ((TextView) findViewById(R.id.drs_job)).setText("Job " + job.ID + " - " + job.Site);

        // The resource id 0 is never used because getView inflates its own row layout and reuses
        // convertView when one is handed in.
        _adapter = new ArrayAdapter<DRSLocationOverview>(this, 0, new ArrayList<DRSLocationOverview>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_drs_location_row, parent, false);
                }
                DRSLocationOverview overview = getItem(position);
                ((TextView) convertView.findViewById(R.id.drs_location_name)).setText(overview.Location);
                ((TextView) convertView.findViewById(R.id.drs_location_status)).setText(overview.Status == null ? "No status" : overview.Status);
                ((TextView) convertView.findViewById(R.id.drs_location_end)).setText(overview.End == null ? "open" : "ended " + _sdfDate.format(overview.End));
                return convertView;
            }
        };
        ListView locations = findViewById(R.id.drs_locations);
        locations.setAdapter(_adapter);
        locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored once the DRS has an EndDate, so a finished DRS's locations
                // can no longer change status.
                if (_drs.EndDate == null) {
                    // Passes the overview's ID, the location row id that setStatus loads.
                    setStatus(_adapter.getItem(position).ID);
                }
            }
        });

        findViewById(R.id.drs_add_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLocation();
            }
        });
        findViewById(R.id.drs_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stamps the current time as EndDate. persist updates the existing row, and
                // refresh then hides the add and finish buttons.
                _drs.EndDate = new Date();
                _drs.persist(_dbManager.getWritableDatabase());
                refresh();
            }
        });

        // First fill of the dates, the button visibility and the location list.
        refresh();
    }

    private void refresh() {
        ((TextView) findViewById(R.id.drs_start)).setText(_sdfDate.format(_drs.StartDate));
        ((TextView) findViewById(R.id.drs_end)).setText(_drs.EndDate == null ? "open" : _sdfDate.format(_drs.EndDate));
        // Both buttons share one visibility: VISIBLE while EndDate is null, GONE after the DRS is
        // finished.
        int visibility = _drs.EndDate == null ? View.VISIBLE : View.GONE;
        findViewById(R.id.drs_add_location).setVisibility(visibility);
        findViewById(R.id.drs_finish).setVisibility(visibility);

        // Clearing before addAll replaces the whole list instead of appending duplicates on each
        // refresh.
        _adapter.clear();
        _adapter.addAll(DRSLocationEntity.getOverviewsFor(_drs.ID, _dbManager.getReadableDatabase()));
    }

    /**
     * Builds the add-location dialog. The surface types are loaded once, and names keeps their
     * order, so a spinner position is also an index into types.
     */
    private void addLocation() {
        final List<SurfaceTypeEntity> types = SurfaceTypeEntity.getAll(_dbManager.getReadableDatabase());
        List<String> names = new ArrayList<>();
        for (SurfaceTypeEntity type : types) {
            names.add(type.Name);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint("Location");
        layout.addView(name);
        final Spinner surface = new Spinner(this);
        surface.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        layout.addView(surface);

        new AlertDialog.Builder(this)
                .setTitle("Add location")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String location = name.getText().toString().trim();
                        // A blank or whitespace-only name saves nothing; the dialog has already
                        // closed on OK, so the user must reopen it.
                        if (location.isEmpty()) {
                            Toast.makeText(DRSDetailActivity.this, "Enter a location name.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        DRSLocationEntity entity = new DRSLocationEntity();
                        entity.DRSID = _drs.ID;
                        entity.Location = location;
                        entity.SurfaceTypeID = types.get(surface.getSelectedItemPosition()).ID;
                        // A new location starts now with no status and no EndDate, so its row
                        // shows "No status" and "open".
                        entity.StartDate = new Date();
                        entity.persist(_dbManager.getWritableDatabase());
                        refresh();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Builds the status dialog for one location. It loads the location and every status,
     * preselects the location's current status, and saves the choice together with an optional
     * reason.
     */
    private void setStatus(int locationID) {
        SQLiteDatabase db = _dbManager.getReadableDatabase();
        final DRSLocationEntity location = DRSLocationEntity.get(locationID, db);
        final List<LocationStatusEntity> statuses = LocationStatusEntity.getAll(db);
        String[] names = new String[statuses.size()];
        // A one-element array lets the anonymous click listener change the selection, since a
        // local captured by an inner class must be effectively final.
        final int[] chosen = {0};
        // When no status ID matches, for example a location that has never had a status, chosen
        // stays 0 and the first status is preselected.
        for (int i = 0; i < statuses.size(); i++) {
            names[i] = statuses.get(i).Description;
            if (statuses.get(i).ID == location.locationStatusID) {
                chosen[0] = i;
            }
        }

        final EditText reason = new EditText(this);
        reason.setHint("Reason");
        // Pre-fills any reason saved earlier, so editing a status keeps it unless the user clears
        // it.
        reason.setText(location.statusReason);

        new AlertDialog.Builder(this)
                .setTitle(location.Location)
                .setSingleChoiceItems(names, chosen[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosen[0] = which;
                    }
                })
                .setView(reason)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // chosen[0] holds the last tapped item, or the preselected index if
                        // nothing was tapped.
                        LocationStatusEntity status = statuses.get(chosen[0]);
                        String text = reason.getText().toString().trim();
                        // Statuses flagged ReasonRequired are refused with an empty reason, and
                        // nothing is saved.
                        if (status.ReasonRequired && text.isEmpty()) {
                            Toast.makeText(DRSDetailActivity.this, "Enter a reason for this status.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        location.locationStatusID = status.ID;
                        // A blank reason is stored as null rather than as an empty string.
                        location.statusReason = text.isEmpty() ? null : text;
                        // Setting a status also ends the location, so its row then reads "ended"
                        // with this time; choosing a status again moves the end time forward.
                        location.EndDate = new Date();
                        location.persist(_dbManager.getWritableDatabase());
                        refresh();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
