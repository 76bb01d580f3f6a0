package app.core;

import app.layout.Guid;

import java.util.ArrayList;

/**
 * Provides structured access to the created temporary files.
 */
public final class TempFileManager {
    private String path;
    private ArrayList<TempFile> tempFiles = new ArrayList<TempFile>();

    /**
     * Creates instance of the class.
     *
     * @param path Path to the folder hosting temporary files.
     */
    public TempFileManager(String path) {
        this.path = path;
    }

    /**
     * Closes and deletes all created temporary files.
     */
    public final void deleteTempFiles() {
        // Each file is closed before its path is deleted.
        for (TempFile tf : this.tempFiles) {
            tf.getFile().close();
            FileStreams.delete(tf.getPath());
        }
    }

    /**
     * Gets whether a temporary folder path is set.
     */
    public final boolean hasTempPath() {
        return StringUtils3.isNotEmpty(path);
    }

    /**
     * Opens an output stream, backed by a new temporary file when a folder 
     * path is set and by memory otherwise.
     */
    public final ByteSink2 openOutput() {
        ByteSink2 output;
        // A null or empty path gives a memory buffer, which is not tracked and needs no deletion.
        if (StringUtils3.isNotEmpty(this.path)) {
            // The file name is a new id plus ".tmp", resolved under the folder path.
            String fileName = PathUtils.resolvePath(this.path,
                StringUtils2.format("{0}.tmp", Guid.newGuid()));
            FileStream2 file = new FileStream2(fileName, true, true);
            // Tracked so that deleteTempFiles can later close and delete it.
            Lists.addAndGetIndex(this.tempFiles, new TempFile(file, fileName));

            output = file;
        } else {
            output = new Buffer2();
        }

        return output;
    }

    private static final class TempFile {
        private FileStream2 file;
        private String path;

        TempFile(FileStream2 file, String path) {
            this.file = file;
            this.path = path;
        }

        public final String getPath() {
            return this.path;
        }

        public final FileStream2 getFile() {
            return this.file;
        }
    }
}
