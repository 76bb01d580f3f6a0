package app.layout;

import java.util.ArrayList;

/**
 * Writes XML forward only, into a StringBuilder or, encoded, into a stream. An element's start
 * tag stays open for attributes until content, a child or its end follows; an element that gets
 * no content ends as an empty tag. With indenting on, each start tag and each end tag after child
 * elements goes on a new line, indented by the nesting depth.
 */
public class XmlWriter2 {

    private final StringBuilder out;

    private final ByteStream stream;

    private final TextDecoder encoding;

    /**
     * How much of out has been written to the stream.
     */
    private int flushed;

    private final ArrayList<String> open = new ArrayList<>();

    /**
     * True while the start tag of the innermost element can still take attributes.
     */
    private boolean tagOpen;

    /**
     * Whether the innermost open element has child elements, for placing its end tag.
     */
    private final ArrayList<Boolean> hasChildren = new ArrayList<>();

    private boolean indent;

    private int indentCount = 2;

    private char indentChar = ' ';

    private boolean closed;

    public XmlWriter2(StringBuilder target) {
        this.out = target;
        this.stream = null;
        this.encoding = null;
    }

    public XmlWriter2(ByteStream stream, TextDecoder encoding) {
        this.out = new StringBuilder();
        this.stream = stream;
        this.encoding = encoding;
    }

    public void setIndent(boolean on) {
        this.indent = on;
    }

    /**
     * Turns indenting on with count indent characters a level.
     */
    public void setIndent(int count) {
        this.indent = true;
        this.indentCount = count;
    }

    /**
     * Sets how many indent characters a nesting level gets, without turning indenting on or off
     * (0: formatted output puts each tag on a line of its own, unindented).
     */
    public void setIndentLevel(int count) {
        this.indentCount = count;
    }

    public void setIndentChar(char c) {
        this.indentChar = c;
    }

    public void setPrettyPrint(boolean on) {
        this.indent = on;
    }

    public void setFormatted(boolean on) {
        this.indent = on;
    }

    /**
     * Writes the XML declaration, saying standalone="yes" when standalone is set.
     */
    public void startDocument(boolean standalone) {
        String name = encoding == null ? "UTF-8" : encoding.getCharset().name();
        out.append("<?xml version=\"1.0\" encoding=\"").append(name).append('"');
        if (standalone) {
            out.append(" standalone=\"yes\"");
        }
        out.append("?>");
    }

    public void startDocument() {
        startDocument(false);
    }

    /**
     * Ends every element still open and writes out what is buffered.
     */
    public void endDocument() {
        while (!open.isEmpty()) {
            endElement();
        }
        flush();
    }

    private void newLine(int depth) {
        if (!indent || out.length() == 0) {
            return;
        }
        out.append('\n');
        for (int i = 0; i < depth * indentCount; i++) {
            out.append(indentChar);
        }
    }

    private void closeTag() {
        if (tagOpen) {
            out.append('>');
            tagOpen = false;
        }
    }

    public void startElement(String name) {
        closeTag();
        if (!hasChildren.isEmpty()) {
            hasChildren.set(hasChildren.size() - 1, Boolean.TRUE);
        }
        newLine(open.size());
        out.append('<').append(name);
        open.add(name);
        hasChildren.add(Boolean.FALSE);
        tagOpen = true;
    }

    /**
     * Adds an attribute to the start tag just written; the value is escaped.
     */
    public void writeAttribute(String name, String value) {
        if (!tagOpen) {
            throw new IllegalStateException("attribute " + name + " outside a start tag");
        }
        out.append(' ').append(name).append("=\"");
        escape(value == null ? "" : value, true);
        out.append('"');
    }

    /**
     * An attribute named prefix:localName (just localName without a prefix); the namespace is
     * not written here.
     */
    public void attribute(String prefix, String localName, String namespace, String value) {
        writeAttribute(prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName, value);
    }

    public void writeNamespacedAttribute(String name, String namespace, String value) {
        writeAttribute(name, value);
    }

    /** Adds the attribute name="value" to the start tag just written (as writeAttribute). */
    public void attribute(String name, String value) {
        writeAttribute(name, value);
    }

    /** Adds a qualified attribute (e.g. "xml:space"); the namespace is not written here. */
    public void attribute(String name, String namespace, String value) {
        writeNamespacedAttribute(name, namespace, value);
    }

    public void endElement() {
        String name = open.remove(open.size() - 1);
        boolean children = hasChildren.remove(hasChildren.size() - 1);
        if (tagOpen) {
            out.append("/>");
            tagOpen = false;
            return;
        }
        if (children) {
            newLine(open.size());
        }
        out.append("</").append(name).append('>');
    }

    /**
     * Text content, with &, < and > escaped.
     */
    public void writeText(String text) {
        closeTag();
        escape(text == null ? "" : text, false);
    }

    /**
     * Markup written as given.
     */
    public void writeRaw(String markup) {
        closeTag();
        out.append(markup);
    }

    /**
     * An element holding only the given text.
     */
    public void writeElementString(String name, String value) {
        startElement(name);
        writeText(value);
        endElement();
    }

    private void escape(String s, boolean inAttribute) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append(inAttribute ? "&quot;" : "\"");
                    break;
                case '\n':
                    out.append(inAttribute ? "&#xA;" : "\n");
                    break;
                case '\r':
                    out.append("&#xD;");
                    break;
                case '\t':
                    out.append(inAttribute ? "&#x9;" : "\t");
                    break;
                default:
                    out.append(c);
            }
        }
    }

    /**
     * Writes what is buffered to the stream; text written to a StringBuilder is already there.
     */
    public void flush() {
        if (stream != null && flushed < out.length()) {
            byte[] bytes = encoding.encode(out.substring(flushed));
            stream.write(bytes, 0, bytes.length);
            flushed = out.length();
            stream.flush();
        }
    }

    /**
     * Ends the document and closes the stream.
     */
    public void close() {
        if (closed) {
            return;
        }
        endDocument();
        closed = true;
        if (stream != null) {
            stream.close();
        }
    }
}
