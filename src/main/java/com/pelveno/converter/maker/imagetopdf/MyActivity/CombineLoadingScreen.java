/*
 * Converts the paths in CombineSelectScreen.selectedPaths into a PDF named from the "filename"
 * extra behind a timed progress bar. It then shows either a success panel with share and open
 * actions or a failure panel with retry. onCreate binds views, starts ad loading, wires the
 * buttons and starts a 3-second countdown whose finish calls convertToPdf. PdfConvertTask reports
 * back through onConvertStart and onFinish, which switch between the loading, success and failure
 * layouts. Interstitials are shared through the static InterstitialHolder.interstitialAd, and
 * RatePrefs.rateDialogCount decides when one is shown.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazic.ads.util.AppOpenManager;
import com.amazic.ads.util.n;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.helper.InterstitialHolder;
import com.pelveno.converter.maker.imagetopdf.helper.RatePrefs;
import com.pelveno.converter.maker.imagetopdf.listener.ConvertListener;
import com.pelveno.converter.maker.imagetopdf.util.AppUtils;
import com.pelveno.converter.maker.imagetopdf.util.FileEncryptor;
import com.pelveno.converter.maker.imagetopdf.util.PdfConvertTask;
import ads.lib.admob.callback.AdLoadCallback;
import ads.lib.admob.callback.NativeAdListener;

import java.io.File;

public class CombineLoadingScreen extends BasicActivity implements ConvertListener {
    private RelativeLayout loadingLayout, successLayout,failureLayout;

    private ProgressBar progressBar;
    private TextView cancelButton;
    private TextView retryButton;
    private ImageView backButton;
    private TextView openButton;
    private TextView shareButton;
    private TextView fileNameView;
    private TextView locationView;
    /**
     * Set in onFinish for both outcomes; the share and open buttons build their file or intent
     * from it.
     */
    private String outputPath = "";

    private FrameLayout adContainer;
    private String fileName = "";
    private String storagePath;

    /**
     * These two are passed to PdfConvertTask as they are; nothing in this class changes them.
     */
    private String userPassword = "";
    private boolean encryptFlag = false;
    private SharedPreferences preferences;

    private FileEncryptor fileChecker;

    /**
     * Kept so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer loadingTimer;

    private void initViews() {
        loadingLayout = findViewById(R.id.rl_loading);
        successLayout = findViewById(R.id.rl_load_success);
        failureLayout = findViewById(R.id.rl_load_faild);

        backButton = findViewById(R.id.back_result);
        // The buttons and labels sit inside included layouts, so each is looked up through its
        // container view.
        progressBar = findViewById(R.id.layout_load).findViewById(R.id.progress_loading);
        cancelButton = findViewById(R.id.layout_faild).findViewById(R.id.btn_cancel);
        retryButton = findViewById(R.id.layout_faild).findViewById(R.id.btn_retry);
        shareButton = findViewById(R.id.layout_success).findViewById(R.id.btn_share);
        openButton = findViewById(R.id.layout_success).findViewById(R.id.btn_open);
        fileNameView = findViewById(R.id.layout_success).findViewById(R.id.tv_name_file);
        locationView = findViewById(R.id.layout_success).findViewById(R.id.tv_location_file);
        adContainer = findViewById(R.id.fr_ads_loading);
        fileName = getIntent().getStringExtra("filename");
        // An interstitial is requested only when none is cached in the shared holder.
        if (InterstitialHolder.interstitialAd == null) {
            loadInterstitialAd();
        }

        loadNativeAd();
    }
    private void loadNativeAd() {
        if (AppHelper.isNetworkAvailable(this)) {
            try {
                // A request that is sent returns early; without network, or when sending throws,
                // the container is emptied below instead.
                n.p().D(this, getString(R.string.native_result), new NativeAdListener() {

                    @Override
                    public void onAdFailedToLoad() {
                        adContainer.removeAllViews();
                    }

                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {

                        // Inflated without a parent and then attached, replacing whatever the
                        // container held.
                        NativeAdView adView = (NativeAdView) LayoutInflater.from(CombineLoadingScreen.this).inflate(R.layout.ads_native_language3, null);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        n.p().F(nativeAd, adView);
                    }


                });
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adContainer.removeAllViews();
    }


    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry returns to the loading panel and runs the whole countdown and conversion
                // again.
                loadingLayout.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.GONE);
                failureLayout.setVisibility(View.GONE);
                startLoadingCountdown();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppOpenManager.G().A(CombineLoadingScreen.class);
                File file = new File(outputPath);
                FileHelper.shareFile(CombineLoadingScreen.this, file);
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Counts open taps in a shared static field; the ad path below is taken only when
                // the count is exactly 1 after this increment.
                RatePrefs.rateDialogCount++;
                // A stored remote value wins. AdConfig.interFileEnabled is used only when nothing has
                // been stored yet.
                boolean interFile = getSharedPreferences("REMOTE", Context.MODE_PRIVATE).getBoolean("inter_file", AdConfig.interFileEnabled);
                if(interFile){
if(RatePrefs.rateDialogCount ==1){
if(AppHelper.isNetworkAvailable(CombineLoadingScreen.this)){
    // When the ad flow ends, or the ad fails, onNextAction opens the viewer, closes this screen,
    // drops the cached ad and requests a fresh one.
    n.p().K(CombineLoadingScreen.this, InterstitialHolder.interstitialAd, new AdLoadCallback() {
        @Override
        public void onNextAction() {
            Intent intent = new Intent(CombineLoadingScreen.this, PDFViewScreen.class);
            intent.putExtra("path", outputPath);
            intent.putExtra("isLock",false);
            startActivity(intent);
            finish();
            InterstitialHolder.interstitialAd = null;
            loadInterstitialAd();

        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            onNextAction();

        }
    });
    // The callback opens the viewer, so returning here keeps the shared tail below from starting
    // it a second time.
    return;
} else {
    intent = new Intent(CombineLoadingScreen.this, PDFViewScreen.class);
}

}else {
    intent = new Intent(CombineLoadingScreen.this, PDFViewScreen.class);
}

                }else {
                    intent = new Intent(CombineLoadingScreen.this, PDFViewScreen.class);
                }
                // Shared tail of every branch without an ad: the viewer gets the output path and
                // isLock set to false.
                intent.putExtra("path", outputPath);
                intent.putExtra("isLock",false);
                startActivity(intent);
                // The cached ad is dropped and a new one requested even though none was shown on
                // this path.
                InterstitialHolder.interstitialAd = null;
                loadInterstitialAd();
                finish();

            }
        });
    }
    private void convertToPdf() {
        // Snapshots the static selection as an array for the task's varargs.
        String[] paths = CombineSelectScreen.selectedPaths.toArray(new String[0]);
        // Falls back to a fixed default when no master password is stored.
        String masterPassword = preferences.getString("master_password", "PDF Converter");
        String pdfFileName = fileName + getString(R.string.pdf_ext);
        // Conversion starts only when fileChecker reports no file named fileName plus the PDF
        // extension. A taken name is refused: the failure panel shows instead of the merge.
        if (!fileChecker.fileExists(pdfFileName)) {
            Log.e("xxxx", "convertToPdf: "+paths.length );
            // This activity is the listener, so the task reports through onConvertStart and
            // onFinish.
            new PdfConvertTask(fileName, storagePath, encryptFlag, userPassword, this, masterPassword).execute(paths);
        } else {
            Toast.makeText(this, getString(R.string.Invalid_name), Toast.LENGTH_SHORT).show();
            // Reported as a failure with the path the file would have had, formed by concatenating
            // storagePath and the file name.
            onFinish(false, storagePath + pdfFileName);
        }
    }
    private void loadInterstitialAd() {
        if (InterstitialHolder.interstitialAd == null) {
            // The loaded ad goes into the shared static holder, where the open button picks it up.
            n.p().B(this, AdConfig.interstitialId, new AdLoadCallback() {
                @Override
                public void onInterstitialLoad(InterstitialAd interstitialAd) {
                    super.onInterstitialLoad(interstitialAd);
                    InterstitialHolder.interstitialAd = interstitialAd;                }
            });
        }
    }


    private void startLoadingCountdown() {
        // Reset first, so a retry starts the bar from zero.
        progressBar.setProgress(0);
        // Runs 3000 ms with 1000 ms ticks, each adding 25, so the bar stays below 100 until
        // onFinish sets it to 100.
        loadingTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(progressBar.getProgress() + 25);
            }

            public void onFinish() {
                convertToPdf();
            }
        }.start();
    }


    @Override
    public void onConvertStart() {
        // Puts the loading panel back in front of both result panels.
        loadingLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFinish(boolean success, String path) {
        // Stored before the result check.
        outputPath = path;
        progressBar.setProgress(100);
        loadingLayout.setVisibility(View.GONE);
        if (success) {
            // Shows the output file's name and its absolute path after the Location label.
            File file = new File(path);
            fileNameView.setText(file.getName());
            locationView.setText(getString(R.string.Location) + file.getAbsolutePath());
            successLayout.setVisibility(View.VISIBLE);
            failureLayout.setVisibility(View.GONE);
        } else {
            successLayout.setVisibility(View.GONE);
            failureLayout.setVisibility(View.VISIBLE);
        }
        // The ad frame is shown for both outcomes.
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_combine_loading_screen);
        initViews();
        setupClickListeners();
        // Started before preferences, storagePath and fileChecker are assigned below. This holds
        // because convertToPdf runs only from the timer's finish, on the main thread after
        // onCreate returns.
        startLoadingCountdown();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.storagePath = this.preferences.getString("storage_location", AppUtils.getInstance().getPdfDirectory());
        this.fileChecker = new FileEncryptor(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppOpenManager.G().D(CombineLoadingScreen.class);
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a pending finish from starting conversion on a destroyed activity.
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        super.onDestroy();
    }
}
