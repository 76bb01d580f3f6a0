/*
 * Shows the outcome of locking or unlocking a PDF. It reads the "path" and "isLock" extras and
 * shows the file name and path with a matching title and icon. It also offers Back, Share and
 * Open. Open goes to PDFViewScreen, showing the shared interstitial first only when three things
 * hold: the REMOTE flag inter_file is on, the static open counter has just reached 1, and a
 * network is available. Every Open path then clears InterstitialHolder.interstitialAd and requests
 * a new one, so the holder is refilled for later screens.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazic.ads.util.AppOpenManager;
import com.amazic.ads.util.AdManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;
import com.pelveno.converter.maker.imagetopdf.helper.FileHelper;
import com.pelveno.converter.maker.imagetopdf.helper.InterstitialHolder;
import com.pelveno.converter.maker.imagetopdf.helper.RatePrefs;
import ads.sdk.core.callback.AdLoadCallback;

import java.io.File;

public class LoadingPasswordScreen extends BasicActivity {


    /**
     * Set from the "path" extra. If that extra is missing, getStringExtra returns null and the new
     * File(filePath) call below throws.
     */
    String filePath = "";
    private boolean isLock = false;
    private ImageView backButton;
    private TextView nameText;
    private TextView locationText;
    private TextView titleText;

    private ImageView lockIcon;
    private TextView shareButton;
    private TextView openButton;

    private FrameLayout adsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_password_screen);
        Intent intent = getIntent();
        filePath = intent.getStringExtra("path");
        isLock = intent.getBooleanExtra("isLock", false);
        backButton = findViewById(R.id.back_result);
        // These views sit inside the included layout_success, so each lookup goes through that
        // container.
        nameText = findViewById(R.id.layout_success).findViewById(R.id.tv_name_file);
        locationText = findViewById(R.id.layout_success).findViewById(R.id.tv_location_file);
        titleText = findViewById(R.id.layout_success).findViewById(R.id.tv_title);
        lockIcon = findViewById(R.id.layout_success).findViewById(R.id.img_lock);
        shareButton = findViewById(R.id.layout_success).findViewById(R.id.btn_share);
        openButton = findViewById(R.id.layout_success).findViewById(R.id.btn_open);
        File file = new File(filePath);
        nameText.setText(file.getName());
        locationText.setText(file.getPath());
        // isLock picks both the title string and the icon. It is also forwarded unchanged to
        // PDFViewScreen on Open.
        if (isLock) {
            titleText.setText(getString(R.string.Set_Password_uccessfully));
            Glide.with(LoadingPasswordScreen.this).load(R.drawable.ic_img_load_lock).into(lockIcon);
        } else {
            titleText.setText(getString(R.string.Unlock_Password_Successfully));
            Glide.with(LoadingPasswordScreen.this).load(R.drawable.ic_img_load_unlock).into(lockIcon);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns off the app-open resume behaviour for this activity before leaving for the
                // share flow. onResume turns it back on.
                AppOpenManager.getInstance().disableAppResumeWithActivity(LoadingPasswordScreen.class);
                FileHelper.shareFile(LoadingPasswordScreen.this, file);
            }
        });
        AdManager.getInstance().setOpenActivityAfterInterstitial(false);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is shared across screens and incremented before the check. Example:
                // the first Open makes it 1 and may show the ad, while later taps see 2, 3 and so
                // on and navigate directly.
                RatePrefs.rateDialogCount++;
                Intent intent;
                // The inter_file flag comes from the "REMOTE" preferences file and defaults to
                // AdConfig.interFileEnabled when no value is stored.
                if (getSharedPreferences("REMOTE", MODE_PRIVATE)
                        .getBoolean("inter_file", AdConfig.interFileEnabled)) {
                    if (RatePrefs.rateDialogCount == 1) {
                        if (AppHelper.isNetworkAvailable(LoadingPasswordScreen.this)) {
                            AdManager.getInstance().showInterstitial(LoadingPasswordScreen.this, InterstitialHolder.interstitialAd, new AdLoadCallback() {
                                @Override
                                public void onNextAction() {
                                    Intent intent = new Intent(LoadingPasswordScreen.this, PDFViewScreen.class);
                                    intent.putExtra("path", filePath);
                                    intent.putExtra("isLock", isLock);
                                    LoadingPasswordScreen.this.startActivity(intent);
                                    finish();
                                    // The shown interstitial is cleared from the holder so it is
                                    // not reused, and then a new load is requested.
                                    InterstitialHolder.interstitialAd = null;
                                    loadInterstitial();
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError error) {
                                    // A failed ad falls through to the same navigation, so Open
                                    // still reaches the viewer.
                                    onNextAction();
                                }
                            });
                        } else {
                            // Offline, the ad is skipped, but the holder is still cleared and
                            // reloaded as in the other paths.
                            intent = new Intent(LoadingPasswordScreen.this, PDFViewScreen.class);
                            intent.putExtra("path", filePath);
                            intent.putExtra("isLock", isLock);
                            startActivity(intent);
                            finish();
                            InterstitialHolder.interstitialAd = null;
                            loadInterstitial();
                        }
                    } else {
                        intent = new Intent(LoadingPasswordScreen.this, PDFViewScreen.class);
                        intent.putExtra("path", filePath);
                        intent.putExtra("isLock", isLock);
                        startActivity(intent);
                        finish();
                        InterstitialHolder.interstitialAd = null;
                        loadInterstitial();
                    }
                } else {
                    intent = new Intent(LoadingPasswordScreen.this, PDFViewScreen.class);
                    intent.putExtra("path", filePath);
                    intent.putExtra("isLock", isLock);
                    startActivity(intent);
                    finish();
                    InterstitialHolder.interstitialAd = null;
                    loadInterstitial();
                }


            }
        });
        //Load Ads
        loadInterstitial();
        adsContainer = findViewById(R.id.layout_success).findViewById(R.id.fr_ads_loading);
        loadBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppOpenManager.getInstance().enableAppResumeWithActivity(LoadingPasswordScreen.class);
    }

    /**
     * Requests an interstitial only while the shared holder is empty, which avoids overlapping
     * loads. The callback stores the loaded ad in InterstitialHolder for the next screen that
     * shows one.
     */
    private void loadInterstitial() {
        if (InterstitialHolder.interstitialAd == null) {
            AdManager.getInstance().loadInterstitial(LoadingPasswordScreen.this, AdConfig.interstitialId, new AdLoadCallback() {
                @Override
                public void onInterstitialLoad(InterstitialAd interstitialAd) {
                    super.onInterstitialLoad(interstitialAd);
                    InterstitialHolder.interstitialAd = interstitialAd;
                }

            });
        }
    }

    private void loadBanner() {
    }
}
