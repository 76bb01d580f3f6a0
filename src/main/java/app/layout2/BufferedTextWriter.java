package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;

/**
 * A text emitter that collects written text and writes it, encoded in the shared code page, to a
 * byte sink on flush. The RTF writer sends only ASCII through it (everything else is escaped).
 */
final class BufferedTextWriter extends TextEmitter {

    /** Text is written to the sink once this many characters are pending. */
    private static final int FLUSH_SIZE = 8192;

    private final ByteSink2 sink;

    private final StringBuilder pending = new StringBuilder();

    BufferedTextWriter(ByteSink2 sink) {
        this.sink = sink;
    }

    @Override
    void flush() {
        if (pending.length() > 0) {
            byte[] bytes = encoding.encode(pending.toString());
            sink.write(bytes, 0, bytes.length);
            pending.setLength(0);
        }
    }

    @Override
    void writeText(String text) {
        pending.append(text);
        if (pending.length() >= FLUSH_SIZE) {
            flush();
        }
    }

    /**
     * Pending text goes first, then the whole content of the buffer, which is left unchanged.
     */
    @Override
    void writeRun(Buffer2 utf8File) {
        flush();
        long position = utf8File.getPosition();
        int length = (int) utf8File.getLength();
        byte[] bytes = new byte[length];
        utf8File.setPosition(0L);
        int read = utf8File.read(bytes, 0, length);
        utf8File.setPosition(position);
        sink.write(bytes, 0, read);
    }

    @Override
    void writeChar(char c) {
        pending.append(c);
        if (pending.length() >= FLUSH_SIZE) {
            flush();
        }
    }
}
