package app.core;

import java.io.File;

/**
 * Folder helpers over java.io.File.
 */
public final class DirectoryUtils {
    private DirectoryUtils() {
    }

    /** True when path names an existing folder. */
    public static boolean exists(String path) {
        return path != null && new File(path).isDirectory();
    }

    /** Creates the folder and any missing parent folders. */
    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }
}
