/*
 * Lists PDFs found under external storage that open without error, are not locked and have at
 * least two pages, and narrows the list by file name as the user types. ScanTask fills allFiles in
 * the background and shows it; FilterTask builds filteredFiles from allFiles and searchQuery,
 * which the text watcher updates before starting each filter. Both tasks show the progress bar and
 * hide the list first, and each result is shown through a new CombineFileAdapter. Swipe-to-refresh
 * starts a scan and a filter, and the close icon clears the search text, which starts a filter
 * with an empty query.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazic.ads.util.n;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.adapter.CombineFileAdapter;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SplitSelectScreen extends BasicActivity {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private List<PdfFile> allFiles;
    private List<PdfFile> filteredFiles;
    private String searchQuery = "";
    private EditText searchEdit;
    private ImageView backButton;

    /**
     * Case-insensitive substring match of searchQuery against the file name only, not the folder
     * path: query "Rep" matches /docs/annual_report.pdf because both sides are lowercased. An
     * empty query matches every file, since any string contains the empty string; an empty
     * allFiles yields an empty list.
     */
    private List<PdfFile> filterFiles() {
        List<PdfFile> filtered = new ArrayList<>();
        if (allFiles.size()>0){
            for (int i = 0; i < allFiles.size(); i++)
            {
                File file = new File(allFiles.get(i).getPath());
                if (file.getName().toLowerCase().contains(searchQuery.toLowerCase()))
                {
                    filtered.add(allFiles.get(i));
                }
            }
        }
        return filtered;
    }

    public class FilterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list stays hidden until showFilteredFiles decides whether there is anything to
            // show.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            filteredFiles = new ArrayList<>();
            filteredFiles = filterFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showFilteredFiles();
        }

    }
    public class ScanTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A fresh list per scan keeps a refresh from piling results onto the previous scan's.
            allFiles = new ArrayList<>();
            File rootFolder = Environment.getExternalStorageDirectory();
            scanDirectory(rootFolder);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showAllFiles();
        }
    }

    private void initViews() {
        boolean isDoc = getIntent().getBooleanExtra("isDoc", true);
        recyclerView = findViewById(R.id.rcl_file_pdf);
        swipeRefreshLayout = findViewById(R.id.refresh_file);
        progressBar = findViewById(R.id.progress_file);
        backButton = findViewById(R.id.back_split);
        searchEdit = findViewById(R.id.edt_search);
        TextView titleView = findViewById(R.id.tv_title);
        // One red for every color step of the refresh spinner.
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.RED, Color.RED);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshFiles());



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored trimmed, so leading or trailing spaces do not affect the match.
                searchQuery = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts its own FilterTask, and each finished task replaces the list's
                // adapter.
                SplitSelectScreen.FilterTask filterTask = new SplitSelectScreen.FilterTask();
                filterTask.execute();
            }
        });

    }


    private void refreshFiles() {
        // The swipe spinner stops at once; the tasks' progress bar shows the work instead.
        swipeRefreshLayout.setRefreshing(false);
        ScanTask scanTask = new ScanTask();
        scanTask.execute();
        SplitSelectScreen.FilterTask filterTask = new SplitSelectScreen.FilterTask();
        filterTask.execute();
    }

    private void showAllFiles() {
        progressBar.setVisibility(View.GONE);

        if (allFiles.size() == 0) {
            // When the scan finds nothing, a PdfFile named Example.pdf becomes the single entry,
            // so the scan result shown always has at least one entry.
            allFiles.add(new PdfFile("Example.pdf", true));
        }


        if (allFiles.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            CombineFileAdapter adapter = new CombineFileAdapter(this,allFiles);
            recyclerView.setAdapter(adapter);
        } else {

            recyclerView.setVisibility(View.GONE);
        }

    }

    private void showFilteredFiles() {
        // No match hides the list; the progress bar is hidden in both cases.
        if (filteredFiles.size() > 0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            CombineFileAdapter adapter = new CombineFileAdapter(this,filteredFiles);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_split_select_screen);

        initViews();

        // Only a scan runs at start; filtering waits for the first search edit or a refresh.
        ScanTask scanTask = new ScanTask();
        scanTask.execute();

        n.p().v(this, getString(R.string.banner_all));

        findViewById(R.id.img_close_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
            }
        });
    }


    /**
     * Walks the tree depth-first, recursing into each folder before moving on. listFiles returns
     * null for a folder it cannot read, which is skipped. Names must end in lowercase .pdf, so
     * FILE.PDF is not listed. Each match is opened with PdfReader to read its page count and
     * encryption flag; a file that throws IOException is printed and left out.
     */
    public void scanDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    scanDirectory(files[i]);
                } else {
                    if (files[i].getName().endsWith(".pdf")) {
                        try {
                            PdfReader reader = new PdfReader(files[i].getPath());
                            PdfFile pdfFile = new PdfFile(files[i].getPath(), reader.getNumberOfPages(), reader.isEncrypted());
                            // Only files that can be split are listed
                            if (!pdfFile.isLocked() && pdfFile.getPageCount() >= 2) {
                                allFiles.add(pdfFile);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
