/*
 * Lists the files attached to a job and to the order the job belongs to, and opens a tapped file
 * in another app. onCreateView first adds the job's documents and then the documents of the job's
 * order, all stored under the same job documents folder. It hands the combined list to the
 * adapter. The click listener given to the adapter turns an item into a file in the app's files
 * directory, wraps it in a FileProvider content URI with read access granted, and shows an app
 * chooser.
 */
package com.torvevia.hiwayservices.Job.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvevia.hiwayservices.Core.TApplication;
import com.torvevia.hiwayservices.Database.Jobs.JobEntity;
import com.torvevia.hiwayservices.Job.JobDocument;
import com.torvevia.hiwayservices.Job.JobDocumentsAdapter;
import com.torvevia.hiwayservices.Job.OrderDocument;
import com.torvevia.hiwayservices.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JobDocumentsFragment extends Fragment {

    private static final String JOB_ID = "JobID";
    private static final int READ_REQUEST_CODE = 42;

    private int jobID;

    /**
     * Callback passed to the adapter's constructor; the fragment's implementation opens the tapped
     * document.
     */
    public interface OnClickItemListener {
        void OnClick(JobDocumentsAdapter.Item item);
    }

    public JobDocumentsFragment() {
        // Required empty public constructor
    }

    public static JobDocumentsFragment newInstance(int jobID) {
        JobDocumentsFragment fragment = new JobDocumentsFragment();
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
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_job_documents, container, false);

        SQLiteDatabase db = TApplication.getDatabase(getActivity()).getReadableDatabase();

        JobDocumentsAdapter adapter =
                new JobDocumentsAdapter(new OnClickItemListener() {
                    @Override
                    public void OnClick(JobDocumentsAdapter.Item item) {

                        try {
                            String packageName = getContext().getApplicationContext().getPackageName();
                            // The folder string is appended directly to the files-directory path,
                            // so it must begin with a path separator to form a subfolder.
                            File file = new File(getActivity().getFilesDir() + item.getFolder(), item.getStoredFilename());
                            // The authority is the package name plus ".FileProvider". It has to
                            // match a provider declared for the app, or getUriForFile throws
                            // IllegalArgumentException, which this catch does not handle.
                            Uri uri = FileProvider.getUriForFile(getActivity(), packageName + ".FileProvider", file);

                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            intent.setDataAndType(uri, item.getType());
                            // setFlags replaces any existing flags with the read grant, so the
                            // receiving app can open the content URI. addFlags then keeps the
                            // viewer out of the back stack.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent = Intent.createChooser(intent, "Open File");

                            startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            // When no app can open the type, the failure is only logged and the
                            // user sees nothing.
                            Log.e("HIWAYS", e.toString());
                        }
                    }
                });

        RecyclerView recyclerView = v.findViewById(R.id.idRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(),  LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setAdapter(adapter);

        List<JobDocumentsAdapter.Item> items = new ArrayList<>();

        // Job documents come first, so they are listed above the order documents.
        List<JobDocument> jobDocs = JobDocument.get(jobID, db);

        for (JobDocument jobDoc : jobDocs) {
            JobDocumentsAdapter.Item item = new JobDocumentsAdapter.Item();
            item.setFilename(jobDoc.getFilename());
            item.setFolder(getString(R.string.job_documents_path));
            item.setType(jobDoc.getContentType());
            item.setStoredFilename(jobDoc.getStoredFilename());
            items.add(item);
        }

        JobEntity job = JobEntity.get(jobID, db);

        // Without a job row, the order lookup is skipped and only the job's own documents are
        // shown.
        if (job != null) {
            List<OrderDocument> orderDocs = OrderDocument.get(job.OrderID, db);
            for (OrderDocument orderDoc : orderDocs) {
                JobDocumentsAdapter.Item item = new JobDocumentsAdapter.Item();
                item.setFilename(orderDoc.getFilename());
                item.setFolder(getString(R.string.job_documents_path));
                item.setType(orderDoc.getContentType());
                item.setStoredFilename(orderDoc.getStoredFilename());
                items.add(item);
            }

        }

        // The items are supplied after the adapter is attached, so the list fills once setFiles
        // runs.
        adapter.setFiles(items);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    }

}
