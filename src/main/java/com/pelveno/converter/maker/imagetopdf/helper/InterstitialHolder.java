package com.pelveno.converter.maker.imagetopdf.helper;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The one interstitial loaded ahead for the next file open, shared by every screen that opens a
 * file. Null while none is held; a screen that shows or drops it sets it back to null and loads
 * another.
 */
public class InterstitialHolder {
    public static InterstitialAd interstitialAd;
}
