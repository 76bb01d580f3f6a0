package app.layout;

import app.layout.ClipSpan;
import app.text.codec.StreamUtils;

class BinaryPartWriter extends PartWriter {
    private byte[] data;
    private int length;
    private int offset;

    /**
     * Reads the whole stream; offset stays 0.
     */
    BinaryPartWriter(ByteStream stream) {
        data = StreamUtils.readAll(stream, false);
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

    @Override
    void writeTo(ClipSpan span) {
        writePart(span, partName, data, offset, length);
    }
}
