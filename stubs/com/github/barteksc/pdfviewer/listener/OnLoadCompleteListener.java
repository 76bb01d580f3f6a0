// Stand-in for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener (AndroidPdfViewer).
package com.github.barteksc.pdfviewer.listener;

/** Told once a document has been opened. */
public interface OnLoadCompleteListener {
    /** nbPages is the number of pages of the opened document. */
    void loadComplete(int nbPages);
}
