/*
 * Lists vehicles with a checkbox each, highlights the current vehicle, and keeps each vehicle's
 * selection in step with a DRS wagon record for the crew's uncompleted Today entry. getView binds
 * rows from _filteredVehicles and tags each checkbox with its position; the shared listener passes
 * that position to toggle. toggle opens VehicleChecklistActivity when a checked vehicle has no
 * record yet, deletes the record when an unchecked vehicle has one, and refreshes the list.
 * Clicking a row opens the same checklist for that vehicle.
 */
package com.torvevia.hiwayservices.Service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.DRS.DRSWagonEntity;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;
import com.torvevia.hiwayservices.R;
import com.torvevia.hiwayservices.VehicleAdapter;
import com.torvevia.hiwayservices.VehicleChecklistActivity;

import java.util.ArrayList;

public class ExtraVehicleAdapter extends VehicleAdapter {

    CompoundButton.OnCheckedChangeListener _onCheckedChangeListener;

    public ExtraVehicleAdapter(Context context, int vehicleID) {
        super(context, vehicleID);
        // The inherited lists start empty and the database manager comes from the application, so
        // rows appear only once vehicles are added to the lists.
        _vehicles = new ArrayList<>();
        _filteredVehicles = new ArrayList<>();
        _context = context;
        _dbManager = TApplication.getDatabase(context);
        _vehicleID = vehicleID;


        // One listener is shared by all rows. It reads the row position from the checkbox tag, and
        // errors from toggle are logged rather than thrown to the UI.
        _onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    toggle((Integer) buttonView.getTag(), isChecked);
                } catch (Exception ex) {

                    TApplication.LogError(ex, _context);
                }

            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VehicleHolder holder;

        // Rows are recycled: a new view stores its child views in a VehicleHolder tag, and a
        // reused view takes them back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.activity_extra_vehicle_row, parent, false);
            holder = new VehicleHolder();
            holder.Name = convertView.findViewById(R.id.crew_extra_vehicle_name);
            holder.Type = convertView.findViewById(R.id.crew_extra_vehicle_type);
            holder.Selected = convertView.findViewById(R.id.select_vehicle);
            convertView.setTag(holder);
        } else {
            holder = (VehicleHolder) convertView.getTag();
        }

        Vehicle vehicle = _filteredVehicles.get(position);
        holder.Name.setText(vehicle.Vehicle.Reg);
        holder.Type.setText(vehicle.Vehicle.Type);
        // The row for the vehicle passed to the constructor gets a translucent tint; all other
        // rows are white.
        convertView.setBackgroundColor(_vehicleID != vehicle.Vehicle.ID ? Color.WHITE : Color.parseColor("#3bf2dba8"));
        // The view id carries the vehicle ID, so the click listener can pass it to the checklist
        // screen.
        convertView.setId(vehicle.Vehicle.ID);
        convertView.setVisibility(View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, VehicleChecklistActivity.class);
                i.putExtra("VehicleID", v.getId());
                _context.startActivity(i);
            }
        });

        // The listener is detached before setChecked, so binding a recycled row to a new vehicle
        // does not fire toggle for the old position.
        holder.Selected.setOnCheckedChangeListener(null);
        holder.Selected.setChecked(vehicle.Selected);
        holder.Selected.setTag(position);
        holder.Selected.setOnCheckedChangeListener(_onCheckedChangeListener);

        return convertView;
    }

    /**
     * Runs inside one database transaction. vehicle.Selected is set before any record is checked,
     * so the box keeps the user's choice even if the lookup fails.
     */
    public void toggle(int position, boolean isChecked) throws Exception {

            SQLiteDatabase db = _dbManager.getWritableDatabase();
            db.beginTransaction();
            int vID = -1;
            try {

                Vehicle vehicle = _filteredVehicles.get(position);
                vID = vehicle.Vehicle.ID;
                TodayEntity todayEntity = TodayEntity.getUncompleted(User.getAuthenticationToken(_context).CrewID, db);
                boolean exists = DRSWagonEntity.exists(todayEntity.ID, vehicle.Vehicle.ID, db);

                if (isChecked) {

                    vehicle.Selected = true;
                    // The vehicle is already recorded, so checking it needs no checklist. The
                    // early return ends the transaction in finally without marking it successful,
                    // which is harmless because nothing was written, and it refreshes the list
                    // itself.
                    if (exists) {
                        notifyDataSetChanged();
                        return;
                    }

                    // Checking an unrecorded vehicle writes nothing here; it only opens the
                    // checklist screen for that vehicle.
                    Intent i = new Intent(_context, VehicleChecklistActivity.class);
                    i.putExtra("VehicleID", vehicle.Vehicle.ID);
                    _context.startActivity(i);
                } else {

                    vehicle.Selected = false;
                    if (!exists) {
                        notifyDataSetChanged();
                        return;
                    }

                    // Unchecking a recorded vehicle removes its wagon record from today's entry.
                    DRSWagonEntity.delete(todayEntity.ID, vehicle.Vehicle.ID, db);
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                // Errors are logged with the vehicle ID (-1 if it was not yet read) and the crew
                // ID. They are not rethrown, and the transaction ends without being marked
                // successful, so any delete is rolled back.
                String breadcrumb = "ExtraVehicleAdapter.toggle VehicleID=" + vID;
                breadcrumb += " CrewID="+User.getAuthenticationToken(_context).CrewID;
                TApplication.LogError(new Throwable(breadcrumb, ex), _context);
            } finally {
                db.endTransaction();
            }
            notifyDataSetChanged();

    }
}
