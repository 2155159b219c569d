/*
 * Lists the DRSs of one job within one Today from the local database. The list stays empty until
 * refresh loads it through DRSEntity.getAll and notifies the view. Each row shows the start time,
 * a location count queried for that row, and Finished or Open depending on the end date.
 */
package com.torvevia.hiwayservices.Job;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Database.DRS.DRSEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSLocationEntity;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The DRSs of one job and Today. Each row's view id is its DRS id.
 */
public class JobDrsAdapter extends BaseAdapter {

    Context _context;
    DatabaseManager _manager;
    int _jobID;
    int _todayID;
    /**
     * Replaced wholesale by refresh; getCount, getItem and getItemId all read it by position.
     */
    List<DRSEntity> _drs;

    public JobDrsAdapter(Context context, int jobID, int todayID)
    {
        super();
        _context = context;
        _manager = TApplication.getDatabase(context);
        _jobID = jobID;
        _todayID = todayID;
        _drs = new ArrayList<>();
    }

    public void refresh()
    {
        _drs = DRSEntity.getAll(_jobID, _todayID, _manager.getReadableDatabase());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _drs.size();
    }

    @Override
    public Object getItem(int position) {
        return _drs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Adapter ids are DRS ids, the same value getView sets on each row view.
        return _drs.get(position).ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            convertView = LayoutInflater.from(_context).inflate(R.layout.job_drs_row, parent, false);
        }

        DRSEntity drs = _drs.get(position);
        SQLiteDatabase db = _manager.getReadableDatabase();
        // One count query runs every time a row is drawn, including when a recycled view is bound
        // again.
        int locations = DRSLocationEntity.locationsCount(drs.ID, db);

        // The word is singular only for a count of exactly one: 0 gives "0 locations", 1 gives "1
        // location", 2 gives "2 locations".
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        ((TextView) convertView.findViewById(R.id.drs_row_start)).setText(sdfDate.format(drs.StartDate));
        ((TextView) convertView.findViewById(R.id.drs_row_locations)).setText(locations + (locations == 1 ? " location" : " locations"));
        ((TextView) convertView.findViewById(R.id.drs_row_status)).setText(drs.EndDate != null ? "Finished" : "Open");

        // JobDrsListFragment opens the DRS by the row view's id.
        convertView.setId(drs.ID);

        return convertView;
    }
}
