package app.core;

/**
 * Reads the text of a stream from its current position to its end. The encoding comes from the
 * byte order mark (UTF-8, UTF-16 little or big endian); without one it is the given encoding,
 * UTF-8 by default. The reader reads when asked, so the stream may be written after it is made.
 */
public final class TextReader {

    private final ByteSink2 stream;
    private TextEncoding encoding = TextEncoding.utf8();

    public TextReader(ByteSink2 stream) {
        this.stream = stream;
    }

    /** Reads with the given encoding unless the text starts with a byte order mark. */
    public TextReader(ByteSink2 stream, TextEncoding encoding) {
        this.stream = stream;
        if (encoding != null) {
            this.encoding = encoding;
        }
    }

    /** The rest of the stream as text, without its byte order mark. */
    public String readAll() {
        int count = (int) Math.max(0L, stream.getLength() - stream.getPosition());
        byte[] data = new byte[count];
        int read = 0;
        while (read < count) {
            int n = stream.read(data, read, count - read);
            if (n <= 0) {
                break;
            }
            read += n;
        }
        int skip = 0;
        if (read >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            encoding = TextEncoding.utf8();
            skip = 3;
        } else if (read >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            encoding = TextEncoding.createUnicode(true);
            skip = 2;
        } else if (read >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            encoding = TextEncoding.createUnicode(false);
            skip = 2;
        }
        byte[] body = new byte[read - skip];
        System.arraycopy(data, skip, body, 0, body.length);
        return encoding.decodeBytes(body);
    }

    /** The encoding the text was read with; UTF-8 until readAll has found another. */
    public TextEncoding getEncoding() {
        return encoding;
    }

    /** Same as {@link #readAll()}. */
    public String readToEnd() {
        return readAll();
    }

    /** Closes the stream. */
    public void close() {
        stream.close();
    }
}
