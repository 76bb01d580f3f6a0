// Stand-in for com.github.barteksc.pdfviewer.scroll.ScrollHandle (AndroidPdfViewer).
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

/** A view that PDFView shows on top of the page and keeps told of the page number. */
public interface ScrollHandle {
    /** Adds the handle to pdfView once a document has loaded. */
    void setupLayout(PDFView pdfView);

    /** Removes the handle from its PDFView. */
    void destroyLayout();

    /** pageNum is 1-based. */
    void setPageNum(int pageNum);
}
