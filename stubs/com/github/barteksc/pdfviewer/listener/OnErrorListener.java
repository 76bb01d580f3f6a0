// Stand-in for com.github.barteksc.pdfviewer.listener.OnErrorListener (AndroidPdfViewer).
package com.github.barteksc.pdfviewer.listener;

/** Told when a document cannot be opened, for example after a wrong password. */
public interface OnErrorListener {
    void onError(Throwable t);
}
