package app.core;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Forward-only XML element reader over a pull parser. A new reader stands on the root element.
 * The cursor is on an element (start or end tag), on a text node, or, after moveToNextAttribute,
 * on one attribute of the current start tag. Names are local names: a prefix is split off, and
 * the namespace declarations are tracked here so getNamespace can resolve it.
 *
 * <p>Children are walked with {@code while (reader.readChildOf("parent"))}: each true stands on the
 * next child start tag; a child the caller did not read is skipped whole by the next call, and
 * false is returned on the parent's end tag.
 */
public class TokenReader {

    private final XmlPullParser parser;
    /** Whether xmlns declarations are reported as attributes. */
    private final boolean reportNamespaces;
    /** Attribute indexes of the current start tag that the attribute cursor visits. */
    private final ArrayList<Integer> attributes = new ArrayList<Integer>();
    /** Namespace declarations by element depth; index 0 holds the ones given to the constructor. */
    private final ArrayList<Map<String, String>> namespaces = new ArrayList<Map<String, String>>();
    /** Position in attributes, -1 when the cursor is on the element. */
    private int attributeIndex = -1;
    private int eventType;
    /**
     * Set by the element-reading methods of the XmlReader style (readElementString,
     * readEndElement): the cursor stays on the end tag but counts as past it, so the next query
     * moves on first. readChildOf takes the end tag as it is.
     */
    private boolean afterEnd;
    /** True until the cursor first moves: next() then stays on the root element once. */
    private boolean fresh = true;
    /**
     * How whitespace text is to be reported, numbered as the .NET WhitespaceHandling values:
     * 0 all, 1 significant only, 2 none. Kept for the readers that switch it around a readText
     * (xml:space="preserve"); readText returns the text with its whitespace in every mode.
     */
    private int whitespaceMode;

    /** Reads the XML in the stream from its current position. */
    public TokenReader(ByteSink2 stream) {
        this(new StreamAdapter(stream), null, null);
    }

    /**
     * Reads the XML text.
     *
     * @param xml        the document or fragment
     * @param namespaces prefix to namespace-URI declarations in scope before the root, or null; when
     *                   given, xmlns declarations are reported as attributes as well
     */
    public TokenReader(String xml, Map<String, String> namespaces) {
        this(null, xml, namespaces);
    }

    private TokenReader(java.io.InputStream stream, String xml, Map<String, String> initial) {
        reportNamespaces = initial != null;
        namespaces.add(initial != null ? new HashMap<String, String>(initial) : new HashMap<String, String>());
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            parser = factory.newPullParser();
            if (stream != null)
                parser.setInput(stream, null);
            else
                parser.setInput(new StringReader(xml));
            eventType = parser.getEventType();
            // Stand on the root element.
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT)
                nextEvent();
            fresh = true;
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private void nextEvent() {
        afterEnd = false;
        fresh = false;
        try {
            if (eventType == XmlPullParser.END_TAG && namespaces.size() > 1)
                namespaces.remove(namespaces.size() - 1);
            eventType = parser.next();
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        attributeIndex = -1;
        attributes.clear();
        if (eventType == XmlPullParser.START_TAG)
            enterStartTag();
    }

    /** Records the start tag's namespace declarations and the attributes the cursor visits. */
    private void enterStartTag() {
        HashMap<String, String> declared = new HashMap<String, String>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            boolean isDeclaration = "xmlns".equals(name) || name.startsWith("xmlns:");
            if (isDeclaration)
                declared.put(name.length() > 5 ? name.substring(6) : "", parser.getAttributeValue(i));
            if (!isDeclaration || reportNamespaces)
                attributes.add(i);
        }
        namespaces.add(declared);
    }

    private static String localPart(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private boolean onAttribute() {
        return attributeIndex >= 0;
    }

    private String rawName() {
        if (onAttribute())
            return parser.getAttributeName(attributes.get(attributeIndex));
        String name = parser.getName();
        return name != null ? name : "";
    }

    /** Moves past an end tag that an XmlReader-style method left behind. */
    private void sync() {
        if (afterEnd)
            nextEvent();
    }

    /** The local name of the attribute or element the cursor is on. */
    public final String getLocalName() {
        sync();
        return localPart(rawName());
    }

    /** The namespace URI of the current attribute or element; "" when it has none. */
    public final String getNamespace() {
        sync();
        String name = rawName();
        int colon = name.indexOf(':');
        if (colon < 0 && onAttribute() && !"xmlns".equals(name))
            return "";
        String prefix = colon < 0 ? "" : name.substring(0, colon);
        if ("xmlns".equals(prefix) || (onAttribute() && "xmlns".equals(name)))
            return "http://www.w3.org/2000/xmlns/";
        for (int i = namespaces.size() - 1; i >= 0; i--) {
            String uri = namespaces.get(i).get(prefix);
            if (uri != null)
                return uri;
        }
        return "";
    }

    /**
     * The value of the current attribute, the text of a text node, or, on a start tag, the text
     * content of the element, which is read up to its end tag.
     */
    public final String getValue() {
        sync();
        if (onAttribute())
            return parser.getAttributeValue(attributes.get(attributeIndex));
        if (eventType == XmlPullParser.TEXT)
            return parser.getText();
        if (eventType != XmlPullParser.START_TAG)
            return "";
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        while (true) {
            nextEvent();
            if (eventType == XmlPullParser.END_DOCUMENT)
                break;
            if (eventType == XmlPullParser.TEXT)
                text.append(parser.getText());
            else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)
                break;
        }
        return text.toString();
    }

    /** Moves to the next attribute of the current start tag; false when there is none left. */
    public final boolean moveToNextAttribute() {
        sync();
        if (eventType != XmlPullParser.START_TAG || attributeIndex + 1 >= attributes.size())
            return false;
        attributeIndex++;
        return true;
    }

    /** Moves from an attribute back to its element. */
    public final void moveToElement() {
        attributeIndex = -1;
    }

    /**
     * Moves to the next child element of the element named parent. On the parent's start tag this
     * enters it; on an unread child start tag the child is skipped first.
     *
     * @return true on the next child's start tag; false on the parent's end tag or the document end
     */
    public final boolean readChildOf(String parent) {
        afterEnd = false;
        fresh = false;
        moveToElement();
        int parentDepth;
        if (eventType == XmlPullParser.START_TAG) {
            parentDepth = parser.getDepth();
            if (!localPart(parser.getName()).equals(parent)) {
                skip();
                parentDepth--;
            }
        } else if (eventType == XmlPullParser.END_TAG) {
            parentDepth = parser.getDepth() - 1;
        } else {
            parentDepth = parser.getDepth();
        }
        while (true) {
            nextEvent();
            if (eventType == XmlPullParser.END_DOCUMENT)
                return false;
            if (eventType == XmlPullParser.START_TAG && parser.getDepth() == parentDepth + 1)
                return true;
            if (eventType == XmlPullParser.END_TAG && parser.getDepth() <= parentDepth)
                return false;
        }
    }

    /** Skips the current element whole: the cursor ends on its end tag. */
    public final void skip() {
        sync();
        moveToElement();
        if (eventType != XmlPullParser.START_TAG)
            return;
        int depth = parser.getDepth();
        do {
            nextEvent();
        } while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth));
    }

    /**
     * Skips the current element whole and moves past its end tag, as XmlReader.Skip does: the next
     * query reads the node after the element (skip() instead leaves the cursor on the end tag,
     * which the readChildOf loops rely on). On any other node (text, an end tag, a comment) it
     * moves on one node, as XmlReader.Skip does there, so a loop that skips what it does not read
     * always advances.
     */
    public final void skipPast() {
        sync();
        moveToElement();
        fresh = false;
        if (eventType != XmlPullParser.START_TAG) {
            if (eventType != XmlPullParser.END_DOCUMENT)
                nextEvent();
            return;
        }
        skip();
        if (eventType == XmlPullParser.END_TAG)
            afterEnd = true;
    }

    /** The value of the named attribute of the current start tag, or defaultValue when absent. */
    public final String getAttribute(String name, String defaultValue) {
        sync();
        if (eventType != XmlPullParser.START_TAG)
            return defaultValue;
        for (int i : attributes) {
            if (localPart(parser.getAttributeName(i)).equals(name))
                return parser.getAttributeValue(i);
        }
        return defaultValue;
    }

    /** "1", "true", "on" and "t" are true; "0", "false", "off" and "f" are false; else defaultValue. */
    private static boolean toBoolean(String value, boolean defaultValue) {
        if (value == null)
            return defaultValue;
        String v = value.trim();
        if ("1".equals(v) || "true".equalsIgnoreCase(v) || "on".equals(v) || "t".equals(v))
            return true;
        if ("0".equals(v) || "false".equalsIgnoreCase(v) || "off".equals(v) || "f".equals(v))
            return false;
        return defaultValue;
    }

    private static int toInt(String value, int defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static double toDouble(String value, double defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public final boolean getBoolAttr(String name, boolean defaultValue) {
        return toBoolean(getAttribute(name, null), defaultValue);
    }

    public final int getIntAttr(String name, int defaultValue) {
        return toInt(getAttribute(name, null), defaultValue);
    }

    public final double getDoubleAttr(String name, double defaultValue) {
        return toDouble(getAttribute(name, null), defaultValue);
    }

    /** The current value as an int; 0 when it is no integer. */
    public final int getIntValue() {
        return toInt(getValue(), 0);
    }

    /** The current value as a boolean; false when it is no boolean word. */
    public final boolean getBoolValue() {
        return toBoolean(getValue(), false);
    }

    /**
     * Handles an element the reader does not import: it is skipped whole. Subclasses add their
     * reporting and call this.
     */
    public void reportImportError() {
        skip();
    }

    /** The current value read as an on/off flag: only 0, false, off and f are off. */
    public boolean readOnOff() {
        return toBoolean(getValue(), true);
    }

    /** Sets the whitespace mode (see whitespaceMode). */
    public void setWhitespaceMode(int mode) {
        this.whitespaceMode = mode;
    }

    public int getWhitespaceMode() {
        return this.whitespaceMode;
    }

    // The XmlReader style: node by node.

    private boolean isWhitespaceText() {
        if (eventType != XmlPullParser.TEXT)
            return false;
        String text = parser.getText();
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * The kind of the current node, numbered as XML node types: 1 element, 2 attribute, 3 text,
     * 13 whitespace, 15 end of element, 0 at the end of the document.
     */
    public final int getNodeType() {
        sync();
        if (onAttribute())
            return 2;
        switch (eventType) {
            case XmlPullParser.START_TAG:
                return 1;
            case XmlPullParser.END_TAG:
                return 15;
            case XmlPullParser.TEXT:
                return isWhitespaceText() ? 13 : 3;
            case XmlPullParser.END_DOCUMENT:
                return 0;
            default:
                return 0;
        }
    }

    /** Whether the current start tag closes itself, as in {@code <a/>}. */
    public final boolean isEmptyElement() {
        sync();
        if (eventType != XmlPullParser.START_TAG || onAttribute())
            return false;
        try {
            return parser.isEmptyElementTag();
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Whether the current start tag has attributes the cursor can visit. */
    public final boolean hasAttributes() {
        sync();
        return eventType == XmlPullParser.START_TAG && !attributes.isEmpty();
    }

    /** The nesting depth of the current node: 0 for the root element, one more inside it. */
    public int getDepth() {
        sync();
        int depth = parser.getDepth();
        if (eventType == XmlPullParser.TEXT)
            return depth + (onAttribute() ? 1 : 0);
        return Math.max(0, depth - 1) + (onAttribute() ? 1 : 0);
    }

    /**
     * Moves to the next node; the end tag of an empty element is passed over. The first call on a
     * new reader stays on the root element.
     *
     * @return false at the end of the document
     */
    public final boolean next() {
        moveToElement();
        if (afterEnd) {
            nextEvent();
            return eventType != XmlPullParser.END_DOCUMENT;
        }
        if (fresh) {
            fresh = false;
            return eventType != XmlPullParser.END_DOCUMENT;
        }
        if (eventType == XmlPullParser.END_DOCUMENT)
            return false;
        boolean empty = isEmptyElement();
        nextEvent();
        if (empty && eventType == XmlPullParser.END_TAG)
            nextEvent();
        return eventType != XmlPullParser.END_DOCUMENT;
    }

    /** Same as {@link #next()}. */
    public final boolean advance() {
        return next();
    }

    /** True when the cursor is on the end tag of the element of that local name. */
    public final boolean isEndElement(String name) {
        return getNodeType() == 15 && name != null && name.equals(getLocalName());
    }

    /** Same as {@link #isEndElement(String)}. */
    public final boolean isEndOf(String name) {
        return isEndElement(name);
    }

    /** Passes over whitespace to the next start tag, end tag or text; returns its node type. */
    public final int moveToContent() {
        sync();
        moveToElement();
        fresh = false;
        while (isWhitespaceText() || (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_TAG
                && eventType != XmlPullParser.TEXT && eventType != XmlPullParser.END_DOCUMENT))
            nextEvent();
        return getNodeType();
    }

    /** Passes over whitespace to the next start or end tag; returns its node type. */
    public final int nextTag() {
        next();
        while (eventType == XmlPullParser.TEXT && isWhitespaceText())
            nextEvent();
        return getNodeType();
    }

    /** Checks that the cursor is on a start tag and moves inside it (past it when it is empty). */
    public final void readStartElement() {
        if (moveToContent() != 1)
            throw new IllegalStateException("Element expected, found node type " + getNodeType() + ".");
        boolean empty = isEmptyElement();
        nextEvent();
        if (empty)
            afterEnd = true;
    }

    /** Like {@link #readStartElement()}, but also checks that the element has the given local name. */
    public final void readStartElement(String localName) {
        if (moveToContent() != 1 || !localName.equals(getLocalName()))
            throw new IllegalStateException("Element '" + localName + "' expected.");
        readStartElement();
    }

    /** Checks that the cursor is on an end tag and moves past it. */
    /** Same as {@link #readEndElement()}: consumes the end tag the reader is on. */
    public final void consumeEnd() {
        readEndElement();
    }

    public final void readEndElement() {
        if (moveToContent() != 15)
            throw new IllegalStateException("End element expected, found node type " + getNodeType() + ".");
        afterEnd = true;
    }

    /** Reads the text of the current element and moves past its end tag. */
    public final String readElementString() {
        if (moveToContent() != 1)
            throw new IllegalStateException("Element expected, found node type " + getNodeType() + ".");
        String text = getValue();
        afterEnd = true;
        if (!preserveSpace)
            text = text.trim();
        return text;
    }

    public final String getElementText() {
        return readElementString();
    }

    public final String readElementText() {
        return readElementString();
    }

    /** Ends the reading: the cursor goes to the end of the document. */
    public final void close() {
        afterEnd = false;
        fresh = false;
        attributeIndex = -1;
        attributes.clear();
        eventType = XmlPullParser.END_DOCUMENT;
    }

    /** The prefix of the current name; "" when it has none. */
    public final String getPrefix() {
        sync();
        String name = rawName();
        int colon = name.indexOf(':');
        return colon < 0 ? "" : name.substring(0, colon);
    }

    /** The current name with its prefix. */
    public final String getQualifiedName() {
        sync();
        return rawName();
    }

    public final String getNamespaceUri() {
        return getNamespace();
    }

    /** The current value decoded from base64. */
    public final byte[] getBinaryValue() {
        return android.util.Base64.decode(getValue(), android.util.Base64.DEFAULT);
    }

    /** The current value as a boolean, or defaultValue when it is no boolean word. */
    public boolean readBoolean(boolean defaultValue) {
        return toBoolean(getValue(), defaultValue);
    }

    public final boolean getBoolean(boolean defaultValue) {
        return readBoolean(defaultValue);
    }

    /** The current value as a double, or defaultValue when it is no number. */
    public final double readDouble(double defaultValue) {
        return toDouble(getValue(), defaultValue);
    }

    /** The current value as a double; 0 when it is no number. */
    public final double getDoubleValue() {
        return readDouble(0);
    }

    public final int getAttributeInt(String name, int defaultValue) {
        return getIntAttr(name, defaultValue);
    }

    // Names the callers use for the members above.

    public final String currentName() {
        return getLocalName();
    }

    public final String getName() {
        return getLocalName();
    }

    public final String nextToken() {
        return getLocalName();
    }

    public final String readName() {
        return getLocalName();
    }

    public final String getElementName() {
        return getLocalName();
    }

    public final String getElementId() {
        return getLocalName();
    }

    public final String getLocalElementName() {
        return getLocalName();
    }

    public final String currentTag() {
        return getLocalName();
    }

    public final String getAttributeName() {
        return getLocalName();
    }

    public final String readText() {
        return getValue();
    }

    public final String getText() {
        return getValue();
    }

    /** Same as {@link #getValue()}. */
    public final String currentText() {
        return getValue();
    }

    public final String readValue() {
        return getValue();
    }

    public final String readString() {
        return getValue();
    }

    public final String readStringValue() {
        return getValue();
    }

    public final String currentValue() {
        return getValue();
    }

    public final String getAttrValue() {
        return getValue();
    }

    public final String getAttributeValue() {
        return getValue();
    }

    public final int readIntValue() {
        return getIntValue();
    }

    public final int readInt() {
        return getIntValue();
    }

    public final int getAttrIntValue() {
        return getIntValue();
    }

    public final boolean getAttrBoolValue() {
        return getBoolValue();
    }

    public final boolean readBooleanValue() {
        return getBoolValue();
    }

    public final boolean getBooleanValue() {
        return getBoolValue();
    }

    public final boolean nextAttribute() {
        return moveToNextAttribute();
    }

    public final boolean nextElement() {
        return moveToNextAttribute();
    }

    public final boolean hasMoreAttributes() {
        return moveToNextAttribute();
    }

    public final boolean hasNext() {
        return moveToNextAttribute();
    }

    public final boolean advanceTo(String parent) {
        return readChildOf(parent);
    }

    public final boolean seekElement(String parent) {
        return readChildOf(parent);
    }

    public final boolean nextChild(String parent) {
        return readChildOf(parent);
    }

    public final boolean hasElement(String parent) {
        return readChildOf(parent);
    }

    public final boolean moveToNextChild(String parent) {
        return readChildOf(parent);
    }

    public final boolean isAtElement(String parent) {
        return readChildOf(parent);
    }

    public final boolean readNextChild(String parent) {
        return readChildOf(parent);
    }

    public final boolean isNextElement(String parent) {
        return readChildOf(parent);
    }

    public final boolean atElement(String parent) {
        return readChildOf(parent);
    }

    public final boolean nextIsElement(String parent) {
        return readChildOf(parent);
    }

    public final boolean atChild(String parent) {
        return readChildOf(parent);
    }

    public final boolean hasNextElement(String parent) {
        return readChildOf(parent);
    }

    public final boolean readToNextChild(String parent) {
        return readChildOf(parent);
    }

    public final boolean hasStartTag(String parent) {
        return readChildOf(parent);
    }

    public final boolean isAt(String parent) {
        return readChildOf(parent);
    }

    public final void skipElement() {
        skip();
    }

    public final void skipCurrent() {
        skip();
    }

    public final String getString(String name, String defaultValue) {
        return getAttribute(name, defaultValue);
    }

    public final String readString(String name, String defaultValue) {
        return getAttribute(name, defaultValue);
    }

    public final String getAttr(String name, String defaultValue) {
        return getAttribute(name, defaultValue);
    }

    public final String readAttr(String name, String defaultValue) {
        return getAttribute(name, defaultValue);
    }

    public final String getStringAttr(String name, String defaultValue) {
        return getAttribute(name, defaultValue);
    }

    public final String readStringAttr(String name, String defaultValue) {
        return getAttribute(name, defaultValue);
    }

    public final String readAttrOrDefault(String name, String defaultValue) {
        return getAttribute(name, defaultValue);
    }

    public final String getStringOr(String name, String defaultValue) {
        return getAttribute(name, defaultValue);
    }

    public final boolean getBooleanAttribute(String name, boolean defaultValue) {
        return getBoolAttr(name, defaultValue);
    }

    public final boolean getBooleanAttr(String name, boolean defaultValue) {
        return getBoolAttr(name, defaultValue);
    }

    public final boolean readBool(String name, boolean defaultValue) {
        return getBoolAttr(name, defaultValue);
    }

    /** The attribute as an int; 0 when it is missing. */
    public final int getIntAttribute(String name) {
        return getIntAttribute(name, 0);
    }

    /** Same as {@link #getBoolAttr(String, boolean)}. */
    public final boolean getBoolean(String name, boolean defaultValue) {
        return getBoolAttr(name, defaultValue);
    }

    /** Same as {@link #readChildOf(String)}: moves to the next child element of parent. */
    public final boolean hasMoreAttributes(String parent) {
        return readChildOf(parent);
    }

    public final int getIntAttribute(String name, int defaultValue) {
        return getIntAttr(name, defaultValue);
    }

    public final int readIntAttrOr(String name, int defaultValue) {
        return getIntAttr(name, defaultValue);
    }

    public final double getDoubleAttribute(String name, double defaultValue) {
        return getDoubleAttr(name, defaultValue);
    }

    /**
     * Like {@link #readChildOf(String)}, but also stops on the parent's own text: kinds 1 stops on
     * child elements, 2 on text, 4 on whitespace-only text (bits may be combined).
     *
     * @return true on the next child start tag or text node; false on the parent's end tag
     */
    public final boolean readChildOf(String parent, int kinds) {
        afterEnd = false;
        fresh = false;
        moveToElement();
        int parentDepth;
        if (eventType == XmlPullParser.START_TAG) {
            parentDepth = parser.getDepth();
            if (!localPart(parser.getName()).equals(parent)) {
                skip();
                parentDepth--;
            }
        } else if (eventType == XmlPullParser.END_TAG) {
            parentDepth = parser.getDepth() - 1;
        } else {
            parentDepth = parser.getDepth();
        }
        while (true) {
            nextEvent();
            if (eventType == XmlPullParser.END_DOCUMENT)
                return false;
            if (eventType == XmlPullParser.START_TAG && parser.getDepth() == parentDepth + 1) {
                if ((kinds & 1) != 0)
                    return true;
                skip();
            } else if (eventType == XmlPullParser.TEXT && parser.getDepth() == parentDepth) {
                if ((kinds & (isWhitespaceText() ? 4 : 2)) != 0)
                    return true;
            } else if (eventType == XmlPullParser.END_TAG && parser.getDepth() <= parentDepth) {
                return false;
            }
        }
    }

    /** The namespace URI bound to the prefix where the cursor stands; null when it is not bound. */
    public final String lookupNamespace(String prefix) {
        String key = prefix == null ? "" : prefix;
        if ("xml".equals(key))
            return "http://www.w3.org/XML/1998/namespace";
        for (int i = namespaces.size() - 1; i >= 0; i--) {
            String uri = namespaces.get(i).get(key);
            if (uri != null)
                return uri;
        }
        return null;
    }

    /** The namespace declarations in scope where the cursor stands, prefix to URI. */
    public final Map<String, String> getNamespaces() {
        HashMap<String, String> scope = new HashMap<String, String>();
        for (Map<String, String> level : namespaces)
            scope.putAll(level);
        return scope;
    }

    /** "1", "true", "on" and "t" are true; anything else is false. */
    public static boolean parseBoolean(String value) {
        return toBoolean(value, false);
    }

    /**
     * The markup of the current element: its start tag with all attributes as written, its content
     * and its end tag (an empty element comes back as a start and an end tag). The cursor moves
     * past the element. On a text node its escaped text is returned.
     */
    public final String readOuterXml() {
        return readMarkup(true);
    }

    /** The markup of the current element's content, without its own tags; the cursor moves past it. */
    public final String readInnerXml() {
        return readMarkup(false);
    }

    /**
     * Same as {@link #readOuterXml()}, with the local name of each element and attribute passed
     * through nameFilter and each attribute value through valueFilter; a null filter leaves its
     * part unchanged.
     */
    public final String readOuterXml(StringResolver nameFilter, StringResolver valueFilter) {
        return readMarkup(true, nameFilter, valueFilter);
    }

    private String readMarkup(boolean outer) {
        return readMarkup(outer, null, null);
    }

    private String readMarkup(boolean outer, StringResolver nameFilter, StringResolver valueFilter) {
        sync();
        moveToElement();
        StringBuilder xml = new StringBuilder();
        if (eventType == XmlPullParser.TEXT) {
            appendEscaped(xml, parser.getText(), false);
            // Moves past the text as XmlReader.ReadOuterXml does (loops "until the end tag" relied on it).
            afterEnd = true;
            return xml.toString();
        }
        if (eventType != XmlPullParser.START_TAG)
            return "";
        int depth = parser.getDepth();
        if (outer)
            appendStartTag(xml, nameFilter, valueFilter);
        while (true) {
            nextEvent();
            if (eventType == XmlPullParser.END_DOCUMENT)
                break;
            if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                if (outer)
                    xml.append("</").append(filterName(parser.getName(), nameFilter)).append('>');
                break;
            }
            if (eventType == XmlPullParser.START_TAG)
                appendStartTag(xml, nameFilter, valueFilter);
            else if (eventType == XmlPullParser.END_TAG)
                xml.append("</").append(filterName(parser.getName(), nameFilter)).append('>');
            else if (eventType == XmlPullParser.TEXT)
                appendEscaped(xml, parser.getText(), false);
        }
        afterEnd = true;
        return xml.toString();
    }

    /** The name with its local part (after the prefix) passed through the filter. */
    private static String filterName(String name, StringResolver filter) {
        if (filter == null)
            return name;
        int colon = name.indexOf(':');
        return colon < 0 ? filter.resolve(name) : name.substring(0, colon + 1) + filter.resolve(name.substring(colon + 1));
    }

    private void appendStartTag(StringBuilder xml, StringResolver nameFilter, StringResolver valueFilter) {
        xml.append('<').append(filterName(parser.getName(), nameFilter));
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String value = parser.getAttributeValue(i);
            xml.append(' ').append(filterName(parser.getAttributeName(i), nameFilter)).append("=\"");
            appendEscaped(xml, valueFilter == null ? value : valueFilter.resolve(value), true);
            xml.append('"');
        }
        xml.append('>');
    }

    private static void appendEscaped(StringBuilder xml, String text, boolean attribute) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&')
                xml.append("&amp;");
            else if (c == '<')
                xml.append("&lt;");
            else if (c == '>')
                xml.append("&gt;");
            else if (c == '"' && attribute)
                xml.append("&quot;");
            else
                xml.append(c);
        }
    }

    // Spellings of the XmlReader-style calls used by the spreadsheet readers.

    /** Same as {@link #readStartElement()}: moves inside the current element to walk its children. */
    public final void enterChildren() {
        readStartElement();
    }

    /** Same as {@link #readStartElement()}. */
    public final void startChildren() {
        readStartElement();
    }

    /** Same as {@link #readStartElement()}. */
    public final void enter() {
        readStartElement();
    }

    /** Same as {@link #readStartElement()}. */
    public final void enterElement() {
        readStartElement();
    }

    /**
     * Starts a walk over the attributes of the current start tag: true when it has any, which
     * {@link #nextAttribute()} then visits in turn.
     */
    public final boolean startAttributes() {
        return hasAttributes();
    }

    /** Ends an attribute walk: same as {@link #moveToElement()}. */
    public final void endAttributes() {
        moveToElement();
    }

    /** Same as {@link #getValue()}. */
    public final String getString() {
        return getValue();
    }

    /** Same as {@link #getValue()}. */
    public final String getToken() {
        return getValue();
    }

    /** Same as {@link #getValue()}. */
    public final String getTokenValue() {
        return getValue();
    }

    /** Same as {@link #getBinaryValue()}: the current value decoded from base64. */
    public final byte[] getDecodedValue() {
        return getBinaryValue();
    }

    /**
     * The current value as a formula or range: a leading formula-syntax prefix ("of:", "oooc:",
     * "msoxl:") is removed, so "of:=[.A1]+1" gives "=[.A1]+1"; other values come back as they are.
     */
    public final String getFormulaValue() {
        String value = getValue();
        if (value != null) {
            for (String prefix : new String[] { "of:", "oooc:", "msoxl:" }) {
                if (value.startsWith(prefix)) {
                    return value.substring(prefix.length());
                }
            }
        }
        return value;
    }

    /** The current value as an int, or defaultValue when it is no integer. */
    public final int getIntValue(int defaultValue) {
        return toInt(getValue(), defaultValue);
    }

    /** Same as {@link #getIntValue(int)}. */
    public final int readInt(int defaultValue) {
        return getIntValue(defaultValue);
    }

    /** The current value as a boolean, or defaultValue when it is no boolean word. */
    public final boolean getBooleanValue(boolean defaultValue) {
        return toBoolean(getValue(), defaultValue);
    }

    /**
     * The named attribute as an int, or defaultValue when it is missing or no integer; the
     * namespace is not consulted, as attribute names are matched by local name.
     */
    public final int getIntAttribute(String name, String namespace, int defaultValue) {
        return getIntAttr(name, defaultValue);
    }

    /**
     * Whether readElementString (and getElementText) gives an element's text with its leading and
     * trailing whitespace; true until set otherwise.
     */
    private boolean preserveSpace = true;

    public final boolean isPreserveSpace() {
        return preserveSpace;
    }

    /** With false, readElementString trims the text it returns. */
    public final void setPreserveSpace(boolean preserveSpace) {
        this.preserveSpace = preserveSpace;
    }

    /**
     * The kind of the current node in the event numbering of the streaming readers: 1 a start
     * tag, 4 an end tag, 3 text, 13 whitespace, 2 an attribute, 0 the end of the document (the
     * node types of getNodeType, with the end tag reported as 4).
     */
    public final int getEventType() {
        int type = getNodeType();
        return type == 15 ? 4 : type;
    }

    /** Same as {@link #isEmptyElement()}. */
    public final boolean isEmpty() {
        return isEmptyElement();
    }

    /** Same as {@link #readStartElement()}: moves inside the current element to walk its children. */
    public final void descend() {
        readStartElement();
    }
}
