package com.pelveno.converter.maker.imagetopdf.util;

import android.os.AsyncTask;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.pelveno.converter.maker.imagetopdf.listener.ConvertCallback;
import com.pelveno.converter.maker.imagetopdf.model.PdfSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds one PDF from images, one page per image in list order, each image scaled to fit its page
 * and centred. The settings are read as the export screens fill them: the file name in path, the
 * page size name ("A4") in outputName, plus margin, author and the passwords. The file is
 * <storageDir><name>.pdf; the callback gets true and that path, or false on any failure.
 */
public class PdfExportTask extends AsyncTask<String, Void, Boolean> {
    private final PdfSettings settings;
    private final String outputPath;
    private final ConvertCallback callback;

    /**
     * storageDir must end with a separator, as the stored "storage_location" does.
     */
    public PdfExportTask(PdfSettings settings, String storageDir, ConvertCallback callback) {
        this.settings = settings;
        this.outputPath = storageDir + settings.getPath() + ".pdf";
        this.callback = callback;
    }

    /**
     * Image paths given here are used; with none, the settings' image list is used.
     */
    @Override
    protected Boolean doInBackground(String... imagePaths) {
        List<String> images = imagePaths != null && imagePaths.length > 0
                ? Arrays.asList(imagePaths) : settings.getImagePaths();
        if (images == null || images.isEmpty()) {
            return false;
        }
        File output = new File(outputPath);
        File folder = output.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        Rectangle pageSize = pageSize(settings.getOutputName());
        float margin = settings.getMargin();
        Document document = new Document(pageSize, margin, margin, margin, margin);
        try (FileOutputStream out = new FileOutputStream(output)) {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            String userPassword = settings.getUserPassword();
            if (userPassword != null && !userPassword.isEmpty()) {
                String ownerPassword = settings.getOwnerPassword();
                // Printing and copying stay allowed; AES-128, as the app's lock dialog uses.
                writer.setEncryption(userPassword.getBytes(),
                        ownerPassword == null ? null : ownerPassword.getBytes(),
                        PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.ENCRYPTION_AES_128);
            }
            if (settings.getAuthor() != null) {
                document.addAuthor(settings.getAuthor());
            }
            document.open();
            float width = pageSize.getWidth() - 2 * margin;
            float height = pageSize.getHeight() - 2 * margin;
            for (String path : new ArrayList<>(images)) {
                Image image = Image.getInstance(path);
                image.scaleToFit(width, height);
                image.setAbsolutePosition((pageSize.getWidth() - image.getScaledWidth()) / 2,
                        (pageSize.getHeight() - image.getScaledHeight()) / 2);
                document.newPage();
                document.add(image);
            }
            document.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (document.isOpen()) {
                try {
                    document.close();
                } catch (RuntimeException closeError) {
                    // A document without pages refuses to close; the file is dropped below anyway.
                }
            }
            // A half-written file would show up in the lists as a broken PDF.
            output.delete();
            return false;
        }
    }

    /**
     * A named size ("A4", "B5", "LETTER"...); A4 when the name is empty or unknown.
     */
    private static Rectangle pageSize(String name) {
        if (name != null && !name.isEmpty()) {
            try {
                return PageSize.getRectangle(name);
            } catch (RuntimeException e) {
                // Unknown name: fall through to A4.
            }
        }
        return PageSize.A4;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onResult(success, outputPath);
    }

    @Override
    protected void onCancelled() {
        callback.onCancel();
    }
}
