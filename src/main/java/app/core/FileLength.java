package app.core;

import java.io.File;

/**
 * Reports the byte length of the file at a path, read fresh from the file system on each call.
 */
public final class FileLength {
    private File file;

    public FileLength(String path) {
        this.file = new File(path);
    }

    public final long length() {
        return this.file.length();
    }
}
