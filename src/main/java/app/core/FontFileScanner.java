package app.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the font files (.ttf, .ttc, .otf) of a folder.
 */
final class FontFileScanner {
    private FontFileScanner() {
    }

    /** The full paths of the font files in folder; recursive also searches its sub-folders. */
    static ArrayList<String> scan(String folder, boolean recursive) {
        ArrayList<String> result = new ArrayList<String>();
        scanInto(new File(folder), recursive, result);
        return result;
    }

    private static void scanInto(File folder, boolean recursive, ArrayList<String> result) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    scanInto(file, true, result);
                }
            } else {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if (name.endsWith(".ttf") || name.endsWith(".ttc") || name.endsWith(".otf")) {
                    result.add(file.getPath());
                }
            }
        }
    }
}
