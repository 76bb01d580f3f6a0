/*
 * Holds app-wide helpers behind one lazily created shared instance: the folder path where
 * generated PDFs go, under the public Documents directory, and a long Snackbar shown on an
 * activity's content view.
 */
package com.pelveno.converter.maker.imagetopdf.util;

import android.app.Activity;
import android.os.Environment;

import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

public class AppUtils {
    private AppUtils() {
    }

    public static AppUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    public String getPdfDirectory() {
        String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        return absolutePath + "/PDF Converter/";
    }

    public void showSnackbar(Activity activity, int messageId) {
        Objects.requireNonNull(activity);
        Snackbar.make(activity.findViewById(android.R.id.content), messageId, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE the first time getInstance touches this class, once,
     * under class-loading synchronization, so no locking is needed.
     */
    private static class SingletonHolder {
        static final AppUtils INSTANCE = new AppUtils();
    }
}
