package com.pelveno.converter.maker.imagetopdf.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves rendered pages as images in the app's PDF folder.
 */
public class BitmapUtil {

    /**
     * Writes bitmap as <PDF folder><fileName>.png, replacing a file of that name. Returns the
     * saved file's path, or "" when it could not be written.
     */
    public static String saveBitmap(String fileName, Bitmap bitmap) {
        File folder = new File(AppUtils.getInstance().getPdfDirectory());
        if (!folder.exists() && !folder.mkdirs()) {
            return "";
        }
        File file = new File(folder, fileName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return "";
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
