/*
 * Lists one job's incidents within one Today from the local database. The list stays empty until
 * refresh loads it through IncidentEntity.getAll and redraws; each row shows the incident's date
 * and description.
 */
package com.torvevia.hiwayservices.Job;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Database.IncidentEntity;
import com.torvevia.hiwayservices.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The incidents of one job and Today. Each row's view id is its incident id.
 */
public class JobIncidentAdapter extends BaseAdapter {

    Activity _activity;
    DatabaseManager _manager;
    int _jobID;
    int _todayID;
    /**
     * Replaced as a whole by refresh; count, items and ids are all read from it by position.
     */
    List<IncidentEntity> _incidents;

    public JobIncidentAdapter(Activity activity, int jobID, int todayID)
    {
        super();
        _activity = activity;
        // The database manager is fetched once here, and a readable database is requested from it
        // on each refresh.
        _manager = TApplication.getDatabase(activity);
        _jobID = jobID;
        _todayID = todayID;
        _incidents = new ArrayList<>();
    }

    public void refresh()
    {
        _incidents = IncidentEntity.getAll(_jobID, _todayID, _manager.getReadableDatabase());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _incidents.size();
    }

    @Override
    public Object getItem(int position) {
        return _incidents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Adapter ids are incident ids, the same value getView sets on each row view.
        return _incidents.get(position).ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            // A new row is inflated only when no recycled view is supplied; a recycled one has its
            // texts and view id overwritten.
            convertView = LayoutInflater.from(_activity).inflate(R.layout.job_incident_row, parent, false);
        }

        IncidentEntity incident = _incidents.get(position);
        // The date is shown as day/month/year with 24-hour hours and minutes.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        ((TextView) convertView.findViewById(R.id.incident_row_date)).setText(sdfDate.format(incident.Date));
        ((TextView) convertView.findViewById(R.id.incident_row_description)).setText(incident.Description);

        // JobIncidentsFragment opens the incident by the row view's id.
        convertView.setId(incident.ID);

        return convertView;
    }
}
