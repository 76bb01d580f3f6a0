/*
 * Runs a three-page intro: a ViewPager fed by IntroPagerAdapter, a dots indicator, and title,
 * content, buttons and window styling that change with the selected page. Next moves one page
 * forward; Start, visible only on the last page, calls openNextScreen, which routes by a count
 * kept in RatePrefs and advances that count. When the count is 2 at creation, onCreate calls
 * loadInterstitialAd, whose callback stores the ad in InterstitialHolder for the count-2 branch of
 * openNextScreen to pass on. loadNativeAd fills the fr_ads frame from its callback.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity.Intro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.amazic.ads.util.n;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelveno.converter.maker.imagetopdf.MyActivity.HomeScreen;
import com.pelveno.converter.maker.imagetopdf.MyActivity.Permission;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;
import com.pelveno.converter.maker.imagetopdf.helper.InterstitialHolder;
import com.pelveno.converter.maker.imagetopdf.helper.RatePrefs;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import d.b.b.e.b_2;
import d.b.b.e.c_2;

import java.util.ArrayList;
import java.util.List;

public class IntroScreen extends BasicActivity {

    private ViewPager viewPager;
    private TextView nextButton;
    /**
     * Frame for the native ad view; the native callback empties it and, in a(), also hides it.
     */
    FrameLayout adContainer;
    private TextView startButton;

    private TextView titleView, contentView;
    DotsIndicator dotsIndicator;

    /**
     * Hands n.p().E the native intro IDs and a callback: a() hides and empties the frame, while
     * c() inflates ads_native_language5, makes it the frame's only child and passes it with the
     * NativeAd to n.p().F. An exception thrown by the call is printed and the screen carries on
     * without an ad.
     */
    private void loadNativeAd() {
        try {
            n.p().E(this, AdConfig.nativeIntroIds, new c_2() {

                @Override
                public void a() {
                    adContainer.setVisibility(View.GONE);
                    adContainer.removeAllViews();
                }

                @Override
                public void c(NativeAd nativeAd) {
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(IntroScreen.this).inflate(R.layout.ads_native_language5, null);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    n.p().F(nativeAd, adView);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Styles the window for page 0 before the layout is set: a transparent status bar over the
        // first gradient. Unlike the page-0 branch of onPageSelected, which ORs in the light
        // status bar flag, this call replaces all system UI flags with SYSTEM_UI_FLAG_VISIBLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                Drawable statusBarGradient = getResources().getDrawable(R.drawable.bg_gradient_toolbar_intro_1);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
                window.setBackgroundDrawable(statusBarGradient);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_intro_screen);


        viewPager = findViewById(R.id.viewpager);
        nextButton = findViewById(R.id.tv_next);
        loadNativeAd();
        adContainer = findViewById(R.id.fr_ads);
        startButton = findViewById(R.id.tv_start);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        // Three entries give the adapter three pages; their values are not read.
        List<Integer> itemList = new ArrayList<>();
        itemList.add(0);

        itemList.add(1);
        itemList.add(2);
        IntroPagerAdapter adapter = new IntroPagerAdapter(this, itemList);

        // ViewPager does not call onPageSelected for the initial page, so page 0's text and
        // buttons are set here by hand.
        titleView.setText(getString(R.string.title_intro_1));
        contentView.setText(getString(R.string.content_intro_1));
        nextButton.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.INVISIBLE);

        // Set the adapter for the ViewPager
        viewPager.setAdapter(adapter);

        dotsIndicator = findViewById(R.id.dots_indicator);
        dotsIndicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case sets the buttons and texts for its page; pages 0 and 1 then swap the
                // window background to their own gradient, and page 2 hands the status bar to
                // AppHelper.applyTransparentStatusBar.
                Window window;
                switch (position) {
                    case 0:
                        nextButton.setVisibility(View.VISIBLE);
                        startButton.setVisibility(View.INVISIBLE);
                        titleView.setText(getString(R.string.title_intro_1));
                        contentView.setText(getString(R.string.content_intro_1));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window = getWindow();
                            if (window == null) {
                                // A null window returns early, after the page's text and buttons
                                // were already set.
                                return;
                            }
                            Drawable statusBarGradient = getResources().getDrawable(R.drawable.bg_gradient_toolbar_intro_1);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
                            window.setBackgroundDrawable(statusBarGradient);
                            // The OR keeps the flags already set and adds the light status bar
                            // flag.
                            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }

                        break;
                    case 1:
                        nextButton.setVisibility(View.VISIBLE);
                        startButton.setVisibility(View.INVISIBLE);
                        titleView.setText(getString(R.string.title_intro_2));
                        contentView.setText(getString(R.string.content_intro_2));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window = getWindow();
                            if (window == null) {
                                return;
                            }
                            Drawable statusBarGradient = getResources().getDrawable(R.drawable.bg_gradient_toolbar_intro_2);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
                            window.setBackgroundDrawable(statusBarGradient);
                            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                        break;
                    case 2:
                        nextButton.setVisibility(View.INVISIBLE);
                        startButton.setVisibility(View.VISIBLE);
                        titleView.setText(getString(R.string.title_intro_3));
                        contentView.setText(getString(R.string.content_intro_3));
                        AppHelper.applyTransparentStatusBar(IntroScreen.this);
                        break;
                    default:

                        break;
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps an index past the last page, and Next is hidden on the last
                // page in any case.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextScreen();
            }
        });

        // Requests the interstitial only when the count equals 2, the value for which
        // openNextScreen shows it.
        if (RatePrefs.getInterIntroCount(this) == 2) {
            loadInterstitialAd();
        }
    }

    /**
     * Routes the Start press by the RatePrefs count, advancing it in every branch that leaves the
     * screen. With inter_intro on: above 2 goes to HomeScreen, 2 passes the stored interstitial to
     * n.p().K and opens HomeScreen from its callback, 1 goes to Permission, and anything lower
     * does nothing. With it off, 2 or more goes to HomeScreen and 1 to Permission. For example,
     * with the flag on, count 1 opens Permission and stores 2; a later Start at 2 takes the ad
     * branch and stores 3; after that Start goes straight to HomeScreen.
     */
    private void openNextScreen() {
        SharedPreferences remotePrefs = getSharedPreferences("REMOTE", Context.MODE_PRIVATE);
        // The value stored in the REMOTE preferences wins; AdConfig.interIntroEnabled applies only
        // when the key is absent.
        boolean interIntroEnabled = remotePrefs.getBoolean("inter_intro", AdConfig.interIntroEnabled);
        Intent intent;
        if (interIntroEnabled) {

            int times = RatePrefs.getInterIntroCount(this);

            if (times > 2) {
                RatePrefs.incrementInterIntro(this);
                intent = new Intent(this, HomeScreen.class);
            } else if (times == 2) {

                // Advanced before the call, so another Start press before the screen finishes
                // takes the times > 2 branch.
                RatePrefs.incrementInterIntro(this);
                // The home screen opens once the interstitial is closed or fails
                n.p().K(this, InterstitialHolder.interstitialAd, new b_2() {
                    @Override
                    public void a() {
                        Intent intent = new Intent(IntroScreen.this, HomeScreen.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void c(LoadAdError loadAdError) {
                        a();
                    }
                });

                // Returns so the shared startActivity below does not also run; the callback opens
                // HomeScreen itself.
                return;
            } else if (times == 1) {
                RatePrefs.incrementInterIntro(this);
                intent = new Intent(this, Permission.class);
            } else {
                // A count of 0 or below leaves Start without effect and the count unchanged.
                return;
            }
        } else {
            int times = RatePrefs.getInterIntroCount(this);
            if (times >= 2) {
                RatePrefs.incrementInterIntro(this);
                intent = new Intent(this, HomeScreen.class);
            } else if (times == 1) {
                RatePrefs.incrementInterIntro(this);
                intent = new Intent(this, Permission.class);
            } else {
                return;
            }
        }

        // Shared exit for the branches that chose an intent; finish removes the intro from the
        // back stack.
        startActivity(intent);
        finish();
    }

    /**
     * Requests an interstitial only when InterstitialHolder holds none; the callback's e() stores
     * the received ad in that static field, and openNextScreen reads it from there.
     */
    private void loadInterstitialAd() {
        if (InterstitialHolder.interstitialAd == null) {
            n.p().A(this, getString(R.string.inter_intro), new b_2() {
                @Override
                public void e(InterstitialAd interstitialAd) {
                    super.e(interstitialAd);
                    InterstitialHolder.interstitialAd = interstitialAd;
                }
            });
        }
    }

}
