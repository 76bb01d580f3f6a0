package com.pelveno.converter.maker.imagetopdf.util;

import android.os.AsyncTask;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.pelveno.converter.maker.imagetopdf.listener.ConvertListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Merges PDFs into <storageDir><fileName>.pdf: every page of each input, inputs in the order
 * given. With encrypt set and a user password, the result is locked with that password and the
 * master password as owner password. The listener hears onConvertStart before the work and onFinish with
 * the result and the output path after it.
 */
public class PdfConvertTask extends AsyncTask<String, Void, Boolean> {
    private final String outputPath;
    private final boolean encrypt;
    private final String userPassword;
    private final ConvertListener listener;
    private final String masterPassword;

    public PdfConvertTask(String fileName, String storageDir, boolean encrypt, String userPassword,
                          ConvertListener listener, String masterPassword) {
        this.outputPath = storageDir + fileName + ".pdf";
        this.encrypt = encrypt;
        this.userPassword = userPassword;
        this.listener = listener;
        this.masterPassword = masterPassword;
    }

    @Override
    protected void onPreExecute() {
        listener.onConvertStart();
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        if (paths == null || paths.length == 0) {
            return false;
        }
        File output = new File(outputPath);
        File folder = output.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        Document document = new Document();
        try (FileOutputStream out = new FileOutputStream(output)) {
            PdfCopy copy = new PdfCopy(document, out);
            if (encrypt && userPassword != null && !userPassword.isEmpty()) {
                copy.setEncryption(userPassword.getBytes(),
                        masterPassword == null ? null : masterPassword.getBytes(),
                        PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.ENCRYPTION_AES_128);
            }
            document.open();
            for (String path : paths) {
                PdfReader reader = new PdfReader(path);
                for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                    copy.addPage(copy.getImportedPage(reader, page));
                }
                copy.freeReader(reader);
                reader.close();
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
            output.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.onFinish(success, outputPath);
    }
}
