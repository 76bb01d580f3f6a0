/*
 * Runs the launch screen: a progress bar fills over ten seconds while ad ids are fetched, an ad is
 * tried, and then the next screen opens. When started with a data URI, onCreate copies that
 * content into the cache directory, checks with PdfReader whether it is encrypted, and builds
 * nextIntent for PDFViewScreen; otherwise openNextScreen goes to LanguageStartActivity.
 * fetchAdsConfig refills the shared AdConfig id lists from the reply, then loads an interstitial
 * for a URI launch or an app-open ad otherwise. Request failure, an empty reply and no connection
 * each fall back to openNextScreen after a fixed delay.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.amazic.ads.util.AppOpenManager;
import com.amazic.ads.util.n;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageStartActivity;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.api.AdsModel;
import com.pelveno.converter.maker.imagetopdf.api.ApiService;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;

import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class SplashScreen extends BasicActivity {
    private ProgressBar progressBar;
    private int progress = 0;
    private TextView adsTextView;
    /**
     * A non-null value selects the PDF viewer as the next screen and the interstitial instead of
     * the app-open ad.
     */
    Uri dataUri;
    /**
     * Built in onCreate and started by openNextScreen only when dataUri is set.
     */
    Intent nextIntent;
    /**
     * Assigned only in loadAppOpenAd; until then onResume passes null to AppOpenManager.G().P.
     */
    d.b.b.e.a appOpenCallback;
    private InterstitialAd interstitialAd;
    boolean isAdLoaded;
    private d.b.b.f.a loadingDialog;

    // Tries the ad ids in order until one loads
    private void loadInterstitialAd(List<String> splashlist) {
        if (!splashlist.isEmpty()) {
            InterstitialAd.load(this, splashlist.get(0), n.p().m(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    SplashScreen.this.interstitialAd = interstitialAd;
                    isAdLoaded = true;
                    AppOpenManager.G().z();
                    // The callback is attached before showInterstitialAd, so a failed show and a
                    // dismissal both finish this activity and close the loading dialog.
                    SplashScreen.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            finish();
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            // An interstitial is shown once, so the reference is dropped as soon
                            // as it is on screen.
                            SplashScreen.this.interstitialAd = null;
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            if (AppOpenManager.G().J()) {
                                AppOpenManager.G().C();
                            }
                            finish();
                            dismissLoadingDialog();
                            Log.e("TAG", "onAdDismissedFullScreenContent: ");
                        }
                    });
                    showInterstitialAd();
                    Log.e("TAG", "onAdLoaded: 0");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    SplashScreen.this.interstitialAd = null;
                    // Each failure removes the first id from the list passed in and retries with
                    // the rest, so the shared AdConfig.interAllIds list loses failed ids. For
                    // example, with [a, b] where a fails, b is tried next.
                    splashlist.remove(0);
                    loadInterstitialAd(splashlist);
                }
            });
        } else {
            // With no ids left, showInterstitialAd still opens the next screen; with no ad to
            // show, its last catch then finishes this activity.
            showInterstitialAd();
        }
    }

    /**
     * The g() override opens the next screen and finishes. The callback is handed to
     * AppOpenManager.G().O with the ids and kept in a field for onResume. An empty id list skips
     * the ad and moves on at once.
     */
    private void loadAppOpenAd(List<String> appOpenIds) {
        appOpenCallback = new d.b.b.e.a() {
            @Override
            public void g() {
                super.g();
                openNextScreen();
                finish();
            }
        };
        if (!appOpenIds.isEmpty()) {
            AppOpenManager.G().O(this, appOpenIds, true, appOpenCallback);

        } else {
            openNextScreen();
            finish();
        }
    }

    /**
     * Sets how long the splash stays and which ad runs. With a connection it calls the ads API;
     * without one it waits 2 s and calls finishSplash.
     */
    private void fetchAdsConfig() {
        if (AppHelper.isNetworkAvailable(this)) {
            try {
                ApiService.apiService.callAds().enqueue(new Callback<List<AdsModel>>() {
                    @Override
                    public void onFailure(Call<List<AdsModel>> call, Throwable t) {
                        // If the request fails, the screen moves on after 5 s without any ad.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openNextScreen();
                                finish();
                            }
                        }, 5000);
                    }

                    @Override
                    public void onResponse(Call<List<AdsModel>> call, Response<List<AdsModel>> response) {
                        // A null or empty body is handled like a failure, and the screen moves on
                        // after 3 s.
                        if (response.body() != null && response.body().size() != 0) {
                            AdConfig.openSplashIds.clear();
                            AdConfig.interAllIds.clear();
                            AdConfig.nativeLanguageIds.clear();
                            AdConfig.nativeIntroIds.clear();
                            AdConfig.collapseBannerIds.clear();
                            for (AdsModel item : response.body()) {
                                if (item.getName().equals("open_splash")) {
                                    // The lists are emptied first, so each reply replaces the ids.
                                    // Names not matched here are ignored.
                                    AdConfig.openSplashIds.add(item.getAds_id());
                                } else if (item.getName().equals("inter_all")) {
                                    AdConfig.interAllIds.add(item.getAds_id());
                                } else if (item.getName().equals("native_language")) {
                                    AdConfig.nativeLanguageIds.add(item.getAds_id());
                                } else if (item.getName().equals("native_intro")) {
                                    AdConfig.nativeIntroIds.add(item.getAds_id());
                                } else if (item.getName().equals("collapse_banner")) {
                                    AdConfig.collapseBannerIds.add(item.getAds_id());
                                }
                            }
                            // After 1.5 s, a URI launch tries an interstitial from interAllIds and
                            // a normal launch tries an app-open ad from openSplashIds. Both
                            // receive the shared lists themselves, not copies.
                            new Handler().postDelayed(() -> {
                                if (dataUri != null) {
                                    loadInterstitialAd(AdConfig.interAllIds);
                                } else {
                                    loadAppOpenAd(AdConfig.openSplashIds);
                                }
                            }, 1500);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openNextScreen();
                                    finish();
                                }
                            }, 3000);
                        }
                    }
                });
            } catch (Exception e) {
                // If enqueueing throws, the next screen opens at once, and this activity is not
                // finished on this path.
                e.printStackTrace();
                openNextScreen();
            }
        } else {
            new Handler().postDelayed(() -> finishSplash(), 2000);
        }
    }

    /**
     * The next screen is started before the ad, so the user reaches it whatever the ad does. The
     * loading dialog appears only while the process is at least RESUMED.
     */
    private void showInterstitialAd() {
        try {
            openNextScreen();
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                try {
                    // Any earlier dialog is dismissed before a new one replaces the field, so at
                    // most one is showing.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = new d.b.b.f.a(this);
                    try {
                        loadingDialog.show();
                    } catch (Exception e) {
                        // If the dialog cannot be shown, the activity finishes and the method
                        // returns before the ad is shown.
                        loadingDialog.dismiss();
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    loadingDialog = null;
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // This throws when no ad is held, and the catch then finishes this activity and closes
            // the dialog.
            interstitialAd.show(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            dismissLoadingDialog();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Maps the MIME type reported by the resolver to an extension; for example, application/pdf
     * gives pdf.
     */
    private String getFileExtension(Context context, Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    private void openLanguageScreen() {
        startActivity(new Intent(SplashScreen.this, LanguageStartActivity.class));
    }

    private void finishSplash() {
        openNextScreen();
        finish();
    }

    /**
     * Back is ignored, so the splash cannot be left before it hands off.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above, the status bar is made transparent over the gradient window
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                Drawable background = getResources().getDrawable(R.drawable.bg_gradient_toolbar);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
                window.setBackgroundDrawable(background);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_splash_screen);
        // Avoid a second splash when the launcher icon is tapped while the app is already running
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        progressBar = findViewById(R.id.progress);
        adsTextView = findViewById(R.id.tv_ads);

        dataUri = getIntent().getData();

        // Counts launches under ACTION_RATE: each onCreate that passes the task-root check adds
        // one, so 2 becomes 3.
        AppHelper.saveInt("ACTION_RATE", AppHelper.getIntPref("ACTION_RATE", 0) + 1);

        // The ads label is shown only when a connection exists at startup.
        if (AppHelper.isNetworkAvailable(this)) {
            adsTextView.setVisibility(View.VISIBLE);
        } else {
            adsTextView.setVisibility(View.INVISIBLE);
        }

        Intent viewerIntent = null;
        if (dataUri != null) {
            boolean isLock;
            // Both connection branches below do the same file handling; only the later ad flow
            // depends on the connection.
            if (AppHelper.isNetworkAvailable(this)) {
                try {
                    // If reading the copy throws IOException, the catch copies the URI again and
                    // opens it, marked locked only when the password was refused.
                    File file = copyUriToFile(this, dataUri);
                    if (file != null) {
                        PdfReader reader = new PdfReader(file.getPath());
                        isLock = reader.isEncrypted();
                        // isLock is taken from reader.isEncrypted() on the copied file.
                        viewerIntent = new Intent(SplashScreen.this, PDFViewScreen.class);
                        viewerIntent.putExtra("path", file.getPath());
                        viewerIntent.putExtra("isLock", isLock);
                        viewerIntent.putExtra("isSplash", true);
                    }
                } catch (IOException e) {
                    try {
                        File file = copyUriToFile(this, dataUri);
                        if (file != null) {
                            isLock = e instanceof BadPasswordException;
                            viewerIntent = new Intent(SplashScreen.this, PDFViewScreen.class);
                            viewerIntent.putExtra("path", file.getPath());
                            viewerIntent.putExtra("isLock", isLock);
                            viewerIntent.putExtra("isSplash", true);
                        }
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                    e.printStackTrace();
                }
            } else {
                try {
                    File file = copyUriToFile(this, dataUri);
                    if (file != null) {
                        PdfReader reader = new PdfReader(file.getPath());
                        isLock = reader.isEncrypted();
                        viewerIntent = new Intent(SplashScreen.this, PDFViewScreen.class);
                        viewerIntent.putExtra("path", file.getPath());
                        viewerIntent.putExtra("isLock", isLock);
                        viewerIntent.putExtra("isSplash", true);
                    }
                } catch (IOException e) {
                    try {
                        File file = copyUriToFile(this, dataUri);
                        if (file != null) {
                            isLock = e instanceof BadPasswordException;
                            viewerIntent = new Intent(SplashScreen.this, PDFViewScreen.class);
                            viewerIntent.putExtra("path", file.getPath());
                            viewerIntent.putExtra("isLock", isLock);
                            viewerIntent.putExtra("isSplash", true);
                        }
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        }
        // Stays null when there is no URI or when no file could be prepared.
        nextIntent = viewerIntent;
        // Ten seconds at 100 ms ticks gives about 100 ticks of one step each, so the bar nears 100
        // at the end. onFinish sets 100 in case ticks were skipped.
        new CountDownTimer(10000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (++progress > 100) {
                    progress = 100;
                }
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                progress = 100;
                progressBar.setProgress(progress);
            }
        }.start();

        // The fetch starts after the timer, and the timer only drives the bar; it does not end the
        // splash.
        fetchAdsConfig();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so it does not outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, and appOpenCallback stays null until loadAppOpenAd has run.
        AppOpenManager.G().P(this, appOpenCallback, 1000);
    }

    // Copies the shared content into the cache dir so it can be opened by path
    File copyUriToFile(Context context, Uri uri) throws IOException {
        String fileName = "";
        try {
            // A null path makes new File throw, which also sends the name into the fallback below.
            String filePath = getFilePathFromUri(uri);
            File file = new File(filePath);
            fileName = file.getName();
        } catch (Exception e) {
            String fileExtension = getFileExtension(context, uri);
            try {
                // For example, a last segment "my%20doc_v2_x91" decodes to "my doc_v2_x91"; the
                // part after the last underscore is dropped, giving "my doc_v2", and then ".pdf"
                // is added for a PDF.
                String[] uriSegments = uri.toString().split("/");
                String lastSegment = uriSegments[uriSegments.length - 1];
                Log.e("fileNameEx", lastSegment);
                fileName = URLDecoder.decode(lastSegment, StandardCharsets.UTF_8.toString());
                String[] split = fileName.split("_");
                if (split.length > 1) {
                    fileName = "";
                    for (int i = 0; i < split.length - 1; i++) {
                        fileName += split[i];
                        if (i < split.length - 2) {
                            fileName += "_";
                        }
                    }
                }
                fileName += "." + fileExtension;
            } catch (Exception ignored) {
                if (fileExtension != null) {
                    fileName += fileExtension;
                }
            }
        }
        // Only the last path segment is used so the copy stays inside the cache dir
        File outFile = new File(context.getCacheDir(), new File(fileName).getName());
        // createNewFile leaves an existing file in place, but FileOutputStream truncates it, so an
        // earlier copy with the same name is overwritten.
        outFile.createNewFile();
        try (FileOutputStream fos = new FileOutputStream(outFile);
             InputStream is = context.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = is.read(buffer);
                // read returns -1 at end of stream, and a return of 0 also ends the loop.
                if (read <= 0) {
                    break;
                }
                fos.write(buffer, 0, read);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outFile;
    }

    /**
     * Queries only the DATA column. A missing column or an empty cursor throws from
     * getColumnIndexOrThrow or getString, and copyUriToFile catches that. The finally block closes
     * the cursor on every path.
     */
    public String getFilePathFromUri(Uri uri) {
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int columnIdx = cursor.getColumnIndexOrThrow(projection[0]);
            cursor.moveToFirst();
            String filePath = cursor.getString(columnIdx);
            return filePath;
        } finally {
            cursor.close();
        }
    }

    /**
     * A URI launch starts nextIntent from onCreate; any other launch goes to
     * LanguageStartActivity.
     */
    void openNextScreen() {
        if (dataUri != null) {
            startActivity(nextIntent);
        } else {
            openLanguageScreen();
        }
    }
}
