/*
 * Shows a loading screen for three seconds, then exports the file from the "path" extra and
 * switches to a success or failure panel with a native ad below. When the timer ends, .doc and
 * .docx files go through convertPdfToImages. It records one Output_N.jpg path per page in
 * ImageToPdfActivity's static imagePaths and then builds a PDF from them with PdfExportTask. Any
 * other file goes to PngExportTask. Both tasks get this activity as their ConvertCallback.
 * onResult records the output path that the share and open buttons use. Retry replays the timer
 * and the export, and onDestroy cancels a pending timer.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazic.ads.util.AppOpenManager;
import com.amazic.ads.util.n;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.listener.ConvertCallback;
import com.pelveno.converter.maker.imagetopdf.model.ConvertConfig;
import com.pelveno.converter.maker.imagetopdf.model.PdfSettings;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.helper.InterstitialHolder;
import com.pelveno.converter.maker.imagetopdf.helper.RatePrefs;
import com.pelveno.converter.maker.imagetopdf.util.ActivityTracker;
import com.pelveno.converter.maker.imagetopdf.util.AppSettings;
import com.pelveno.converter.maker.imagetopdf.util.AppUtils;
import com.pelveno.converter.maker.imagetopdf.util.PdfExportTask;
import com.pelveno.converter.maker.imagetopdf.util.PngExportTask;

import d.b.b.e.b_2;
import d.b.b.e.c_2;
import app.layout2.Document;

import java.io.File;
import java.util.ArrayList;

public class ExportLoadingScreen extends BasicActivity implements ConvertCallback {
    private boolean jpegMode = false;
    /**
     * Output path from the latest onResult, read by the share and open buttons; stays empty until
     * a result arrives.
     */
    private String resultPath = "";
    /**
     * Static source path set from the intent in onCreate and read by both export methods, so a
     * later launch of this screen replaces it.
     */
    public static String exportPath;
    /**
     * Picks the export route when the timer ends; onCreate clears it for .doc and .docx paths.
     */
    private boolean usePng = true;
    private String userPassword = "";
    private ImageView backResult;
    private TextView cancelButton;
    private AppUtils storageLocator;
    private TextView retryButton;
    private TextView shareButton;
    private TextView openButton;
    private RelativeLayout loadingLayout;
    private RelativeLayout successLayout;
    private RelativeLayout failureLayout;
    private TextView fileNameText;
    private TextView locationText;
    private ProgressBar progressBar;
    /**
     * Target path of the export that ran last: storage directory + file name + .pdf or .png.
     */
    private String outputPath;
    private String outputName;
    private ConvertConfig.ConvertConfigBuilder pdfBuilder;
    private String fileName;
    private int pageColor;
    private SharedPreferences prefs;
    private FrameLayout adContainer;
    /**
     * Kept so onDestroy can cancel it; retry replaces it with a new timer.
     */
    private CountDownTimer loadingTimer;

    /**
     * Fills a fresh PdfSettings in ImageToPdfActivity's static exportConfig from the page paths
     * collected by convertPdfToImages. It then starts PdfExportTask with this activity as
     * callback. It also writes the storage location into a static field of ImageToPdfActivity, so
     * that activity's shared state changes as well.
     */
    private void createPdf(String name) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored page colour, -1 when unset; this is the value handed to setOrientation below.
        this.pageColor = this.prefs.getInt("DefaultPageColorITP", -1);
        ImageToPdfActivity.storageLocation = this.prefs.getString("storage_location", AppUtils.getInstance().getPdfDirectory());
        ImageToPdfActivity.exportConfig = new PdfSettings();
        ImageToPdfActivity.exportConfig.setImagePaths(ImageToPdfActivity.imagePaths);
        ImageToPdfActivity.exportConfig.setOutputName("A4");
        ImageToPdfActivity.exportConfig.setOwnerPassword(AppSettings.getInstance().ownerPassword);
        ImageToPdfActivity.exportConfig.setUserPassword(this.userPassword);
        ImageToPdfActivity.exportConfig.setAuthor("PDF Converter");
        ImageToPdfActivity.exportConfig.setOrientation(this.pageColor);
        ImageToPdfActivity.exportConfig.setPath(name);
        new PdfExportTask(ImageToPdfActivity.exportConfig, ImageToPdfActivity.storageLocation, this).execute(new String[0]);
    }

    /**
     * Each tick adds 25, so the bar stays below 100 (for example 75 after three ticks) until
     * onResult sets it to 100. The export itself starts only in onFinish, routed by usePng and
     * named by the fileName extra.
     */
    private void startLoadingTimer() {
        this.progressBar.setProgress(0);
        this.loadingTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onFinish() {
                if (ExportLoadingScreen.this.usePng) {
                    ExportLoadingScreen.this.saveAsPng(ExportLoadingScreen.this.fileName);
                } else {
                    ExportLoadingScreen.this.convertPdfToImages(ExportLoadingScreen.this.fileName);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                ExportLoadingScreen.this.progressBar.setProgress(ExportLoadingScreen.this.progressBar.getProgress() + 25);
            }
        }.start();
    }


    /**
     * Must run after setContentView and before setClickListeners, which dereferences every field
     * set here.
     */
    private void bindViews() {
        this.loadingLayout = findViewById(R.id.rl_loading);
        this.successLayout = findViewById(R.id.rl_load_success);
        this.failureLayout = findViewById(R.id.rl_load_faild);
        this.backResult = findViewById(R.id.back_result);
        this.progressBar = findViewById(R.id.layout_load).findViewById(R.id.progress_loading);
        this.cancelButton = findViewById(R.id.layout_faild).findViewById(R.id.btn_cancel);
        this.retryButton = findViewById(R.id.layout_faild).findViewById(R.id.btn_retry);
        this.shareButton = findViewById(R.id.layout_success).findViewById(R.id.btn_share);
        this.openButton = findViewById(R.id.layout_success).findViewById(R.id.btn_open);
        this.fileNameText = findViewById(R.id.layout_success).findViewById(R.id.tv_name_file);
        this.locationText = findViewById(R.id.layout_success).findViewById(R.id.tv_location_file);
    }

    /**
     * With a network connection, registers a callback whose c method inflates ads_native_language3
     * into adContainer and whose a method clears it, then returns early. Without a network, or if
     * the call throws, the container is simply emptied. adContainer must already be assigned.
     */
    private void loadNativeAd() {
        if (AppHelper.isNetworkAvailable(ExportLoadingScreen.this)) {
            try {
                n.p().D(this, getString(R.string.native_result), new c_2() {
                    @Override
                    public void c(NativeAd nativeAd) {
                        NativeAdView adView = (NativeAdView) LayoutInflater.from(ExportLoadingScreen.this).inflate(R.layout.ads_native_language3, null);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        n.p().F(nativeAd, adView);
                    }

                    @Override
                    public void a() {
                        adContainer.removeAllViews();
                    }
                });
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adContainer.removeAllViews();
    }

    private void setClickListeners() {
        this.backResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExportLoadingScreen.this.finish();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExportLoadingScreen.this.finish();
            }
        });
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the screen back into its loading state and reruns the whole
                // timer-then-export sequence with the same file name.
                ExportLoadingScreen.this.loadingLayout.setVisibility(View.VISIBLE);
                ExportLoadingScreen.this.successLayout.setVisibility(View.GONE);
                failureLayout.setVisibility(View.GONE);
                ExportLoadingScreen.this.startLoadingTimer();
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppOpenManager.G().A(ExportLoadingScreen.class);
                File file = new File(ExportLoadingScreen.this.resultPath);
                FileHelper.shareFile(ExportLoadingScreen.this, file);
            }
        });
        this.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts opens in the static RatePrefs.rateDialogCount before opening
                // PDFViewScreen with the result path. When the remote preference inter_file
                // (default AdConfig.interFileEnabled) is on, a count of 1 with network goes
                // through n.p().K and returns early, leaving the opening to its callback.
                Intent intent;
                FileHelper.sendLoadAllBroadcast(ExportLoadingScreen.this);
                RatePrefs.rateDialogCount = RatePrefs.rateDialogCount + 1;
                if (!ExportLoadingScreen.this.getSharedPreferences("REMOTE", Context.MODE_PRIVATE).getBoolean("inter_file", AdConfig.interFileEnabled)) {
                    intent = new Intent(ExportLoadingScreen.this, PDFViewScreen.class);
                } else {
                    // The interstitial is only shown on the first open
                    if (RatePrefs.rateDialogCount == 1) {
                        if (AppHelper.isNetworkAvailable(ExportLoadingScreen.this)) {
                            // Both callback methods run the same steps as the fall-through below,
                            // because a load error is routed to a().
                            n.p().K(ExportLoadingScreen.this, InterstitialHolder.interstitialAd, new b_2() {
                                @Override
                                public void a() {
                                    Intent intent = new Intent(ExportLoadingScreen.this, PDFViewScreen.class);
                                    intent.putExtra("path", ExportLoadingScreen.this.resultPath);
                                    intent.putExtra("isLock", false);
                                    ExportLoadingScreen.this.startActivity(intent);
                                    ExportLoadingScreen.this.finish();
                                    InterstitialHolder.interstitialAd = null;
                                    ExportLoadingScreen.this.loadInterstitialAd();
                                }

                                @Override
                                public void c(LoadAdError loadAdError) {
                                    a();
                                }
                            });
                            return;
                        }
                        intent = new Intent(ExportLoadingScreen.this, PDFViewScreen.class);
                    } else {
                        intent = new Intent(ExportLoadingScreen.this, PDFViewScreen.class);
                    }
                }
                intent.putExtra("path", ExportLoadingScreen.this.resultPath);
                intent.putExtra("isLock", false);
                ExportLoadingScreen.this.startActivity(intent);
                ExportLoadingScreen.this.finish();
                // Clearing the holder first lets loadInterstitialAd request a new ad, since it
                // loads only when the holder is null.
                InterstitialHolder.interstitialAd = null;
                ExportLoadingScreen.this.loadInterstitialAd();
            }
        });
    }

    /**
     * Builds the target path as storage + name + ".pdf": "/docs/" and "report" give
     * "/docs/report.pdf". No separator is inserted, so the stored location needs a trailing one.
     * Each page is extracted alone and gets a 1-based name, so a three-page file yields
     * Output_1.jpg to Output_3.jpg in the storage directory. Any exception reports failure through
     * onResult and skips createPdf.
     */
    private void convertPdfToImages(String name) {
        String storageLocation = this.prefs.getString("storage_location", this.storageLocator.getPdfDirectory());
        StringBuilder sb = new StringBuilder();
        sb.append(storageLocation);
        sb.append(name);
        sb.append(".pdf");
        this.outputPath = sb.toString();
        File file = new File(exportPath);
        String[] split = file.getName().split("\\.");
        StringBuilder sb2 = new StringBuilder();
        sb2.append(".");
        sb2.append(split[1]);
        Uri fileUri = Uri.fromFile(file);
        this.pdfBuilder.setPath(name);
        this.pdfBuilder.setTitle("A4");
        this.pdfBuilder.setUri(fileUri);
        this.pdfBuilder.build();
        int i = 0;
        try {
            Document document = new Document(file.getAbsolutePath());
            ImageToPdfActivity.imagePaths = new ArrayList<>();
            // Each page is saved as a separate image, the images are then bundled into the PDF
            while (i < document.getPageCount()) {
                Document pageDocument = document.extractPages(i, 1);
                StringBuilder sb3 = new StringBuilder();
                // Incremented after extractPages used the 0-based index, so file names start at 1.
                i++;
                sb3.append(String.format("Output_%d.jpg", new Object[]{Integer.valueOf(i)}));
                String imageName = sb3.toString();
                StringBuilder sb5 = new StringBuilder();
                sb5.append(storageLocation);
                sb5.append(imageName);
                pageDocument.load(sb5.toString());
                StringBuilder sb6 = new StringBuilder();
                sb6.append(storageLocation);
                sb6.append(imageName);
                ImageToPdfActivity.imagePaths.add(sb6.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            onResult(false, this.outputPath);
            return;
        }
        // Runs only when every page was extracted; the list may still be empty for a document
        // with no pages.
        createPdf(name);
    }

    /**
     * Target is storage + name + ".png"; the source path, this target, jpegMode and outputName go
     * to PngExportTask, with this activity as callback.
     */
    private void saveAsPng(String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.prefs.getString("storage_location", this.storageLocator.getPdfDirectory()));
        sb.append(name);
        sb.append(".png");
        this.outputPath = sb.toString();
        new PngExportTask(exportPath, this.outputPath, this, this.jpegMode, this.outputName).execute(new Void[0]);
    }

    /**
     * Requests an interstitial only when none is cached; the callback's e method stores the loaded
     * ad in the static InterstitialHolder for the open button.
     */
    private void loadInterstitialAd() {
        if (InterstitialHolder.interstitialAd == null) {
            n.p().B(this, AdConfig.interstitialId, new b_2() {
                @Override
                public void e(InterstitialAd interstitialAd) {
                    super.e(interstitialAd);
                    InterstitialHolder.interstitialAd = interstitialAd;
                }
            });
        }
    }

    @Override
    public void onCancel() {
        // Returns to the loading panel without restarting the timer or the export.
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.successLayout.setVisibility(View.GONE);
        this.failureLayout.setVisibility(View.GONE);
    }

    /**
     * The path is kept even on failure. The ad container only becomes visible once a result
     * arrives.
     */
    @Override
    public void onResult(boolean success, String path) {
        this.resultPath = path;
        this.progressBar.setProgress(100);
        this.loadingLayout.setVisibility(View.GONE);
        if (success) {
            File file = new File(path);
            this.fileNameText.setText(file.getName());
            StringBuilder sb = new StringBuilder();
            // The label is the localized prefix directly followed by the absolute path.
            sb.append(getString(R.string.Location));
            sb.append(file.getAbsolutePath());
            this.locationText.setText(sb.toString());
            this.successLayout.setVisibility(View.VISIBLE);
            this.failureLayout.setVisibility(View.GONE);
        } else {
            this.successLayout.setVisibility(View.GONE);
            this.failureLayout.setVisibility(View.VISIBLE);
        }
        this.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // prefs, storageLocator and pdfBuilder are assigned before the timer can fire, since the
        // export methods read them. The textsize, font and pagesize extras are read but their
        // values are not kept.
        super.onCreate(bundle);
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_export_loading_screen);
        Intent intent = getIntent();
        exportPath = intent.getStringExtra("path");
        this.fileName = intent.getStringExtra("filename");
        intent.getStringExtra("textsize");
        intent.getStringExtra("font");
        intent.getStringExtra("pagesize");
        if (exportPath.endsWith(".doc") || exportPath.endsWith(".docx")) {
            this.usePng = false;
        }
        bindViews();
        setClickListeners();
        this.prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        this.storageLocator = AppUtils.getInstance();
        this.pdfBuilder = new ConvertConfig.ConvertConfigBuilder(this);
        new ActivityTracker(this);
        startLoadingTimer();
        if (InterstitialHolder.interstitialAd == null) {
            loadInterstitialAd();
        }
        // Assigned before loadNativeAd, which fills or clears it.
        this.adContainer = findViewById(R.id.fr_ads_loading);
        loadNativeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppOpenManager.G().D(ExportLoadingScreen.class);
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onFinish from starting an export after the activity is destroyed.
        if (this.loadingTimer != null) {
            this.loadingTimer.cancel();
        }
        super.onDestroy();
    }

}
