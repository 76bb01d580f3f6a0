/*
 * Scans external storage for PDFs on a background task and filters them by file name for display
 * in a RecyclerView. Two AsyncTasks share the activity's fields. ScanFilesTask rebuilds allFiles
 * through the recursive scanDirectory, and SearchFilesTask copies the matching subset into
 * searchResults for showResults. Creation and swipe refresh queue the scan before the search,
 * while each text edit queues only a new search over the last scan. Either task shows the progress
 * bar, and only showResults hides it.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazic.ads.util.n;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.adapter.FileListAdapter2;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists PDFs found anywhere under external storage, keeping only those whose isLocked() flag equals
 * isPassMode, then narrows them by the search text.
 */
public class PasswordScreen extends BasicActivity {
    private ImageView backButton;
    private LinearLayout noDataLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView titleView;
    /**
     * Replaced by a new list at the start of each scan and filled from the background thread;
     * filterFiles reads it, so a scan must have finished before any search runs.
     */
    private List<PdfFile> allFiles;
    /**
     * Written by SearchFilesTask off the UI thread and read by showResults on the UI thread after
     * that task completes.
     */
    private List<PdfFile> searchResults;
    private EditText searchEdit;
    /**
     * The initial value keeps every scanned file in the first search, since any name contains it;
     * onTextChanged later stores the trimmed field text here.
     */
    private String searchQuery = "";
    /**
     * Static, so it is shared by every instance and read by scanDirectory on the background
     * thread; initViews overwrites it from the isPass extra, which defaults to false when absent.
     */
    public static boolean isPassMode;

    /**
     * Matches against the file's own name only, not its folders, and ignores case. For example,
     * query "Rep" keeps /sdcard/Docs/report.pdf because "report.pdf" contains "rep". Returns a new
     * list, which is empty when nothing matches or nothing was scanned.
     */
    private List<PdfFile> filterFiles() {
        ArrayList matches = new ArrayList();
        if (this.allFiles.size() > 0) {
            for (int i = 0; i < this.allFiles.size(); i++) {
                if (new File(this.allFiles.get(i).getPath()).getName().toLowerCase().contains(this.searchQuery.toLowerCase())) {
                    matches.add(this.allFiles.get(i));
                }
            }
        }
        return matches;
    }

    /**
     * Must run before either task starts, because both tasks' onPreExecute use the views found
     * here and scanDirectory reads isPassMode.
     */
    private void initViews() {
        isPassMode = getIntent().getBooleanExtra("isPass", false);
        this.recyclerView = findViewById(R.id.rcl_file_pdf);
        this.noDataLayout = findViewById(R.id.ll_no_data);
        this.refreshLayout = findViewById(R.id.refresh_file);
        this.progressBar = findViewById(R.id.progress_file);
        this.backButton = findViewById(R.id.back_pass);
        this.searchEdit = findViewById(R.id.edt_search);
        this.titleView = findViewById(R.id.tv_title);
        this.refreshLayout.setColorSchemeColors(Color.RED, Color.RED, Color.RED);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // Stops the swipe spinner at once; the tasks' progress bar shows the work instead.
                PasswordScreen.this.refreshLayout.setRefreshing(false);
                // The scan is queued before the search so the search filters the new allFiles,
                // because AsyncTask.execute runs tasks one at a time in submission order.
                PasswordScreen.this.new ScanFilesTask().execute(new Void[0]);
                PasswordScreen.this.new SearchFilesTask().execute(new Void[0]);
            }
        });
        // The title follows the mode: true shows the Delete_Password text, false the Set_Password
        // text.
        if (isPassMode) {
            this.titleView.setText(getString(R.string.Delete_Password));
        } else {
            this.titleView.setText(getString(R.string.Set_Password));
        }
        this.backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                PasswordScreen.this.finish();
            }
        });
        this.searchEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after onTextChanged has stored the trimmed text, so the search sees the new
                // query; each edit queues another search over the existing allFiles without
                // rescanning.
                PasswordScreen.this.new SearchFilesTask().execute(new Void[0]);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PasswordScreen.this.searchQuery = s.toString().trim();
            }
        });
    }

    private void onScanFinished() {
    }

    /**
     * Builds a new adapter on every call. The progress bar is hidden in both branches.
     */
    private void showResults() {
        // An empty result shows the no-data layout and leaves the previous adapter attached to the
        // hidden list.
        if (this.searchResults.size() > 0) {
            this.noDataLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            FileListAdapter2 fileListAdapter2 = new FileListAdapter2(this, this.searchResults);
            this.recyclerView.setAdapter(fileListAdapter2);
        } else {
            this.noDataLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        }
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LanguageUtils.applyLanguage(this);
        this.setContentView(R.layout.activity_password_screen);
        this.initViews();
        // Same scan-then-search order as the refresh handler; allFiles is only created inside the
        // scan, so the search depends on running after it.
        this.new ScanFilesTask().execute(new Void[0]);
        this.new SearchFilesTask().execute(new Void[0]);
        n.p().v(this, this.getString(R.string.banner_all));
        this.findViewById(R.id.img_close_search).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Clearing the field fires the TextWatcher, which resets searchQuery and queues a
                // fresh search.
                PasswordScreen.this.searchEdit.setText("");
            }
        });
    }

    /**
     * Depth-first walk that appends to allFiles. listFiles returns null for a folder that cannot
     * be listed, and that folder is skipped. The ".pdf" check is case-sensitive, so "SCAN.PDF" is
     * never opened.
     */
    public void scanDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory()) {
                    this.scanDirectory(files[i]);
                    continue;
                }
                if (!files[i].getName().endsWith(".pdf")) continue;
                try {
                    PdfReader pdfReader = new PdfReader(files[i].getPath());
                    // Each matching file is parsed by PdfReader to get its page count and
                    // encryption flag, so a scan costs one parse per PDF.
                    PdfFile pdfFile = new PdfFile(files[i].getPath(), pdfReader.getNumberOfPages(), pdfReader.isEncrypted());
                    // Keeps the file only when isLocked() equals isPassMode.
                    if (!pdfFile.isLocked() == isPassMode) continue;
                    this.allFiles.add(pdfFile);
                    continue;
                }
                catch (IOException e) {
                    // A PDF that cannot be opened is treated as password-protected
                    if (isPassMode) {
                        // The page count is recorded as 0 because the document could not be read.
                        PdfFile pdfFile = new PdfFile(files[i].getPath(), 0, true);
                        this.allFiles.add(pdfFile);
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    public class SearchFilesTask
    extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void ... params) {
            // This list is then replaced by the new one from filterFiles, which onPostExecute
            // hands to showResults on the UI thread.
            PasswordScreen.this.searchResults = new ArrayList<PdfFile>();
            PasswordScreen.this.searchResults = PasswordScreen.this.filterFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            PasswordScreen.this.showResults();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PasswordScreen.this.progressBar.setVisibility(View.VISIBLE);
            PasswordScreen.this.noDataLayout.setVisibility(View.GONE);
            PasswordScreen.this.recyclerView.setVisibility(View.GONE);
        }
    }

    public class ScanFilesTask
    extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void ... params) {
            // A new list per scan keeps repeated refreshes from accumulating duplicates of the
            // same file.
            PasswordScreen.this.allFiles = new ArrayList<PdfFile>();
            // The walk starts at the root of external storage and descends into every folder that
            // can be listed.
            PasswordScreen.this.scanDirectory(Environment.getExternalStorageDirectory());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            PasswordScreen.this.onScanFinished();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both tasks show the bar and hide the list, but only the search task's showResults
            // hides the bar again, so the scan's spinner stays up until the queued search
            // finishes.
            PasswordScreen.this.progressBar.setVisibility(View.VISIBLE);
            PasswordScreen.this.noDataLayout.setVisibility(View.GONE);
            PasswordScreen.this.recyclerView.setVisibility(View.GONE);
        }
    }
}
