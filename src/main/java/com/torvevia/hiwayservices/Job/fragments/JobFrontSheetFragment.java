/*
 * Shows the read-only front sheet of one job. onCreateView loads the JobEntity for the "JobID"
 * argument and copies its fields into text views and a checkbox, with dates formatted as
 * day/month/year and 24-hour time.
 */
package com.torvevia.hiwayservices.Job.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Database.Jobs.JobEntity;
import com.torvevia.hiwayservices.R;

import java.text.SimpleDateFormat;

public class JobFrontSheetFragment extends Fragment {

    int _jobID;
    DatabaseManager _dbManager;
    JobEntity _entity;

    public JobFrontSheetFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // get returns an Object, and the cast unboxes it, so a missing "JobID" throws
        // NullPointerException. newInstance supplies an empty bundle, so the caller has to add the
        // key.
        _jobID = (int) this.getArguments().get("JobID");

        View v =  inflater.inflate(R.layout.fragment_job_front_sheet, container, false);

        _dbManager = TApplication.getDatabase(this.getActivity());
        SQLiteDatabase db = _dbManager.getReadableDatabase();

        // Uses the default locale; for example, five past two in the afternoon is shown as 14:05
        // after the date.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        // The result is used without a null check, so the job row must exist, and its StartDate
        // and EndDate must be set for format to succeed.
        _entity = JobEntity.get(_jobID, db);

        ((TextView) v.findViewById(R.id.front_sheet_jobno)).setText(String.valueOf(_entity.ID));

        ((TextView) v.findViewById(R.id.front_sheet_jobstart)).setText(sdfDate.format(_entity.StartDate));
        ((TextView) v.findViewById(R.id.front_sheet_jobend)).setText(sdfDate.format(_entity.EndDate));
        ((TextView) v.findViewById(R.id.front_sheet_orderno)).setText(_entity.OrderNo);
        ((TextView) v.findViewById(R.id.front_sheet_site)).setText(_entity.Site);
        ((TextView) v.findViewById(R.id.front_sheet_tel)).setText(_entity.TelNo);
        ((TextView) v.findViewById(R.id.front_sheet_aoe)).setText(_entity.AccessOnSite);
        ((TextView) v.findViewById(R.id.front_sheet_surf)).setText(_entity.Surface);
        ((TextView) v.findViewById(R.id.front_sheet_matspec)).setText(_entity.MaterialSpec);
        ((TextView) v.findViewById(R.id.front_sheet_visits)).setText(String.valueOf(_entity.VisitsRequired));
        ((TextView) v.findViewById(R.id.front_sheet_info)).setText(_entity.Info);
        ((CheckBox) v.findViewById(R.id.front_sheet_eos)).setChecked(_entity.EmailOnStart);

        return v;
    }

    /**
     * The bundle starts empty; onCreateView expects a "JobID" entry in it.
     */
    public static JobFrontSheetFragment newInstance() {
        Bundle args = new Bundle();
        JobFrontSheetFragment fragment = new JobFrontSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
