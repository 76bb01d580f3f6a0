package app.layout2;

import app.core.ByteSink2;
import app.core.TextEncoding;
import java.util.ArrayList;

/**
 * Writes markup as XHTML text into a byte stream, in the encoding of the save options. A start tag
 * stays open after openElement so that attributes can follow; the first content or nested element
 * ends it. A void element (node type 1, such as br or img) is written as "&lt;br /&gt;". The text is
 * kept in memory and goes to the stream on close, finish or endDocument.
 */
final class BinaryXmlWriter {
    private static final int EMPTY = 1;
    private static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";

    private ByteSink2 out;
    private TextEncoding encoding;
    private StringBuilder text = new StringBuilder();
    private ArrayList<String> openTags = new ArrayList<String>();
    private boolean startTagOpen;
    private boolean voidElement;

    BinaryXmlWriter(ByteSink2 out, HtmlSaveOptions options) {
        this.out = out;
        this.encoding = options.getEncoding() != null ? options.getEncoding() : TextEncoding.utf8();
    }

    /**
     * Opens the html root element with the XHTML namespace.
     */
    final void openRootElement(String name) {
        openElement(name, 0);
        writeAttribute("xmlns", XHTML_NAMESPACE);
    }

    final void openElement(String name, int nodeType) {
        endStartTag();
        text.append('<').append(name);
        openTags.add(name);
        startTagOpen = true;
        voidElement = nodeType == EMPTY;
    }

    /**
     * Ends the innermost open element, which must be the one named. A void element gets " /&gt;",
     * any other element an end tag even when it is empty.
     */
    final void closeElement(String name) {
        if (openTags.isEmpty() || !openTags.get(openTags.size() - 1).equals(name)) {
            throw new IllegalStateException("Element " + name + " is not the open element.");
        }
        openTags.remove(openTags.size() - 1);
        if (startTagOpen && voidElement) {
            text.append(" />");
            startTagOpen = false;
            voidElement = false;
            return;
        }
        endStartTag();
        text.append("</").append(name).append('>');
    }

    /**
     * Writes an element that holds only the given text.
     */
    final void writeElement(String name, String value) {
        openElement(name, 0);
        writeString(value);
        closeElement(name);
    }

    final void writeAttribute(String name, String value) {
        if (!startTagOpen) {
            throw new IllegalStateException("Attribute " + name + " outside a start tag.");
        }
        text.append(' ').append(name).append("=\"");
        escape(value, true);
        text.append('"');
    }

    final void writeEntry(String name, String value) {
        writeAttribute(name, value);
    }

    /**
     * Writes text as it is: markup, entities and style sheets that are already encoded.
     */
    final void writeText(String value) {
        endStartTag();
        if (value != null) {
            text.append(value);
        }
    }

    /**
     * Writes character data, escaping the characters that markup gives a meaning.
     */
    final void writeString(String value) {
        endStartTag();
        escape(value, false);
    }

    /**
     * Writes already encoded text; with onOwnLine set it starts on a new line, as a block of
     * markup of its own does.
     */
    final void visitToggle(String value, boolean onOwnLine) {
        endStartTag();
        if (onOwnLine) {
            text.append("\r\n");
        }
        if (value != null) {
            text.append(value);
        }
    }

    /**
     * Opens a conditional comment such as "&lt;!--[if gte mso 9]&gt;", which only the named
     * readers look inside.
     */
    final void openConditionalComment(String condition) {
        endStartTag();
        text.append("<!--[if ").append(condition).append("]>");
    }

    final void closeConditionalComment() {
        endStartTag();
        text.append("<![endif]-->");
    }

    /**
     * Ends a pending start tag and hands all text written so far to the stream.
     */
    final void close() {
        endStartTag();
        flushText();
    }

    /**
     * Ends every element still open, then hands the text to the stream.
     */
    final void finish() {
        while (!openTags.isEmpty()) {
            closeElement(openTags.get(openTags.size() - 1));
        }
        flushText();
        out.flush();
    }

    final void endDocument() {
        finish();
    }

    private void endStartTag() {
        if (startTagOpen) {
            text.append('>');
            startTagOpen = false;
            voidElement = false;
        }
    }

    private void flushText() {
        if (text.length() == 0) {
            return;
        }
        out.writeBytes(encoding.encode(text.toString()));
        text.setLength(0);
    }

    private void escape(String value, boolean inAttribute) {
        if (value == null) {
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    text.append("&amp;");
                    break;
                case '<':
                    text.append("&lt;");
                    break;
                case '>':
                    text.append("&gt;");
                    break;
                case '"':
                    if (inAttribute) {
                        text.append("&quot;");
                    } else {
                        text.append(c);
                    }
                    break;
                default:
                    text.append(c);
                    break;
            }
        }
    }
}
