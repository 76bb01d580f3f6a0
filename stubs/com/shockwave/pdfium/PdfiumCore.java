// Stand-in for com.shockwave.pdfium.PdfiumCore (PdfiumAndroid). The real class wraps the native
// Pdfium renderer, which cannot run on the JVM; this one hands page count, page size and page
// rendering on to Apache PDFBox, so the pixels still come from the file.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens PDF documents and renders their pages into bitmaps. Page sizes are given in pixels at the
 * screen density, as Pdfium does: a page of w points is w * densityDpi / 72 pixels wide.
 */
public class PdfiumCore {
    private static final Object LOCK = new Object();
    private final int currentDpi;

    public PdfiumCore(Context ctx) {
        currentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    /** Opens a document that has no password. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    /**
     * Opens a document from the start of fd. A missing or wrong password throws
     * {@link PdfPasswordException}. The descriptor stays open until {@link #closeDocument}.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        byte[] data = readAll(new FileInputStream(fd.getFileDescriptor()));
        PDDocument document;
        try {
            document = Loader.loadPDF(data, password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
        return new PdfDocument(document, fd);
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (LOCK) {
            return doc.document.getNumberOfPages();
        }
    }

    /** Opens the page at pageIndex (0-based) and returns its index as its handle. */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (LOCK) {
            if (pageIndex < 0 || pageIndex >= doc.document.getNumberOfPages()) {
                throw new IllegalArgumentException("page index out of range: " + pageIndex);
            }
            doc.openedPages.add(pageIndex);
            return pageIndex;
        }
    }

    /** Width in pixels of an opened page; 0 when the page is not open. */
    public int getPageWidth(PdfDocument doc, int index) {
        synchronized (LOCK) {
            if (!doc.hasPage(index)) {
                return 0;
            }
            return toPixels(pageWidthPoints(doc.document.getPage(index)));
        }
    }

    /** Height in pixels of an opened page; 0 when the page is not open. */
    public int getPageHeight(PdfDocument doc, int index) {
        synchronized (LOCK) {
            if (!doc.hasPage(index)) {
                return 0;
            }
            return toPixels(pageHeightPoints(doc.document.getPage(index)));
        }
    }

    /**
     * Draws the opened page at pageIndex on a white ground, scaled to drawSizeX x drawSizeY, with
     * its top left corner at (startX, startY) of the bitmap. Parts outside the bitmap are clipped.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /** As above; renderAnnot also draws the page's annotations (form fields, notes, stamps). */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        if (drawSizeX <= 0 || drawSizeY <= 0) {
            return;
        }
        BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, drawSizeX, drawSizeY);
            // PDFBox clears the page area with the background colour before drawing.
            graphics.setBackground(Color.WHITE);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            synchronized (LOCK) {
                if (!doc.hasPage(pageIndex)) {
                    return;
                }
                PDPage page = doc.document.getPage(pageIndex);
                float scaleX = drawSizeX / pageWidthPoints(page);
                float scaleY = drawSizeY / pageHeightPoints(page);
                PDFRenderer renderer = new PDFRenderer(doc.document);
                if (!renderAnnot) {
                    renderer.setAnnotationsFilter(annotation -> false);
                }
                renderer.renderPageToGraphics(pageIndex, graphics, scaleX, scaleY);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot render page " + pageIndex, e);
        } finally {
            graphics.dispose();
        }
        // Copy the part of the drawing that falls inside the bitmap.
        int left = Math.max(0, startX);
        int top = Math.max(0, startY);
        int right = Math.min(bitmap.getWidth(), startX + drawSizeX);
        int bottom = Math.min(bitmap.getHeight(), startY + drawSizeY);
        if (right <= left || bottom <= top) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        int[] pixels = image.getRGB(left - startX, top - startY, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, left, top, width, height);
    }

    /** Closes the document and the descriptor it was read from. */
    public void closeDocument(PdfDocument doc) {
        synchronized (LOCK) {
            doc.openedPages.clear();
            try {
                doc.document.close();
            } catch (IOException ignored) {
                // nothing more can be done with a document that fails to close
            }
        }
        if (doc.parcelFileDescriptor != null) {
            try {
                doc.parcelFileDescriptor.close();
            } catch (IOException | RuntimeException ignored) {
                // already closed, or the host VM refuses to release the descriptor: the document
                // itself is closed either way
            }
        }
    }

    private int toPixels(float points) {
        return (int) (points * currentDpi / 72f);
    }

    /** Page width as shown, with a quarter turn swapping width and height. */
    private static float pageWidthPoints(PDPage page) {
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0 ? box.getWidth() : box.getHeight();
    }

    private static float pageHeightPoints(PDPage page) {
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0 ? box.getHeight() : box.getWidth();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
