/*
 * Wraps a RandomAccessFile as a ByteStream. The constructor checks the mode against whether the
 * file exists, opens the file, and then truncates it or moves to its end as the mode asks. Every
 * later call goes straight to the file at its one shared pointer. The access flags captured at
 * construction gate read and write.
 */
package app.layout;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * A stream over a file. The mode says how the file is opened: 1 create new (fails if it exists),
 * 2 create or truncate, 3 open existing, 4 open or create, 5 truncate existing, 6 append; the
 * access is 1 read, 2 write or 3 both. I/O failures come out as UncheckedIOException.
 */
public class FileStream extends ByteStream {

    private final RandomAccessFile file;

    /**
     * Bit 1 of access; only read checks it.
     */
    private final boolean canRead;

    /**
     * Bit 2 of access; it also decides whether the file opens in "rw" or "r" mode.
     */
    private final boolean canWrite;

    public FileStream(String path, int mode, int access) {
        File f = new File(path);
        this.canRead = (access & 1) != 0;
        this.canWrite = (access & 2) != 0;
        try {
            boolean exists = f.exists();
            // Only modes 1, 3 and 5 check existence up front; modes 2, 4 and 6 rely on opening to
            // create a missing file.
            if ((mode == 1 && exists) || ((mode == 3 || mode == 5) && !exists)) {
                throw new IOException((exists ? "file exists: " : "no such file: ") + path);
            }
            // In "rw" mode RandomAccessFile creates a missing file; in "r" mode a missing file
            // throws FileNotFoundException, which is rethrown unchecked below.
            this.file = new RandomAccessFile(f, canWrite ? "rw" : "r");
            if (mode == 2 || mode == 5) {
                file.setLength(0);
            } else if (mode == 6) {
                // Append only places the pointer at the end once, at open; a later setPosition can
                // still move it back.
                file.seek(file.length());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public long getLength() {
        try {
            return file.length();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public long getPosition() {
        try {
            return file.getFilePointer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void setPosition(long value) {
        try {
            file.seek(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public long seek(long offset, int from) {
        // from 0 is the start, 1 the current pointer and any other value the end; with length 100,
        // seek(-10, 2) lands at 90.
        long base = from == 0 ? 0 : from == 1 ? getPosition() : getLength();
        setPosition(base + offset);
        return getPosition();
    }

    @Override
    public int read(byte[] data, int offset, int count) {
        if (!canRead) {
            throw new IllegalStateException("stream is not readable");
        }
        try {
            int n = file.read(data, offset, count);
            // At end of file RandomAccessFile returns -1, which is reported here as 0 bytes read.
            return n < 0 ? 0 : n;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void write(byte[] data, int offset, int count) {
        if (!canWrite) {
            throw new IllegalStateException("stream is read-only");
        }
        try {
            file.write(data, offset, count);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes are not buffered here, so there is nothing held back.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
        try {
            file.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
