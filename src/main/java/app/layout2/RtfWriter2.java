package app.layout2;

import app.core.TextEncoding;

/**
 * Writes RTF tokens to a text emitter: control words (names are passed with their backslash, a
 * destination name with its leading \*), groups, text and hex data. A control word is ended by a
 * space only when the next token could be read as part of it (text, a number or hex). Text is
 * escaped: \ { } get a backslash, characters outside ASCII become \'hh in the current charset or
 * a Unicode control word followed by a one-byte fallback. Line breaks are cosmetic and written only when the current
 * line is not empty.
 */
final class RtfWriter2 {

    /** Text flag: ';' is escaped, for entries that a semicolon ends (font names). */
    static final int ESCAPE_SEMICOLON = 0x1;

    /** Text flag: non-ASCII is written as bytes of the current charset only, with no Unicode control word. */
    static final int CHARSET_ONLY = 0x2;

    /** Text flag: index entry text, where ':' separates the levels and is kept as it is. */
    static final int INDEX_ENTRY = 0x4;

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Hex data is broken into lines of this many bytes. */
    private static final int HEX_LINE_BYTES = 64;

    private TextEmitter output;

    private TextEncoding charset = TextEncoding.forCodePage(1252);

    /** The last token was a control word that a following letter, digit or space would extend. */
    private boolean needsDelimiter;

    private boolean lineEmpty = true;

    private int hexColumn;

    RtfWriter2(TextEmitter output) {
        this.output = output;
    }

    /** The emitter the tokens go to. */
    final TextEmitter getListHandler() {
        return output;
    }

    final void setOutput(TextEmitter output) {
        flush();
        this.output = output;
    }

    final void setCharset(TextEncoding charset) {
        this.charset = charset;
    }

    final void flush() {
        output.flush();
    }

    // ---- low level ----

    private void raw(String text) {
        if (text.isEmpty()) {
            return;
        }
        output.writeText(text);
        lineEmpty = text.endsWith("\n");
    }

    /** Ends a pending control word before text that would otherwise continue it. */
    private void beforeText() {
        if (needsDelimiter) {
            raw(" ");
            needsDelimiter = false;
        }
    }

    private void word(String name) {
        raw(name);
        needsDelimiter = true;
    }

    private void symbol(String text) {
        raw(text);
        needsDelimiter = false;
    }

    // ---- control words ----

    final void writeControlWord(String name) {
        word(name);
    }

    final void writeControlWord(String name, int value) {
        word(name + value);
    }

    /** A null value writes nothing. */
    final void writeControlWord(String name, Integer value) {
        if (value != null) {
            writeControlWord(name, value.intValue());
        }
    }

    final void writeControl(String name) {
        word(name);
    }

    final void write(String name) {
        word(name);
    }

    final void writeIfNotEmpty(String name) {
        if (name != null && !name.isEmpty()) {
            word(name);
        }
    }

    final void writeInt(String name, int value) {
        writeControlWord(name, value);
    }

    final void writeInt(String name, Integer value) {
        writeControlWord(name, value);
    }

    final void writeControlValue(String name, int value) {
        writeControlWord(name, value);
    }

    /** The control word and its text parameter as one word (e.g. \proptype30). */
    final void writeControlPair(String name, String value) {
        word(name + value);
    }

    final void writeControlPair(String name, int value) {
        writeControlWord(name, value);
    }

    final void writeControlIfNotEqual(String name, int value, int defaultValue) {
        if (value != defaultValue) {
            writeControlWord(name, value);
        }
    }

    /** The control word alone when the flag is set, nothing otherwise. */
    final void writeControlIf(String name, boolean flag) {
        if (flag) {
            word(name);
        }
    }

    final void writeFlag(String name, boolean flag) {
        writeControlIf(name, flag);
    }

    /** A toggle property: \b on, \b0 off. */
    final void writeToggleControl(String name, boolean on) {
        word(on ? name : name + "0");
    }

    /** A property written with an explicit value: \striked1 or \striked0. */
    final void writeBoolControl(String name, boolean on) {
        writeControlWord(name, on ? 1 : 0);
    }

    final void writeBoolValue(String name, boolean on) {
        writeBoolControl(name, on);
    }

    /**
     * A preferred width as its type word (0 none, 1 auto, 2 fiftieths of a percent, 3 twips) and
     * its width word.
     */
    final void writePreferredWidth(String widthName, String typeName, PreferredWidth width) {
        writeControlWord(typeName, width.getRawType());
        writeControlWord(widthName, width.getRawValue());
    }

    // ---- groups ----

    final void openGroup() {
        symbol("{");
    }

    /** Opens a group that starts with the given control word or destination. */
    final void openNamedGroup(String name) {
        openGroup();
        word(name);
    }

    final void beginDestination(String name) {
        openNamedGroup(name);
    }

    final void writeStart(String name) {
        openNamedGroup(name);
    }

    final void closeGroup() {
        symbol("}");
    }

    final void endDestination() {
        closeGroup();
    }

    final void writeCloseBrace() {
        closeGroup();
    }

    final void endGroup() {
        closeGroup();
    }

    /** {\name N}: a group of one control word with its parameter. */
    final void writeNamedGroup(String name, int value) {
        openGroup();
        writeControlWord(name, value);
        closeGroup();
    }

    final void writeNamedGroup(String name, Integer value) {
        if (value != null) {
            writeNamedGroup(name, value.intValue());
        }
    }

    final void writeDestination(String name, int value) {
        writeNamedGroup(name, value);
    }

    /** {\name text}; a null or empty text writes no group. */
    final void writeGroup(String name, String text) {
        writeGroupWithText(name, text, 0);
    }

    final void writeDestination(String name, String text) {
        writeGroup(name, text);
    }

    final void writeTextDestination(String name, String text) {
        writeGroup(name, text);
    }

    final void writeUnicodeGroup(String name, String text) {
        writeGroup(name, text);
    }

    final void writeGroupWithText(String name, String text, int flags) {
        if (text == null || text.isEmpty()) {
            return;
        }
        openNamedGroup(name);
        writeEscapedText(text, flags);
        closeGroup();
    }

    /** Ends a table entry or a list item (color, font, style tables). */
    final void endStatement() {
        symbol(";");
    }

    final void endEntry() {
        endStatement();
    }

    // ---- text ----

    final void writeText(String text) {
        writeEscapedText(text, 0);
    }

    final void writeEscaped(String text) {
        writeEscapedText(text, 0);
    }

    final void writeRunText(String text, int flags) {
        writeEscapedText(text, flags);
    }

    /** A number as text, e.g. an element of a shape property array. */
    final void writeInt(int value) {
        beforeText();
        raw(Integer.toString(value));
    }

    /** Text as it is, with no escaping; a trailing control word is ended as any other. */
    final void writeRaw(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        char first = text.charAt(0);
        if (first != '\\' && first != '{' && first != '}') {
            beforeText();
        }
        raw(text);
        int i = text.length() - 1;
        while (i >= 0 && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '-')) {
            i--;
        }
        int end = i;
        while (i >= 0 && isAsciiLetter(text.charAt(i))) {
            i--;
        }
        needsDelimiter = end > i && i >= 0 && text.charAt(i) == '\\';
    }

    final void writeEscapedText(String text, int flags) {
        if (text == null || text.isEmpty()) {
            return;
        }
        StringBuilder b = new StringBuilder(text.length() + 8);
        boolean delimit = needsDelimiter;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String word = null;
            switch (c) {
                case '\\':
                case '{':
                case '}':
                    b.append('\\').append(c);
                    delimit = false;
                    continue;
                case '\t':
                    word = "\\tab";
                    break;
                case '\u000b':
                case '\n':
                    word = "\\line";
                    break;
                case '\r':
                    word = "\\par";
                    break;
                case '\u00a0':
                    b.append("\\~");
                    delimit = false;
                    continue;
                case '\u00ad':
                    b.append("\\-");
                    delimit = false;
                    continue;
                case '\u2011':
                    b.append("\\_");
                    delimit = false;
                    continue;
                case ';':
                    if ((flags & ESCAPE_SEMICOLON) != 0) {
                        appendHexByte(b, (byte) ';');
                        delimit = false;
                        continue;
                    }
                    break;
                default:
                    break;
            }
            if (word != null) {
                b.append(word);
                delimit = true;
                continue;
            }
            if (c >= 0x20 && c < 0x80) {
                if (delimit) {
                    b.append(' ');
                    delimit = false;
                }
                b.append(c);
                continue;
            }
            if (c < 0x20) {
                appendHexByte(b, (byte) c);
                delimit = false;
                continue;
            }
            // Outside ASCII.
            byte[] bytes = charset.encode(String.valueOf(c));
            boolean encodable = bytes.length > 0 && !(bytes.length == 1 && bytes[0] == '?');
            if ((flags & CHARSET_ONLY) != 0) {
                if (encodable) {
                    for (byte one : bytes) {
                        appendHexByte(b, one);
                    }
                } else {
                    if (delimit) {
                        b.append(' ');
                    }
                    b.append('?');
                }
                delimit = false;
                continue;
            }
            b.append("\\u").append((int) (short) c);
            // The one-byte fallback for readers without Unicode (uc1).
            if (encodable && bytes.length == 1) {
                appendHexByte(b, bytes[0]);
            } else {
                b.append('?');
            }
            delimit = false;
        }
        raw(b.toString());
        needsDelimiter = delimit;
    }

    private static boolean isAsciiLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static void appendHexByte(StringBuilder b, byte value) {
        b.append("\\'").append(HEX[(value >> 4) & 0xF]).append(HEX[value & 0xF]);
    }

    // ---- separators and line breaks (cosmetic) ----

    /** An explicit space, e.g. between a destination name and its hex data. */
    final void writeSpace() {
        raw(" ");
        needsDelimiter = false;
    }

    final void writeLineBreak() {
        if (!lineEmpty) {
            // A space ends a pending control word; readers ignore the line break itself.
            if (needsDelimiter) {
                raw(" ");
                needsDelimiter = false;
            }
            raw("\r\n");
        }
        hexColumn = 0;
    }

    final void endLine() {
        writeLineBreak();
    }

    final void doubleNewLine() {
        writeLineBreak();
    }

    final void toggleBlock() {
        writeLineBreak();
    }

    final void flushGroup() {
        writeLineBreak();
    }

    final void startGroup() {
        writeLineBreak();
    }

    final void openEntry() {
        writeLineBreak();
    }

    final void writeSeparator() {
        writeLineBreak();
    }

    final void wrapBeforeToken() {
        writeLineBreak();
    }

    // ---- binary data as hex ----

    /** Starts hex data: it begins on a new line. */
    final void beginBinary() {
        writeLineBreak();
    }

    final void writeHexByte(byte value) {
        beforeText();
        raw(new String(new char[] { HEX[(value >> 4) & 0xF], HEX[value & 0xF] }));
        if (++hexColumn == HEX_LINE_BYTES) {
            writeLineBreak();
        }
    }

    final void writeHexBytes(byte[] data) {
        writeBytes(data, 0, data.length);
    }

    final void writeBytes(byte[] data) {
        writeBytes(data, 0, data.length);
    }

    /** The bytes from start (inclusive) to end (exclusive) as hex. */
    final void writeBytes(byte[] data, int start, int end) {
        for (int i = start; i < end; i++) {
            writeHexByte(data[i]);
        }
    }

    final void writeShort(short value) {
        writeHexByte((byte) value);
        writeHexByte((byte) (value >> 8));
    }

    final void writeIntLittleEndian(int value) {
        for (int i = 0; i < 4; i++) {
            writeHexByte((byte) (value >> (8 * i)));
        }
    }
}
