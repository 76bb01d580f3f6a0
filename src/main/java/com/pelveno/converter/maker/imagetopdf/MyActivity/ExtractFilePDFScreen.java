/*
 * Lists PDF files found under external storage and filters them by file name as the user types.
 * ScanFilesTask walks the directory tree in the background, filling allFiles with each file's
 * path, page count and encryption flag, then shows the whole list. FilterFilesTask builds
 * filteredFiles from allFiles with a case-insensitive substring match and shows that list. Every
 * text change starts a new filter, and clearing the search box refilters with an empty query,
 * which matches every file.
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
import com.pelveno.converter.maker.imagetopdf.adapter.ExtractFileAdapter;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExtractFilePDFScreen extends BasicActivity {

    private EditText searchEdit;
    private ImageView backButton;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set from the "isDoc" extra, defaulting to true; false switches the title to the
     * export-to-image text.
     */
    public static boolean isDocument = true;
    /**
     * Holds the trimmed search text; an empty query matches every file because contains("") is
     * always true.
     */
    private String searchQuery = "";
    /**
     * Replaced by a fresh list at the start of each scan, so a rescan does not duplicate entries.
     */
    private List<PdfFile> allFiles;
    private List<PdfFile> filteredFiles;

    /**
     * Matches only the file name, not the folders: "Rep" matches "/sdcard/Docs/report.pdf" but not
     * "/sdcard/Reports/a.pdf".
     */
    private List<PdfFile> filterFiles() {
        List<PdfFile> searchResults = new ArrayList<>();
        if (this.allFiles.size() > 0) {
            for (int i = 0; i < this.allFiles.size(); i++) {
                if (new File(this.allFiles.get(i).getPath()).getName().toLowerCase().contains(searchQuery.toLowerCase())) {
                    searchResults.add(this.allFiles.get(i));
                }
            }
        }
        return searchResults;
    }

    private void initViews() {
        isDocument = getIntent().getBooleanExtra("isDoc", true);

        recyclerView = findViewById(R.id.rcl_file_pdf);
        emptyLayout = findViewById(R.id.ll_no_data);
        refreshLayout = findViewById(R.id.refresh_file);
        progressBar = findViewById(R.id.progress_file);

        backButton = findViewById(R.id.back_extract);
        searchEdit = findViewById(R.id.edt_search);
        titleView = findViewById(R.id.tv_title);

        if (!isDocument) {
            titleView.setText(getString(R.string.Export_PDF_to_image));
        }

        refreshLayout.setColorSchemeColors(Color.RED, Color.RED, Color.RED);

        // The pull spinner is hidden at once; the tasks show their own progress bar instead. Both
        // tasks use AsyncTask's default serial executor, so the filter runs after the scan has
        // rebuilt allFiles. The filtered list then replaces the full one.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                new ScanFilesTask().execute(new Void[0]);
                new FilterFilesTask().execute(new Void[0]);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means "  abc " searches for "abc", and spaces alone act as an empty
                // query.
                searchQuery = s.toString().trim();
            }

            public void afterTextChanged(Editable s) {
                new FilterFilesTask().execute(new Void[0]);
            }
        });
    }

    /**
     * Shows the scan result with no regard to the current search text.
     */
    private void showAllFiles() {
        progressBar.setVisibility(View.GONE);
        if (allFiles.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new ExtractFileAdapter(this, allFiles));
            return;
        }
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showFilteredFiles() {
        if (filteredFiles.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new ExtractFileAdapter(this, filteredFiles));
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // The bar is hidden in both branches because each task's onPreExecute shows it.
        progressBar.setVisibility(View.GONE);
    }

    public class FilterFilesTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            ExtractFilePDFScreen.this.progressBar.setVisibility(View.VISIBLE);
            ExtractFilePDFScreen.this.emptyLayout.setVisibility(View.GONE);
            ExtractFilePDFScreen.this.recyclerView.setVisibility(View.GONE);
        }

        protected Void doInBackground(Void... params) {
            ExtractFilePDFScreen.this.filteredFiles = new ArrayList();
            ExtractFilePDFScreen.this.filteredFiles = ExtractFilePDFScreen.this.filterFiles();
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ExtractFilePDFScreen.this.showFilteredFiles();
        }
    }

    public class ScanFilesTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            ExtractFilePDFScreen.this.progressBar.setVisibility(View.VISIBLE);
            ExtractFilePDFScreen.this.emptyLayout.setVisibility(View.GONE);
            ExtractFilePDFScreen.this.recyclerView.setVisibility(View.GONE);
        }

        protected Void doInBackground(Void... params) {
            ExtractFilePDFScreen.this.allFiles = new ArrayList();
            ExtractFilePDFScreen.this.scanPdfFiles(Environment.getExternalStorageDirectory());
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ExtractFilePDFScreen.this.showAllFiles();
        }
    }

    // Recursively collects every .pdf file below the given directory
    public void scanPdfFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    scanPdfFiles(files[i]);
                } else if (files[i].getName().endsWith(".pdf")) {
                    try {
                        PdfReader reader = new PdfReader(files[i].getPath());
                        // Page count and encryption flag are read when the file is found and
                        // stored for the adapter; a file that throws IOException when opened is
                        // left out.
                        PdfFile pdfFile = new PdfFile(files[i].getPath(), reader.getNumberOfPages(), reader.isEncrypted());
                        this.allFiles.add(pdfFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_extract_file_pdfscreen);
        initViews();
        // Starts the first scan of external storage as soon as the views are ready.
        new ScanFilesTask().execute(new Void[0]);
        n.p().v(this, getString(R.string.banner_all));

        findViewById(R.id.img_close_search).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires the watcher, which sets an empty query and refilters to
                // the full list.
                searchEdit.setText("");
            }
        });
    }
}
