package app.core;

import java.io.File;

/**
 * A font file on disk as a font source: each getSource() opens the file for reading; size() is
 * the file's length in bytes (0 when it is missing).
 */
public final class FileFontSource implements Measurable, NameSource {
    private final String path;

    public FileFontSource(String path) {
        this.path = path;
    }

    public final String getPath() {
        return this.path;
    }

    /**
     * The file's path: FontProgram.getFileName() takes it, so TypefaceCache loads the face from this
     * file (its key for file-backed data is the path) instead of a synthesized name.
     */
    @Override
    public final String getName() {
        return this.path;
    }

    @Override
    public final ByteSink2 getSource() {
        return FileStreams.openReadStream(this.path);
    }

    @Override
    public final int size() {
        return (int) new File(this.path).length();
    }
}
