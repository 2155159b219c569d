/*
 * Shows the crew's DRS history as returned by the server. onCreate starts a HistoryLoader with the
 * crew id from the authentication token. The request runs in doInBackground, and onPostExecute
 * either shows a failure message and logs the error, or fills the list with a HistoryAdapter. Each
 * row shows the job id, the start time and whether the DRS has an end date.
 */
package com.torvevia.hiwayservices.Job;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvevia.hiwayservices.Core.BaseActivity;
import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.DRS.DRSEntity;
import com.torvevia.hiwayservices.R;
import com.torvevia.hiwayservices.Service.ServiceManager;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The crew's DRSs as the server holds them, fetched off the UI thread.
 */
public class DRSHistoryActivity extends BaseActivity {

    ListView _list;
    TextView _message;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drs_history);
        setupToolbar("DRS History");

        _list = findViewById(R.id.drs_history_list);
        _message = findViewById(R.id.drs_history_message);

        new HistoryLoader().execute(User.getAuthenticationToken(this).CrewID);
    }

    /**
     * Lets the inner HistoryLoader pass the activity itself wherever a Context is needed.
     */
    private Context getContext() {
        return this;
    }

    public class HistoryLoader extends AsyncTask<Integer, Void, List<DRSEntity>> {
        /**
         * Set on the background thread when the request throws; onPostExecute checks it first, and
         * history is null in that case.
         */
        Exception _error;

        @Override
        protected List<DRSEntity> doInBackground(Integer... crewID) {
            try {
                // Only the first id given to execute is used.
                return new ServiceManager(getContext()).getDRSHistory(crewID[0]);
            } catch (Exception ex) {
                _error = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<DRSEntity> history) {
            // On failure the list gets no adapter; instead the message view is made visible with
            // the error text.
            if (_error != null) {
                _message.setText("Failed to load DRS history.");
                _message.setVisibility(View.VISIBLE);
                TApplication.LogError(_error, getContext());
                return;
            }
            _list.setAdapter(new HistoryAdapter(getContext(), history));
        }
    }

    static class HistoryAdapter extends ArrayAdapter<DRSEntity> {

        HistoryAdapter(Context context, List<DRSEntity> history)
        {
            // Resource id 0 is passed because getView inflates drs_history_row itself instead of
            // relying on ArrayAdapter's default row.
            super(context, 0, history);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null)
            {
                // A new row is inflated only when no recycled view is supplied; a recycled one has
                // all three texts overwritten.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.drs_history_row, parent, false);
            }

            DRSEntity drs = getItem(position);
            // Start time is shown as day/month/year and 24-hour hours:minutes; status reads
            // Finished when EndDate is set and Open otherwise.
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            ((TextView) convertView.findViewById(R.id.drs_history_job)).setText("Job: " + drs.JobID);
            ((TextView) convertView.findViewById(R.id.drs_history_start)).setText(sdfDate.format(drs.StartDate));
            ((TextView) convertView.findViewById(R.id.drs_history_status)).setText(drs.EndDate != null ? "Finished" : "Open");

            return convertView;
        }
    }
}
