/*
 * Ad callback that performs a deferred PDF open for OpenPdfClickListener once the ad step ends. It
 * reaches the adapter and the entry through the listener it was built with, then repeats the
 * listener's direct-open steps: add the entry to recent if its path is new, start PDFViewScreen,
 * then clear and reload the shared interstitial.
 */
package com.pelveno.converter.maker.imagetopdf.adapter;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.pelveno.converter.maker.imagetopdf.MyActivity.PDFViewScreen;
import com.pelveno.converter.maker.imagetopdf.MyDataBase.PDFDatabase;
import com.pelveno.converter.maker.imagetopdf.helper.InterstitialHolder;

import sdk.ads.core.callback.AdLoadCallback;

class OpenPdfAdCallback extends AdLoadCallback {
    final OpenPdfClickListener clickListener;

    OpenPdfAdCallback(OpenPdfClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public void onNextAction() {
        // The recent insert happens only when no row has the same path, followed by a broadcast so
        // recent lists reload.
        if (!clickListener.adapter.isInRecent(clickListener.pdfFile)) {
            PDFDatabase.getInstance(clickListener.adapter.context)
                    .pdfDao().insert(clickListener.pdfFile);
            clickListener.adapter.sendRecentFilesBroadcast();
        }

        Intent intent = new Intent(clickListener.adapter.context, PDFViewScreen.class);
        intent.putExtra("path", clickListener.pdfFile.getPath());
        intent.putExtra("isLock", clickListener.pdfFile.isLocked());
        clickListener.adapter.context.startActivity(intent);
        // The holder is set to null before loadInterstitialAd because that method requests a new
        // ad only while the holder is empty.
        InterstitialHolder.interstitialAd = null;
        clickListener.adapter.loadInterstitialAd();
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // A failed ad load goes down the same path, so the file still opens.
        onNextAction();
    }
}
