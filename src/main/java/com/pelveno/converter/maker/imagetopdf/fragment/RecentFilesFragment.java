/*
 * Lists recent PDFs from PDFDatabase with their bookmark flags, in reverse database order, and
 * narrows them by HomeFragment.searchQuery. onViewCreated registers a receiver for
 * "load_recently_file", binds the views and starts LoadRecentTask and then FilterFilesTask; the
 * receiver and pull-to-refresh start the same pair. LoadRecentTask replaces the static
 * allRecentFiles in the background and shows it. FilterFilesTask then builds filteredFiles from it
 * by file name and shows that list, which re-enables HomeFragment tab taps. When the database
 * returns no rows, one example entry is inserted.
 */
package com.pelveno.converter.maker.imagetopdf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelveno.converter.maker.imagetopdf.MyDataBase.PDFDatabase;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.adapter.PdfFileAdapter;
import com.pelveno.converter.maker.imagetopdf.model.Bookmark;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentFilesFragment extends Fragment {

    private RecyclerView fileRecycler;
    /**
     * Static, and replaced with a new list object by loadRecentFiles. getFilteredFiles reads
     * whichever list it holds when FilterFilesTask runs.
     */
    public static List<PdfFile> allRecentFiles;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private List<PdfFile> filteredFiles = new ArrayList<>();

    /**
     * Fired by HomeFragment on search edits and tab switches while the recent tab is current. It
     * reloads from the database, then refilters with the current query.
     */
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new LoadRecentTask().execute();
            new FilterFilesTask().execute();
        }
    };

    /**
     * Case-insensitive substring match of the query against the file name only, not the folder,
     * keeping the order of allRecentFiles. For example, "inv" matches "/docs/Invoice.pdf".
     */
    private List<PdfFile> getFilteredFiles() {
        List<PdfFile> filteredFiles = new ArrayList<>();
        if (allRecentFiles.size() > 0) {
            for (int i = 0; i < allRecentFiles.size(); i++) {
                File file = new File(allRecentFiles.get(i).getPath());
                if (file.getName().toLowerCase().contains(HomeFragment.searchQuery.toLowerCase())) {
                    filteredFiles.add(allRecentFiles.get(i));
                }
            }
        }
        return filteredFiles;
    }

    private void bindViews(View view) {
        fileRecycler = view.findViewById(R.id.rcl_file_pdf);
        refreshLayout = view.findViewById(R.id.refresh_file);
        progressBar = view.findViewById(R.id.progress_file);

        refreshLayout.setColorSchemeColors(Color.RED, Color.RED, Color.RED);
        refreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is dismissed at once; the tasks show the progress bar instead.
            refreshLayout.setRefreshing(false);
            new LoadRecentTask().execute();
            new FilterFilesTask().execute();
        });

        // Initialised here so the tasks started right after bindViews find a list.
        allRecentFiles = new ArrayList<>();
    }

    public static RecentFilesFragment newInstance(String msg) {
        RecentFilesFragment fragment = new RecentFilesFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }

    private void showRecentFiles() {
        // With no rows, an example entry is added to both lists, so at least one item is shown.
        if (allRecentFiles.size()==0){
            allRecentFiles.add(new PdfFile("Example_Recentlty.pdf",true));
            filteredFiles.add(new PdfFile("Example_Recentlty.pdf",true));

        }
        if (allRecentFiles.size() > 0) {
            fileRecycler.setVisibility(View.VISIBLE);
            // Shows the unfiltered list; FilterFilesTask replaces this adapter with one over
            // filteredFiles when it finishes.
            PdfFileAdapter adapter = new PdfFileAdapter(fileRecycler.getContext(), allRecentFiles);
            fileRecycler.setAdapter(adapter);
        } else {
            fileRecycler.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    private void showFilteredFiles() {
        if (filteredFiles.size() > 0) {
            fileRecycler.setVisibility(View.VISIBLE);
            PdfFileAdapter adapter = new PdfFileAdapter(fileRecycler.getContext(), filteredFiles);
            fileRecycler.setAdapter(adapter);
        } else {
            fileRecycler.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
        // Reopens the tab-tap gate that HomeFragment closed when a tab was tapped.
        HomeFragment.tabClickEnabled = true;

    }

    public void loadRecentFiles() {
        allRecentFiles.clear();
        // The database result replaces the list object rather than filling the cleared one.
        allRecentFiles = PDFDatabase.getInstance(fileRecycler.getContext()).pdfDao().getAll();

        // Check bookmark for each file
        for (PdfFile file : allRecentFiles) {
            try {
                // Runs one findByPath query per file. A bookmark counts only if its path equals
                // this file's path exactly; failures are logged and leave the flag unchanged.
                Bookmark bookmark = PDFDatabase.getInstance(requireActivity()).bookmarkDao().findByPath(file.path);
                if (bookmark != null && bookmark.getPath().equals(file.path)) {
                    file.bookmarked = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reverses the database order, so the last row returned is listed first.
        Collections.reverse(allRecentFiles);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_recently, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onViewCreated.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(reloadReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(reloadReceiver, new IntentFilter("load_recently_file"));
        bindViews(view);
        // AsyncTask.execute runs tasks one after another on its serial executor by default, so
        // filtering starts after loading finishes.
        new LoadRecentTask().execute();
        new FilterFilesTask().execute();
    }

    public class LoadRecentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task hides the list and shows the progress bar until its onPostExecute runs.
            progressBar.setVisibility(View.VISIBLE);
            fileRecycler.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread, so the database queries stay off the main thread.
            allRecentFiles.clear();
            loadRecentFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            showRecentFiles();
        }
    }

    public class FilterFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            fileRecycler.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            filteredFiles = new ArrayList<>();
            // The field is replaced with a new list, not filled in place.
            RecentFilesFragment.this.filteredFiles = getFilteredFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            showFilteredFiles();
        }
    }

}
