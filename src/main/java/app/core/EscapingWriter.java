/*
 * Wraps a Writer and escapes markup as text passes through. Each write method scans for runs of
 * characters that need no change and copies each run in one call. It then writes a named entity
 * for `<`, `&` or `>`, and for `"` when in attribute mode. Control characters below a space are
 * written as hex character references built by writeEntity. close flushes and then closes the
 * wrapped writer.
 */
package app.core;

import java.io.IOException;
import java.io.Writer;

public final class EscapingWriter extends Writer {
    private Writer out;
    /**
     * When true, `"` is escaped and so are tab, newline and carriage return. When false, those
     * three control characters pass through unchanged.
     */
    private boolean attributeMode;

    public EscapingWriter(Writer writer, boolean attributeMode) {
        this.out = writer;
        this.attributeMode = attributeMode;
    }

    /**
     * Builds a character reference in a 10-char buffer: "&#x", at most six hex digits, then ";".
     * Below 256, the five markup characters get named entities and any other code gets one or two
     * uppercase hex digits, e.g. 9 -> "&#x9;" and 31 -> "&#x1F;".
     */
    private void writeEntity(int code) throws IOException {
        char[] buffer = new char[10];
        buffer[0] = '&';
        int digit = 0;
        if (code < 256) {
            int length = 1;
            if (code == 38) {
                buffer[1] = 'a';
                buffer[2] = 'm';
                buffer[3] = 'p';
                length = 4;
            } else if (code == 60) {
                buffer[1] = 'l';
                buffer[2] = 't';
                length = 3;
            } else if (code == 62) {
                buffer[1] = 'g';
                buffer[2] = 't';
                length = 3;
            } else if (code == 39) {
                buffer[1] = 'a';
                buffer[2] = 'p';
                buffer[3] = 'o';
                buffer[4] = 's';
                length = 5;
            } else if (code == 34) {
                buffer[1] = 'q';
                buffer[2] = 'u';
                buffer[3] = 'o';
                buffer[4] = 't';
                length = 5;
            } else {
                buffer[1] = '#';
                buffer[2] = 'x';
                length = 4;
                if (code >= 16) {
                    int highNibble = code >> 4;
                    buffer[3] = (char) (highNibble < 10 ? highNibble + 48 : highNibble + 55);
                    code &= 15;
                } else {
                    length = 3;
                }
                int nextLength = length + 1;
                buffer[length] = (char) (code < 10 ? code + 48 : code + 55);
                length = nextLength;
            }
            buffer[length] = ';';
            this.out.write(buffer, 0, length + 1);
            return;
        }
        // Writes hex digits from bit 20 downward, dropping leading zeros, e.g. 0x2028 ->
        // "&#x2028;". The last nibble is always written, outside the loop.
        buffer[1] = '#';
        buffer[2] = 'x';
        int shift = 20;
        int length = 3;
        do {
            int nibble = (code >> shift) & 15;
            if (nibble > 0 || (length != 3)) {
                int nextLength = length + 1;
                buffer[length] = (char) (nibble < 10 ? nibble + 48 : nibble + 55);
                length = nextLength;
            }
            shift -= 4;
        } while (shift > 0);
        int lowNibble = code & 15;
        int nextLength = length + 1;
        if (lowNibble < 10) {
            digit = lowNibble + 48;
        } else {
            digit = lowNibble + 55;
        }
        buffer[length] = (char) digit;
        length = nextLength;
        buffer[length] = ';';
        this.out.write(buffer, 0, length + 1);
    }

    @Override // java.io.Writer, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        flush();
        this.out.close();
    }

    @Override // java.io.Writer, java.io.Flushable
    public final void flush() throws IOException {
        this.out.flush();
    }

    @Override // java.io.Writer
    public final void write(String str) throws IOException {
        write(str, 0, str.length());
    }

    @Override // java.io.Writer
    public final void write(String str, int off, int len) throws IOException {
        // Example: "a<b" is written as "a", then "&lt;", then "b". Characters above `>`, and the
        // apostrophe, are copied as they are.
        int end = off + len;
        int start = off;
        while (start < end) {
            String escape = null;
            char c = 0;
            int pos;
            for (pos = start; pos < end; pos++) {
                c = str.charAt(pos);
                // Any character above `>` cannot need escaping, so the tests below run only for
                // lower codes.
                if (c <= '>') {
                    if (c < ' ') {
                        // A break here leaves escape null, so the character is sent to
                        // writeEntity. Example: in attribute mode, a newline (10) has no high
                        // nibble and becomes the digit 'A', giving "&#xA;".
                        if (this.attributeMode || (c != '\n' && c != '\t' && c != '\r')) {
                            break;
                        }
                    } else if (c == '<') {
                        escape = "&lt;";
                        break;
                    } else if (c == '&') {
                        escape = "&amp;";
                        break;
                    } else if (c == '>') {
                        escape = "&gt;";
                        break;
                    } else if (this.attributeMode && c == '\"') {
                        escape = "&quot;";
                        break;
                    }
                }
            }
            // The run ends at the stopping character or at the end of the range. An empty run is
            // skipped.
            int runLength = pos - start;
            if (runLength > 0) {
                this.out.write(str, start, runLength);
            }
            if (escape != null) {
                this.out.write(escape);
            } else if (pos < end) {
                writeEntity(c);
            }
            // Skips past the escaped character. When the scan reached the end, pos equals end, so
            // the loop ends.
            start = pos + 1;
        }
    }

    @Override // java.io.Writer
    public final void write(char[] cbuf, int off, int len) throws IOException {
        int end = off + len;
        int start = off;
        while (start < end) {
            String escape = null;
            char c = 0;
            int pos;
            for (pos = start; pos < end; pos++) {
                c = cbuf[pos];
                if (c <= '>') {
                    if (c < ' ') {
                        if (this.attributeMode || (c != '\n' && c != '\t' && c != '\r')) {
                            break;
                        }
                    } else if (c == '<') {
                        escape = "&lt;";
                        break;
                    } else if (c == '&') {
                        escape = "&amp;";
                        break;
                    } else if (c == '>') {
                        escape = "&gt;";
                        break;
                    } else if (this.attributeMode && c == '\"') {
                        escape = "&quot;";
                        break;
                    }
                }
            }
            int runLength = pos - start;
            if (runLength > 0) {
                this.out.write(cbuf, start, runLength);
            }
            if (escape != null) {
                this.out.write(escape);
            } else if (pos < end) {
                writeEntity(c);
            }
            // Steps past the character just escaped. After a full scan pos equals end, so the
            // outer loop stops.
            start = pos + 1;
        }
    }
}
