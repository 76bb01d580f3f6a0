package app.layout;

import app.layout.ClipSpan;
import app.text.codec.StreamUtils;

/**
 * Writes one binary part (an image, an embedded object) into a package as a zip entry.
 */
class BinaryPartWriter {
    /** The part's path inside the package (the entry name); set by the caller before writeTo. */
    String partName;
    private byte[] data;
    private int length;
    private int offset;

    /**
     * Reads the whole stream; offset stays 0.
     */
    BinaryPartWriter(ByteStream stream) {
        data = StreamUtils.readBytes(stream, false);
        length = data.length;
    }

    BinaryPartWriter(byte[] bytes) {
        data = bytes;
        offset = 0;
        // A null array gives length 0.
        length = bytes != null ? bytes.length : 0;
    }

    static void writePart(ClipSpan span, String name, byte[] bytes, int start, int count) {
        // The entry is created and timestamped before writing, and flushed after.
        span.putEntry(name).setLastModified(CalendarDate.now());
        span.write(bytes, start, count);
        span.flush();
    }

    /** Writes bytes[start, start + count) as the package entry name (WordDocumentWriter's media parts). */
    static void writeEntry(ClipSpan span, String name, byte[] bytes, int start, int count) {
        writePart(span, name, bytes, start, count);
    }

    void writeTo(ClipSpan span) {
        writePart(span, partName, data, offset, length);
    }
}
