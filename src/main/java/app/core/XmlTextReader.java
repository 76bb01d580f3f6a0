package app.core;

import java.io.StringReader;
import java.util.Map;
import java.util.Objects;

import javax.xml.XMLConstants;

/** Reads XML from a stream or a string through a pull parser. */
public final class XmlTextReader extends TokenReader2 {

    /**
     * Resolved from the parser's declared encoding on the first getEncoding call; null until then.
     */
    private TextEncoding encoding;
    /**
     * The constructor sets exactly one of source and inputStream. getText chooses between slicing
     * the string and reading the stream by which one is non-null.
     */
    private String source;

    /**
     * When true, the cursor walks attributes only: namespace declarations are not reported, and
     * prefixes are split out of the raw attribute names.
     */
    private boolean attributeOnlyMode;
    /** Cursor over the namespaces and attributes of the current start element, -1 if not positioned */
    private int textIndex;
    private int currentEvent;
    /**
     * Counts captured by advanceAttributeGroup. Cursor indexes 0..namespaceCount-1 address
     * namespace declarations, and the next attributeCount indexes address attributes. With 2
     * namespaces and 3 attributes, textIndex runs 0..4 and index 3 maps to attribute 1.
     */
    private int attributeCount;
    private XmlStreamReader reader;
    private int namespaceCount;
    private ByteSink2 inputStream;

    /**
     * Namespaces off and no initial attributes; extractSubDocument uses this to reparse the same
     * stream from its start.
     */
    private XmlTextReader(ByteSink2 stream) {
        this(stream, false);
    }

    /**
     * Creates XMLTextReader from the stream
     *
     * @param inputStream to read input from
     */
    public XmlTextReader(ByteSink2 inputStream, ScriptEvaluator evaluator) {
        // Namespaces off, attributes-only off, no initial attributes.
        this(inputStream, evaluator, null, false, false);
    }

    /**
     * Creates XMLTextReader from the stream or the string.
     *
     * @param input            to read input from
     * @param initialAttrs     attributes handed to the parser, or null
     * @param namespacesOn     Should namespaces be handled - versus being individual attributes
     * @param attributesOnly   only attributes are reported, namespace declarations are not
     */
    private XmlTextReader(Object input, ScriptEvaluator evaluator, Map<String, String> initialAttrs, boolean namespacesOn,
        boolean attributesOnly) {
        Objects.requireNonNull(input, "input");

        // Only a stream or a String is accepted; any other type fails here, before a parser is
        // built.
        if (input instanceof ByteSink2)
            inputStream = (ByteSink2) input;
        else if (input instanceof String)
            source = (String) input;
        else
            throw new IllegalStateException("Can only create an XML reader for a stream or a string.");

        attributeOnlyMode = attributesOnly;
        try {
            // The parser gets the same attributes-only and namespace flags that this reader later
            // uses to interpret its cursor.
            ParserFacade parser = XmlUtil.newConfig(
                attributesOnly,
                namespacesOn,
                evaluator);

            // The stream is parsed through a random-access wrapper, because getText and
            // extractSubDocument later seek the same stream by offset.
            if (inputStream != null)
                reader = (XmlStreamReader) parser.parse(new StreamAdapter(inputStream));
            else {
                StringReader r = new StringReader(source);
                reader = (XmlStreamReader) parser.parseReader(r);
            }

            if (initialAttrs != null) {
                // Hand the given attributes to the parser's attribute listener
                XmlStreamReader.Listener listener = reader.getAttributeListener();
                if (listener != null)
                    for (Map.Entry<String, String> attr : initialAttrs.entrySet()) {
                        // Keys are interned before they are handed to the listener.
                        listener.addAttribute(attr.getKey().intern(), attr.getValue());
                    }
            }
            // Start with no attribute cursor.
            resetPosition();
        } catch (XmlParseException uncaughtEx) {
            // rethrow always throws, so construction never completes after a parse error.
            rethrow(uncaughtEx);
        }
    }

    /**
     * Creates XMLTextReader from the stream or the string.
     *
     * @param input      Either a stream or a String to read the XML from.
     * @param attributes attributes handed to the parser, or null
     */
    public XmlTextReader(Object input, Map<String, String> attributes) {
        // Namespaces are always on. With null attributes the reader runs attributes-only; with
        // attributes it also reports namespace declarations.
        this(input, null, attributes, true, attributes == null);
    }

    /**
     * Creates XMLTextReader from the stream or the string.
     *
     * @param input          Either a stream or a String to read the XML from.
     * @param namespacesOn Should namespaces be handled - versus being individual attributes
     */
    public XmlTextReader(Object input, boolean namespacesOn) {
        // No initial attributes and never attributes-only.
        this(input, null, null, namespacesOn, false);
    }

    /**
     * @return returns true if the event is one of the text-like events
     */
    private static boolean isTextEvent(int event) {
        // Shift binds tighter than &, so bit n of the mask marks event n as text. Java masks the
        // shift count to 0..31, so larger event numbers wrap around.
        return (1 << event & 0x1a70) != 0;
    }

    /**
     * Keeps the part after the first colon, or the whole name when there is none; "a:b:c" gives
     * "b:c".
     */
    private static String stripPrefix(String qName) {
        String ret;
        int ix = qName.indexOf(':');
        if (ix >= 0)
            ret = qName.substring(ix + 1);
        else
            ret = qName;

        return ret;
    }

    /**
     * Returns the prefix of a qualified name.
     *
     * @return empty string if the name doesn't have a prefix.
     */
    private static String extractPrefix(String qName) {
        // Splits at the first colon: "a:b" gives "a", and "b" gives "".
        int ix = qName.indexOf(':');
        return ix >= 0 ? qName.substring(0, ix) : "";
    }

    /** Rethrows a parser exception as an IllegalStateException. */
    private static void rethrow(XmlParseException stex) {
        // Wraps the parser exception as unchecked and keeps it as the cause.
        throw new IllegalStateException("XMLStreamException: " + stex.getMessage(), stex);
    }

    /**
     * When on event START_ELEMENT this reads the whole element as a string; otherwise it only moves to
     * the next event. In both cases the reader is moved one event further.
     */
    private String readElementText() {
        StringBuilder sb = new StringBuilder();
        try {
            // Off event 1 there is nothing to serialize; the reader only advances.
            if (currentEvent != 1) {
                currentEvent = reader.next();
                return "";
            }
            // The writer serializes the element into sb and returns the event it stopped on; one
            // more next() moves past that event.
            XmlElementWriter elementWriter = new XmlElementWriter(reader, sb);
            currentEvent = elementWriter.writeElement();
            // move to the next event
            currentEvent = reader.next();
        } catch (Exception e) {
            // Any failure, checked or not, surfaces as a RuntimeException.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * Reads events until the end of the document, stopping early at an unexpected EOF.
     */
    private void skipToEnd() {
        // Advances until event 8. Errors are ignored and the loop retries; only a message
        // containing "Unexpected EOF" ends the loop early.
        int ev = reader.getEventType();
        while (ev != 8) {
            try {
                hasNext();
            } catch (Exception ex) {
                if (ex.getMessage().contains("Unexpected EOF"))
                    break;
            }
            ev = reader.getEventType();
        }

    }

    /**
     * Runs before every move to another event, so a stale index cannot address the next element's
     * attributes.
     */
    private void resetPosition() {
        namespaceCount = 0;
        textIndex = -1;
        attributeCount = 0;
    }


    /** Get all namespace declarations of the current element as prefix to URI map */
    public final SortedArrayMap<String, String> getAttributeMap() {
        SortedArrayMap<String, String> map = new SortedArrayMap<String, String>();
        // Declarations whose prefix is null are left out of the map.
        for (int i = 0; i < reader.getNamespaceCount(); i++) {
            String key = reader.getNamespacePrefix(i);
            if (key != null) {
                String val = reader.getNamespaceUriAt(i);
                map.add3(key, val);
            }
        }
        return map;
    }


    /**
     * Method to extract sub document from a current XML document. A new XMLTextReader is created over
     * the text of the element at the current position.
     */
    public final TokenReader2 extractSubDocument() {

        // Reparses the input this reader was built on with a second reader up to this reader's
        // start offset and reads that element's text. A stream is rewound first and its position
        // is restored afterwards.
        long position = inputStream != null ? inputStream.getPosition() : 0;
        if (inputStream != null)
            inputStream.setPosition(0);

        XmlTextReader readerTemp = inputStream != null ? new XmlTextReader(inputStream) : new XmlTextReader(source, false);
        // Read until current positon is reached
        do {
            // The do-while advances the temporary reader at least once, even when the current
            // element starts at offset 0.
            readerTemp.hasNext();
        } while (readerTemp.reader.getStartOffset() < reader.getStartOffset());

        String subContent = readerTemp.readElementText();
        // The shared stream must be restored before getText, which seeks it again from its own
        // offsets.
        if (inputStream != null)
            inputStream.setPosition(position);
        // Moves this reader past the element just extracted; the returned text is discarded.
        getText();
        // Create new Reader with the sub content
        return new XmlTextReader(subContent, false);
    }


    /**
     * Positions the attribute/namespace cursor on the first item of the current start element.
     *
     * @return true if the attribute group contains items.
     */
    public final boolean advanceAttributeGroup() {
        // Only event 1 carries attributes; on any other event the cursor stays unset.
        if (currentEvent != 1)
            return false;

        if (attributeOnlyMode) {
            // In attributes-only mode namespaceCount stays 0, so the index maps straight onto
            // attributes.
            attributeCount = reader.getAttributeCount();
            if (attributeCount > 0) {
                textIndex = 0;
                return true;
            }
        } else {
            namespaceCount = reader.getNamespaceCount();
            attributeCount = reader.getAttributeCount();
            // With nothing to visit, textIndex stays -1 and getType keeps reporting the event.
            if (namespaceCount + attributeCount > 0) {
                textIndex = 0;
                return true;
            }
        }

        return false;
    }

    /**
     * Whether the current start element has attributes (or, unless attributes-only, namespace
     * declarations) for nextAttribute to visit. The cursor is not moved.
     */
    public final boolean hasAttributes() {
        if (currentEvent != 1)
            return false;
        int count = reader.getAttributeCount();
        if (!attributeOnlyMode)
            count += reader.getNamespaceCount();
        return count > 0;
    }

    public final boolean readNext() {
        // Like hasNext, but here a text event whose value is a valid name becomes 6. hasNext
        // instead maps newlines to 6 and valid names to 24.
        resetPosition();
        try {
            if (reader.hasNext()) {
                currentEvent = reader.nextEvent();
                if (currentEvent == 4) {
                    String text = getValue();
                    if (TextUtil.isValidName(text))
                        currentEvent = 6;
                }
                return true;
            }
            return false;
        } catch (XmlParseException uncaughtEx) {
            rethrow(uncaughtEx);
        }
        // Unreachable, because rethrow always throws.
        return false;  // never reached, for the compiler
    }

    /**
     * Moves the attribute/namespace cursor to the next item.
     *
     * @return true if the attribute/namespace cursor contains items.
     */
    public final boolean nextAttribute() {
        // The first call on a fresh event positions the cursor rather than moving it.
        if (textIndex < 0)
            return advanceAttributeGroup();

        if (attributeOnlyMode) {
            // At the last item this returns false without moving, so textIndex stays on that item.
            if (textIndex + 1 >= attributeCount)
                return false;
        } else if (textIndex + 1 >= namespaceCount + attributeCount)
            return false;

        ++textIndex;
        return true;
    }

    @Override
    public final int getIndex() {
        return reader.getIndex();
    }

    /**
     * Gets an identifier for the current position.
     *
     * @return 10 when positioned on an attribute/namespace, otherwise the current event type.
     */
    @Override
    public final int getType() {
        // 10 marks an attribute or namespace position, whatever the underlying event is.
        return textIndex >= 0 ? 10 : currentEvent;
    }

    @Override
    public final boolean hasNext() {
        // Advances the reader one event and clears the cursor; callers rely on this side effect.
        resetPosition();
        try {
            if (reader.hasNext()) {
                currentEvent = reader.nextEvent();
                switch (currentEvent) {
                    case 4:
                        String text = getValue();
                        // The newline test runs first, so newline text becomes 6 even if it would
                        // also pass isValidName.
                        if (TextUtil.isNewline(text))
                            currentEvent = 6;
                        else if (TextUtil.isValidName(text))
                            currentEvent = 24;
                        break;
                }
                return true;
            }
            return false;
        } catch (XmlParseException uncaughtEx) {
            String msg = uncaughtEx.getMessage();
            // An undeclared-prefix error whose prefix still cannot be resolved consumes the rest
            // of the document before the exception is rethrown.
            if (!msg.startsWith("Unexpected EOF") && msg.startsWith("Undeclared namespace prefix"))
                if (resolveNamespace(getPrefix()) == null)
                    skipToEnd();
            rethrow(uncaughtEx);
        }
        return false;  // never reached, for the compiler
    }

    @Override
    public final boolean isEnd() {
        try {
            return reader.isEmptyElement();
        } catch (XmlParseException uncaughtEx) {
            rethrow(uncaughtEx);
        }
        return true;  // never reached, for the compiler
    }

    @Override
    public final String getText() {
        // Off event 1 nothing is read and the reader does not move.
        if (currentEvent != 1)
            return "";
        try {
            long startIx = reader.getStartOffset();
            // Skipping the element yields its end offset and leaves the reader after the element.
            reader.skipElement();
            currentEvent = reader.getEventType();
            long endIx = reader.getEndOffset();
            // Offsets index the raw stream. The bytes are decoded with the document encoding, and
            // the stream is put back where it was.
            if (startIx <= endIx && inputStream != null) {
                long initialPos = inputStream.getPosition();
                inputStream.setPosition(startIx);
                // The int cast limits one element to Integer.MAX_VALUE bytes.
                byte[] elementBytes = new byte[(int) (endIx - startIx)];
                inputStream.read(elementBytes, 0, elementBytes.length);
                inputStream.setPosition(initialPos);
                return getEncoding().decodeBytes(elementBytes);
            }
            // For String input the offsets are used as character indexes into source.
            if (startIx <= endIx && source != null)
                return source.substring((int) startIx, (int) endIx);
            return "";
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Leaves the attribute/namespace cursor.
     *
     * @return true if the cursor was positioned on an attribute or namespace.
     */
    @Override
    public final boolean advance() {
        if (textIndex >= 0) {
            resetPosition();
            return true;
        }

        return false;
    }

    /**
     * Gets the local name of the attribute, namespace declaration or event target.
     *
     * @return empty string if current selection doesn't have local name.
     */
    public final String getLocalName() {
        // Events 3 and 9 answer from the reader, whatever the cursor position.
        if (currentEvent == 3)
            return reader.getTarget();
        if (currentEvent == 9)
            return reader.getLocalName();

        // Raw attribute names may carry a prefix, so the prefix is stripped here.
        if (attributeOnlyMode) {
            if (textIndex >= 0)
                return stripPrefix(reader.getAttributeName(textIndex));
            return reader.hasName() ? stripPrefix(reader.getLocalName()) : "";
        } else {
            // A namespace item reports its declared prefix as its local name.
            if (textIndex >= 0 && textIndex < namespaceCount)
                return reader.getNamespacePrefix(textIndex);
            if (textIndex >= namespaceCount && textIndex < namespaceCount + attributeCount)
                return reader.getAttributeName(textIndex - namespaceCount);
        }

        return reader.hasName() ? reader.getLocalName() : "";
    }

    /** The full name which equals the prefix concated with local attribute name */
    public final String getQualifiedName() {
        if (attributeOnlyMode) {
            if (textIndex >= 0)
                return reader.getAttributeName(textIndex);
            return reader.hasName() ? reader.getLocalName() : "";
        } else {
            // A namespace item is shown in attribute form: xmlns for a prefix that is null or
            // empty, xmlns:p otherwise.
            if (textIndex >= 0 && textIndex < namespaceCount) {
                String name = reader.getNamespacePrefix(textIndex);
                return name == null || name.isEmpty() ? XMLConstants.XMLNS_ATTRIBUTE : XMLConstants.XMLNS_ATTRIBUTE + ":" + name;
            }
            if (textIndex >= namespaceCount && textIndex < namespaceCount + attributeCount) {
                int offset = textIndex - namespaceCount;
                return TextUtil.isNonEmpty(reader.getAttributePrefix(offset)) ?
                    reader.getAttributePrefix(offset) + ":" + reader.getAttributeName(offset) : reader.getAttributeName(offset);
            }
        }

        return reader.hasName() ?
            TextUtil.isNonEmpty(reader.getPrefix()) ?
                reader.getPrefix() + ":" + reader.getLocalName() : reader.getLocalName() : "";
    }


    public final String getNamespaceUri() {
        if (attributeOnlyMode) {
            if (textIndex >= 0)
                return reader.getAttributeNamespace(textIndex);
        } else {
            // Every namespace item reports the lookup for the xmlns prefix; the declared URI comes
            // from getValue.
            if (textIndex >= 0 && textIndex < namespaceCount)
                return reader.lookupNamespaceUri(XMLConstants.XMLNS_ATTRIBUTE);
            if (textIndex >= namespaceCount && textIndex < namespaceCount + attributeCount)
                return reader.getAttributeNamespace(textIndex - namespaceCount);
        }

        return reader.hasName() ? reader.getNamespaceUri() : "";
    }

    /** The namespace prefix or empty string if none */
    public final String getPrefix() {
        if (attributeOnlyMode) {
            if (textIndex >= 0)
                return extractPrefix(reader.getAttributeName(textIndex));
            return reader.hasName() ? extractPrefix(reader.getLocalName()) : "";
        } else {
            // Namespace items always report the prefix xmlns.
            if (textIndex >= 0 && textIndex < namespaceCount)
                return XMLConstants.XMLNS_ATTRIBUTE;
            if (textIndex >= namespaceCount && textIndex < namespaceCount + attributeCount)
                return reader.getAttributePrefix(textIndex - namespaceCount);
        }

        return reader.hasName() ? reader.getPrefix() : "";
    }

    /**
     * Gets the value of the attribute/namespace or text node.
     *
     * @return empty string if current selection doesn't have string value
     */
    public final String getValue() {
        // A cursor position answers first; event values apply only when no item is selected.
        if (attributeOnlyMode) {
            if (textIndex >= 0)
                return reader.getAttributeValue(textIndex);
        } else {
            if (textIndex >= 0 && textIndex < namespaceCount)
                return reader.getNamespaceUriAt(textIndex);
            if (textIndex >= namespaceCount && textIndex < namespaceCount + attributeCount)
                return reader.getAttributeValue(textIndex - namespaceCount);
        }

        switch (currentEvent) {
            // Events 1, 2 and 8 have no value.
            case 1:
            case 2:
            case 8:
                return "";

            case 3:
                return reader.getData();

            case 9:
                // For event 9 the value is the replacement text of the entity declared in the
                // document type; an undeclared entity gives "".
                return reader.getText();
            default:
                return reader.getText();
        }
    }


    public final boolean hasText() {
        if (currentEvent != 1)
            return false;

        if (attributeOnlyMode)
            return reader.getAttributeCount() > 0;

        // These locals shadow the fields, so the cursor counts are left untouched.
        int namespaceCount = reader.getNamespaceCount();
        int attributeCount = reader.getAttributeCount();
        return namespaceCount + attributeCount > 0;
    }

    /**
     * Method to extract entire elements text
     *
     * @return the element text
     */
    public final String readTextContent() {
        StringBuilder tempText = new StringBuilder(StringUtils2.EMPTY);
        try {
            int event = currentEvent;
            if (event == 1) {
                // An empty element has no content, and the reader is not moved.
                if (reader.isEmptyElement()) {
                    return StringUtils2.EMPTY;
                }
                if (!hasNext()) {
                    return StringUtils2.EMPTY;
                }
                // Append the data of all text events until another event is encountered
                while (isTextEvent(reader.getEventType())) {
                    tempText.append(reader.getText());
                    if (!hasNext()) {
                        break;
                    }
                }
            } else {
                tempText.append(
                    event == 2 ? StringUtils2.EMPTY :
                        isTextEvent(event) ? reader.getText() : StringUtils2.EMPTY);
            }
            // Resyncs with the parser and drops any relabelling hasNext applied.
            currentEvent = reader.getEventType();
        } catch (XmlParseException uncaughtEx) {
            // A parse error is logged, and the text gathered so far is returned.
            LogConfig.logWarningError(uncaughtEx);
            tempText.append(StringUtils2.EMPTY);
        }

        return tempText.toString();
    }

    /**
     * Resolves namespace prefix. The xlink and xml prefixes resolve to their fixed namespaces.
     */
    public final String resolveNamespace(String prefix) {
        // xlink and xml are answered without consulting the parser.
        if ("xlink".equals(prefix))
            return "http://www.w3.org/1999/xlink";
        if ("xml".equals(prefix))
            return "http://www.w3.org/XML/1998/namespace";
        return reader.lookupNamespaceUri(prefix);
    }


    /**
     * Returns encoding of the reader. It returns UTF-8 by default
     *
     * @return encoding of the input xml
     */
    public final TextEncoding getEncoding() {
        // Computed once; a document that declares no encoding is treated as UTF-8.
        if (encoding == null) {
            String enc = reader.getEncoding();
            encoding =
                enc == null ?
                    TextEncoding.utf8() :
                    TextEncoding.forName(enc);
        }
        return encoding;
    }

    @Override
    public final String toString() {
        return "XmlTextReader{" + "mCurrentEvent=" + XmlEventNames.nameOf(currentEvent) +
            ", localName=" + getLocalName() +
            '}';
    }

    public final boolean isPreserveSpace() {
        // Reads an attribute named space in the XML namespace; only the exact value "preserve"
        // counts, and a missing attribute gives false.
        String space = reader.getAttributeCollector().getValue(XMLConstants.XML_NS_URI, "space");
        return "preserve".equals(space);
    }


}
