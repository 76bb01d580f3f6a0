// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads SDK): the
// listener for a full-screen ad being shown, failing to show, or dismissed. Every hook is empty
// so callers override only the ones they need (and may call super).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
