package app.layout;

import java.nio.charset.StandardCharsets;

/**
 * A text writer over a ByteStream for the JSON export (JsonResultWriter, JsonEmitter): the text
 * is written as UTF-8; lines end with a line feed. Text is collected and written to the stream in
 * blocks; flush writes what is left and flushes the stream.
 */
class TextWriter {

    private static final int BLOCK = 8192;

    private final ByteStream stream;
    private final StringBuilder pending = new StringBuilder();

    TextWriter(ByteStream stream) {
        this.stream = stream;
    }

    /** Writes text; null writes nothing. */
    void write(String text) {
        if (text != null) {
            this.pending.append(text);
            if (this.pending.length() >= BLOCK) {
                this.writePending(false);
            }
        }
    }

    void writeText(String text) {
        this.write(text);
    }

    void writeChar(char c) {
        this.pending.append(c);
        if (this.pending.length() >= BLOCK) {
            this.writePending(false);
        }
    }

    void newLine() {
        this.writeChar('\n');
    }

    /** Writes text and ends the line. */
    void writeLine(String text) {
        this.write(text);
        this.newLine();
    }

    /** Writes all pending text to the stream and flushes it. */
    void flush() {
        this.writePending(true);
        this.stream.flush();
    }

    // A high surrogate at the end of a partial block waits for its low half.
    private void writePending(boolean all) {
        int end = this.pending.length();
        if (!all && end > 0 && Character.isHighSurrogate(this.pending.charAt(end - 1))) {
            end--;
        }
        if (end == 0) {
            return;
        }
        byte[] bytes = this.pending.substring(0, end).getBytes(StandardCharsets.UTF_8);
        this.stream.write(bytes, 0, bytes.length);
        this.pending.delete(0, end);
    }
}
