/*
 * Click handler for a PDF row that decides whether an interstitial ad goes before opening the
 * file. A static counter in RatePrefs, a remote-config boolean in SharedPreferences and network
 * availability together decide whether control passes to OpenPdfAdCallback. Otherwise the file
 * opens here directly. Both paths record the file in recent if its path is new, start
 * PDFViewScreen with the path and lock flag, and then clear the shared interstitial so a new one
 * is requested.
 */
package com.pelveno.converter.maker.imagetopdf.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelveno.converter.maker.imagetopdf.MyActivity.PDFViewScreen;
import com.pelveno.converter.maker.imagetopdf.MyDataBase.PDFDatabase;
import com.pelveno.converter.maker.imagetopdf.helper.AdConfig;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;
import com.pelveno.converter.maker.imagetopdf.helper.InterstitialHolder;
import com.pelveno.converter.maker.imagetopdf.helper.RatePrefs;
import com.pelveno.converter.maker.imagetopdf.model.PdfFile;

class OpenPdfClickListener implements View.OnClickListener {
    final FileListAdapter adapter;
    final PdfFile pdfFile;

    OpenPdfClickListener(FileListAdapter adapter, PdfFile pdfFile) {
        this.adapter = adapter;
        this.pdfFile = pdfFile;
    }

    @Override
    public void onClick(View v) {
        // The counter is a static field in RatePrefs shared across listeners and incremented on
        // every tap; the ad branch needs it to equal exactly 1.
        RatePrefs.rateDialogCount++;
        // Reads the "inter_file" flag from the "REMOTE" preferences file, using
        // AdConfig.interFileEnabled when the key is absent.
        if (adapter.context.getSharedPreferences("REMOTE",
                Context.MODE_PRIVATE).getBoolean("inter_file",
                AdConfig.interFileEnabled)) {
            // the interstitial is only shown on the first open, when online
            if (RatePrefs.rateDialogCount == 1) {
                if (AppHelper.isNetworkAvailable(adapter.context)) {
                    com.amazic.ads.util.n.p().K(adapter.context, InterstitialHolder.interstitialAd,
                            new OpenPdfAdCallback(this));
                    // Returning here leaves opening the file to OpenPdfAdCallback, so the
                    // direct-open code below runs only when the ad branch is skipped.
                    return;
                }
            }
        }
            if (!adapter.isInRecent(pdfFile)) {
                PDFDatabase.getInstance(adapter.context)
                        .pdfDao().insert(pdfFile);
                adapter.sendRecentFilesBroadcast();
            }

            Intent intent = new Intent(adapter.context, PDFViewScreen.class);
            intent.putExtra("path", pdfFile.getPath());
            intent.putExtra("isLock", pdfFile.isLocked());
            adapter.context.startActivity(intent);
        // The holder is set to null before loadInterstitialAd because that method requests a new
        // ad only while the holder is empty.
        InterstitialHolder.interstitialAd = null;
        adapter.loadInterstitialAd();

    }
}
