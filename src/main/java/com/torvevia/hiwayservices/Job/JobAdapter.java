/*
 * Supplies the rows of a job list for one crew. refresh starts a JobLoader task that reads every
 * job overview from the readable database off the main thread and filters them either to upcoming
 * jobs or to jobs that are current or still need DRS work. Back on the main thread it replaces
 * _jobs and notifies the list. getView reuses row views through a JobHolder kept in the view's
 * tag, fills in the text fields and colours the date badge blue, green or red. _jobs starts empty,
 * so the list is blank until the first load finishes.
 */
package com.torvevia.hiwayservices.Job;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Database.Jobs.JobEntity;
import com.torvevia.hiwayservices.Database.Jobs.JobOverview;
import com.torvevia.hiwayservices.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JobAdapter extends BaseAdapter {
    /**
     * View holder stored in each row's tag, so the findViewById lookups run only once for each
     * inflated row.
     */
    public class JobHolder {
        TextView JobNo;
        TextView Customer;
        TextView Site;
        TextView Materials;
        TextView Notes;
        TextView OrderNo;
        TextView Day;
        TextView Month;
        TextView Date;
        LinearLayout DayColour;

        /**
         * Start date of the job this row last showed; it is reassigned on every bind.
         */
        public Date FullDate;
    }

    List<JobOverview> _jobs;
    Context _context;
    DatabaseManager _manager;
    int _crewID;

    public JobAdapter(Context context, int crewID)
    {
        super();
        _context = context;
        _manager = TApplication.getDatabase(context);
        _jobs = new ArrayList<>();
        _crewID = crewID;
    }

    /**
     * true keeps only jobs whose start is more than ten hours away. false keeps jobs inside their
     * start-minus-ten-hours to end window, plus any job whose DRSs are not all valid.
     */
    public void refresh(boolean upcoming)
    {
        JobLoader loader = new JobLoader();
        // Every call starts a separate task, and each one replaces _jobs when it finishes, so when
        // calls overlap the one that finishes last decides the list.
        loader.execute(upcoming);
    }

    /**
     * Passing no argument leaves the loader's varargs empty, and the loader treats that as
     * upcoming = false.
     */
    public void refresh() {
        JobLoader loader = new JobLoader();
        loader.execute();
    }

    @Override
    public int getCount() {
        return _jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return _jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //We need to convert the date into a nice, user-friendly day, month, and day of month format.
        JobHolder holder;

        // A row is inflated only when no recycled view is offered; a recycled view already carries
        // its holder in the tag.
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(_context);
            convertView = inflater.inflate(R.layout.activity_job_detail_row, parent, false);

            holder = new JobHolder();
            holder.JobNo = convertView.findViewById(R.id.jobNo);
            holder.Customer = convertView.findViewById(R.id.customer);
            holder.Site = convertView.findViewById(R.id.site);
            holder.Materials = convertView.findViewById(R.id.materials);
            holder.Notes = convertView.findViewById(R.id.notes);
            holder.OrderNo = convertView.findViewById(R.id.orderNo);
            holder.Day = convertView.findViewById(R.id.day);
            holder.Date = convertView.findViewById(R.id.date);
            holder.Month = convertView.findViewById(R.id.month);
            holder.DayColour = convertView.findViewById(R.id.dayColour);
            convertView.setTag(holder);
        }
        else
        {
            holder = (JobHolder)convertView.getTag();
        }

        JobOverview overview = _jobs.get(position);
        // Converted to a String because setText(int) would treat the job number as a resource id.
        holder.JobNo.setText(String.valueOf(overview.JobNo));
        holder.Customer.setText(overview.Customer);
        holder.Site.setText(overview.Site);
        holder.Materials.setText(overview.Materials);
        holder.Notes.setText(overview.Notes);

        final Date date = overview.StartDate;
        holder.FullDate = date;
        // DateFormat.format returns a CharSequence, cast here to String. "EE" gives the short
        // weekday, "MMM" the short month and "dd" a two-digit day; in an English locale a Saturday
        // 6 March gives "Sat", "Mar" and "06".
        final String dayOfWeek = (String) DateFormat.format("EE", date);
        final String month = (String) DateFormat.format("MMM", date);
        final String dayOfMonth = (String) DateFormat.format("dd", date);

        // default day colour is blue
        holder.DayColour.setBackgroundColor(ResourcesCompat.getColor(_context.getResources(), R.color.wj_blue, null));

        // weekends should be green
        Calendar c = Calendar.getInstance();
        // The colour checks run in order and each later match overwrites the earlier one, so red
        // beats green and green beats blue; a Saturday job two days away shows red.
        c.setTime(date);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        if ((dow == Calendar.SUNDAY) || (dow ==  Calendar.SATURDAY))
        {
            holder.DayColour.setBackgroundColor(ResourcesCompat.getColor(_context.getResources(), R.color.wj_green, null));
        }

        // jobs starting more than ten hours from now should be red
        Calendar cal = Calendar.getInstance();
        cal.setTime(overview.StartDate);
        // For a job starting at 08:00 the cutoff is 22:00 the day before: viewed at 21:00 that
        // evening the badge is red, viewed at 23:00 it is not.
        cal.add(Calendar.HOUR, -10);
        Date redMax = cal.getTime();
        if(new Date().before(redMax)) {
            holder.DayColour.setBackgroundColor(ResourcesCompat.getColor(_context.getResources(), R.color.wj_red, null));
        }

        holder.Day.setText(dayOfWeek);
        holder.Month.setText(month);
        holder.Date.setText(dayOfMonth);

        // The row view's id is set to the job number of the overview it shows.
        convertView.setId(overview.JobNo);

        return convertView;
    }

    public class JobLoader extends AsyncTask<Boolean, Void, List<JobOverview>> {
        @Override
        protected List<JobOverview> doInBackground(Boolean... showOnlyUpcoming) {
            // StaffID from the stored token is passed to the overview query together with the crew
            // id.
            int staffId = User.getAuthenticationToken(_context).StaffID;
            boolean upcoming = false;
            // refresh() with no argument reaches this point with an empty array, so upcoming stays
            // false.
            if(showOnlyUpcoming.length > 0)
            {
                upcoming = showOnlyUpcoming[0];
            }
            SQLiteDatabase db = _manager.getReadableDatabase();
            Date currentDate = new Date();
            // Read on the background thread; only the filtered list returned below is handed to
            // the main thread.
            List<JobOverview> overviews = JobEntity.getAllJobOverviews(_crewID, db, staffId);
            List<JobOverview> finalOverviews = new ArrayList<>();
            for(JobOverview overview : overviews)
            {
                //Take ten hours off the job start date
                Calendar cal = Calendar.getInstance();
                cal.setTime(overview.StartDate);
                // This ten-hour offset matches the red-badge test in getView, so in upcoming mode
                // every row shown is red.
                cal.add(Calendar.HOUR, -10);
                Date adjustTime = cal.getTime();

                if(upcoming) {
                    //If the current date is before the adjusted start date, add it to the list
                    if (currentDate.before(adjustTime)) {
                        finalOverviews.add(overview);
                    }
                } else {
                    //If the current date is between the adjusted start and the end date, then it's a job for today, otherwise look if all DRSs are valid.
                    //If not, then we want to show it because it needs work.
                    if ((currentDate.after(adjustTime) && currentDate.before(overview.EndDate)) || !JobEntity.areAllDRSsValid(overview.JobNo, db)) {
                        finalOverviews.add(overview);
                    }
                }
            }
            return finalOverviews;
        }

        @Override
        protected void onPostExecute(List<JobOverview> jobs) {
            // onPostExecute runs on the main thread, so swapping the list and notifying the
            // adapter here does not race with getView.
            _jobs = jobs;
            JobAdapter.this.notifyDataSetChanged();
            super.onPostExecute(jobs);
        }
    }
}
