/*
 * Extracts the text of a chosen page range from a PDF into a .txt file, showing a timed loading
 * bar first and then a success or failure panel. onCreate binds the views, reads the source path,
 * output name and page range from the intent, loads the preferences and starts the progress timer.
 * When the timer ends it starts ExtractTextTask, which runs extractText off the main thread and
 * then shows a panel based on exportSucceeded. Retry re-runs the timer with the same inputs. Share
 * and open use the output path that the extraction set.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.amazic.ads.util.AppOpenManager;
import com.amazic.ads.util.n;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.model.ConvertConfig;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.helper.InterstitialHolder;
import com.pelveno.converter.maker.imagetopdf.util.ActivityTracker;
import com.pelveno.converter.maker.imagetopdf.util.AppUtils;
import com.pelveno.converter.maker.imagetopdf.util.FileEncryptor;

import d.b.b.e.b_2;
import d.b.b.e.c_2;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileWriter;

public class ExtractFilePDFLoadingScreen extends BasicActivity {

    /**
     * Filled from the "path" extra in bindViews and read by extractText on the background thread.
     */
    public static String sourcePath;
    private SharedPreferences prefs;
    private String fileName;
    private String outputPath;
    /**
     * Stays empty until the first ExtractTextTask finishes, so sharing before then builds a File
     * from an empty path.
     */
    private String resultPath = "";
    /**
     * Checked when the timer finishes; the extraction task starts only while this is true.
     */
    private boolean canExport = true;
    private int fromPage = 0;
    private int toPage = 0;
    /**
     * Reset in onPreExecute and set only by a completed write in extractText, so onPostExecute
     * reads the outcome of the current run.
     */
    private boolean exportSucceeded = false;


    /**
     * Used only by the open button, which opens the output as plain text.
     */
    private FileEncryptor txtExporter;
    private RelativeLayout loadingLayout;
    private RelativeLayout successLayout;
    private RelativeLayout failedLayout;
    private ImageView backButton;
    private ProgressBar progressBar;

    private TextView cancelButton;
    private TextView retryButton;
    private TextView shareButton;
    private TextView openButton;
    private TextView fileNameView;
    private TextView locationView;
    private FrameLayout adsContainer;

    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Re-runs the same timer and extraction with the same path, name and range, so a retry
        // writes over the same .txt file.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);
                startProgressTimer();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FileHelper.shareFile(ExtractFilePDFLoadingScreen.this, new File(resultPath));
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppOpenManager.G().A(ExtractFilePDFLoadingScreen.class);
                // outputPath is set at the start of extractText, so this button is only useful
                // once an extraction has run.
                txtExporter.openFile(outputPath, FileEncryptor.ExportType.e_TXT);
            }
        });
    }

    /**
     * Runs on the background thread from ExtractTextTask. startPage and endPage are the 1-based
     * numbers the user typed, both included: 2 and 4 read pages 2, 3 and 4.
     */
    private void extractText(String extractedFileName, int startPage, int endPage) {
        // The default comes from AppUtils when no storage location was saved; the value is joined
        // to the name by plain concatenation, so "/x/PDF/" and "notes" give "/x/PDF/notes.txt".
        String storageLocation = prefs.getString("storage_location", AppUtils.getInstance().getPdfDirectory());
        // Set before any reading so the path is known even when extraction fails; onPostExecute
        // copies it into resultPath.
        this.outputPath = storageLocation + extractedFileName + ".txt";
        try {
            StringBuilder text = new StringBuilder();
            PdfReader reader = new PdfReader(sourcePath);
            try {
                reader.getNumberOfPages();
                // Page numbers passed to the extractor are 1-based, like the range
                for (int i = startPage; i <= endPage; i++) {
                    // Each page is trimmed and followed by a newline, so a range of 2 to 4 gives
                    // three lines of page text. If startPage is greater than endPage the loop
                    // never runs, the text is empty and the failure panel follows.
                    text.append(new PdfTextExtractor(reader).getTextFromPage(i).trim());
                    text.append("\n");
                }
            } finally {
                // Closing in finally releases the reader even when one page throws.
                reader.close();
            }
            // Pages with only whitespace produce no file; exportSucceeded stays false, so the
            // failure panel is shown.
            if (TextUtils.isEmpty(text.toString().trim())) {
                AppUtils.getInstance().showSnackbar(this, R.string.snack_bar_empty_txt_in_pdf);
                return;
            }
            File outputFile = new File(storageLocation, extractedFileName + ".txt");
            // FileWriter without append mode truncates an existing file of the same name.
            FileWriter writer = new FileWriter(outputFile);
            try {
                writer.append(text.toString());
                writer.flush();
            } finally {
                writer.close();
            }
            // Reached only after the write and close succeed; any exception above leaves this
            // false and leads to the failure panel.
            this.exportSucceeded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an interstitial only when the shared holder is empty. The callback that receives
     * the loaded InterstitialAd stores it in InterstitialHolder, where it stays for later use.
     */
    private void loadInterstitialAd() {
        if (InterstitialHolder.interstitialAd == null)
            n.p().B(this, AdConfig.interstitialId, new b_2() {
                @Override
                public void e(InterstitialAd interstitialAd) {
                    super.e(interstitialAd);
                    InterstitialHolder.interstitialAd = interstitialAd;
                }
            });
    }

    // Advances the loading bar and starts the extraction once the timer ends
    private void startProgressTimer() {
        // Resetting to 0 makes a retry start from an empty bar.
        this.progressBar.setProgress(0);
        // Runs for 3 seconds with 1-second ticks, each adding 25; onPostExecute sets the bar to
        // 100 once extraction ends.
        new CountDownTimer(3000, 1000) {
            public void onFinish() {
                if (ExtractFilePDFLoadingScreen.this.canExport) {
                    new ExtractTextTask().execute(new Void[0]);
                }
            }

            public void onTick(long millisUntilFinished) {
                ExtractFilePDFLoadingScreen.this.progressBar.setProgress(ExtractFilePDFLoadingScreen.this.progressBar.getProgress() + 25);
            }
        }.start();
    }

    private void bindViews() {
        this.loadingLayout = findViewById(R.id.rl_loading);
        this.successLayout = findViewById(R.id.rl_load_success);
        this.failedLayout = findViewById(R.id.rl_load_faild);
        this.backButton = findViewById(R.id.back_result);

        // These views sit inside included layouts, so each is looked up through its container.
        this.progressBar = findViewById(R.id.layout_load).findViewById(R.id.progress_loading);
        this.cancelButton = findViewById(R.id.layout_faild).findViewById(R.id.btn_cancel);
        this.retryButton = findViewById(R.id.layout_faild).findViewById(R.id.btn_retry);
        this.shareButton = findViewById(R.id.layout_success).findViewById(R.id.btn_share);
        this.openButton = findViewById(R.id.layout_success).findViewById(R.id.btn_open);
        this.fileNameView = findViewById(R.id.layout_success).findViewById(R.id.tv_name_file);
        this.locationView = findViewById(R.id.layout_success).findViewById(R.id.tv_location_file);

        Intent intent = getIntent();
        sourcePath = intent.getStringExtra("path");
        fileName = intent.getStringExtra("file_name");
        // Integer.parseInt throws NumberFormatException when "frompage" or "topage" is missing or
        // not a number, so the caller must pass both as numeric strings.
        fromPage = Integer.parseInt(intent.getStringExtra("frompage"));
        toPage = Integer.parseInt(intent.getStringExtra("topage"));

        adsContainer = findViewById(R.id.fr_ads_loading);
        loadNativeAd();
    }

    private void loadNativeAd() {
        // The success path returns early, so the clear at the end runs only with no network or
        // when the request throws.
        if (AppHelper.isNetworkAvailable(this)) {
            try {
                n.p().D(this, getString(R.string.native_result), new c_2() {
                    @Override
                    public void a() {
                        adsContainer.removeAllViews();
                    }

                    @Override
                    public void c(NativeAd nativeAd) {
                        // A new ad view is inflated for each loaded ad. It replaces the
                        // container's content and is then handed, with the ad, to the ad library
                        // to fill.
                        NativeAdView nativeAdView = (NativeAdView) LayoutInflater.from(ExtractFilePDFLoadingScreen.this).inflate(R.layout.ads_native_language3, null);
                        adsContainer.removeAllViews();
                        adsContainer.addView(nativeAdView);
                        n.p().F(nativeAd, nativeAdView);

                    }
                });
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adsContainer.removeAllViews();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread; doInBackground does the PDF reading
     * and file writing.
     */
    public class ExtractTextTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            ExtractFilePDFLoadingScreen.this.loadingLayout.setVisibility(View.VISIBLE);
            ExtractFilePDFLoadingScreen.this.successLayout.setVisibility(View.GONE);
            ExtractFilePDFLoadingScreen.this.failedLayout.setVisibility(View.GONE);
            // Clearing the flag here keeps a retry from showing the success panel of an earlier
            // run.
            exportSucceeded = false;
        }

        protected Void doInBackground(Void... params) {
            ExtractFilePDFLoadingScreen.this.extractText(fileName, fromPage, toPage);
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Copied even when extraction failed, so resultPath always follows the latest attempt.
            ExtractFilePDFLoadingScreen.this.resultPath = ExtractFilePDFLoadingScreen.this.outputPath;
            ExtractFilePDFLoadingScreen.this.progressBar.setProgress(100);
            ExtractFilePDFLoadingScreen.this.loadingLayout.setVisibility(View.GONE);
            if (exportSucceeded) {
                File outputFile = new File(ExtractFilePDFLoadingScreen.this.outputPath);
                ExtractFilePDFLoadingScreen.this.fileNameView.setText(outputFile.getName());
                ExtractFilePDFLoadingScreen.this.locationView.setText(getString(R.string.Location) + outputFile.getAbsolutePath());
                ExtractFilePDFLoadingScreen.this.successLayout.setVisibility(View.VISIBLE);
                ExtractFilePDFLoadingScreen.this.failedLayout.setVisibility(View.GONE);
            } else {
                ExtractFilePDFLoadingScreen.this.successLayout.setVisibility(View.GONE);
                ExtractFilePDFLoadingScreen.this.failedLayout.setVisibility(View.VISIBLE);
            }
            // The ad container is made visible whatever the outcome.
            adsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * bindViews must run before setupClickListeners because the listeners attach to the bound
     * fields. prefs is assigned before the timer starts, so it is ready when extractText reads it
     * 3 seconds later.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_extract_file_pdfloading_screen);
        bindViews();
        setupClickListeners();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppUtils.getInstance();

        new ConvertConfig.ConvertConfigBuilder(this);
        new ActivityTracker(this);
        this.txtExporter = new FileEncryptor(this);
        startProgressTimer();
        // An interstitial is requested only when none is already held.
        if (InterstitialHolder.interstitialAd == null)
            loadInterstitialAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppOpenManager.G().D(ExtractFilePDFLoadingScreen.class);
    }
}
