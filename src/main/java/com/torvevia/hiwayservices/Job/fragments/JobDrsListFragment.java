/*
 * Lists the DRS records of one job and session, opens one when tapped, and starts a new one from
 * the floating button. Both actions launch DRSDetailActivity, and only an existing record passes a
 * DRSID extra. The adapter is built in onCreate from the "JobID" and "TodayID" arguments and
 * refreshed on every resume, so records added or changed in the detail screen show on return.
 */
package com.torvevia.hiwayservices.Job.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torvevia.hiwayservices.DRS.DRSDetailActivity;
import com.torvevia.hiwayservices.Job.JobDrsAdapter;
import com.torvevia.hiwayservices.R;

public class JobDrsListFragment extends Fragment {

    int _jobID;
    int _todayID;
    JobDrsAdapter _drsAdapter;

    /**
     * Both parameters are ignored and no arguments bundle is set. onCreate reads getArguments()
     * directly, so the caller must set a bundle holding JobID and TodayID.
     */
    public static JobDrsListFragment newInstance(String param1, String param2) {
        return new JobDrsListFragment();
    }

    public JobDrsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys read as 0.
        _jobID = getArguments().getInt("JobID");
        _todayID = getArguments().getInt("TodayID");
        _drsAdapter = new JobDrsAdapter(getContext(), _jobID, _todayID);
    }

    @Override
    public void onResume() {
        super.onResume();
        _drsAdapter.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_drs_list, container, false);
        ListView drsList = view.findViewById(R.id.fragment_job_drs_list);
        drsList.setAdapter(_drsAdapter);
        drsList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // The row view's id is used as the DRS ID, so the adapter's rows must
                        // carry their record ID as the view id.
                        openDrs(view.getId());
                    }
                }
        );

        FloatingActionButton addDrsButton = view.findViewById(R.id.addDrs);

        addDrsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDrs();
            }
        });

        return view;
    }


    private void openDrs(int drsID) {
        Intent intent = new Intent(getActivity(), DRSDetailActivity.class);
        intent.putExtra("JobID", _jobID);
        intent.putExtra("DRSID", drsID);
        startActivity(intent);
    }

    /**
     * Omitting DRSID tells the detail screen to create a record rather than load one.
     */
    public void addDrs() {
        Intent intent = new Intent(getActivity(), DRSDetailActivity.class);
        intent.putExtra("JobID", _jobID);
        startActivity(intent);
    }
}
