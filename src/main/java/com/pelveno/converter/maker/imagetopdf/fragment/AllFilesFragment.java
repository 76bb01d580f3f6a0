/*
 * Scans external storage for PDF files and shows them in a refreshable list, filtered by the home
 * screen's search text and sorted by name. Loading runs as two AsyncTasks started back to back.
 * ScanFilesTask rebuilds the static allFiles list by walking the directory tree. FilterFilesTask
 * then narrows it to filteredFiles, adds a placeholder entry when nothing was found, and on the UI
 * thread shows either the list or the empty view. With AsyncTask's default serial executor,
 * filtering runs only after the scan completes, and this order is what makes the filter see fresh
 * results. The same pair starts on view creation, on pull-to-refresh and when a local
 * "load_all_file" broadcast arrives.
 */
package com.pelveno.converter.maker.imagetopdf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelveno.converter.maker.imagetopdf.MyDataBase.PDFDatabase;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.adapter.FileListAdapter;
import com.pelveno.converter.maker.imagetopdf.model.Bookmark;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllFilesFragment extends Fragment {

    /**
     * Registered in onViewCreated and removed in onDestroy; each broadcast triggers a full rescan
     * followed by a refilter.
     */
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new ScanFilesTask().execute();
            new FilterFilesTask().execute();
        }
    };
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout emptyView;
    /**
     * Static so other screens can read the scanned list, such as PdfToImageAdapter when validating
     * a new file name. A rescan swaps in a fresh list that grows while the scan runs.
     */
    public static List<PdfFile> allFiles;
    private List<PdfFile> filteredFiles;
    public AllFilesFragment() {
    }
    /**
     * Keeps files whose name contains HomeFragment.searchQuery, ignoring case; an empty query
     * matches every file, since any string contains the empty string. With the query "inv",
     * "Invoice.pdf" is kept and "notes.pdf" is not.
     */
    private List<PdfFile> filterBySearch() {
        List<PdfFile> result = new ArrayList<>();
        if (allFiles.size() > 0) {
            for (int i = 0; i < allFiles.size(); i++) {
                File file = new File(allFiles.get(i).getPath());
                if (file.getName().toLowerCase().contains(HomeFragment.searchQuery.toLowerCase())) {
                    result.add(allFiles.get(i));
                }
            }
        }
        return result;
    }
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rcl_file_pdf);
        swipeRefresh = view.findViewById(R.id.refresh_file);
        progressBar = view.findViewById(R.id.progress_file);
        emptyView = view.findViewById(R.id.ll_no_data_search);

        swipeRefresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED);

        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The swipe spinner is stopped at once; the tasks show the progress bar instead.
                swipeRefresh.setRefreshing(false);

                new ScanFilesTask().execute();
                new FilterFilesTask().execute();
            }
        });
        // Starts with an empty list so the static field is not null before the first scan replaces
        // it.
        allFiles = new ArrayList();
    }
    public static AllFilesFragment newInstance(String msg) {
        AllFilesFragment fragment = new AllFilesFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only allFiles is checked, so a search that matches none of the existing files gets no
     * placeholder. The placeholder is added to both lists only when the scan found no PDFs.
     */
    private void addExampleIfEmpty() {
        if (allFiles.size() == 0) {
            try {
                allFiles.add(new PdfFile("Example.pdf", true));
                filteredFiles.add(new PdfFile("Example.pdf", true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void updateList() {
        if (filteredFiles.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Sorted case-insensitively by file name rather than full path, so files from
            // different folders interleave; a new adapter is created on every update.
            Collections.sort(filteredFiles, new Comparator<PdfFile>() {
                public int compare(PdfFile o1, PdfFile o2) {
                    File file1 = new File(o1.getPath());
                    File file2 = new File(o2.getPath());
                    return file1.getName().compareToIgnoreCase(file2.getName());
                }
            });
            FileListAdapter fileListAdapter = new FileListAdapter(recyclerView.getContext(), filteredFiles);
            recyclerView.setAdapter(fileListAdapter);
        } else {
            // The empty view appears only for a search that found nothing; with no query the list
            // is simply hidden.
            if (HomeFragment.searchQuery.length() > 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            recyclerView.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
        // Reached on both branches, so tab clicks are re-enabled once loading finishes, whatever
        // the result.
        HomeFragment.tabClickEnabled = true;
    }

    // Store all PDF files and files in subfolders
    public void scanDirectory(File directory) {
        // listFiles returns null for a folder that cannot be read, and such folders are skipped.
        File[] list = directory.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                // Recurse into subfolders
                if (list[i].isDirectory()) {
                    scanDirectory(list[i]);
                } else {
                    // Get pdf files
                    if (list[i].getName().endsWith(".pdf")) {
                        try {
                            // Get details of pdf file
                            PdfReader reader = new PdfReader(list[i].getPath());
                            PdfFile pdfFile = new PdfFile(list[i].getPath(), reader.getNumberOfPages(), reader.isEncrypted());
                            // Check bookmark
                            Bookmark bookmark = PDFDatabase.getInstance(recyclerView.getContext()).bookmarkDao().findByPath(pdfFile.path);
                            if (bookmark != null) {
                                try {
                                    if (bookmark.getPath().equals(pdfFile.path)) {
                                        pdfFile.bookmarked = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            allFiles.add(pdfFile);
                        } catch (IOException e) {
                            // A file the reader cannot open is still listed, with 0 pages and the
                            // locked flag set.
                            PdfFile pdfFile = new PdfFile(list[i].getPath(), 0, true);
                            allFiles.add(pdfFile);

                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public class ScanFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list during the rescan so stale rows are not shown while allFiles is being
            // rebuilt.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Replaced rather than cleared, so repeated scans do not duplicate entries.
            allFiles = new ArrayList<>();
            scanDirectory(Environment.getExternalStorageDirectory());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
    public class FilterFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            filteredFiles = new ArrayList<>();
            filteredFiles = filterBySearch();
            // Add example pdf data
            addExampleIfEmpty();
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after filtering, where the views can be touched safely.
            updateList();
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_all_file, container, false);
        initViews(v);
        new ScanFilesTask().execute();
        new FilterFilesTask().execute();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(reloadReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dropped first so a recreated view (pager detach) does not register it twice; it stays
        // registered while the view is gone so allFiles keeps following renames and deletes.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(reloadReceiver);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(reloadReceiver, new IntentFilter("load_all_file"));
    }
}
