/*
 * Lets the user pick PDF files from device storage so they can be merged into one file. On
 * creation, ScanFilesTask walks external storage in the background, keeps each unencrypted PDF it
 * can open, and shows them through a FileCombineAdapter. Typing in the search field runs
 * FilterFilesTask, which narrows that list by file name and rebuilds the adapter. Paths gathered
 * in the static selectedPaths list gate the select button, which needs two or more entries before
 * it opens a naming dialog that launches CombineLoadingScreen.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazic.ads.util.n;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.adapter.FileCombineAdapter;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.fragment.AllFilesFragment;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;

import d.b.b.e.c_2;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The two AsyncTask inner classes are non-static, so they read and replace this activity's fields
 * directly from their background and UI-thread callbacks.
 */
public class CombineSelectScreen extends BasicActivity {
    /**
     * Static, so it outlives any single instance. The select button reads its size, and onDestroy
     * empties it so the next visit starts with nothing selected.
     */
    public static List<String> selectedPaths = new ArrayList<>();
    /**
     * Static view reference, rebound by initViews each time the screen is created.
     */
    public static TextView numberFileText;
    public static TextView selectButton;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ImageView backButton;
    /**
     * Replaced with a new list by every scan, and read by filterFiles as the source for searches.
     */
    private List<PdfFile> allFiles;
    private EditText searchEdit;
    private SwipeRefreshLayout refreshLayout;
    private List<PdfFile> filteredFiles;
    /**
     * Stored already trimmed by the search watcher. An empty value matches every file, because
     * contains("") is always true.
     */
    private String searchQuery = "";
    FrameLayout adsContainer;

    private void showFilteredFiles() {
        // An empty result hides the list, the count label and the select button together, instead
        // of showing an empty adapter.
        if (filteredFiles.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            numberFileText.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
            // A fresh adapter is built for each filter result, so the previous adapter's state is
            // dropped.
            FileCombineAdapter filesAdapter = new FileCombineAdapter(CombineSelectScreen.this, filteredFiles);
            recyclerView.setAdapter(filesAdapter);
            // The label is the adapter's selected-path count plus the localized suffix: a count of
            // 3 gives "3 " followed by the files_select string.
            numberFileText.setText(filesAdapter.getSelectedPaths().size() + " " + getString(R.string.files_select));
        } else {
            recyclerView.setVisibility(View.GONE);
            numberFileText.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
        }
        // The progress bar is hidden on both branches, ending the spinner that FilterFilesTask
        // showed in onPreExecute.
        progressBar.setVisibility(View.GONE);

    }

    private void showCombineNameDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_combine_name);
        // A transparent window background lets the layout's own shape show, and the width is
        // stretched to the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView cancelButton = dialog.findViewById(R.id.btn_cancel);
        TextView combineButton = dialog.findViewById(R.id.btn_Combine);
        final AppCompatEditText fileNameEdit = dialog.findViewById(R.id.edt_name_combine);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        combineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fileName = fileNameEdit.getText().toString();

                // The name is checked by FileHelper.validateName against
                // AllFilesFragment.allFiles. Only when that returns true is the loading screen
                // started and the dialog closed; otherwise the dialog stays open for another try.
                if (FileHelper.validateName(CombineSelectScreen.this, fileName, AllFilesFragment.allFiles)) {
                    Intent intent = new Intent(CombineSelectScreen.this, CombineLoadingScreen.class);
                    // The typed name travels to CombineLoadingScreen under the "filename" extra.
                    intent.putExtra("filename", fileName);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    private void loadNativeAd() {
        // With no network, or if the request throws, control falls through to the final
        // removeAllViews, so the frame is left empty.
        if (AppHelper.isNetworkAvailable(this)) {
            try {
                n.p().D(this, getString(R.string.native_combine), new c_2() {
                    @Override
                    public void a() {
                        adsContainer.removeAllViews();
                    }

                    @Override
                    public void c(NativeAd nativeAd) {
                        // On the c callback, a native ad layout is inflated without a parent and
                        // then swapped in as the frame's only child.
                        @SuppressLint("InflateParams") NativeAdView adView = (NativeAdView) LayoutInflater.from(CombineSelectScreen.this).inflate(R.layout.ads_native_language2, null);
                        adsContainer.removeAllViews();
                        adsContainer.addView(adView);
                        n.p().F(nativeAd, adView);
                    }
                });
                // Returning here keeps the frame untouched until one of the callbacks runs.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adsContainer.removeAllViews();
    }

    /**
     * Matching is a case-insensitive substring test on the file name only, not on the folder path.
     * For example, the query "rep" keeps "/docs/Report.pdf" because "report.pdf" contains "rep",
     * and the original order is preserved.
     */
    private List<PdfFile> filterFiles() {
        List<PdfFile> matches = new ArrayList<>();
        if (allFiles.size() > 0) {
            for (int i = 0; i < allFiles.size(); i++) {
                File file = new File(allFiles.get(i).getPath());
                if (file.getName().toLowerCase().contains(searchQuery.toLowerCase())) {
                    matches.add(allFiles.get(i));
                }
            }
        }
        return matches;
    }

    private void initViews() {
        getIntent().getBooleanExtra("isDoc", true);

        recyclerView = findViewById(R.id.rcl_file_pdf);
        refreshLayout = findViewById(R.id.refresh_file);
        progressBar = findViewById(R.id.progress_file);
        backButton = findViewById(R.id.back_combine);
        searchEdit = findViewById(R.id.edt_search);
        TextView titleTextView = findViewById(R.id.tv_title);
        numberFileText = findViewById(R.id.tv_number_file);
        selectButton = findViewById(R.id.btn_select);

        // The same color is passed three times, so the refresh spinner stays red throughout its
        // animation.
        refreshLayout.setColorSchemeColors(Color.RED, Color.RED, Color.RED);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; the progress bar shown by the tasks takes over
                // as the loading indicator.
                refreshLayout.setRefreshing(false);
                // A full rescan and a filter pass are both started, each on its own AsyncTask.
                new ScanFilesTask().execute();
                new FilterFilesTask().execute();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CombineSelectScreen.this.finish();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the stored query is updated here; the filter pass starts once the edit is
                // complete, in afterTextChanged.
                searchQuery = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit starts a new filter task, so fast typing can queue several passes.
                new FilterFilesTask().execute();
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A combine needs at least two selected files; with fewer, a short toast is shown
                // instead.
                if (selectedPaths.size() >= 2) {
                    showCombineNameDialog();
                } else {
                    Toast.makeText(CombineSelectScreen.this, CombineSelectScreen.this.getString(R.string.Min_select), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void showAllFiles() {
        progressBar.setVisibility(View.GONE);

        // When the scan found nothing, one entry named Example.pdf is added, so the list is shown
        // with that entry rather than left blank.
        if (allFiles.size() == 0) {
            allFiles.add(new PdfFile("Example.pdf", true));
        }

        if (allFiles.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            numberFileText.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);

            // The adapter is built over the full scan result, ignoring any search text typed
            // earlier.
            FileCombineAdapter filesAdapter = new FileCombineAdapter(CombineSelectScreen.this, allFiles);
            recyclerView.setAdapter(filesAdapter);
            numberFileText.setText(filesAdapter.getSelectedPaths().size() + " " + getString(R.string.files_select));
        } else {
            recyclerView.setVisibility(View.GONE);
            numberFileText.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView, so the inflated layout's strings use the
        // chosen locale.
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_combine_screen);
        // initViews must run before the scan starts, because the task's onPreExecute uses
        // progressBar and recyclerView, which initViews assigns.
        initViews();
        new ScanFilesTask().execute();
        // The ad frame is looked up before loadNativeAd, which clears or fills it.
        adsContainer = findViewById(R.id.fr_ads);
        loadNativeAd();

        findViewById(R.id.img_close_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the search watcher, so a filter pass with an empty query
                // restores every scanned file.
                searchEdit.setText("");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectedPaths.clear();
    }

    public class ScanFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background walk, and hidden again by showAllFiles.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // allFiles is created here, on the background thread, so it stays null until the first
            // scan starts.
            allFiles = new ArrayList<>();
            scanPdfFiles(Environment.getExternalStorageDirectory());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showAllFiles();
        }
    }

    // Recursively walks the folder and collects the PDF files the reader does not flag
    public void scanPdfFiles(File folder) {
        // listFiles returns null for folders that cannot be read, and those are skipped silently.
        File[] files = folder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    scanPdfFiles(files[i]);
                } else if (files[i].getName().endsWith(".pdf")) {
                    try {
                        // Each candidate is opened to read its page count and encrypted flag.
                        // Encrypted files are left out, and any file that throws IOException is
                        // logged and skipped.
                        PdfReader pdfReader = new PdfReader(files[i].getPath());
                        PdfFile pdfFile = new PdfFile(files[i].getPath(), pdfReader.getNumberOfPages(), pdfReader.isEncrypted());
                        if (!pdfReader.isEncrypted()) {
                            allFiles.add(pdfFile);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    public class FilterFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            filteredFiles = new ArrayList<>();
            // filterFiles reads allFiles and searchQuery as they stand when this background thread
            // runs.
            filteredFiles = filterFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread, which is why the views are touched only here and not in
            // doInBackground.
            showFilteredFiles();
        }
    }
}
