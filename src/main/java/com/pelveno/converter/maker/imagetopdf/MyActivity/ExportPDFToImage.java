/*
 * Renders a chosen range of PDF pages to bitmaps with PdfiumCore and lists them in a RecyclerView,
 * with a native ad below. onCreate reads the path and the 1-based page range from the intent.
 * preparePages turns that range into 0-based indices and starts RenderPagesTask, which renders in
 * the background and installs PdfToImageAdapter on the main thread. The index list and the bitmap
 * list cover the same range, so they line up entry by entry.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazic.ads.util.AppOpenManager;
import com.amazic.ads.util.n;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.adapter.PdfToImageAdapter;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.pelveno.converter.maker.imagetopdf.helper.AppHelper;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import d.b.b.e.c_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportPDFToImage extends BasicActivity {
    private ImageView backButton;
    private ProgressBar progressBar;
    private int fromPage = 0;
    private int toPage = 1;
    private TextView fileNameText;
    /**
     * Static source path from the "path" extra, read by the render task and the adapter.
     */
    public static String pdfPath = "";
    List<Bitmap> bitmaps;
    private RecyclerView pageList;
    private List<Integer> pageNumbers;
    private FrameLayout adContainer;

    /**
     * When online, registers a callback that fills adContainer with an inflated native ad view or
     * clears it, then returns early; otherwise, or if the call throws, the container is emptied.
     */
    private void loadNativeAd() {
        if (AppHelper.isNetworkAvailable(ExportPDFToImage.this)) {
            try {
                n.p().D(this, getString(R.string.native_result), new c_2() {
                    @Override
                    public void c(NativeAd nativeAd) {
                        NativeAdView adView = (NativeAdView) LayoutInflater.from(ExportPDFToImage.this).inflate(R.layout.ads_native_language3, null);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        n.p().F(nativeAd, adView);
                    }

                    @Override
                    public void a() {
                        adContainer.removeAllViews();
                    }
                });
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adContainer.removeAllViews();
    }

    /**
     * For fromPage 2 and toPage 4 the indices are 1, 2 and 3: the range is inclusive at both ends
     * and shifted to 0-based.
     */
    private void preparePages() {
        this.pageNumbers = new ArrayList();
        for (int i = this.fromPage - 1; i < this.toPage; i++) {
            this.pageNumbers.add(Integer.valueOf(i));
        }
        new RenderPagesTask().execute(new Void[0]);
    }

    private void bindViews() {
        Intent intent = getIntent();
        pdfPath = intent.getStringExtra("path");
        // Both extras must be decimal strings; parseInt throws otherwise.
        this.fromPage = Integer.parseInt(intent.getStringExtra("fromPage"));
        this.toPage = Integer.parseInt(intent.getStringExtra("toPage"));
        this.pageList = findViewById(R.id.rcl_page);
        this.backButton = findViewById(R.id.back_extract);
        this.fileNameText = findViewById(R.id.tv_name_file);
        this.progressBar = findViewById(R.id.progress_file);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExportPDFToImage.this.finish();
            }
        });
        this.fileNameText.setText(new File(pdfPath).getName());
    }

    /**
     * Shows the progress bar, renders on a worker thread, then hides the bar and attaches the
     * adapter on the main thread, where views may be touched.
     */
    public class RenderPagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ExportPDFToImage.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            bitmaps = new ArrayList<>();
            bitmaps = renderPages(ExportPDFToImage.this, pdfPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            setupAdapter();
            super.onPostExecute(result);
        }
    }

    /**
     * If building or setting the adapter throws, the error is swallowed and the list stays without
     * an adapter.
     */
    private void setupAdapter() {
        PdfToImageAdapter adapter;
        try {
            adapter = new PdfToImageAdapter(ExportPDFToImage.this, pageNumbers, pdfPath, bitmaps);
            pageList.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_export_pdfto_image);
        bindViews();
        preparePages();
        // Assigned before loadNativeAd, which uses it.
        adContainer = findViewById(R.id.fr_ads_loading);
        loadNativeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppOpenManager.G().D(ExportPDFToImage.class);
    }

    /**
     * Opens the file read-only and renders each 0-based index from fromPage-1 to toPage-1 into a
     * new ARGB_8888 bitmap at the page's reported width and height. The document is closed in
     * finally even if rendering fails. The outer catch swallows errors, so the result holds the
     * pages rendered before a failure, or is empty if the file cannot be opened.
     */
    public List<Bitmap> renderPages(Context context, String path) {
        ArrayList pages = new ArrayList();
        PdfiumCore pdfiumCore = new PdfiumCore(context);
        try {
            PdfDocument document = pdfiumCore.newDocument(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
            try {
                pdfiumCore.getPageCount(document);
                for (int i = this.fromPage - 1; i < this.toPage; i++) {
                    pdfiumCore.openPage(document, i);
                    int width = pdfiumCore.getPageWidth(document, i);
                    int height = pdfiumCore.getPageHeight(document, i);
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    pdfiumCore.renderPageBitmap(document, bitmap, i, 0, 0, width, height);
                    pages.add(bitmap);
                }
            } finally {
                pdfiumCore.closeDocument(document);
            }
        } catch (Exception e) {
        }
        return pages;
    }
}
