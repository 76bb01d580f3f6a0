// Stand-in for com.amazic.ads.util.n, the Amazic ads library's AdMob helper (obfuscated name;
// AdManager is its plain-name spelling and shares its one instance). Ads are not rebuilt: no ad
// is ever loaded or shown. Banner calls leave the screen as it is; an interstitial or native load
// reports on the main thread that no ad came (b_2.c / c_2.a); showing an interstitial goes
// straight on to the callback's next action (b_2.a), so every screen continues the way it does
// when no ad arrives.
package com.amazic.ads.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import d.b.b.e.b_2;
import d.b.b.e.c_2;

public class n {

    n() {
    }

    /** The shared instance (getInstance). */
    public static n p() {
        return AdManager.getInstance();
    }

    /** The request used for every ad load (getAdRequest). */
    public AdRequest m() {
        return new AdRequest.Builder().build();
    }

    /** Banner in the activity's banner slot (loadBanner). No banner ever loads, so nothing changes. */
    public void v(Activity activity, String adUnitId) {
    }

    /** Banner inside the given root view (loadBanner into a view). No banner ever loads. */
    public void x(Activity activity, String adUnitId, View rootView) {
    }

    /** Collapsible banner from an id list, at "top" or "bottom". No banner ever loads. */
    public void y(Activity activity, List<String> adUnitIds, String gravity) {
    }

    /** Loads an interstitial (loadInterAds); the callback hears e(..) on an ad, c(..) on none. */
    public void B(Context context, String adUnitId, b_2 callback) {
        InterstitialAd.load(context, adUnitId, m(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                callback.e(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                callback.c(loadAdError);
            }
        });
    }

    /** Loads an interstitial the same way as B; the intro screen uses this entry. */
    public void A(Context context, String adUnitId, b_2 callback) {
        B(context, adUnitId, callback);
    }

    /**
     * Shows an interstitial, then runs the callback's next action (showInterAds). No interstitial
     * is ever loaded here, so nothing is shown and the next action runs at once.
     */
    public void K(Context context, InterstitialAd interstitialAd, b_2 callback) {
        callback.a();
    }

    /** Loads a native ad (loadNative); the callback hears c(..) on an ad, a() on none. */
    public void D(Context context, String adUnitId, c_2 callback) {
        new Handler(Looper.getMainLooper()).post(callback::a);
    }

    /** Loads a native ad from the ids in order, falling back to the next id when one brings none. */
    public void E(Context context, List<String> adUnitIds, c_2 callback) {
        if (adUnitIds.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(callback::a);
            return;
        }
        // A copy, as the list given may be a shared one that grows while the load runs.
        List<String> rest = new ArrayList<>(adUnitIds.subList(1, adUnitIds.size()));
        D(context, adUnitIds.get(0), new c_2() {
            @Override
            public void a() {
                E(context, rest, callback);
            }

            @Override
            public void c(NativeAd nativeAd) {
                callback.c(nativeAd);
            }
        });
    }

    /** Puts a loaded native ad into its view (pushAdsToView). */
    public void F(NativeAd nativeAd, NativeAdView adView) {
        adView.setNativeAd(nativeAd);
    }

    // Plain-name members, called through AdManager.getInstance().

    public void loadBanner(Activity activity, String adUnitId) {
        v(activity, adUnitId);
    }

    public void loadInterstitial(Context context, String adUnitId, b_2 callback) {
        B(context, adUnitId, callback);
    }

    public void showInterstitial(Context context, InterstitialAd interstitialAd, b_2 callback) {
        K(context, interstitialAd, callback);
    }
}
