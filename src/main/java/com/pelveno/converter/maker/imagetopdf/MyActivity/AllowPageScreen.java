/*
 * Shows a PDF's pages as thumbnails in a RecyclerView, working with the static
 * ExportSplitScreen.allowedPages list. onCreate reads the file path from the intent, counts pages
 * with PdfReader, builds the zero-based page indices and starts RenderPagesTask. That task renders
 * thumbnails with Pdfium off the main thread, then hands indices, path and bitmaps to
 * AllowPageAdapter. Leaving by back clears the shared list, while the select button keeps it,
 * broadcasts a local "change_page" event and closes.
 */
package com.pelveno.converter.maker.imagetopdf.MyActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazic.ads.util.n;
import com.pelveno.converter.maker.imagetopdf.MyLanguage.LanguageUtils;
import com.pelveno.converter.maker.imagetopdf.R;
import com.pelveno.converter.maker.imagetopdf.adapter.AllowPageAdapter;
import com.pelveno.converter.maker.imagetopdf.base.BasicActivity;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import com.lowagie.text.pdf.PdfReader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AllowPageScreen extends BasicActivity {
    private RecyclerView pageRecycler;
    private String filePath = "";
    /**
     * Stays 0 in this class, so both the index list and rendering start at the first page.
     */
    private int firstPageIndex = 0;
    private List<Integer> pageNumbers;
    /**
     * This default of 1 survives when PdfReader fails with IOException, so page index 0 is still
     * listed.
     */
    private int pageCount = 1;
    private TextView selectButton;
    private ProgressBar progressBar;
    /**
     * Filled on the background thread by RenderPagesTask and read on the main thread in
     * onPostExecute, after doInBackground has finished.
     */
    List<Bitmap> renderedPages;

    private ImageView backButton;

    private void loadPageNumbers() {
        pageNumbers = new ArrayList<>();
        // Zero-based: a three-page file gives [0, 1, 2].
        for (int pageIndex = firstPageIndex; pageIndex < pageCount; pageIndex++) {
            pageNumbers.add(pageIndex);
        }
        // Rendering starts only once pageNumbers is complete; the adapter is built when rendering
        // ends, so indices and bitmaps reach it together.
        new RenderPagesTask().execute();
    }

    private void bindViews() {
        filePath = getIntent().getStringExtra("path");

        pageRecycler = findViewById(R.id.rcl_page);
        backButton = findViewById(R.id.back_extract);
        selectButton = findViewById(R.id.btn_select);
        progressBar = findViewById(R.id.progress_file);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back button discards any pages collected in the shared static list
                // before closing.
                ExportSplitScreen.allowedPages.clear();
                AllowPageScreen.this.finish();
            }
        });
        new File(filePath);
        try {
            PdfReader pdfReader = new PdfReader(filePath);
            // Only IOException is caught here; on it pageCount keeps its default.
            pageCount = pdfReader.getNumberOfPages();
        } catch (IOException e) {
            e.printStackTrace();
        }
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select leaves the shared list as it is, notifies in-process receivers registered
                // for "change_page" through LocalBroadcastManager, then closes.
                Intent intent = new Intent("change_page");
                LocalBroadcastManager.getInstance(AllowPageScreen.this).sendBroadcast(intent);
                finish();
            }
        });
    }

    /**
     * Every page is rendered into an ARGB_8888 thumbnail no taller than the grid's 140dp image
     * (item_allow_page), and all of them are held in memory together.
     */
    public List<Bitmap> renderPages(Context context, String path) {
        List<Bitmap> pages = new ArrayList<>();
        PdfiumCore pdfiumCore = new PdfiumCore(context);
        PdfDocument document = null;
        try {
            document = pdfiumCore.newDocument(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
            pdfiumCore.getPageCount(document);
            // Bounded by pageCount from PdfReader, not by Pdfium's own page count.
            for (int i = firstPageIndex; i < pageCount; i++) {
                pdfiumCore.openPage(document, i);
                int width = pdfiumCore.getPageWidth(document, i);
                int height = pdfiumCore.getPageHeight(document, i);
                // Scaled down to thumbnail size: full-size bitmaps of every page exhaust the heap.
                float scale = Math.min(1f, 140 * context.getResources().getDisplayMetrics().density / height);
                // With density 3 the limit is 420 px: a 612x792 page gets scale 420/792, about
                // 0.53, and becomes 325x420. Pages shorter than the limit keep their size because
                // the scale is capped at 1.
                width = Math.round(width * scale);
                height = Math.round(height * scale);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                pdfiumCore.renderPageBitmap(document, bitmap, i, 0, 0, width, height);
                pages.add(bitmap);
            }
        } catch (Exception unused) {
        } finally {
            // The document is closed on every exit path, but only if it was opened.
            if (document != null) {
                pdfiumCore.closeDocument(document);
            }
        }
        // Any exception ends rendering silently, so the returned list holds only the pages
        // finished before it, possibly none, and can be shorter than pageNumbers.
        return pages;
    }

    private void setupPageAdapter() {
        AllowPageAdapter allowPageAdapter = new AllowPageAdapter(this, pageNumbers, filePath, renderedPages);
        pageRecycler.setAdapter(allowPageAdapter);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ExportSplitScreen.allowedPages.clear();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LanguageUtils.applyLanguage(this);
        setContentView(R.layout.activity_allow_page_screen);
        // bindViews must run first: it sets pageCount, which loadPageNumbers reads.
        bindViews();
        loadPageNumbers();
        n.p().v(this, getString(R.string.banner_all));

    }

    public class RenderPagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            renderedPages = new ArrayList<>();
            AllowPageScreen allowPageScreen = AllowPageScreen.this;
            // Runs off the main thread with the activity as Pdfium's context; the result replaces
            // the list before onPostExecute reads it.
            renderedPages = allowPageScreen.renderPages(allowPageScreen, allowPageScreen.filePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            setupPageAdapter();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
