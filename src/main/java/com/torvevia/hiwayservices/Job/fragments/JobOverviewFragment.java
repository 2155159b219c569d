package com.torvevia.hiwayservices.Job.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torvevia.hiwayservices.R;

/**
 * Job overview screen.
 */
public class JobOverviewFragment extends Fragment {

    int _jobNo;

    public JobOverviewFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method that creates a new instance of this fragment.
     * The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment JobOverviewFragment.
     */
    public static JobOverviewFragment newInstance(String param1, String param2) {
        return new JobOverviewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            _jobNo = getArguments().getInt("JobID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_job_overview, container, false);
    }


}
