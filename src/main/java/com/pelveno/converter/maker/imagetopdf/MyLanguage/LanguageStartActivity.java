/*
 * First-run language screen. It adopts the device language, lists eight choices with that language
 * moved to the top, and lets the user confirm one before going on to IntroScreen. The adapter's
 * callback only records the tapped code in selectedLanguage. Nothing is saved until the done
 * button, which stores the code and replaces this screen with the intro. A native ad is requested
 * at the end of onCreate and, when delivered, fills the fr_ads container.
 */
package com.pelveno.converter.maker.imagetopdf.MyLanguage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazic.ads.util.n;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelveno.converter.maker.imagetopdf.MyActivity.Intro.IntroScreen;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ads.sdk.nativeads.callback.NativeAdListener;

public class LanguageStartActivity extends BasicActivity {
    RecyclerView recyclerView;
    List<LanguageItem> languages;

    ImageView doneButton;

    private FrameLayout adContainer;
    String currentLanguage = "";
    /**
     * The code written when done is pressed. It starts as the device language, or "en" when that
     * language is not offered.
     */
    String selectedLanguage;

    private void loadNativeAd() {
        try {
            // The callbacks below use adContainer, which onCreate assigns before this method is
            // called.
            n.p().E(this, AdConfig.nativeLanguageIds, new NativeAdListener() {
                @Override
                public void onAdFailedToLoad() {
                    // On failure the container is hidden and emptied, so no blank space stays
                    // reserved for the ad.
                    adContainer.setVisibility(View.GONE);
                    adContainer.removeAllViews();
                }

                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(LanguageStartActivity.this)
                            .inflate(R.layout.ads_native_language4, null);
                    // Existing children are removed first, so a second delivery replaces the ad
                    // instead of stacking on top of it.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    n.p().F(ad, adView);
                }
            });
        } catch (Exception e) {
            // Any exception thrown while making the request is printed and swallowed, so it does
            // not stop onCreate.
            e.printStackTrace();
        }
    }

    private void initLanguages() {
        languages = new ArrayList<>();
        languages.add(new LanguageItem("English", "en"));
        languages.add(new LanguageItem("Hindi", "hi"));
        languages.add(new LanguageItem("Chinese", "zh"));
        languages.add(new LanguageItem("Spanish", "es"));
        languages.add(new LanguageItem("French", "fr"));
        languages.add(new LanguageItem("Portuguese", "pt"));
        languages.add(new LanguageItem("Indonesian", "in"));
        languages.add(new LanguageItem("German", "de"));
        // index counts the rows before the match. foundLang is needed because a miss leaves index
        // at the list size, 8, which is out of range for get.
        int index = 0;
        boolean foundLang = false;

        Iterator<LanguageItem> it = languages.iterator();

        while (it.hasNext()) {

            LanguageItem languageModel = it.next();
            // This comparison ignores case, unlike the exact matches in the adapters.
            if (languageModel.getCode().toLowerCase().equals(currentLanguage.toLowerCase())) {
                foundLang = true;
                break;
            } else
                index++;

        }

        // Move the device language to the top of the list
        if (index > 0 && foundLang) {
            // Example: device language "fr" stops the loop at index 4, so French is removed and
            // reinserted at position 0 and the rows before it shift down by one. "en" gives index
            // 0, so nothing moves.
            LanguageItem item = languages.get(index);
            languages.remove(index);
            languages.add(0, item);
        }
        Log.e("initData", currentLanguage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device language is stored before anything else so that applyLanguage below uses it,
        // even when it is a code the list does not offer. The done button overwrites it later.
        currentLanguage = Locale.getDefault().getLanguage();
        LanguageUtils.saveLanguage(getBaseContext(), currentLanguage);
        LanguageUtils.applyLanguage(this);

        setContentView(R.layout.activity_language_start);

        recyclerView = findViewById(R.id.recyclerView);
        doneButton = findViewById(R.id.btn_done);
        adContainer = findViewById(R.id.fr_ads);
        String lang = Locale.getDefault().getLanguage();
        // The codes offered here. A device language outside this set falls back to "en", both for
        // the pre-ticked row and for selectedLanguage.
        List<String> languageList = Arrays.asList("fr", "pt", "es", "de", "hi", "in", "en", "zh");
        if (!languageList.contains(lang)) {

            selectedLanguage = "en";
            lang = "en";
        } else
            selectedLanguage = currentLanguage;


        // Must run after currentLanguage is set, because it uses that value to reorder the list.
        initLanguages();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        LanguageStartAdapter adapter = new LanguageStartAdapter(languages, new LanguageSelectListener() {
            @Override
            public void onLanguageSelected(String language) {
                selectedLanguage = language;
            }
        }, this);
        // lang is passed instead of currentLanguage, so an unsupported device language still shows
        // English ticked.
        adapter.selectLanguage(lang);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored only here. A user who never taps a row keeps the
                // preselected code.
                LanguageUtils.saveLanguage(getBaseContext(), selectedLanguage);
                startActivity(new Intent(LanguageStartActivity.this, IntroScreen.class));
                // finish removes this screen, so pressing back from the intro does not return
                // here.
                finish();
            }
        });
        // Requested last, after adContainer has been looked up.
        loadNativeAd();
    }
}
