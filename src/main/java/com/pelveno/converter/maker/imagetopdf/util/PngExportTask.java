package com.pelveno.converter.maker.imagetopdf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.pelveno.converter.maker.imagetopdf.listener.ConvertCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saves a document as one image. An image input is re-encoded as it is. Any other file is read as
 * UTF-8 text and its printable lines are drawn on a white A4-shaped page (1240 x 1754, 150 dpi)
 * until the page is full; this shows the text of plain-text content only, not a rendered layout.
 * The image is PNG, or JPEG when jpeg is set. The callback gets true and the written path, or
 * false on failure.
 */
public class PngExportTask extends AsyncTask<Void, Void, Boolean> {
    private static final int PAGE_WIDTH = 1240;
    private static final int PAGE_HEIGHT = 1754;
    private static final int PADDING = 80;

    private final String inPath;
    private final String outPath;
    private final ConvertCallback callback;
    private final boolean jpeg;

    /**
     * outputName, when given, replaces the file name of outPath (its folder and extension stay).
     */
    public PngExportTask(String inPath, String outPath, ConvertCallback callback, boolean jpeg, String outputName) {
        this.inPath = inPath;
        this.callback = callback;
        this.jpeg = jpeg;
        if (outputName != null && !outputName.isEmpty()) {
            File out = new File(outPath);
            String name = out.getName();
            int dot = name.lastIndexOf('.');
            this.outPath = new File(out.getParentFile(), outputName + (dot > 0 ? name.substring(dot) : "")).getPath();
        } else {
            this.outPath = outPath;
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(inPath);
            if (bitmap == null) {
                bitmap = drawText(readStart(inPath));
            }
            File output = new File(outPath);
            File folder = output.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(output)) {
                return bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * The first 64 KB of the file as UTF-8 text, more than one page can show.
     */
    private static String readStart(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while (bytes.size() < 65536 && (read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /**
     * Draws the text line by line, wrapping long lines, with control characters (binary content)
     * left out.
     */
    private static Bitmap drawText(String text) {
        Bitmap bitmap = Bitmap.createBitmap(PAGE_WIDTH, PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(28);
        float lineHeight = paint.getFontSpacing();
        float y = PADDING + lineHeight;
        int width = PAGE_WIDTH - 2 * PADDING;
        for (String line : text.split("\r?\n")) {
            String printable = line.replaceAll("[\\p{Cntrl}\\uFFFD]", "").trim();
            if (printable.isEmpty()) {
                continue;
            }
            while (!printable.isEmpty()) {
                if (y > PAGE_HEIGHT - PADDING) {
                    return bitmap;
                }
                int count = Math.max(1, paint.breakText(printable, true, width, null));
                canvas.drawText(printable, 0, count, PADDING, y, paint);
                printable = printable.substring(count);
                y += lineHeight;
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onResult(success, outPath);
    }

    @Override
    protected void onCancelled() {
        callback.onCancel();
    }
}
