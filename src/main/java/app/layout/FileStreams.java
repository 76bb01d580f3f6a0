package app.layout;

import java.io.File;

/**
 * Whole-file operations by path.
 */
public final class FileStreams {

    private FileStreams() {
    }

    public static boolean exists(String path) {
        return new File(path).isFile();
    }

    /**
     * Creates the file, or empties it if it exists, for reading and writing.
     */
    public static FileStream create(String path) {
        return new FileStream(path, 2, 3);
    }

    /**
     * Opens an existing file for reading.
     */
    public static FileStream open(String path) {
        return new FileStream(path, 3, 1);
    }

    /**
     * Deletes the file; a missing file is not an error.
     */
    public static void delete(String path) {
        new File(path).delete();
    }
}
