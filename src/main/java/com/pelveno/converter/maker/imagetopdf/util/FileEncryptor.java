package com.pelveno.converter.maker.imagetopdf.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * File chores around exports: free output names, checks in the output folder, and opening a
 * result with another app.
 */
public class FileEncryptor {
    private final Context context;

    /**
     * The kinds of result that can be opened, with the MIME type given to the viewer.
     */
    public enum ExportType {
        e_TXT("text/plain");

        final String mimeType;

        ExportType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public FileEncryptor(Context context) {
        this.context = context;
    }

    /**
     * Returns path itself when no file is there yet; otherwise the first free "name(n).ext" in
     * the same folder, so an existing file is never overwritten.
     */
    public String getOutputPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        int n = 1;
        File candidate;
        do {
            candidate = new File(file.getParentFile(), base + "(" + n + ")" + ext);
            n++;
        } while (candidate.exists());
        return candidate.getPath();
    }

    /**
     * Drops, in place, every path whose file can no longer be read, so an export is given only
     * images it can open. The order of the rest is kept.
     */
    public void removeUnreadableFiles(ArrayList<String> paths) {
        Iterator<String> it = paths.iterator();
        while (it.hasNext()) {
            String path = it.next();
            if (path == null || !new File(path).canRead()) {
                it.remove();
            }
        }
    }

    /**
     * Whether a file of this name already stands in the output folder ("storage_location", or
     * the app's PDF folder when none was chosen).
     */
    public boolean fileExists(String fileName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String folder = preferences.getString("storage_location", AppUtils.getInstance().getPdfDirectory());
        return new File(folder, fileName).exists();
    }

    /**
     * Hands the file to whichever app the user picks to view this type.
     */
    public void openFile(String path, ExportType type) {
        // The authority is the app's own FileProvider, the same one sharing uses.
        Uri uri = FileProvider.getUriForFile(context, "com.moh.shareFile", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type.mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, new File(path).getName());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
