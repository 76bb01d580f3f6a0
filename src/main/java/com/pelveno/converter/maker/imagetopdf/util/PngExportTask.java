package com.pelveno.converter.maker.imagetopdf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.pelveno.converter.maker.imagetopdf.listener.ConvertCallback;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a document as one image. An image input is re-encoded as it is. Any other file is read as
 * an Excel workbook (.xlsx or .xls, through Apache POI) and its first sheet is drawn as a grid of
 * cells on a white A4-shaped page (1240 x 1754, 150 dpi). The image is PNG, or JPEG when jpeg is
 * set. The callback gets true and the written path, or false on failure (also when the file is
 * not a workbook).
 */
public class PngExportTask extends AsyncTask<Void, Void, Boolean> {
    private static final int PAGE_WIDTH = 1240;
    private static final int PAGE_HEIGHT = 1754;
    private static final int PADDING = 80;
    private static final int CELL_PADDING = 12;
    private static final int MIN_CELL_WIDTH = 120;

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
                bitmap = drawSheet(inPath);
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
     * Draws the first sheet's used range as a grid, each value as the sheet shows it, from the
     * top left of the page; rows and columns past the page's edge are left out.
     */
    private static Bitmap drawSheet(String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(PAGE_WIDTH, PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(28);
        Paint grid = new Paint();
        grid.setColor(Color.GRAY);
        grid.setStyle(Paint.Style.STROKE);
        float rowHeight = paint.getFontSpacing() + 2 * CELL_PADDING;
        int maxRows = (int) ((PAGE_HEIGHT - 2 * PADDING) / rowHeight);
        List<String[]> rows = new ArrayList<>();
        try (Workbook workbook = WorkbookFactory.create(new File(path), null, true)) {
            Sheet sheet = workbook.getSheetAt(0);
            int first = Integer.MAX_VALUE;
            int last = 0;
            for (Row row : sheet) {
                if (row.getFirstCellNum() >= 0) {
                    first = Math.min(first, row.getFirstCellNum());
                    last = Math.max(last, row.getLastCellNum());
                }
            }
            DataFormatter formatter = new DataFormatter();
            formatter.setUseCachedValuesForFormulaCells(true);
            for (int r = sheet.getFirstRowNum(); first < last && r <= sheet.getLastRowNum() && rows.size() < maxRows; r++) {
                Row row = sheet.getRow(r);
                String[] values = new String[last - first];
                for (int c = first; c < last; c++) {
                    values[c - first] = formatter.formatCellValue(row == null ? null : row.getCell(c));
                }
                rows.add(values);
            }
        }
        float[] widths = new float[rows.isEmpty() ? 0 : rows.get(0).length];
        for (String[] values : rows) {
            for (int c = 0; c < values.length; c++) {
                widths[c] = Math.max(widths[c], Math.max(MIN_CELL_WIDTH, paint.measureText(values[c]) + 2 * CELL_PADDING));
            }
        }
        float y = PADDING;
        for (String[] values : rows) {
            float x = PADDING;
            for (int c = 0; c < values.length && x < PAGE_WIDTH - PADDING; c++) {
                float width = Math.min(widths[c], PAGE_WIDTH - PADDING - x);
                int count = paint.breakText(values[c], true, width - 2 * CELL_PADDING, null);
                canvas.drawText(values[c], 0, count, x + CELL_PADDING, y + CELL_PADDING - paint.ascent(), paint);
                canvas.drawRect(x, y, x + width, y + rowHeight, grid);
                x += width;
            }
            y += rowHeight;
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
