package com.torvevia.hiwayservices.Job.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Job.JobAdapter;
import com.torvevia.hiwayservices.Job.JobDetailActivity;
import com.torvevia.hiwayservices.R;

import java.util.Date;

/**
 * The {@link Fragment} to display jobs within a {@link ListView} instance.
 */
public class JobFragment extends Fragment {

    // Shared identifier for determining if this fragment is future or current.
    private static final String FUTURE_PARAM = "FUTURE";

    // Instance references to the job adapter to populate the list view.
    JobAdapter _jobAdapter;

    // Flag to store if this fragment is future or not.
    boolean future = false;

    /**
     * Instantiate a new instance of the fragment.
     *
     * @param future whether this fragment shows future jobs
     * @return the fragment instance
     */
    public static JobFragment newInstance(boolean future) {
        JobFragment fragment = new JobFragment();
        Bundle args = new Bundle();
        args.putBoolean(FUTURE_PARAM, future);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // When the flag is missing, the fragment shows current jobs.
            this.future = getArguments().getBoolean(FUTURE_PARAM, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_job, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Create a new instance of the job adapter with the current context and current crew ID.
        _jobAdapter = new JobAdapter(getContext(),
                User.getAuthenticationToken(getContext()).CrewID);

        ListView listView = view.findViewById(R.id.liJobs);
        listView.setAdapter(_jobAdapter);

        // Add an item click listener to the 'go to job' method via the list view item.
        listView.setOnItemClickListener(
                new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        goToJob(view);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Refresh the adapter using the future boolean
     */
    public void refresh() {
        _jobAdapter.refresh(future);
    }

    /**
     * Display the job for the list item view provided.
     *
     * @param view the object containing the job information.
     */
    public void goToJob(View view) {

        // The adapter must give each row the job id as its view id and a JobHolder as its tag. Any
        // other tag type throws ClassCastException.
        int jobID = view.getId();
        JobAdapter.JobHolder jobHolder = (JobAdapter.JobHolder) view.getTag();
        Date fullDate = jobHolder.FullDate;

        DatabaseManager dbManager = TApplication.getDatabase(getContext());
        SQLiteDatabase db = dbManager.getReadableDatabase();

        Intent intent = new Intent(getContext(), JobDetailActivity.class);
        intent.putExtra("JobID", jobID);
        // The noDRS extra is the same value as the future flag.
        intent.putExtra("noDRS", future);
        startActivity(intent);
    }
}
