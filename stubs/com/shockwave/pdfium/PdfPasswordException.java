// Stand-in for com.shockwave.pdfium.PdfPasswordException (PdfiumAndroid): thrown when a document
// needs a password and none, or a wrong one, was given.
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException() {
        super();
    }

    public PdfPasswordException(String detailMessage) {
        super(detailMessage);
    }
}
