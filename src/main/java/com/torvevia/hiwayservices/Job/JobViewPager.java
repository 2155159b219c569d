/*
 * Supplies two job pages: position 0 is titled Today and position 1 Future, and each page is a
 * JobFragment told by a boolean whether it is the future one.
 */
package com.torvevia.hiwayservices.Job;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torvevia.hiwayservices.Job.fragments.JobFragment;

/**
 * Two pages of jobs for JobActivity: today's and future ones.
 */
public class JobViewPager extends FragmentPagerAdapter {

    public JobViewPager(FragmentManager fm)
    {
        // Only the page currently on screen is moved up to the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return JobFragment.newInstance(position == 1);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 1 ? "Future" : "Today";
    }
}
