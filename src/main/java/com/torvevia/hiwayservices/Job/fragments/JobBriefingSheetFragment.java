/*
 * Shows the briefing sheet stored for one job and lets the user record or withdraw an
 * acknowledgement of it for the current day's session. newInstance stores only the job ID.
 * onCreate also reads a "TodayID" argument, which stays 0 unless the caller adds it. onCreateView
 * loads the sheet from the local SQLite database, fills the text views and passes the long
 * free-text sections through FormatDisplayText. Ticking or clearing the checkbox writes or deletes
 * the acknowledgement, then relaunches the host activity so every view is rebuilt from the stored
 * state.
 */
package com.torvevia.hiwayservices.Job.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torvevia.hiwayservices.Core.DateFormatters;
import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Database.DatabaseManager;
import com.torvevia.hiwayservices.Database.Jobs.JobBriefingAcknowledgement;
import com.torvevia.hiwayservices.Database.Today.TodayCrewEntity;
import com.torvevia.hiwayservices.Job.JobBriefingSheet;
import com.torvevia.hiwayservices.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JobBriefingSheetFragment extends Fragment {

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String JOB_ID = "JobID";

    private int jobID;
    /**
     * Zero when no "TodayID" argument was given; the checkbox handler treats 0 as "no session
     * started".
     */
    private int todayID;

    /**
     * Scheme prefixes used to decide whether the RAMS link needs a scheme before it is opened.
     */
    private static final String HTTPS = "https://";
    private static final String HTTP = "http://";

    public JobBriefingSheetFragment() {
        // Required empty public constructor
    }

    public static JobBriefingSheetFragment newInstance(int jobID) {
        JobBriefingSheetFragment fragment = new JobBriefingSheetFragment();
        Bundle args = new Bundle();
        args.putInt(JOB_ID, jobID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            jobID = getArguments().getInt(JOB_ID, 0);
            // getInt without a default returns 0 when the key is missing.
            todayID = getArguments().getInt( "TodayID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_job_briefing_sheet, container, false);

        DatabaseManager dbManager = TApplication.getDatabase(getActivity());

        SQLiteDatabase db = dbManager.getReadableDatabase();

        // When no sheet exists for the job, the inflated layout is returned unfilled and the
        // checkbox gets no listener.
        final JobBriefingSheet briefingSheet = JobBriefingSheet.getByJob(jobID, db);

        if (briefingSheet != null) {
            ((TextView) v.findViewById(R.id.idReferenceNumber)).setText(briefingSheet.getReferenceNumber());
            ((TextView) v.findViewById(R.id.idVersionNumber)).setText(briefingSheet.getVersionNumber());
            ((TextView) v.findViewById(R.id.idContractTitle)).setText(briefingSheet.getContractTitle());
            ((TextView) v.findViewById(R.id.idSiteAddress)).setText(briefingSheet.getSiteAddress());
            ((TextView) v.findViewById(R.id.idPreparedBy)).setText(briefingSheet.getPreparedBy());
            ((TextView) v.findViewById(R.id.idEffectiveDate)).setText(DateFormatters.getDate(briefingSheet.getEffectiveDate()));
            ((TextView) v.findViewById(R.id.idStartDate)).setText(DateFormatters.getDate(briefingSheet.getStartDate()));
            ((TextView) v.findViewById(R.id.idContractNo)).setText(briefingSheet.getContractNo());
            ((TextView) v.findViewById(R.id.idDuration)).setText(briefingSheet.getDuration());

            ((TextView) v.findViewById(R.id.idSiteProfile)).setText(FormatDisplayText(briefingSheet.getSiteProfile()));
            ((TextView) v.findViewById(R.id.idOperations)).setText(FormatDisplayText(briefingSheet.getOperations()));
            ((TextView) v.findViewById(R.id.idMaterials)).setText(briefingSheet.getMaterials());
            ((TextView) v.findViewById(R.id.idPlant)).setText(briefingSheet.getPlantEquipment());
            ((TextView) v.findViewById(R.id.idHighRisk)).setText(FormatDisplayText(briefingSheet.getHighRisk()));
            ((TextView) v.findViewById(R.id.idEnvironmental)).setText(FormatDisplayText(briefingSheet.getSiteEnvironment()));
            ((TextView) v.findViewById(R.id.idTraffic)).setText(FormatDisplayText(briefingSheet.getSiteTraffic()));

            // The link view is filled and made clickable only for a non-empty link; otherwise it
            // keeps its layout text.
            if(!TextUtils.isEmpty(briefingSheet.getRamsLink())) {
                ((TextView) v.findViewById(R.id.idRamsLink)).setText(briefingSheet.getRamsLink());
                v.findViewById(R.id.idRamsLink).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = briefingSheet.getRamsLink();
                        if (!url.startsWith(HTTPS) && !url.startsWith(HTTP)) {
                            url = HTTP + url;
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                });
            }

            CheckBox cb = v.findViewById(R.id.briefing_sheet_acknowledged);
            // The stored state is set before the listener is attached, so this initial setChecked
            // does not trigger a write and a relaunch.
            cb.setChecked(JobBriefingAcknowledgement.isAcknowledged(jobID, todayID, db));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean checked) {

                    // With no session or no crew selected, the choice is forced to false, so
                    // ticking the box deletes any stored acknowledgement instead of creating one.
                    // The crew query is skipped when todayID is 0.
                    if (todayID == 0 || TodayCrewEntity.get(todayID, db).isEmpty()) {
                        checked = false;
                        Toast.makeText(JobBriefingSheetFragment.this.getActivity(), "Please use 'start' on the home screen and select crew members to acknowledge briefing sheets.", Toast.LENGTH_LONG).show();

                    }

                    SQLiteDatabase db = TApplication.getDatabase(getActivity()).getReadableDatabase();
                    if (checked) {
                        JobBriefingAcknowledgement.acknowledge(jobID, todayID, db);
                    } else {
                        JobBriefingAcknowledgement.delete(jobID, todayID, db);
                    }


                    // The activity relaunches with its own intent and extras, and animations are
                    // suppressed on both sides of finish, so the screen appears to reload in place
                    // with the checkbox read back from the database.
                    Intent intent = getActivity().getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    getActivity().overridePendingTransition(0, 0);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(intent);

                }
            });
        }

        return v;
    }

    /**
     * Turns upper-case runs into bold lower-case text and then re-capitalises sentence starts. For
     * example, "SITE ACCESS. check gates" becomes "<b>site access</b>. check gates" after the
     * first pass and "<b>site access</b>. Check gates" after the second. The very first letter of
     * the text is not re-capitalised, because no period precedes it. The text must not be null,
     * because Pattern.matcher throws on null.
     */
    public Spanned FormatDisplayText(String text) {
        // The second alternative catches single capital letters such as "A" or "I", so they are
        // bolded and lower-cased too.
        Pattern pattern = Pattern.compile("(\\b[A-Z][A-Z\\s:/,]+\\b|\\b[A-Z]\\b)");
        Matcher matcher = pattern.matcher(text);

        // The matcher keeps scanning the original string. Each run of capitals it finds is
        // replaced wherever it stands as whole words in the working text, lowercased and bold. A
        // run can end with a trailing space.
        while (matcher.find())
            text = text.replaceAll("\\b" + matcher.group() + "\\b", "<b>" + matcher.group().toLowerCase() + "</b>");

        // Matches one or more periods, whitespace, an optional opening bold tag, then a lower-case
        // letter. Upper-casing the whole match also turns "<b>" into "<B>", which is why the later
        // patterns accept either case of the tag.
        Pattern pattern2 = Pattern.compile("(\\.+\\s+(<b>)?[a-z])");
        Matcher matcher2 = pattern2.matcher(text);

        // String.replace swaps every literal occurrence of the matched text, not only the one just
        // found.
        while (matcher2.find())
            text = text.replace(matcher2.group(), matcher2.group().toUpperCase());

        // Restores acronyms that the first pass lower-cased. For example, "WEAR PPE AT ALL TIMES"
        // becomes "<b>wear ppe at all times</b>", and the " ppe " rule then gives "wear PPE at all
        // times".
        text = text.replaceAll("<[Bb]>\\s?[Tt]m\\s?</[Bb]>", " <b>TM</b> ");
        text = text.replaceAll("<[Bb]>\\s?[Nn]rswa\\s?</[Bb]>", " <b>NRSWA</b> ");
        text = text.replaceAll("\\s[Pp]pe\\s", " PPE ");
        text = text.replaceAll("\\s[Ii]p\\s", " IP ");

        // Flag 0 is the legacy HTML parsing mode; this overload needs API level 24.
        return Html.fromHtml(text, 0);
    }
}
