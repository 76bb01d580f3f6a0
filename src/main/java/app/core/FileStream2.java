package app.core;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * A stream over a file on disk. Seek origins are 0 (from the start), 1 (from the position) and
 * 2 (from the end). I/O failures are thrown as UncheckedIOException.
 */
public class FileStream2 extends ByteSink2 {

    private final RandomAccessFile file;

    private final boolean writable;

    private final String path;

    /**
     * Opens path; writable opens it for reading and writing (creating it when missing),
     * truncate also empties it.
     */
    public FileStream2(String path, boolean writable, boolean truncate) {
        try {
            this.file = new RandomAccessFile(new File(path), writable ? "rw" : "r");
            this.path = path;
            this.writable = writable;
            if (writable && truncate) {
                this.file.setLength(0);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The path the stream was opened with. */
    public String getPath() {
        return this.path;
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return writable;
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
    public void setPosition(long position) {
        try {
            file.seek(position);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Up to count bytes; 0 at the end of the file. */
    @Override
    public int read(byte[] buffer, int offset, int count) {
        try {
            int n = file.read(buffer, offset, count);
            return n < 0 ? 0 : n;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) {
        try {
            file.write(buffer, offset, count);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public long seek(long offset, int origin) {
        long base = origin == 1 ? getPosition() : (origin == 2 ? getLength() : 0L);
        setPosition(base + offset);
        return base + offset;
    }

    @Override
    public void setLength(long length) {
        try {
            file.setLength(length);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void flush() {
        if (writable) {
            try {
                file.getFD().sync();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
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
