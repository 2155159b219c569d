package com.torvevia.hiwayservices.Job;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torvevia.hiwayservices.Job.fragments.JobBriefingSheetFragment;
import com.torvevia.hiwayservices.Job.fragments.JobDocumentsFragment;
import com.torvevia.hiwayservices.Job.fragments.JobDrsListFragment;
import com.torvevia.hiwayservices.Job.fragments.JobFrontSheetFragment;
import com.torvevia.hiwayservices.Job.fragments.JobIncidentsFragment;

/**
 * Pages of one job. drsID is the id of the crew's uncompleted Today and is passed to the fragments
 * as TodayID. The DRS and Incidents pages exist only when the job is editable.
 */
public class JobDetailFragmentAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"Front Sheet", "Briefing Sheet", "Documents", "DRS", "Incidents"};

    int _jobID;
    int _drsID;
    boolean _isReadOnly;

    public JobDetailFragmentAdapter(FragmentManager fm, int jobID, int drsID, boolean isReadOnly)
    {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        _jobID = jobID;
        _drsID = drsID;
        _isReadOnly = isReadOnly;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = JobFrontSheetFragment.newInstance();
                break;
            case 1:
                fragment = JobBriefingSheetFragment.newInstance(_jobID);
                break;
            case 2:
                fragment = JobDocumentsFragment.newInstance(_jobID);
                break;
            case 3:
                fragment = JobDrsListFragment.newInstance(null, null);
                break;
            default:
                fragment = JobIncidentsFragment.newInstance(null, null);
                break;
        }

        // Not every factory fills the arguments, so both ids are added here.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("JobID", _jobID);
        args.putInt("TodayID", _drsID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return _isReadOnly ? 3 : 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
