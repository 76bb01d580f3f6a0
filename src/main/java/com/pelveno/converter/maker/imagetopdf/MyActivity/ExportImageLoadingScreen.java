/*
 * Shows a progress screen for about three seconds, then runs a PdfExportTask built from the static
 * ImageToPdfActivity.exportConfig and storageLocation. When the task reports back through the
 * ConvertCallback methods, the screen switches to a success or failure panel. The three
 * RelativeLayouts act as mutually exclusive states: loading at start, on retry and on onCancel;
 * success or failure from onResult. onResult stores the output path in filePath, which the share
 * and open buttons read later. Native and interstitial ad requests run alongside the export, with
 * the interstitial kept in the static InterstitialHolder so the open button can reuse one loaded
 * before this screen.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.listener.ConvertCallback;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.helper.InterstitialHolder;
import com.pelveno.converter.maker.imagetopdf.helper.RatePrefs;
import com.pelveno.converter.maker.imagetopdf.util.PdfExportTask;

import d.b.b.e.b_2;
import d.b.b.e.c_2;

import java.io.File;

public class ExportImageLoadingScreen extends BasicActivity implements ConvertCallback {

    /**
     * Only one of these three panels is visible at a time; every state change sets all three
     * explicitly.
     */
    private RelativeLayout loadingLayout, successLayout, failedLayout;
    private ImageView backButton;
    private TextView cancelButton,retryButton,shareButton,openButton,fileNameText,fileLocationText;
    private ProgressBar progressBar;
    private FrameLayout failedAdsFrame,adsContainer;
    /**
     * Set by onResult to the path the export task reported; the share and open buttons read it.
     */
    private String filePath = "";
    /**
     * Kept so onDestroy can cancel it; startLoadingTimer replaces it on each retry.
     */
    private CountDownTimer loadingTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_export_image_loading_screen);

        initViews();
        setClickListeners();
        startLoadingTimer();
        // Requests a new interstitial only when the static holder is empty, so an ad loaded on an
        // earlier screen is kept.
        if(InterstitialHolder.interstitialAd==null){
            loadInterstitialAd();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppOpenManager.G().A(ExportImageLoadingScreen.class);
    }

    @Override
    protected void onDestroy() {
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        super.onDestroy();
    }


    private void initViews() {
        loadingLayout = findViewById(R.id.rl_loading);
        successLayout = findViewById(R.id.rl_load_success);
        failedLayout = findViewById(R.id.rl_load_faild);

        backButton = findViewById(R.id.back_result);

        // Each control is looked up inside its included block (layout_load, layout_faild,
        // layout_success), so the lookup stays within that panel.
        progressBar = findViewById(R.id.layout_load).findViewById(R.id.progress_loading);

        cancelButton = findViewById(R.id.layout_faild).findViewById(R.id.btn_cancel);
        retryButton = findViewById(R.id.layout_faild).findViewById(R.id.btn_retry);
        failedAdsFrame = findViewById(R.id.layout_faild).findViewById(R.id.fr_ads_loading);

       shareButton=findViewById(R.id.layout_success).findViewById(R.id.btn_share);
        openButton=findViewById(R.id.layout_success).findViewById(R.id.btn_open);
        fileNameText=findViewById(R.id.layout_success).findViewById(R.id.tv_name_file);
        fileLocationText=findViewById(R.id.layout_success).findViewById(R.id.tv_location_file);
        adsContainer=findViewById(R.id.fr_ads_loading);
        loadNativeAd();
    }

    /**
     * With no network, or if the request call throws, the container is emptied; the early return
     * keeps a successful call from clearing it.
     */
    private void loadNativeAd() {
        if (AppHelper.isNetworkAvailable(this)) {
            try {
                n.p().D(
                        this,
                        getString(R.string.native_result),
                        new c_2() {
                            // Callback a empties the container so no earlier view stays visible.
                            @Override
                            public void a() {
                                adsContainer.removeAllViews();
                            }

                            @Override
                            public void c(NativeAd nativeAd) {
                                // Inflated with no parent, then added as the container's only
                                // child after the old views are removed.
                                NativeAdView adView = (NativeAdView) LayoutInflater.from(ExportImageLoadingScreen.this)
                                        .inflate(R.layout.ads_native_language3, null);
                                adsContainer.removeAllViews();
                                adsContainer.addView(adView);

                                n.p().F(nativeAd, adView);
                            }
                        }
                );
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adsContainer.removeAllViews();
    }

    private void setClickListeners() {

        // Back and cancel both close the screen without starting another export.
        backButton.setOnClickListener(v -> finish());
        cancelButton.setOnClickListener(v -> finish());

        // Retry shows the loading panel again and restarts the timer, whose onFinish starts a
        // fresh export task.
        retryButton.setOnClickListener(v -> {
            loadingLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.GONE);
            startLoadingTimer();
        });

        shareButton.setOnClickListener(v -> {
            AppOpenManager.G().A(ExportImageLoadingScreen.class);
            // The File is built from filePath, which onResult set.
            File file=new File(filePath);
            FileHelper.shareFile(ExportImageLoadingScreen.this,file);
        });

        openButton.setOnClickListener(v -> {
            // The counter is static, so it keeps counting across screens; the interstitial path
            // runs only when the incremented value is exactly 1, the remote flag is on, and a
            // network is available.
            RatePrefs.rateDialogCount++;
            Intent intent;
            // The flag comes from the REMOTE preferences file and falls back to
            // AdConfig.interFileEnabled when the key is absent.
            SharedPreferences remotePrefs = getSharedPreferences("REMOTE", MODE_PRIVATE);
            if (remotePrefs.getBoolean("inter_file", AdConfig.interFileEnabled)) {
                if (RatePrefs.rateDialogCount == 1) {
                    if (AppHelper.isNetworkAvailable(ExportImageLoadingScreen.this)) {
                        n.p().K(
                                ExportImageLoadingScreen.this,
                                InterstitialHolder.interstitialAd,
                                new b_2() {
                                    @Override
                                    public void a() {
                                        Intent intent = new Intent(ExportImageLoadingScreen.this, PDFViewScreen.class);
                                        intent.putExtra("path", filePath);
                                        intent.putExtra("isLock", false);
                                        startActivity(intent);
                                        finish();
                                        // Clearing the holder lets the null check in
                                        // loadInterstitialAd pass, so a new ad is requested.
                                        InterstitialHolder.interstitialAd = null;
                                        loadInterstitialAd();
                                    }

                                    // The error callback calls a, so a failed ad still opens the
                                    // viewer the same way.
                                    @Override
                                    public void c(LoadAdError adError) {
                                        a();
                                    }
                                }
                        );
                        // Returns so the shared navigation below does not run a second time; the
                        // callback does the navigation instead.
                        return;
                    } else {
                        intent = new Intent(ExportImageLoadingScreen.this, PDFViewScreen.class);
                    }

                } else {
                    intent = new Intent(ExportImageLoadingScreen.this, PDFViewScreen.class);
                }
            } else {
                intent = new Intent(ExportImageLoadingScreen.this, PDFViewScreen.class);
            }
            // Every other branch ends here: open PDFViewScreen with the path and isLock false,
            // close this screen, then clear and re-request the interstitial.
            intent.putExtra("path", filePath);
            intent.putExtra("isLock", false);
            startActivity(intent);
            finish();
            InterstitialHolder.interstitialAd = null;
            loadInterstitialAd();


        });
    }

    /* ===========================
       PDF EXPORT
       =========================== */
    private void startExport() {
        // Uses the static config and storage location that ExportImageToPDF.createPdf filled
        // before it launched this screen; the outcome comes back through onResult and onCancel.
        new PdfExportTask(
                ImageToPdfActivity.exportConfig,
                ImageToPdfActivity.storageLocation,
                this
        ).execute();
    }

    private void loadInterstitialAd(){
        // Skips the request if an ad is already held; when one loads, callback e stores it in the
        // static holder.
        if(InterstitialHolder.interstitialAd==null){
            n.p().B(this, AdConfig.interstitialId, new b_2() {
                @Override
                public void e(InterstitialAd ad) {
                    super.e(ad);
                    InterstitialHolder.interstitialAd=ad;
                }
            });
        }
    }
    /* ===========================
       LOADING TIMER
       =========================== */
    private void startLoadingTimer() {
        // Resets the bar so a retry starts from zero.
        progressBar.setProgress(0);

        // Three seconds in total with one-second ticks; each tick adds 25, and onResult later sets
        // the bar to 100.
        loadingTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(progressBar.getProgress() + 25);
            }

            @Override
            public void onFinish() {
                // The export starts only when the countdown ends; cancelling the timer in
                // onDestroy keeps this from running after the screen closes.
                startExport();
            }
        }.start();
    }

    /* ===========================
       PDF CALLBACKS
       =========================== */
    @Override
    public void onCancel() {
        // A cancelled export puts the screen back on the loading panel with the other two hidden.
        loadingLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResult(boolean isOk, String path) {
        // Stored before the branch, so share and open use whatever path the task reported.
        this.filePath = path;

        progressBar.setProgress(100);

        loadingLayout.setVisibility(View.GONE);

        // On success the name and location come from a File built on path; for example, a path
        // ending in report.pdf shows report.pdf as the name and the full absolute path after the
        // Location text.
        if (isOk) {
            File file = new File(path);

            fileNameText.setText(file.getName());
            fileLocationText.setText(
                    getString(R.string.Location) + file.getAbsolutePath()
            );

            successLayout.setVisibility(View.VISIBLE);
            failedLayout.setVisibility(View.GONE);
        } else {
            // On failure the failed panel is shown, with its retry and cancel buttons.
            successLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.VISIBLE);
        }
        // The ad container is shown in both outcomes.
        adsContainer.setVisibility(View.VISIBLE);
    }
}
