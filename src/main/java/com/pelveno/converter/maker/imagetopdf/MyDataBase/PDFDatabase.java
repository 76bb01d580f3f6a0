package com.pelveno.converter.maker.imagetopdf.MyDataBase;

import android.content.Context;

import androidx.room.r0;
import androidx.room.s0;

public abstract class PDFDatabase extends s0 {

    private static PDFDatabase instance;

    /**
     * One instance per process; the application context keeps the singleton from holding on to an
     * Activity.
     */
    public static synchronized PDFDatabase getInstance(Context context) {
        if (instance == null) {
            s0.a<PDFDatabase> builder = r0.a(context.getApplicationContext(), PDFDatabase.class, "pdf.db");
            builder.c();
            builder.e();
            instance = builder.d();
        }
        return instance;
    }

    public abstract PdfDao pdfDao();

    public abstract BookmarkDao bookmarkDao();
}
