// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageChangeListener (AndroidPdfViewer).
package com.github.barteksc.pdfviewer.listener;

/** Told each time another page is shown. */
public interface OnPageChangeListener {
    /** page is 0-based; pageCount is the number of pages of the document. */
    void onPageChanged(int page, int pageCount);
}
