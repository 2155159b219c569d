/*
 * Drives HomeActivity under Robolectric against the test database: starting a day through the crew
 * dialog, checking vehicles on and off through the vehicle list and VehicleChecklistActivity, and
 * finishing the day only once the DRS and the end-of-day vehicle checks are complete. Each test
 * begins in openHome, which requires a null sync result and builds a fresh activity. Database
 * changes made by a test become visible on screen only after the controller is paused and resumed,
 * and only then are list rows read. The helpers build a checklist screen, lay out the vehicle list
 * so its rows exist, and open and read the dialog Finish shows when it refuses.
 */
package com.torvevia.hiwayservices;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvevia.hiwayservices.Database.DRS.DRSEntity;
import com.torvevia.hiwayservices.Database.DRS.DRSWagonEntity;
import com.torvevia.hiwayservices.Database.Jobs.JobBriefingAcknowledgement;
import com.torvevia.hiwayservices.Database.Today.TodayCrewEntity;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's day (Start, the vehicles and their checks, Finish) and its title. */
public class HomeTest extends AppTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void openHome() {
        // The test requires sync() to return null before the activity is built.
        assertNull(sync());
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    @Test
    public void titleIsTheSignedInName() {
        assertEquals("Alex Driver", home.getSupportActionBar().getTitle());
        // This name's claims encode with '_', as a URL-safe token payload does.
        signIn(3);
        // signIn(3) switches the user, so the title is read from a newly built activity rather
        // than the one set up under the first sign-in.
        assertEquals("Chloé Painter", Robolectric.buildActivity(HomeActivity.class).setup().get().getSupportActionBar().getTitle());
    }

    @Test
    public void startCreatesTheTodayWithTheChosenCrew() {
        home.findViewById(R.id.home_start).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Three crew members are offered; pressing OK with none ticked must be refused and must
        // leave crew 10 with no uncompleted Today.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the toast posted by the click be shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Select at least one crew member.", ShadowToast.getTextOfLatestToast());
        assertNull(TodayEntity.getUncompleted(10, db()));

        home.findViewById(R.id.home_start).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking items 0 and 2 selects two of the three members, so the new Today gets exactly
        // two crew rows.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TodayEntity today = TodayEntity.getUncompleted(10, db());
        assertNotNull(today);
        assertEquals(2, TodayCrewEntity.get(today.ID, db()).size());

        home.findViewById(R.id.home_start).performClick();
        // A third press opens no new dialog, because the latest is still the earlier one, and the
        // uncompleted Today keeps the same ID.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("The day has already been started.", ShadowToast.getTextOfLatestToast());
        assertEquals(today.ID, TodayEntity.getUncompleted(10, db()).ID);
    }

    @Test
    public void switchingAVehicleOnChecksItAndOffTakesItOff() {
        Intent checkIntent = new Intent(context, VehicleChecklistActivity.class).putExtra("VehicleID", 100);
        // Saving a check before any day exists must show the start-the-day toast and keep the
        // checklist screen open.
        VehicleChecklistActivity check = saveCheck(checkIntent, "60");
        assertEquals("Start the day before checking a vehicle.", ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());

        TodayEntity today = startDay(1, 2);
        // Pausing and resuming makes the home screen reload its vehicle list after startDay
        // changed the database.
        controller.pause().resume();
        // Row 0, vehicle 100, is drawn with a tinted background while row 1 stays white.
        assertEquals(Color.parseColor("#3bf2dba8"), ((ColorDrawable) row(0).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals("AB12 CDE", ((TextView) row(0).findViewById(R.id.crew_extra_vehicle_name)).getText().toString());

        // Turning on the switch of an unchecked vehicle opens its checklist with VehicleID 100.
        row(0).findViewById(R.id.select_vehicle).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(VehicleChecklistActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(100, started.getIntExtra("VehicleID", 0));

        // An empty fuel level is refused and stores no DRSWagon row; "60" is then accepted,
        // finishes the screen and stores a row whose end checklist is still null.
        check = saveCheck(started, "");
        assertEquals("Enter the fuel level.", ShadowToast.getTextOfLatestToast());
        assertFalse(DRSWagonEntity.exists(today.ID, 100, db()));
        check = saveCheck(started, "60");
        assertTrue(check.isFinishing());
        assertTrue(DRSWagonEntity.exists(today.ID, 100, db()));
        assertNull(DRSWagonEntity.get(today.ID, 100, db()).checklistEndID);

        controller.pause().resume();
        assertTrue(switchOf(0).isChecked());
        assertFalse(switchOf(1).isChecked());
        // Switching a checked vehicle off deletes its DRSWagon row and opens no screen.
        switchOf(0).performClick();
        assertFalse(DRSWagonEntity.exists(today.ID, 100, db()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void finishWaitsForTheDrsAndTheEndChecksThenEndsTheDay() throws Exception {
        home.findViewById(R.id.home_finish).performClick();
        assertEquals("The day has not been started.", ShadowToast.getTextOfLatestToast());

        // Jobs are pulled first so that job 5001 exists for the DRS and the acknowledgement
        // created below.
        assertNull(pullJobs());
        TodayEntity today = startDay(1, 2);
        saveCheck(new Intent(context, VehicleChecklistActivity.class).putExtra("VehicleID", 100), "60");
        DRSEntity drs = new DRSEntity();
        drs.JobID = 5001;
        drs.TodayID = today.ID;
        drs.StartDate = new Date();
        drs.persist(db());
        JobBriefingAcknowledgement.acknowledge(5001, today.ID, db());

        // With an open DRS and vehicle 100 lacking its end check, the refusal names both; once
        // EndDate is set, only the vehicle is still listed.
        String message = outstanding();
        assertTrue(message, message.contains("DRS"));
        assertTrue(message, message.contains("AB12 CDE"));

        drs.EndDate = new Date();
        drs.persist(db());
        message = outstanding();
        assertFalse(message, message.contains("DRS"));
        assertTrue(message, message.contains("AB12 CDE"));

        controller.pause().resume();
        // Tapping the row of an already-checked vehicle opens its checklist again, and saving this
        // second check fills checklistEndID.
        row(0).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(100, started.getIntExtra("VehicleID", 0));
        saveCheck(started, "40");
        assertNotNull(DRSWagonEntity.get(today.ID, 100, db()).checklistEndID);

        // With nothing outstanding, Finish closes the Today, so none is left uncompleted.
        home.findViewById(R.id.home_finish).performClick();
        assertNull(TodayEntity.getUncompleted(10, db()));
        // The sync that Finish scheduled carries the ended day's acknowledgement.
        runPendingSync();
        assertEquals(1, server.uploadedAcknowledgements().size());
        assertEquals(5001, server.uploadedAcknowledgements().get(0).get("JobID").getAsInt());
    }

    /** Finish refused: the Today stays open and the dialog's text lists what is outstanding. */
    private String outstanding() {
        // Finish is pressed on the current state; the dialog is dismissed before its message is
        // returned, so it is no longer showing for the next call.
        home.findViewById(R.id.home_finish).performClick();
        assertNotNull(TodayEntity.getUncompleted(10, db()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Builds a fresh checklist screen for the intent, types the fuel level and presses Save; the
     * caller then checks the toast or isFinishing.
     */
    private VehicleChecklistActivity saveCheck(Intent intent, String fuel) {
        VehicleChecklistActivity check = Robolectric.buildActivity(VehicleChecklistActivity.class, intent).setup().get();
        ((EditText) check.findViewById(R.id.vehicle_fuel)).setText(fuel);
        check.findViewById(R.id.vehicle_save).performClick();
        return check;
    }

    private View row(int position) {
        ListView list = home.findViewById(R.id.home_vehicles);
        // Pending posts are run and the list is measured and laid out at 480x800, so getChildAt
        // returns real row views instead of null.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private android.widget.CompoundButton switchOf(int position) {
        return row(position).findViewById(R.id.select_vehicle);
    }
}
