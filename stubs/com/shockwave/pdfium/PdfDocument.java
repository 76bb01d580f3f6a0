// Stand-in for com.shockwave.pdfium.PdfDocument (PdfiumAndroid): an opened document handle. The
// native Pdfium library cannot run on the JVM, so the handle holds an Apache PDFBox document.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.util.HashSet;
import java.util.Set;

/**
 * One document opened by {@link PdfiumCore#newDocument}. Pages must be opened with
 * {@link PdfiumCore#openPage} before their size is read or they are rendered.
 */
public class PdfDocument {
    final PDDocument document;
    final ParcelFileDescriptor parcelFileDescriptor;
    final Set<Integer> openedPages = new HashSet<>();

    PdfDocument(PDDocument document, ParcelFileDescriptor parcelFileDescriptor) {
        this.document = document;
        this.parcelFileDescriptor = parcelFileDescriptor;
    }

    /** True while the page at this index is open. */
    public boolean hasPage(int index) {
        return openedPages.contains(index);
    }
}
