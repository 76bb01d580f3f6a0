/*
 * Keeps one process-wide Room database in the file pdf.db, built lazily by the synchronized
 * getInstance and exposing the PDF and bookmark DAOs. Room.databaseBuilder instantiates the
 * PDFDatabase_Impl subclass that implements the abstract members.
 */
package com.pelveno.converter.maker.imagetopdf.MyDataBase;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class PDFDatabase extends RoomDatabase {

    private static PDFDatabase instance;

    public static synchronized PDFDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the cached instance does not hold on to the
            // caller's context; once the instance exists, later calls ignore their argument.
            RoomDatabase.Builder<PDFDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), PDFDatabase.class, "pdf.db");
            builder.allowMainThreadQueries();
            // A schema version change with no migration drops and recreates both tables, so stored
            // rows are lost.
            builder.fallbackToDestructiveMigration();
            instance = builder.build();
        }
        return instance;
    }

    public abstract PdfDao pdfDao();

    public abstract BookmarkDao bookmarkDao();
}
