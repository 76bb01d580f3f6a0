package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * The {@link BaseXmlWriter} that writes through a character {@link Writer}, buffering what it is
 * given. Text and attribute values are escaped; a character above the highest one the output
 * encoding carries is written as a character reference, and a character XML cannot carry at all
 * goes through the configuration's {@link CharHandler}.
 */
class BufferedXmlWriter extends BaseXmlWriter {

    private static final int BUFFER_SIZE = 2048;

    private final Writer out;
    private final OutputStream stream;
    private final String encoding;
    /** The highest character written as itself. */
    private final int highestChar;
    private final char[] buffer = new char[BUFFER_SIZE];
    private int ptr;
    private boolean closed;

    /**
     * @param out       where the characters go
     * @param config    the writer configuration
     * @param encoding  the encoding the output is in (written in the XML declaration); may be null
     * @param autoClose whether closing this writer closes out (and the stream) too
     * @param stream    the byte stream under out, or null when out is the caller's own writer
     * @param bits      the bit size of the characters the encoding carries: 16 for all of them,
     *                  8 for Latin-1, 7 for ASCII; -1 to tell from the encoding name
     */
    BufferedXmlWriter(Writer out, WriterConfig config, String encoding, boolean autoClose, OutputStream stream, int bits) {
        super(config, encoding, autoClose);
        this.out = out;
        this.stream = stream;
        this.encoding = encoding;
        this.highestChar = highestCharOf(bits < 0 ? bitsOf(encoding) : bits);
    }

    private static int highestCharOf(int bits) {
        return bits >= 16 ? 0xFFFF : (1 << bits) - 1;
    }

    /** 16 for the Unicode encodings (and unknown ones), 8 for the Latin-1 family, 7 for ASCII. */
    private static int bitsOf(String encoding) {
        if (encoding == null) {
            return 16;
        }
        String name = encoding.toUpperCase(java.util.Locale.ROOT);
        if (name.startsWith("ISO-8859") || name.startsWith("ISO8859") || name.equals("LATIN1")) {
            return 8;
        }
        if (name.equals("US-ASCII") || name.equals("ASCII")) {
            return 7;
        }
        return 16;
    }

    // ---- buffering

    private void put(char c) {
        if (ptr == buffer.length) {
            flushBuffer();
        }
        buffer[ptr++] = c;
        if (c == '\n') {
            lineNumber++;
            columnNumber = ptr;
        }
    }

    private void put(String text, int start, int length) {
        for (int i = start; i < start + length; i++) {
            put(text.charAt(i));
        }
    }

    private void put(String text) {
        put(text, 0, text.length());
    }

    private void flushBuffer() {
        if (ptr > 0) {
            try {
                out.write(buffer, 0, ptr);
            } catch (IOException e) {
                throw sneaky(e);
            }
            absPos += ptr;
            columnNumber -= ptr;
            ptr = 0;
        }
    }

    /** Writes c escaped for text (inAttribute false) or for a double-quoted attribute value. */
    private void putEscaped(char c, boolean inAttribute) {
        switch (c) {
            case '&':
                put("&amp;");
                return;
            case '<':
                put("&lt;");
                return;
            case '>':
                put("&gt;");
                return;
            case '"':
                if (inAttribute) {
                    put("&quot;");
                    return;
                }
                break;
            case '\t':
            case '\n':
            case '\r':
                if (inAttribute || c == '\r') {
                    put("&#" + (int) c + ";");
                    return;
                }
                put(c);
                return;
            default:
                break;
        }
        if (c < 0x20 || c == 0xFFFE || c == 0xFFFF) {
            // not an XML character: the character handler decides what takes its place
            putEscaped(charAt(c), inAttribute);
            return;
        }
        if (c > highestChar && !Character.isSurrogate(c)) {
            put("&#" + (int) c + ";");
            return;
        }
        put(c);
    }

    private void putEscaped(String text, int start, int length, boolean inAttribute) {
        for (int i = start; i < start + length; i++) {
            char c = text.charAt(i);
            if (Character.isHighSurrogate(c) && i + 1 < start + length && highestChar < 0xFFFF) {
                put("&#" + text.codePointAt(i) + ";");
                i++;
                continue;
            }
            putEscaped(c, inAttribute);
        }
    }

    private void putAttribute(String name, String value) {
        put(' ');
        put(name);
        put("=\"");
        if (value != null) {
            putEscaped(value, 0, value.length(), true);
        }
        put('"');
    }

    private static String qualified(String prefix, String localName) {
        return prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
    }

    // ---- BaseXmlWriter

    /** Hands the buffered output on (done before an error is reported, so the output is complete). */
    @Override
    public void checkInit() {
        flushPending();
    }

    /** {@code <!DOCTYPE root PUBLIC "pubId" "sysId">}, SYSTEM with only a system id, neither without ids. */
    @Override
    public void writeDoctype(String root, String pubId, String sysId) throws IOException {
        put("<!DOCTYPE ");
        put(root);
        if (pubId != null && sysId != null) {
            put(" PUBLIC \"" + pubId + "\" \"" + sysId + "\"");
        } else if (sysId != null) {
            put(" SYSTEM \"" + sysId + "\"");
        }
        put('>');
    }

    /** Writes the characters of name from start, length of them, as they are. */
    @Override
    public void writeRange(String name, int start, int length) {
        put(name, start, length);
    }

    /** Writes the name as it is. */
    @Override
    public void writeName(String name) {
        put(name);
    }

    /**
     * A CDATA section of the text; when the text holds "]]&gt;" (which cannot be inside one)
     * nothing is written and the position of that sequence is returned, otherwise -1.
     */
    @Override
    public int indexOfName(String name) {
        int bad = name.indexOf("]]>");
        if (bad >= 0) {
            return bad;
        }
        put("<![CDATA[");
        put(name);
        put("]]>");
        return -1;
    }

    /** Opens a start tag: "&lt;" and the qualified name. */
    @Override
    public void writeStart(String start) {
        put('<');
        put(start);
    }

    /** An end tag of the qualified name. */
    @Override
    public void writeEnd(String name) {
        put("</");
        put(name);
        put('>');
    }

    /**
     * A comment of the text; when the text holds "--" (which cannot be inside one) nothing is
     * written and its position is returned, otherwise -1.
     */
    @Override
    public int indexOfValue(String contents) {
        int bad = contents.indexOf("--");
        if (bad >= 0) {
            return bad;
        }
        put("<!--");
        put(contents);
        put("-->");
        return -1;
    }

    /** An attribute of the open start tag, its value escaped. */
    @Override
    public void writeAttributeValue(String prefix, String localName, String namespaceURI, String contents) {
        putAttribute(qualified(prefix, localName), contents);
    }

    /** Writes the characters as they are. */
    @Override
    public void writeChars(char[] chars, int offset, int length) throws IOException {
        for (int i = offset; i < offset + length; i++) {
            put(chars[i]);
        }
    }

    /** Writes the text as it is. */
    @Override
    public void writeRaw(String text) throws IOException {
        put(text);
    }

    /** Writes the text as element content, escaped. */
    @Override
    public void writeLiteral(String text) {
        putEscaped(text, 0, text.length(), false);
    }

    /** A namespace declaration on the open start tag; an empty prefix declares the default namespace. */
    @Override
    public void writeNamespace(String uri, String prefix) {
        putAttribute(prefix == null || prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix, uri);
    }

    /** An attribute of the open start tag, its value escaped. */
    @Override
    public void writeAttribute(String name, String value) {
        putAttribute(name, value);
    }

    /** The length of the prefix of the qualified name (the position of its colon), -1 without one. */
    @Override
    public int lookupPrefix(String qualifiedName, String namespaceURI) {
        return qualifiedName == null ? -1 : qualifiedName.indexOf(':');
    }

    /** The XML declaration, with the encoding when it is known. */
    @Override
    public void startDocument() {
        put("<?xml version=\"1.0\"");
        if (encoding != null) {
            put(" encoding=\"" + encoding + "\"");
        }
        put("?>");
    }

    /** Hands everything written on. */
    @Override
    public void endDocument() {
        flushPending();
    }

    @Override
    protected int getOffset() {
        return ptr;
    }

    /** Writes the characters as element content, escaped. */
    @Override
    public void writeText(char[] buf, int start, int len) throws IOException {
        putEscaped(new String(buf, start, len), 0, len, false);
    }

    /** An attribute named prefix:localName whose value is the first len characters of buf. */
    @Override
    public void writeQualifiedName(String prefix, String localName, char[] buf, int len) throws IOException {
        putAttribute(qualified(prefix, localName), new String(buf, 0, len));
    }

    /** An entity declaration: {@code <!ENTITY name "value">}. */
    @Override
    public void writeEntity(String name, String value) {
        put("<!ENTITY ");
        put(name);
        put(" \"");
        putEscaped(value, 0, value.length(), true);
        put("\">");
    }

    @Override
    protected OutputStream createStream() {
        return stream;
    }

    @Override
    protected Writer createWriter() {
        return out;
    }

    /**
     * Closes the writer: the buffered output goes out, and the underlying writer (with its
     * stream) is closed when auto-close is set or forceClose asks for it; otherwise it is only
     * flushed.
     */
    @Override
    public void writeBoolean(boolean forceClose) throws IOException {
        if (closed) {
            return;
        }
        flushBuffer();
        if (forceOutput || forceClose) {
            closed = true;
            out.close();
            if (stream != null) {
                stream.close();
            }
        } else {
            out.flush();
        }
    }

    @Override
    public void flushPending() {
        flushBuffer();
        try {
            out.flush();
        } catch (IOException e) {
            throw sneaky(e);
        }
    }

    /** An attribute named name whose value is the first len characters of buf. */
    @Override
    public void writeCharBuffer(String name, char[] buf, int len) throws IOException {
        putAttribute(name, new String(buf, 0, len));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
