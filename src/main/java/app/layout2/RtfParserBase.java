package app.layout2;

import app.core.ByteSink2;

/**
 * The tokenizer of RTF: nextToken reads the byte stream into one token at a time, held in
 * getTokenState (a CssTokenBuffer) with its type: 2 a group start, 3 a group end, 1 a control
 * word or control symbol (the bytes "\word" followed by its parameter digits, the digit count as
 * token length, so getStringValue gives the word and parseNumber the parameter), 4 text (the bytes
 * of plain text and of \'hh escapes, which a subclass decodes with the code page in force). The
 * data after \binN is kept as the raw bytes of the \bin token. Line breaks outside text carry
 * nothing and are skipped. Subclasses post-process each token in handleToken.
 */
abstract class RtfParserBase {
    static final int CONTROL_WORD = 1;
    static final int GROUP_START = 2;
    static final int GROUP_END = 3;
    static final int TEXT = 4;

    private final ByteSink2 stream;
    private final CssTokenBuffer tokenState = new CssTokenBuffer();
    /**
     * Bytes read ahead and given back, the last one read first.
     */
    private final int[] pushedBack = new int[4];
    private int pushedCount;
    /**
     * \\ucN: how many fallback characters follow each \\uN; kept per group, 1 at the start.
     */
    private int unicodeSkip = 1;
    private final java.util.ArrayDeque<Integer> unicodeSkips = new java.util.ArrayDeque<>();
    /**
     * Fallback characters of the last \\uN still to be dropped. Plain characters, \\'hh bytes and
     * control words count one each; a group end stops the dropping.
     */
    private int skipPending;
    private int textLength;

    RtfParserBase(ByteSink2 stream) {
        this.stream = stream;
    }

    final CssTokenBuffer getTokenState() {
        return this.tokenState;
    }

    /**
     * Called after each token is read; the token state holds it.
     */
    void handleToken() {
    }

    /**
     * Reads the next token into the token state; false at the end of the stream. The fallback
     * characters after \\uN are dropped here: a control word standing for one is not returned, nor
     * is a text token left empty by the dropping.
     */
    final boolean nextToken() {
        while (true) {
            int skipBefore = this.skipPending;
            if (!readToken()) {
                return false;
            }
            int type = this.tokenState.getType();
            if (type == CONTROL_WORD && skipBefore > 0 && !"\\u".equals(this.tokenState.getStringValue())) {
                this.skipPending = skipBefore - 1;
                continue;
            }
            if (type == TEXT && this.textLength == 0) {
                continue;
            }
            handleToken();
            return true;
        }
    }

    private boolean readToken() {
        int c = next();
        while (c == '\r' || c == '\n') {
            c = next();
        }
        if (c < 0) {
            return false;
        }
        switch (c) {
            case '{':
                this.tokenState.reset(GROUP_START);
                this.unicodeSkips.push(this.unicodeSkip);
                break;
            case '}':
                this.tokenState.reset(GROUP_END);
                if (!this.unicodeSkips.isEmpty()) {
                    this.unicodeSkip = this.unicodeSkips.pop();
                }
                this.skipPending = 0;
                break;
            case '\\': {
                int symbol = next();
                if (symbol == '\'') {
                    // \'hh starts text.
                    unread(symbol);
                    unread('\\');
                    readText();
                } else {
                    readControl(symbol);
                }
                break;
            }
            default:
                unread(c);
                readText();
                break;
        }
        return true;
    }

    private int next() {
        if (this.pushedCount > 0) {
            return this.pushedBack[--this.pushedCount];
        }
        return this.stream.readByte();
    }

    private void unread(int c) {
        if (c >= 0) {
            this.pushedBack[this.pushedCount++] = c;
        }
    }

    private static boolean isLetter(int c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    private static int hexValue(int c) {
        return c < 0 ? -1 : Character.digit((char) c, 16);
    }

    /**
     * A control word (letters, an optional signed number, and a space that ends it, which belongs
     * to the word) or a control symbol (one character that is not a letter).
     */
    private void readControl(int first) {
        this.tokenState.reset(CONTROL_WORD);
        this.tokenState.writeByte('\\');
        if (first < 0) {
            return;
        }
        if (!isLetter(first)) {
            this.tokenState.writeByte(first);
            return;
        }
        int c = first;
        while (isLetter(c)) {
            this.tokenState.writeByte(c);
            c = next();
        }
        int digits = 0;
        if (c == '-') {
            int d = next();
            if (isDigit(d)) {
                this.tokenState.writeByte('-');
                digits++;
                c = d;
            } else {
                unread(d);
            }
        }
        while (isDigit(c)) {
            this.tokenState.writeByte(c);
            digits++;
            c = next();
        }
        this.tokenState.setTokenLength(digits);
        if (c != ' ') {
            unread(c);
        }
        if ("\\bin".equals(this.tokenState.getStringValue()) && digits > 0) {
            readBinary(this.tokenState.parseNumber());
        } else if ("\\uc".equals(this.tokenState.getStringValue()) && digits > 0) {
            this.unicodeSkip = Math.max(0, this.tokenState.parseNumber());
        } else if ("\\u".equals(this.tokenState.getStringValue()) && digits > 0) {
            this.skipPending = this.unicodeSkip;
        }
    }

    /**
     * The data of \binN: N bytes as they are.
     */
    private void readBinary(int count) {
        byte[] data = new byte[0];
        int length = 0;
        while (length < count) {
            int c = next();
            if (c < 0) {
                break;
            }
            if (length == data.length) {
                data = java.util.Arrays.copyOf(data, (int) Math.min(count, 2L * length + 1));
            }
            data[length++] = (byte) c;
        }
        if (length < data.length) {
            byte[] read = new byte[length];
            System.arraycopy(data, 0, read, 0, length);
            data = read;
        }
        this.tokenState.setRawBytes(data);
    }

    /**
     * Plain text and \'hh bytes up to the next group brace or control word; line breaks inside
     * are skipped.
     */
    private void readText() {
        this.tokenState.reset(TEXT);
        this.textLength = 0;
        while (true) {
            int c = next();
            if (c < 0) {
                return;
            }
            if (c == '{' || c == '}') {
                unread(c);
                return;
            }
            if (c == '\r' || c == '\n') {
                continue;
            }
            if (c == '\\') {
                int symbol = next();
                if (symbol != '\'') {
                    unread(symbol);
                    unread(c);
                    return;
                }
                int high = hexValue(next());
                int low = hexValue(next());
                if (high >= 0 && low >= 0) {
                    writeText(high * 16 + low);
                }
                continue;
            }
            writeText(c);
        }
    }

    /**
     * One text byte, or one dropped fallback character of \\uN.
     */
    private void writeText(int c) {
        if (this.skipPending > 0) {
            this.skipPending--;
            return;
        }
        this.tokenState.writeByte(c);
        this.textLength++;
    }
}
