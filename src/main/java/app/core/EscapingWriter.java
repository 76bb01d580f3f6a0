package app.core;

import java.io.IOException;
import java.io.Writer;

/**
 * Writer that escapes markup characters before passing text on. In attributeMode it also escapes
 * double quotes and turns tab, newline and carriage return into numeric references.
 */
public final class EscapingWriter extends Writer {
    private Writer out;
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
    private void writeEntity(int i) throws IOException {
        char[] cArr = new char[10];
        cArr[0] = '&';
        int i2 = 0;
        if (i < 256) {
            int i3 = 1;
            if (i == 38) {
                cArr[1] = 'a';
                cArr[2] = 'm';
                cArr[3] = 'p';
                i3 = 4;
            } else if (i == 60) {
                cArr[1] = 'l';
                cArr[2] = 't';
                i3 = 3;
            } else if (i == 62) {
                cArr[1] = 'g';
                cArr[2] = 't';
                i3 = 3;
            } else if (i == 39) {
                cArr[1] = 'a';
                cArr[2] = 'p';
                cArr[3] = 'o';
                cArr[4] = 's';
                i3 = 5;
            } else if (i == 34) {
                cArr[1] = 'q';
                cArr[2] = 'u';
                cArr[3] = 'o';
                cArr[4] = 't';
                i3 = 5;
            } else {
                cArr[1] = '#';
                cArr[2] = 'x';
                i3 = 4;
                if (i >= 16) {
                    int i4 = i >> 4;
                    cArr[3] = (char) (i4 < 10 ? i4 + 48 : i4 + 55);
                    i &= 15;
                } else {
                    i3 = 3;
                }
                int i5 = i3 + 1;
                cArr[i3] = (char) (i < 10 ? i + 48 : i + 55);
                i3 = i5;
            }
            cArr[i3] = ';';
            this.out.write(cArr, 0, i3 + 1);
            return;
        }
        // Writes hex digits from bit 20 downward, dropping leading zeros, e.g. 0x2028 ->
        // "&#x2028;". The last nibble is always written, outside the loop.
        cArr[1] = '#';
        cArr[2] = 'x';
        int i6 = 20;
        int i7 = 3;
        do {
            int i8 = (i >> i6) & 15;
            if (i8 > 0 || (i7 != 3)) {
                int i9 = i7 + 1;
                cArr[i7] = (char) (i8 < 10 ? i8 + 48 : i8 + 55);
                i7 = i9;
            }
            i6 -= 4;
        } while (i6 > 0);
        int i10 = i & 15;
        int i11 = i7 + 1;
        if (i10 < 10) {
            i2 = i10 + 48;
        } else {
            i2 = i10 + 55;
        }
        cArr[i7] = (char) i2;
        i7 = i11;
        cArr[i7] = ';';
        this.out.write(cArr, 0, i7 + 1);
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
    public final void write(String str, int i, int i2) throws IOException {
        // Copies each run of characters that need no escaping in a single call, then writes the
        // escape for the character that ended the run. Characters above '>' are never escaped.
        int i3 = i + i2;
        int i4 = i;
        while (i4 < i3) {
            String str2 = null;
            char c = 0;
            int i5;
            for (i5 = i4; i5 < i3; i5++) {
                c = str.charAt(i5);
                if (c <= '>') {
                    if (c < ' ') {
                        // Control characters below space end the run and are written as numeric
                        // references. Outside attribute mode, tab, newline and carriage return are
                        // exempt and pass through.
                        if (this.attributeMode || (c != '\n' && c != '\t' && c != '\r')) {
                            break;
                        }
                    } else if (c == '<') {
                        str2 = "&lt;";
                        break;
                    } else if (c == '&') {
                        str2 = "&amp;";
                        break;
                    } else if (c == '>') {
                        str2 = "&gt;";
                        break;
                    } else if (this.attributeMode && c == '\"') {
                        str2 = "&quot;";
                        break;
                    }
                }
            }
            int i6 = i5 - i4;
            if (i6 > 0) {
                this.out.write(str, i4, i6);
            }
            if (str2 != null) {
                this.out.write(str2);
            } else if (i5 < i3) {
                writeEntity(c);
            }
            // Skips past the escaped character. When the scan reached the end, i5 equals i3, so
            // the loop ends.
            i4 = i5 + 1;
        }
    }

    @Override // java.io.Writer
    public final void write(char[] cArr, int i, int i2) throws IOException {
        // Uses the same scanning and escaping as the String overload, applied to a char range.
        int i3 = i + i2;
        int i4 = i;
        while (i4 < i3) {
            String str = null;
            char c = 0;
            int i5;
            for (i5 = i4; i5 < i3; i5++) {
                c = cArr[i5];
                if (c <= '>') {
                    if (c < ' ') {
                        if (this.attributeMode || (c != '\n' && c != '\t' && c != '\r')) {
                            break;
                        }
                    } else if (c == '<') {
                        str = "&lt;";
                        break;
                    } else if (c == '&') {
                        str = "&amp;";
                        break;
                    } else if (c == '>') {
                        str = "&gt;";
                        break;
                    } else if (this.attributeMode && c == '\"') {
                        str = "&quot;";
                        break;
                    }
                }
            }
            int i6 = i5 - i4;
            if (i6 > 0) {
                this.out.write(cArr, i4, i6);
            }
            if (str != null) {
                this.out.write(str);
            } else if (i5 < i3) {
                writeEntity(c);
            }
            i4 = i5 + 1;
        }
    }
}
