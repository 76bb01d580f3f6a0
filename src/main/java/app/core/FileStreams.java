package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;

/**
 * Opens files as streams. The open modes are the .NET ones: 1 create new (fails when the file
 * exists), 2 create (empties an existing file), 3 open (fails when missing), 4 open or create,
 * 5 truncate (empties an existing file, fails when missing), 6 append (positioned at the end).
 */
public final class FileStreams {

    private FileStreams() {
    }

    /** A new empty file for writing, replacing any file at path. */
    public static FileStream2 create(String path) {
        return new FileStream2(path, true, true);
    }

    /** An existing file for reading. */
    public static FileStream2 openFile(String path) {
        if (!new File(path).isFile()) {
            throw new UncheckedIOException(new FileNotFoundException("Could not find file '" + path + "'."));
        }
        return new FileStream2(path, false, false);
    }

    /** Same as {@link #openFile(String)}. */
    public static FileStream2 openReadStream(String path) {
        return openFile(path);
    }

    /** Same as {@link #openFile(String)}. */
    public static FileStream2 open(String path) {
        return openFile(path);
    }

    /** A file opened in one of the modes of the class comment, for reading and writing. */
    public static FileStream2 open(String path, int mode) {
        boolean exists = new File(path).isFile();
        switch (mode) {
            case 1:
                if (exists) {
                    throw new UncheckedIOException(new java.io.IOException("The file '" + path + "' already exists."));
                }
                return new FileStream2(path, true, true);
            case 2:
                return new FileStream2(path, true, true);
            case 3:
            case 5:
                if (!exists) {
                    throw new UncheckedIOException(new FileNotFoundException("Could not find file '" + path + "'."));
                }
                return new FileStream2(path, true, mode == 5);
            case 6: {
                FileStream2 stream = new FileStream2(path, true, false);
                stream.seek(0, 2);
                return stream;
            }
            default:
                return new FileStream2(path, true, false);
        }
    }

    /** True when a file (not a folder) is at path. */
    public static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    /** Deletes the file at path; a missing file is no error. */
    public static void delete(String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            throw new UncheckedIOException(new java.io.IOException("Cannot delete '" + path + "'."));
        }
    }
}
