package app.core;

import java.util.ArrayList;

/**
 * The character output under {@link XmlWriter2}: it builds the markup of start tags, attributes,
 * escaped text and end tags and writes it, encoded, into a stream when flushed (the encoding's
 * preamble first). A start tag stays open for attributes until content, a child or its end
 * follows. Line breaks and indents are written by XmlWriter2 itself, which reads indentChar and
 * indentSize here.
 */
final class XmlOutput {
    private final ByteSink2 output;
    private final TextEncoding encoding;
    private final StringBuilder pending = new StringBuilder();
    private final ArrayList<String> open = new ArrayList<String>();
    /** True while the start tag of the innermost element can still take attributes. */
    private boolean tagOpen;
    private int indentMode;
    /** With raw on, '>' in text is left as it is; only the characters XML requires are escaped. */
    private boolean raw;
    private boolean preambleWritten;

    XmlOutput(ByteSink2 output, TextEncoding encoding) {
        this.output = output;
        this.encoding = encoding;
    }

    /** 1 when XmlWriter2 indents its output, else 0. */
    int indentMode() {
        return this.indentMode;
    }

    void setIndentMode(int mode) {
        this.indentMode = mode;
    }

    char indentChar() {
        return ' ';
    }

    int indentSize() {
        return 2;
    }

    void setRaw(boolean raw) {
        this.raw = raw;
    }

    /** The XML declaration, with the name of the encoding. */
    void startDocument() {
        this.pending.append("<?xml version=\"1.0\" encoding=\"").append(this.encoding.getWebName())
                .append("\" standalone=\"yes\"?>");
    }

    /** Puts the root element on a line of its own when indenting. */
    void startBody() {
        if (this.indentMode == 1) {
            this.pending.append("\r\n");
        }
    }

    /** Closes the elements still open. */
    void endDocument() {
        while (!this.open.isEmpty()) {
            closeInline();
        }
    }

    /** Opens a start tag; it takes attributes until something else is written. */
    void writeName(String name) {
        closeStartTag();
        this.pending.append('<').append(name);
        this.open.add(name);
        this.tagOpen = true;
    }

    /** Opens a start tag with a prefix, declaring the prefix's namespace when one is given. */
    void writeQualified(String prefix, String localName, String namespaceUri, String unused) {
        writeName(StringUtils3.isNotEmpty(prefix) ? prefix + ":" + localName : localName);
        if (namespaceUri != null) {
            writeAttr(StringUtils3.isNotEmpty(prefix) ? "xmlns:" + prefix : "xmlns", namespaceUri);
        }
    }

    void writeAttr(String name, String value) {
        this.pending.append(' ').append(name).append("=\"");
        escape(value, true);
        this.pending.append('"');
    }

    /** Text content, escaped. */
    void writeString(String text) {
        closeStartTag();
        escape(text, false);
    }

    /** Markup or text written as it is, after the pending start tag is closed. */
    void write(String text) {
        closeStartTag();
        if (text != null) {
            this.pending.append(text);
        }
    }

    /** Text written as it is; the caller may be finishing the pending start tag itself. */
    void writeRaw(String text) {
        this.tagOpen = false;
        if (text != null) {
            this.pending.append(text);
        }
    }

    /** An entity declaration. */
    void writeEntity(String name, String value) {
        closeStartTag();
        this.pending.append("<!ENTITY ").append(name).append(" \"");
        escape(value, true);
        this.pending.append("\">");
    }

    /** Ends the innermost element with an end tag, even when it has no content. */
    void closeBlock() {
        if (this.open.isEmpty()) {
            return;
        }
        closeStartTag();
        this.pending.append("</").append(this.open.remove(this.open.size() - 1)).append('>');
    }

    /** Ends the innermost element; one without content becomes an empty tag. */
    void closeInline() {
        if (this.open.isEmpty()) {
            return;
        }
        String name = this.open.remove(this.open.size() - 1);
        if (this.tagOpen) {
            this.pending.append("/>");
            this.tagOpen = false;
        } else {
            this.pending.append("</").append(name).append('>');
        }
    }

    /** Writes what was built so far, encoded, into the stream. */
    void flush() {
        if (!this.preambleWritten) {
            byte[] preamble = this.encoding.getPreamble();
            if (preamble.length > 0) {
                this.output.write(preamble, 0, preamble.length);
            }
            this.preambleWritten = true;
        }
        if (this.pending.length() > 0) {
            byte[] bytes = this.encoding.getBytes(this.pending.toString());
            this.output.write(bytes, 0, bytes.length);
            this.pending.setLength(0);
        }
    }

    /** Drops what was not flushed yet and forgets the open elements. */
    void reset() {
        this.pending.setLength(0);
        this.open.clear();
        this.tagOpen = false;
    }

    private void closeStartTag() {
        if (this.tagOpen) {
            this.pending.append('>');
            this.tagOpen = false;
        }
    }

    private void escape(String text, boolean attribute) {
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    this.pending.append("&amp;");
                    break;
                case '<':
                    this.pending.append("&lt;");
                    break;
                case '>':
                    this.pending.append(this.raw ? ">" : "&gt;");
                    break;
                case '"':
                    this.pending.append(attribute ? "&quot;" : "\"");
                    break;
                case '\r':
                case '\n':
                case '\t':
                    if (attribute) {
                        this.pending.append("&#").append((int) c).append(';');
                    } else {
                        this.pending.append(c);
                    }
                    break;
                default:
                    this.pending.append(c);
            }
        }
    }
}
