/*
 * Lists the incidents of one job and session, opens an incident when its row is tapped, and
 * creates a blank incident from the floating button before opening it for editing. Arguments are
 * read and the adapter is built in onCreate. The adapter is refreshed on every resume, so
 * incidents created or edited in JobIncidentActivity appear on return. As a ListFragment, it needs
 * the layout to hold a list with the platform list id.
 */
package com.torvevia.hiwayservices.Job.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Database.IncidentEntity;
import com.torvevia.hiwayservices.Job.JobIncidentActivity;
import com.torvevia.hiwayservices.Job.JobIncidentAdapter;
import com.torvevia.hiwayservices.R;

import java.util.Date;

public class JobIncidentsFragment extends ListFragment {

    int _jobID;
    int _todayID;
    ListView _incidentList;
    JobIncidentAdapter _incidentAdapter;
    DatabaseManager _dbManager;

    public JobIncidentsFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored and the bundle stays empty, so onCreate reads 0 for JobID and
     * TodayID unless the caller adds them.
     */
    public static JobIncidentsFragment newInstance(String param1, String param2) {
        JobIncidentsFragment fragment = new JobIncidentsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _jobID = getArguments().getInt("JobID");
        _todayID = getArguments().getInt("TodayID");
        _dbManager = TApplication.getDatabase(getActivity());
        _incidentAdapter = new JobIncidentAdapter(getActivity(), _jobID, _todayID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_job_incidents, container, false);

        // ListFragment dispatches onListItemClick only for a list with this platform id.
        _incidentList = v.findViewById(android.R.id.list);
        _incidentList.setAdapter(_incidentAdapter);

        FloatingActionButton addIncidentButton = v.findViewById(R.id.addInc);

        addIncidentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addIncident(view);
            }
        });

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The row view's id is taken as the incident ID, so the adapter must set each row's id to
        // its record ID.
        openIncident(v.getId());

    }

    @Override
    public void onResume() {
        super.onResume();
        _incidentAdapter.refresh();
    }

    private void openIncident(int incID) {
        Intent intent = new Intent(getActivity(), JobIncidentActivity.class);
        intent.putExtra("IncidentID", incID);
        startActivity(intent);
    }

    /**
     * Inserts an incident with an empty description and the current time, then opens it. If
     * persist throws, the transaction ends without success and rolls back, and the exception
     * propagates before openIncident runs. The ID passed on depends on persist having filled it
     * in.
     */
    public void addIncident(View v) {

        SQLiteDatabase db = _dbManager.getWritableDatabase();
        db.beginTransaction();

        IncidentEntity incidentEntity = new IncidentEntity();

        try {

            incidentEntity.JobID = _jobID;
            incidentEntity.TodayID = _todayID;
            // The crew comes from the signed-in user's authentication token.
            incidentEntity.CrewID = User.getAuthenticationToken(getContext()).CrewID;
            incidentEntity.Description = "";
            incidentEntity.Date = new Date();

            incidentEntity.persist(db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        openIncident(incidentEntity.ID);
    }

}
