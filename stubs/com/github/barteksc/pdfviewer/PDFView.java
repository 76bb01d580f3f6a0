// Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer). The real view draws with
// the native Pdfium renderer; this one shows one page at a time, drawn through the PdfiumCore
// stand-in (Apache PDFBox), fitted to the view's width. A swipe turns the page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

public class PDFView extends FrameLayout {
    private static final String TAG = "PDFView";

    private final PdfiumCore pdfiumCore;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();

    /** Settings of the last load. */
    private Configurator config;
    private PdfDocument document;
    private int pageCount;
    private int currentPage;

    private Bitmap pageBitmap;
    private int bitmapPage = -1;
    private int bitmapWidth;

    private float downX;
    private float downY;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        pdfiumCore = new PdfiumCore(context);
        setWillNotDraw(false);
    }

    /** Starts the settings for showing file; nothing is opened before load(). */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Pages of the loaded document; 0 before a document has loaded. */
    public int getPageCount() {
        return pageCount;
    }

    /** 0-based index of the page shown. */
    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the page at the 0-based index page, kept within the document. */
    public void jumpTo(int page) {
        if (document == null) {
            return;
        }
        showPage(Math.max(0, Math.min(page, pageCount - 1)));
    }

    private void showPage(int page) {
        currentPage = page;
        invalidate();
        if (config.scrollHandle != null) {
            config.scrollHandle.setPageNum(page + 1);
        }
        if (config.onPageChangeListener != null) {
            config.onPageChangeListener.onPageChanged(page, pageCount);
        }
    }

    /** Closes the document shown, if any. */
    public void recycle() {
        if (document != null) {
            pdfiumCore.closeDocument(document);
            document = null;
        }
        if (config != null && config.scrollHandle != null) {
            config.scrollHandle.destroyLayout();
        }
        pageCount = 0;
        currentPage = 0;
        pageBitmap = null;
        bitmapPage = -1;
        invalidate();
    }

    private void load(Configurator configurator) {
        recycle();
        config = configurator;
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(configurator.file, ParcelFileDescriptor.MODE_READ_ONLY);
            document = pdfiumCore.newDocument(fd, configurator.password);
        } catch (IOException | RuntimeException e) {
            // Told after load() returns, as when the real viewer opens the file in the background.
            handler.post(() -> {
                if (config != configurator) {
                    return;
                }
                if (configurator.onErrorListener != null) {
                    configurator.onErrorListener.onError(e);
                } else {
                    Log.e(TAG, "load pdf error", e);
                }
            });
            return;
        }
        pageCount = pdfiumCore.getPageCount(document);
        handler.post(() -> {
            if (config != configurator || document == null) {
                return;
            }
            if (configurator.scrollHandle != null) {
                configurator.scrollHandle.setupLayout(this);
            }
            if (configurator.onLoadCompleteListener != null) {
                configurator.onLoadCompleteListener.loadComplete(pageCount);
            }
            jumpTo(configurator.defaultPage);
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (document == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (pageBitmap == null || bitmapPage != currentPage || bitmapWidth != getWidth()) {
            renderCurrentPage();
        }
        if (pageBitmap == null) {
            return;
        }
        canvas.drawColor(Color.LTGRAY);
        // Fitted to the width; a page taller than the view is scaled down to fit its height too.
        float scale = Math.min((float) getWidth() / pageBitmap.getWidth(), (float) getHeight() / pageBitmap.getHeight());
        int width = (int) (pageBitmap.getWidth() * scale);
        int height = (int) (pageBitmap.getHeight() * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        paint.setAntiAlias(config.antialiasing);
        paint.setFilterBitmap(config.antialiasing);
        canvas.drawBitmap(pageBitmap, null, new Rect(left, top, left + width, top + height), paint);
    }

    private void renderCurrentPage() {
        pdfiumCore.openPage(document, currentPage);
        int pageWidth = pdfiumCore.getPageWidth(document, currentPage);
        int pageHeight = pdfiumCore.getPageHeight(document, currentPage);
        if (pageWidth <= 0 || pageHeight <= 0) {
            pageBitmap = null;
            return;
        }
        int width = getWidth();
        int height = Math.max(1, Math.round((float) pageHeight * width / pageWidth));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pdfiumCore.renderPageBitmap(document, bitmap, currentPage, 0, 0, width, height, config.annotationRendering);
        pageBitmap = bitmap;
        bitmapPage = currentPage;
        bitmapWidth = width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (document == null || !config.enableSwipe) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float distance = config.swipeHorizontal ? event.getX() - downX : event.getY() - downY;
                float threshold = 48 * getResources().getDisplayMetrics().density;
                // Swiping towards the start (left or up) shows the next page.
                if (distance < -threshold && currentPage < pageCount - 1) {
                    showPage(currentPage + 1);
                } else if (distance > threshold && currentPage > 0) {
                    showPage(currentPage - 1);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    /** Settings for one load of a file; each method returns this configurator. */
    public class Configurator {
        private final File file;
        private int defaultPage = 0;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal = false;
        private boolean annotationRendering = false;
        private boolean antialiasing = true;
        private boolean autoSpacing = false;
        private boolean pageSnap = false;
        private boolean pageFling = false;
        private boolean fitEachPage = false;
        private String password = null;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnPageChangeListener onPageChangeListener;
        private ScrollHandle scrollHandle;

        private Configurator(File file) {
            this.file = file;
        }

        /** 0-based page shown first. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        /** Pages turn with a sideways swipe instead of an up or down one. */
        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /** Draws annotations (form fields, notes, stamps) with the page. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        /**
         * Spacing, snapping, flinging and per-page fitting shape the real viewer's continuous
         * scroll; this one always shows one whole page fitted to the view, which is what they
         * come to for a single page.
         */
        public Configurator autoSpacing(boolean autoSpacing) {
            this.autoSpacing = autoSpacing;
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            this.pageSnap = pageSnap;
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            this.pageFling = pageFling;
            return this;
        }

        public Configurator fitEachPage(boolean fitEachPage) {
            this.fitEachPage = fitEachPage;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /** A handle shown over the page with its number; null for none. */
        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /** Password of an encrypted file; a wrong one ends the load in onError. */
        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        /** Opens the file. onLoad and the first onPageChange, or onError, follow on the main thread. */
        public void load() {
            PDFView.this.load(this);
        }
    }
}
