/*
 * Writes XML elements, attributes and text through an XmlOutput, keeping its own nesting depth and
 * indentation level. beginStartTag increases the depth and records in a bit set whether that
 * element raised the indent level, and closeElementInternal reads that bit back to undo exactly
 * that raise. After multi-line content, pendingNewline defers a line break and indentation until
 * the next start or end tag. Attribute values and text pass through removeInvalidChars to drop
 * code points outside the XML character range. The static sanitizeNames helper maps invalid XML
 * names to valid, unique replacements.
 */
package app.core;

import java.util.BitSet;
import java.util.Iterator;

public class XmlWriter2 implements ElementWriter {
   
    private XmlOutput writer;
    /**
     * Number of currently open elements counted by beginStartTag; closeElementInternal never lets
     * it drop below zero.
     */
    private int depth;
    /**
     * Set after indented multi-line content; flushPendingNewline then writes CRLF and indentation
     * before the next tag.
     */
    private boolean pendingNewline;
    /**
     * Multiplied by the writer's indent size to build the indentation string.
     */
    private int indentLevel;
    private StringBuilder buffer;
    /**
     * Reused by containsInvalidXmlChar so checking a value does not allocate a new iterator each
     * time.
     */
    private CodePointIterator codePointBuffer = new CodePointIterator("");
    /**
     * Bit d is true when the element opened at depth d increased indentLevel.
     */
    private BitSet raisedIndent = new BitSet();


    public XmlWriter2(ByteSink2 output, TextEncoding encoder, boolean indent) {
        // Code page 65000 (UTF-7): write the "+/v8-" signature when the encoder has no preamble
        if (encoder.getCodePage() == 65_000) {
            encoder.getMimeName();
            byte[] preamble = encoder.getPreamble();
            if (preamble.length == 0) {
                output.write(new byte[] { (byte)0x2B, (byte)0x2F, (byte)0x76, (byte)0x38, (byte)0x2D }, 0, 5);
            }
        }
        this.writer = new XmlOutput(output, encoder);
        this.buffer = new StringBuilder(1024 * 2);
        // With indent on, indent mode 1 is set and the document and body are started immediately.
        if (indent) {
            this.writer.setIndentMode(1);
            this.writer.startDocument();
            this.writer.startBody();
        }
    }

    public XmlWriter2(ByteSink2 output, boolean indent) {
        // Delegates with a new OdfOptions(false) as the encoding.
        this(output, new OdfOptions(false), indent);
    }

    /**
     * Returns null when every name is valid, because the mapping is created only at the first
     * invalid name. Each invalid name is rewritten and then made unique against the input names
     * and earlier replacements: "1a" becomes "_a", or "_a_1" if "_a" is already taken.
     */
    public static ChildList<String> sanitizeNames(TypedCollection<String> names) {
        StringBuilder buffer = new StringBuilder(1024);
        Iterator<String> iterator = names.iterator();
        ChildList<String> mapping = null;
        while (iterator.hasNext()) {
            String name = iterator.next();
            if (!isValidName(name)) {
                if (mapping == null) {
                    mapping = new ChildList<>(false);
                }
                appendSanitizedName(name, buffer);
                String baseName = buffer.toString();
                String candidate = baseName;
                // Tries the base name and then base_1 through base_998; if all are taken, the name
                // gets no entry in the mapping.
                for (int suffix = 1; suffix < 1_000; ++suffix) {
                    if (!names.contains(candidate) && !mapping.isUsed(candidate)) {
                        mapping.put(name, candidate);
                        break;
                    }
                    candidate = StringUtils2.format("{0}_{1}", baseName, suffix);
                }
            }
        }
        return mapping;
    }

    private void writeContent(AbstractAction content, boolean indent) {
        if (content.getId() == -1) {
            return;
        }
        if (indent) {
            // Indentation is indentSize copies of indentChar per level; for example, size 2 at
            // level 3 gives 6 characters.
            String indentString = StringUtils2.repeat(this.writer.indentChar(), this.writer.indentSize() * this.indentLevel);
            String line;
            boolean first;
            first = true;
            // Lines are read until getLabel returns null; each line after the first, and the first
            // as well when indenting, starts on a new CRLF line with the current indentation.
            for (line = content.getLabel(); line != null; line = content.getLabel()) {
                if (!first || this.isIndenting()) {
                    this.writer.write("\r\n");
                    this.writer.write(indentString);
                }
                this.writer.write(line);
                first = false;
            }
            // Defers the line break after the last line so that the following tag starts on its
            // own indented line.
            this.pendingNewline = this.isIndenting();
            return;
        }
        // Without indent, the whole getName text is written in one piece; an id of -1 writes
        // nothing in either mode.
        this.writer.write(content.getName());
    }

    /**
     * Leaves buffer empty for an empty name; otherwise each code point is kept when valid at its
     * position and replaced by a single underscore when not.
     */
    private static void appendSanitizedName(String name, StringBuilder buffer) {
        String replacement;
        buffer.setLength(0);
        if (!StringUtils3.isNotEmpty(name)) {
            return;
        }
        boolean first = true;
        replacement = StringUtils2.repeat('_', 1);
        CodePointIterator iterator = new CodePointIterator(name);
        iterator.iterator();
        while (iterator.hasNext()) {
            int codePoint = iterator.next().intValue();
            StringAppender.appendIfNotNull(buffer, isNameCodePoint(codePoint, first) ? CodePointMath.toChars(codePoint) : replacement);
            first = false;
        }
    }

    private static boolean isNameCodePoint(int codePoint, boolean firstChar) {
        return firstChar ? isNameStartChar(codePoint) : isNameChar(codePoint);
    }

    private void flushPendingNewline() {
        if (this.pendingNewline) {
            this.writer.write("\r\n");
            String indent = StringUtils2.repeat(this.writer.indentChar(), this.writer.indentSize() * this.indentLevel);
            this.writer.write(indent);
            this.pendingNewline = false;
        }
    }

    /**
     * The XML 1.0 NameChar ranges without the colon: name-start characters plus '-', '.', digits,
     * middle dot, combining marks and the two connector punctuation points.
     */
    private static boolean isNameChar(int codePoint) {
        return isNameStartChar(codePoint)
                || codePoint == 45
                || codePoint == 46
                || codePoint >= 48 && codePoint <= 57
                || codePoint == 183
                || codePoint >= 768 && codePoint <= 879
                || codePoint >= 8_255 && codePoint <= 8_256;
    }

    /**
     * The XML 1.0 NameStartChar ranges without the colon, so a prefixed name such as "a:b" is
     * treated as invalid and gets sanitized.
     */
    private static boolean isNameStartChar(int codePoint) {
        return codePoint >= 65 && codePoint <= 90
                || codePoint == 95
                || codePoint >= 97 && codePoint <= 122
                || codePoint >= 0x00C0 && codePoint <= 0x00D6
                || codePoint >= 0x00D8 && codePoint <= 0x00F6
                || codePoint >= 0x00F8 && codePoint <= 0x02FF
                || codePoint >= 0x0370 && codePoint <= 0x037D
                || codePoint >= 0x037F && codePoint <= 0x1FFF
                || codePoint >= 0x200C && codePoint <= 0x200D
                || codePoint >= 0x2070 && codePoint <= 0x218F
                || codePoint >= 0x2C00 && codePoint <= 0x2FEF
                || codePoint >= 0x3001 && codePoint <= 0xD7FF
                || codePoint >= 0xF900 && codePoint <= 0xFDCF
                || codePoint >= 0xFDF0 && codePoint <= 0xFFFD
                || codePoint >= 0x10000 && codePoint <= 0xEFFFF;
    }

    /**
     * The XML 1.0 Char production: tab, LF, CR and the ranges outside the surrogates and the two
     * noncharacters U+FFFE and U+FFFF.
     */
    private static boolean isXmlChar(int codePoint) {
        return codePoint == 9
                || codePoint == 10
                || codePoint == 13
                || codePoint >= 32 && codePoint <= 55_295
                || codePoint >= 57_344 && codePoint <= 65_533
                || codePoint >= 65_536 && codePoint <= 0x10FFFF;
    }

    /**
     * Empty names are invalid; the first code point must be a name-start character and the rest
     * name characters.
     */
    private static boolean isValidName(String name) {
        if (!StringUtils3.isNotEmpty(name)) {
            return false;
        }
        CodePointIterator iterator = new CodePointIterator(name);
        iterator.iterator();
        boolean first = true;
        while (iterator.hasNext()) {
            if (!isNameCodePoint(iterator.next().intValue(), first)) {
                return false;
            }
            first = false;
        }
        return true;
    }

    private void closeElementInternal(boolean block) {
        // The bit is read at the depth being closed, before the decrement.
        boolean raised = this.raisedIndent.get(this.depth);
        // The floor at zero keeps extra close calls from driving depth negative.
        this.depth = Math.max(this.depth - 1, 0);
        if (this.isIndenting() && raised) {
            this.indentLevel = Math.max(this.indentLevel - 1, 0);
        }
        // Writes any deferred line break so that the end tag lands on its own indented line.
        this.flushPendingNewline();
        if (block) {
            this.writer.closeBlock();
        } else {
            this.writer.closeInline();
        }
    }

    public final void writeMarkup(String text, boolean preserveLines) {
        try {
            // preserveLines writes the text line by line with indentation; otherwise it goes to
            // the writer as one string. Any exception is rethrown wrapped in a RuntimeException.
            if (preserveLines) {
                LineStringReader content = new LineStringReader(text);
                this.writeContent(content, true);
            } else {
                this.writer.write(text);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public final void writeReaderContent(ByteSink2 content, boolean indent) {
        // Reads the whole sink and decodes it as UTF-8 before splitting it into lines.
        this.writeContent(new LineStringReader(TextEncoding.utf8().decodeBytes(StreamUtil.readAll(content))), indent);
    }

    public final void writeStartElement(String name) {
        // Raw mode is turned on in the writer, while the tag itself is still opened with
        // indentation tracking (raw false).
        this.writer.setRaw(true);
        this.beginStartTag(name, false);
    }

    /** Same as {@link #setAttribute(String, String)}. */
    public void writeAttribute(String name, String value) {
        this.setAttribute(name, value);
    }

    /** Same as {@link #setAttribute(String, String)}. */
    public final void attribute(String name, String value) {
        this.setAttribute(name, value);
    }

    /** Same as {@link #writeStartElement(String)}. */
    public void startElement(String name) {
        this.writeStartElement(name);
    }

    /** Same as {@link #writeAttributeIfChanged(String, String, String)}: nothing when value equals defaultValue. */
    public final void writeOptionalAttribute(String name, String value, String defaultValue) {
        this.writeAttributeIfChanged(name, value, defaultValue);
    }

    /** Same as {@link #setTitle(String)}: the text, escaped, as element content. */
    public final void text(String content) {
        this.setTitle(content);
    }

    /** Same as {@link #setTitle(String)}. */
    public void writeText(String content) {
        this.setTitle(content);
    }

    public final void writeAttributeIfChanged(String name, String value, String existingValue) {
        // A value matching existingValue by StringUtils2.equalsNullSafe writes no attribute.
        if (StringUtils2.equalsNullSafe(value, existingValue)) {
            return;
        }
        this.setAttribute(name, value);
    }

    public final void beginStartTag(String name, boolean raw) {
        // Flushes first so that a tag following multi-line content starts on a fresh line.
        this.flushPendingNewline();
        this.writer.writeName(name);
        ++this.depth;
        // Example with indenting on: opening a raises the level to 1, then opening b with raw true
        // leaves it at 1 with bit false. Closing b keeps the level at 1, and closing a returns it
        // to 0.
        this.raisedIndent.set(this.depth, this.isIndenting() && !raw);
        if (this.isIndenting() && !raw) {
            ++this.indentLevel;
        }
    }

    /**
     * The bytes are written as Base64 text in lines of 76 characters; each line is written as
     * filtered text followed by CRLF.
     */
    public final void writeBytes(byte[] data, int length) {
        String encoded = Base64Codec3.encode(data, 0, length);
        // For 200 encoded characters this writes lines of 76, 76 and 48 characters, each followed
        // by CRLF, including the last.
        for (int start = 0; start < encoded.length(); start += 76) {
            this.setTitle(encoded.substring(start, Math.min(encoded.length(), start + 76)));
            this.writer.write("\r\n");
        }
    }

    /** Same as {@link #writeStartElement(String)}. */
    public final void openTag(String name) {
        this.writeStartElement(name);
    }

    /** Same as {@link #endBlockElement()}: always a full end tag (HTML has no empty div). */
    public final void endTag() {
        this.endBlockElement();
    }

    /** Same as {@link #endBlockElement()}. */
    public final void endTagNoNewline() {
        this.endBlockElement();
    }

    /** Same as {@link #endInlineElement()}: an element without content becomes an empty tag. */
    public final void endVoidTag() {
        this.endInlineElement();
    }

    public final void endLineElement() {
        this.closeElementInternal(true);
    }

    public final void endBlockElement() {
        this.closeElementInternal(true);
    }

    public final void endInlineElement() {
        this.closeElementInternal(false);
    }

    @Override
    public final void setAttribute(String name, String value) {
        // The value has invalid XML code points removed before writeAttr.
        this.writer.writeAttr(name, this.removeInvalidChars(value));
    }

    @Override
    public final void setTitle(String content) {
        this.writer.writeString(this.removeInvalidChars(content));
    }

    @Override
    public final void setStyle(String name) {
        this.beginStartTag(name, false);
    }

    @Override
    public final void setAttributeInt(String name, int value) {
        // Written as a child element holding the decimal text, not as an attribute, through
        // setLinkTitle.
        this.setLinkTitle(name, IntFormat.intToString(value));
    }

    @Override
    public final void setAttributeObject(String name, CalendarDate value) {
        // Dates with a tick count of 0 or 1 write nothing.
        if (value.getTicks() > 1) {
            this.setLinkTitle(name, IntFormat.formatIsoDateZone(value));
        }
    }

    @Override
    public final void setLinkHref(String name, String value) {
        // Only values passing StringUtils3.isNotEmpty produce an element.
        if (StringUtils3.isNotEmpty(value)) {
            this.setLinkTitle(name, value);
        }
    }

    @Override
    public final void setLinkTitle(String name, String value) {
        // Writes one complete element: the start tag, the text with invalid characters removed,
        // then an inline close that undoes the depth and indentation change.
        this.beginStartTag(name, false);
        this.setTitle(value);
        this.closeElementInternal(false);
    }

    /**
     * Writes the XML declaration; the counterpart of {@link #finishDocument()}.
     */
    public final void startDocument() {
        this.writer.startDocument();
    }

    public final void finishDocument() {
        // Closes every element still open, each with an inline close, before ending the document
        // and flushing.
        while (this.depth > 0) {
            this.closeElementInternal(false);
        }
        this.writer.endDocument();
        this.writer.flush();
    }

    public final void flush() {
        this.writer.flush();
    }

    public final boolean isIndenting() {
        // Indentation is on only when the writer's indent mode is 1, the value the constructor and
        // setIndenting use.
        return this.writer.indentMode() == 1;
    }

    public final void setIndenting(boolean value) {
        this.writer.setIndentMode(value ? 1 : 0);
    }

    public final void reset() {
        this.writer.reset();
    }

    public final boolean containsInvalidXmlChar(String value) {
        if (!StringUtils3.isNotEmpty(value)) {
            return false;
        }
        // The shared codePointBuffer is reset to this value rather than a new iterator being
        // created.
        this.codePointBuffer.setText(value);
        CodePointIterator iterator = this.codePointBuffer;
        iterator.iterator();
        while (iterator.hasNext()) {
            if (!isXmlChar(iterator.next().intValue())) {
                return true;
            }
        }
        return false;
    }

    public final String removeInvalidChars(String value) {
        if (!containsInvalidXmlChar(value)) {
            return value;
        }
        this.buffer.setLength(0);
        CodePointIterator iterator = new CodePointIterator(value);
        iterator.iterator();
        while (iterator.hasNext()) {
            int codePoint = iterator.next().intValue();
            if (isXmlChar(codePoint)) {
                StringAppender.appendIfNotNull(this.buffer, CodePointMath.toChars(codePoint));
            }
        }
        return this.buffer.toString();
    }

    public final void writeRaw(String content) {
        this.writer.writeRaw(content);
    }

    public final void setRawMode(boolean raw) {
        this.writer.setRaw(raw);
    }

    public final void writeNormalizedText(String content) {
        // The order matters: CRLF collapses to LF first so its CR is not encoded, a lone CR
        // becomes "_x000D_", then every LF becomes CRLF. For example, "a\r\nb\rc\nd" becomes
        // "a\r\nb_x000D_c\r\nd".
        this.setTitle(content.replace("\r\n", "\n").replace("\r", "_x000D_").replace("\n", "\r\n"));
    }

    public final void writeEntity(String name, String value) {
        this.writer.writeEntity(name, value);
    }

    public final void writeXml(String xml) {
        this.writeMarkup(xml, false);
    }

    public final void writeStream(ByteSink2 stream) {
        // A Buffer2 stream hands over its data directly, and any other stream is read in
        // full. In both cases the length comes from stream.size() cast to int.
        Buffer2 styleStream = Casts.cast(stream, Buffer2.class);
        if (styleStream != null) {
            this.writeBytes(styleStream.getBuffer(), (int)stream.size());
        } else {
            this.writeBytes(StreamUtil.readAll(stream), (int)stream.size());
        }
    }

    public final void writeQualifiedStart(String prefix, String localName, String value) {
        // Goes straight to writeQualified, so depth, indentLevel and the pending newline are left
        // unchanged.
        this.writer.writeQualified(prefix, localName, value, null);
    }

    @Override
    public final void endElement() {
        // An inline close, the same as endInlineElement.
        this.closeElementInternal(false);
    }
}
