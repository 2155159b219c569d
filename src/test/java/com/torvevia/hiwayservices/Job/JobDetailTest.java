/*
 * Opens JobDetailActivity for job 5001 after each test's job pull and checks what its pages show
 * and do. It covers the front and briefing sheets with their formatted dates, the bold runs in the
 * site profile and the RAMS link. It covers the acknowledgement box, which needs a Today with crew
 * and relaunches the screen with extra DRS and Incidents pages. It covers the document list, which
 * opens stored files through the app's FileProvider. page() switches the ViewPager and idles the
 * looper so the chosen page's views exist before they are read; tick() opens a fresh screen each
 * time because a tick finishes the activity.
 */
package com.torvevia.hiwayservices.Job;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torvevia.hiwayservices.AppTest;
import com.torvevia.hiwayservices.Database.Jobs.JobBriefingAcknowledgement;
import com.torvevia.hiwayservices.Database.Today.TodayEntity;
import com.torvevia.hiwayservices.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

/** Job.JobDetailActivity as the job list opens it (JobID, noDRS), after a pull of crew 10's jobs. */
public class JobDetailTest extends AppTest {

    @Before
    public void pull() throws Exception {
        assertNull(pullJobs());
    }

    private static Intent intent(boolean noDRS) {
        // noDRS true opens the job as a future one, which the last acknowledgement check shows
        // stays at three pages.
        return new Intent().putExtra("JobID", 5001).putExtra("noDRS", noDRS);
    }

    private JobDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
    }

    private static ViewPager page(JobDetailActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.jobPager);
        pager.setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        return pager;
    }

    private static String text(JobDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Ticks the acknowledgement box on a fresh screen; returns the intent it was relaunched with. */
    private Intent tick(boolean noDRS) {
        JobDetailActivity activity = open(intent(noDRS));
        page(activity, 1);
        activity.findViewById(R.id.briefing_sheet_acknowledged).performClick();
        assertTrue(activity.isFinishing());
        Intent relaunch = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), relaunch.getComponent().getClassName());
        return relaunch;
    }

    @Test
    public void frontAndBriefingSheetsShowTheStoredJob() {
        JobDetailActivity activity = open(intent(false));
        DateTimeFormatter dates = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // The expected dates are built from the current day, matching a job that starts at 07:00
        // today and ends at 23:00.
        String today = LocalDate.now().format(dates);
        assertEquals("ORD-7001", text(activity, R.id.front_sheet_orderno));
        assertEquals("A1 North Verge", text(activity, R.id.front_sheet_site));
        assertEquals("01632 960001", text(activity, R.id.front_sheet_tel));
        assertEquals(today + " 07:00", text(activity, R.id.front_sheet_jobstart));
        assertEquals(today + " 23:00", text(activity, R.id.front_sheet_jobend));
        assertTrue(((CheckBox) activity.findViewById(R.id.front_sheet_eos)).isChecked());

        page(activity, 1);
        assertEquals("BS-5001", text(activity, R.id.idReferenceNumber));
        assertEquals("2", text(activity, R.id.idVersionNumber));
        assertEquals(LocalDate.now().minusDays(1).format(dates), text(activity, R.id.idEffectiveDate));
        assertEquals(today, text(activity, R.id.idStartDate));

        // "SITE is on a DUAL CARRIAGEWAY UNDERPASS. use TM at all times." with its capital runs in bold;
        // "y u" inside the run must not be taken for ". u".
        CharSequence profile = ((TextView) activity.findViewById(R.id.idSiteProfile)).getText();
        // Bold text appears as StyleSpans on a Spanned; each bold span's text is collected
        // trimmed, so surrounding spaces do not affect the match.
        assertTrue(profile instanceof Spanned);
        Spanned spanned = (Spanned) profile;
        List<String> bold = new ArrayList<>();
        for (StyleSpan span : spanned.getSpans(0, spanned.length(), StyleSpan.class))
            if (span.getStyle() == Typeface.BOLD)
                bold.add(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().trim());
        // The bold runs are expected in lower case, so the check reads the displayed text rather
        // than the capitals of the source sentence.
        assertTrue(bold.toString(), bold.contains("dual carriageway underpass") && bold.contains("TM"));
        assertTrue(profile.toString(), profile.toString().contains("underpass. Use"));
        // The lone capital in "junction B." is bolded where it stands, not inside "Burn".
        assertEquals("Burn off and renew give-way markings at junction b.", text(activity, R.id.idOperations));

        // The RAMS link must start an ACTION_VIEW intent for job 5001's document address.
        activity.findViewById(R.id.idRamsLink).performClick();
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://www.example.com/rams/5001"), browser.getData());
    }

    @Test
    public void acknowledgementNeedsATodayWithCrewAndOpensTheDrsPages() {
        // No Today: the message, nothing stored, and the relaunched screen has the box unticked and three pages.
        Intent relaunch = tick(false);
        // Without a Today, the toast asks the user to start the day and no acknowledgement is
        // stored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please use 'start' on the home screen"));
        assertFalse(JobBriefingAcknowledgement.isAcknowledged(5001, db()));
        JobDetailActivity reopened = open(relaunch);
        assertEquals(3, page(reopened, 1).getAdapter().getCount());
        assertFalse(((CheckBox) reopened.findViewById(R.id.briefing_sheet_acknowledged)).isChecked());

        // A Today without crew is refused the same way.
        TodayEntity empty = startDay();
        tick(false);
        // The toast count is still 2 here and again after the successful tick below, so a
        // successful tick shows no toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(JobBriefingAcknowledgement.isAcknowledged(5001, db()));
        // Setting EndDate closes the crewless Today before the next one is started with two crew
        // members.
        empty.EndDate = new Date();
        empty.persist(db());

        // Started with two crew members: stored, and the relaunched screen has five pages, the box ticked.
        TodayEntity today = startDay(1, 2);
        relaunch = tick(false);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(JobBriefingAcknowledgement.isAcknowledged(5001, today.ID, db()));
        reopened = open(relaunch);
        ViewPager pager = page(reopened, 1);
        assertEquals(5, pager.getAdapter().getCount());
        // Pages 3 and 4 are the DRS and Incidents pages, added once the briefing is acknowledged.
        assertEquals("DRS", pager.getAdapter().getPageTitle(3));
        assertEquals("Incidents", pager.getAdapter().getPageTitle(4));
        assertTrue(((CheckBox) reopened.findViewById(R.id.briefing_sheet_acknowledged)).isChecked());

        // Opened as a future job (noDRS) it stays read-only.
        assertEquals(3, page(open(intent(true)), 0).getAdapter().getCount());
    }

    @Test
    public void documentsListJobThenOrderAndOpenThroughTheFileProvider() throws Exception {
        JobDetailActivity activity = open(intent(false));
        page(activity, 2);
        RecyclerView list = activity.findViewById(R.id.idRecyclerView);
        // Two documents are listed, the job's own document before the order's.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("method.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.document_filename)).getText().toString());
        assertEquals("order.pdf", ((TextView) list.getChildAt(1).findViewById(R.id.document_filename)).getText().toString());

        list.getChildAt(0).performClick();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The tap wraps an ACTION_VIEW intent in a chooser; the inner intent carries a content URI
        // from the provider, the PDF type and read permission, so the chosen app can open the
        // file.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.torvevia.hiwayservices.FileProvider", view.getData().getAuthority());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The URI names the tapped row's stored file under the provider's JobDocuments path.
        assertEquals("/job_documents/5001-method.pdf", view.getData().getPath());
        // The stored file sits under filesDir/JobDocuments, named with the job ID and the file
        // name, and its contents are read back as UTF-8 text.
        File file = new File(activity.getFilesDir() + "/JobDocuments/", "5001-method.pdf");
        assertEquals("Method statement for job 5001 (stand-in document).", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
