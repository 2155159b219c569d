/*
 * Backs a RecyclerView with a list of Item values, each describing one document by filename,
 * folder, type and stored filename. setFiles swaps in a whole new list and redraws. Each bound row
 * shows only the filename, and a tap hands that row's Item to the listener given to the
 * constructor.
 */
package com.torvevia.hiwayservices.Job;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvevia.hiwayservices.Job.fragments.JobDocumentsFragment;
import com.torvevia.hiwayservices.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of document filenames. Tapping a row hands its Item to the listener.
 */
public class JobDocumentsAdapter extends RecyclerView.Adapter<JobDocumentsAdapter.ViewHolder> {

    /**
     * Plain holder for one document's values; this adapter shows only the filename, and the other
     * fields travel to the listener unchanged.
     */
    public static class Item {
        private String filename;
        private String folder;
        private String type;
        private String storedFilename;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getFolder() {
            return folder;
        }

        public void setFolder(String folder) {
            this.folder = folder;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStoredFilename() {
            return storedFilename;
        }

        public void setStoredFilename(String storedFilename) {
            this.storedFilename = storedFilename;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView Filename;

        ViewHolder(View view) {
            super(view);
            Filename = view.findViewById(R.id.document_filename);
        }
    }

    /**
     * Starts empty, so getItemCount is 0 until setFiles is first called.
     */
    List<Item> _files = new ArrayList<>();
    JobDocumentsFragment.OnClickItemListener _listener;

    public JobDocumentsAdapter(JobDocumentsFragment.OnClickItemListener listener)
    {
        _listener = listener;
    }

    public void setFiles(List<Item> files)
    {
        // The list is kept by reference rather than copied, so any later change to it needs
        // another notifyDataSetChanged to show.
        _files = files;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_document_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Item item = _files.get(position);
        holder.Filename.setText(item.getFilename());
        // The click listener is set again on every bind and captures this row's item, so a
        // recycled view reports the item it currently shows, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _listener.OnClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return _files.size();
    }
}
