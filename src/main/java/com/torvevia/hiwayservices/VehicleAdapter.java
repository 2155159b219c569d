/*
 * Backs a selectable list of vehicles. refresh reads all vehicles and the current day's wagon rows
 * from the database and rebuilds both the full list and the filtered list. getCount, getItem and
 * getItemId read only the filtered list, which starts out null, so refresh must run before the
 * adapter is shown.
 */
package com.torvevia.hiwayservices;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.torvevia.hiwayservices.Core.User;
import com.torvevia.hiwayservices.Database.DRS.DRSWagonEntity;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;
import com.torvevia.hiwayservices.Database.Vehicles.VehicleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every vehicle, marked Selected when the crew's uncompleted Today has it. Subclasses supply
 * getView.
 */
public abstract class VehicleAdapter extends BaseAdapter {

    public class VehicleHolder {
        public TextView Name;
        public TextView Type;
        public SwitchCompat Selected;
    }

    public class Vehicle {
        public VehicleEntity Vehicle;
        public boolean Selected;
    }

    protected List<Vehicle> _vehicles;
    protected List<Vehicle> _filteredVehicles;
    protected Context _context;
    protected DatabaseManager _dbManager;
    protected int _vehicleID;

    /**
     * The subclass sets the fields (ExtraVehicleAdapter's constructor does, after this one).
     */
    public VehicleAdapter(Context context, int vehicleID) {
        super();
    }

    public void refresh() {
        SQLiteDatabase db = _dbManager.getReadableDatabase();
        // With no uncompleted Today every vehicle stays unselected and no wagon lookup is made.
        TodayEntity today = TodayEntity.getUncompleted(User.getAuthenticationToken(_context).CrewID, db);
        List<Vehicle> vehicles = new ArrayList<>();
        for (VehicleEntity entity : VehicleEntity.getAll(db)) {
            Vehicle vehicle = new Vehicle();
            vehicle.Vehicle = entity;
            vehicle.Selected = today != null && DRSWagonEntity.exists(today.ID, entity.ID, db);
            vehicles.add(vehicle);
        }
        _vehicles = vehicles;
        // The filtered list starts as a copy, so narrowing it leaves _vehicles whole.
        _filteredVehicles = new ArrayList<>(vehicles);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _filteredVehicles.size();
    }

    @Override
    public Object getItem(int position) {
        return _filteredVehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the vehicle's database ID, not its position in the list.
        return _filteredVehicles.get(position).Vehicle.ID;
    }
}
