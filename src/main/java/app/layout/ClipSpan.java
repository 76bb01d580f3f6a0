package app.layout;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

/**
 * Writes a zip package (the parts of an Office file) into a ByteStream, one part after the
 * other: putEntry opens a part, write adds its bytes, finish writes the central directory. A part
 * is started in the zip stream on its first write (or flush), so its time stamp can still be set
 * after putEntry. I/O failures of the stream are rethrown unchecked.
 */
class ClipSpan {
    private final ZipOutputStream zip;
    /** The part opened by putEntry and not yet started in the zip stream. */
    private ClipEntry pending;

    ClipSpan(final ByteStream stream) {
        this.zip = new ZipOutputStream(new OutputStream() {
            @Override
            public void write(int b) {
                stream.writeByte((byte) b);
            }

            @Override
            public void write(byte[] data, int offset, int count) {
                stream.write(data, offset, count);
            }
        });
    }

    /** 0 stores the parts without compression; any other value deflates them. */
    void setMethod(int method) {
        this.zip.setLevel(method == 0 ? Deflater.NO_COMPRESSION : Deflater.DEFAULT_COMPRESSION);
    }

    /** Opens the part called name; the part opened before it is complete. */
    ClipEntry putEntry(String name) {
        this.start();
        this.pending = new ClipEntry(name);
        return this.pending;
    }

    void write(byte[] data, int offset, int count) {
        try {
            this.start();
            this.zip.write(data, offset, count);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void flush() {
        try {
            this.start();
            this.zip.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Completes the last part and writes the zip directory; the stream stays open. */
    void finish() {
        try {
            this.start();
            this.zip.finish();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        this.finish();
    }

    private void start() {
        if (this.pending != null) {
            try {
                this.zip.putNextEntry(this.pending.entry);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            this.pending = null;
        }
    }
}
