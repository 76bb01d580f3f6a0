package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pull parser over the whole text of one XML document. The input (a byte stream or a reader) is
 * read completely when the parser is made; next() then walks the text event by event. The event
 * numbers are those of javax.xml.stream.XMLStreamConstants: 1 start element, 2 end element,
 * 3 processing instruction, 4 characters (CDATA sections too), 5 comment, 7 start document,
 * 8 end document, 9 entity reference (only when entities are not replaced), 11 DTD.
 *
 * <p>getStartOffset/getEndOffset give where the current event's markup stands in the input: char
 * offsets for a reader, byte offsets from the stream's start for a stream.
 */
public class XmlStreamReader implements TokenStream {

    public static final int START_ELEMENT = 1;
    public static final int END_ELEMENT = 2;
    public static final int PROCESSING_INSTRUCTION = 3;
    public static final int CHARACTERS = 4;
    public static final int COMMENT = 5;
    public static final int START_DOCUMENT = 7;
    public static final int END_DOCUMENT = 8;
    public static final int ENTITY_REFERENCE = 9;
    public static final int DTD = 11;

    private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
    private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";
    /** How deep entity replacement texts may nest. */
    private static final int MAX_ENTITY_DEPTH = 16;

    /** Takes namespace bindings (prefix, URI) that are in scope before the root element. */
    public interface Listener {
        void addAttribute(String prefix, String uri);
    }

    /** The attributes of the current start element, in document order. */
    public static final class Attributes {
        private int count;
        private String[] rawNames = new String[8];
        private String[] prefixes = new String[8];
        private String[] localNames = new String[8];
        private String[] namespaces = new String[8];
        private String[] values = new String[8];

        private void add(String rawName, String value) {
            if (count == rawNames.length) {
                int n = count * 2;
                rawNames = java.util.Arrays.copyOf(rawNames, n);
                prefixes = java.util.Arrays.copyOf(prefixes, n);
                localNames = java.util.Arrays.copyOf(localNames, n);
                namespaces = java.util.Arrays.copyOf(namespaces, n);
                values = java.util.Arrays.copyOf(values, n);
            }
            rawNames[count] = rawName;
            prefixes[count] = "";
            localNames[count] = rawName;
            namespaces[count] = "";
            values[count] = value;
            count++;
        }

        private void remove(int index) {
            int tail = count - index - 1;
            System.arraycopy(rawNames, index + 1, rawNames, index, tail);
            System.arraycopy(prefixes, index + 1, prefixes, index, tail);
            System.arraycopy(localNames, index + 1, localNames, index, tail);
            System.arraycopy(namespaces, index + 1, namespaces, index, tail);
            System.arraycopy(values, index + 1, values, index, tail);
            count--;
        }

        /**
         * The value of the attribute with this local name and namespace (null matches any
         * namespace, "" none); null when the element has no such attribute.
         */
        public String getValue(String namespaceUri, String localName) {
            for (int i = 0; i < count; i++) {
                if (localNames[i].equals(localName) && (namespaceUri == null || namespaceUri.equals(namespaces[i]))) {
                    return values[i];
                }
            }
            return null;
        }
    }

    private final ParserFacade owner;
    private final ReaderConfig config;
    private final boolean namespaceAware;
    private final StringInterner symbols;
    /** The input, closed by close() when autoClose is set. */
    private final java.io.Closeable input;
    private final boolean autoClose;

    /** The whole document. */
    private final String text;
    private final int length;
    private int pos;

    /** The charset the stream was decoded with; null for reader input. */
    private Charset charset;
    /** Bytes of the byte order mark before text starts. */
    private int byteBase;
    /** Last char index converted to a byte offset, and that offset (without byteBase). */
    private int offsetChar;
    private long offsetByte;

    private String version;
    private String declaredEncoding;
    private String standalone;

    private int event = START_DOCUMENT;
    private int eventStart;
    private int eventEnd;
    private String value = "";
    private String piTarget;
    private boolean symbolsReturned;

    /** The open elements: raw name, prefix, local name, namespace URI, and where their bindings start. */
    private final ArrayList<String[]> elements = new ArrayList<String[]>();
    private final ArrayList<Integer> bindingStarts = new ArrayList<Integer>();
    private int depth;
    /** The element of the current start or end element event. */
    private String[] element;
    private boolean emptyTag;
    /** Set on an empty tag's start element: the next event is its end element. */
    private boolean pendingEnd;
    /** The namespace bindings in scope, outermost first; nsFirst.. of the current element are its own. */
    private final ArrayList<String> nsPrefixes = new ArrayList<String>();
    private final ArrayList<String> nsUris = new ArrayList<String>();
    private int nsFirst;
    private int nsCount;
    private final Attributes attributes = new Attributes();

    /** General entities of the document type: name to replacement text. */
    private final HashMap<String, String> entities = new HashMap<String, String>();
    /** Characters produced by entity replacement so far. */
    private long expanded;

    /**
     * Reads the whole input (stream when not null, else reader) and its XML declaration.
     *
     * @param autoClose whether close() closes the input
     */
    public XmlStreamReader(ParserFacade owner, ReaderConfig config, InputStream stream, Reader reader, boolean autoClose)
        throws IOException, XmlParseException {
        this.owner = owner;
        this.config = config;
        this.namespaceAware = config.isCompressionEnabled();
        this.symbols = config.getSymbols();
        this.autoClose = autoClose;
        if (config.isValidating()) {
            throw new XmlParseException("DTD validation is not supported");
        }
        if (stream != null) {
            input = stream;
            text = decode(readAll(stream));
        } else {
            input = reader;
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            for (int n; (n = reader.read(buf)) > 0; ) {
                sb.append(buf, 0, n);
            }
            int start = sb.length() > 0 && sb.charAt(0) == '\uFEFF' ? 1 : 0;
            text = sb.substring(start);
            byteBase = start;
        }
        length = text.length();
        readDeclaration();
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = stream.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Finds the encoding from the byte order mark or the declaration and decodes the bytes. */
    private String decode(byte[] data) {
        int n = data.length;
        Charset cs = StandardCharsets.UTF_8;
        if (n >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            byteBase = 3;
        } else if (n >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            cs = StandardCharsets.UTF_16BE;
            byteBase = 2;
        } else if (n >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            cs = StandardCharsets.UTF_16LE;
            byteBase = 2;
        } else if (n >= 4 && data[0] == 0 && data[1] == '<' && data[2] == 0 && data[3] == '?') {
            cs = StandardCharsets.UTF_16BE;
        } else if (n >= 4 && data[0] == '<' && data[1] == 0 && data[2] == '?' && data[3] == 0) {
            cs = StandardCharsets.UTF_16LE;
        } else {
            // The declaration is ASCII in every encoding of this family.
            String head = new String(data, 0, Math.min(n, 256), StandardCharsets.ISO_8859_1);
            if (head.startsWith("<?xml")) {
                int end = head.indexOf("?>");
                String enc = pseudoAttribute(end < 0 ? head : head.substring(0, end), "encoding");
                if (enc != null) {
                    try {
                        cs = Charset.forName(enc.trim());
                    } catch (RuntimeException unknown) {
                        cs = StandardCharsets.UTF_8;
                    }
                }
            }
        }
        charset = cs;
        return new String(data, byteBase, n - byteBase, cs);
    }

    /** The value of name="..." (or '...') in the text of a declaration; null when absent. */
    private static String pseudoAttribute(String decl, String name) {
        int i = decl.indexOf(name);
        while (i >= 0) {
            int j = i + name.length();
            while (j < decl.length() && Character.isWhitespace(decl.charAt(j))) {
                j++;
            }
            if (j < decl.length() && decl.charAt(j) == '=') {
                j++;
                while (j < decl.length() && Character.isWhitespace(decl.charAt(j))) {
                    j++;
                }
                if (j < decl.length() && (decl.charAt(j) == '"' || decl.charAt(j) == '\'')) {
                    int close = decl.indexOf(decl.charAt(j), j + 1);
                    if (close > j) {
                        return decl.substring(j + 1, close);
                    }
                }
            }
            i = decl.indexOf(name, i + 1);
        }
        return null;
    }

    private void readDeclaration() throws XmlParseException {
        if (text.startsWith("<?xml") && length > 5 && isSpace(text.charAt(5))) {
            int end = text.indexOf("?>");
            if (end < 0) {
                throw new XmlParseException("Unexpected EOF in the XML declaration");
            }
            String decl = text.substring(5, end);
            version = pseudoAttribute(decl, "version");
            declaredEncoding = pseudoAttribute(decl, "encoding");
            standalone = pseudoAttribute(decl, "standalone");
            pos = end + 2;
            eventEnd = pos;
        }
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    private String intern(String name) {
        return symbols != null ? symbols.findOrAddString(name) : name;
    }

    // ---------------------------------------------------------------- moving

    @Override
    public boolean hasNext() {
        return event != END_DOCUMENT;
    }

    /** Moves to the next event; a parse error is passed on unchecked (WrappedRuntimeException). */
    @Override
    public int next() {
        try {
            return nextEvent();
        } catch (XmlParseException e) {
            WrappedRuntimeException.rethrow(e);
            return event;
        }
    }

    /**
     * Moves to the next event and returns its type. A parse error leaves the reader past the
     * faulty markup, so a later call goes on from there.
     */
    public int nextEvent() throws XmlParseException {
        if (event == END_DOCUMENT) {
            throw new IllegalStateException("No more events: the end of the document was reached");
        }
        if (event == END_ELEMENT) {
            leaveElement();
        }
        // Until the next event is read the reader stands on empty text, also after a parse error.
        event = CHARACTERS;
        attributes.count = 0;
        nsCount = 0;
        value = "";
        piTarget = null;
        if (pendingEnd) {
            pendingEnd = false;
            event = END_ELEMENT;
            nsFirst = bindingStarts.get(bindingStarts.size() - 1);
            nsCount = nsPrefixes.size() - nsFirst;
            eventStart = eventEnd;
            return event;
        }
        element = null;
        emptyTag = false;
        while (true) {
            if (pos >= length) {
                eventStart = eventEnd = length;
                event = END_DOCUMENT;
                returnSymbols();
                if (!elements.isEmpty()) {
                    throw new XmlParseException("Unexpected EOF; was expecting a close tag for element <" + elements.get(elements.size() - 1)[0] + ">");
                }
                return event;
            }
            int start = pos;
            char c = text.charAt(pos);
            if (c == '<') {
                if (text.startsWith("<!--", pos)) {
                    int end = find("-->", pos + 4, "comment");
                    value = text.substring(pos + 4, end);
                    pos = end + 3;
                    return found(COMMENT, start);
                }
                if (text.startsWith("<![CDATA[", pos)) {
                    int end = find("]]>", pos + 9, "CDATA section");
                    value = text.substring(pos + 9, end);
                    pos = end + 3;
                    if (config.isCoalescing()) {
                        value = value + coalesce();
                    }
                    return found(CHARACTERS, start);
                }
                if (text.startsWith("<!DOCTYPE", pos)) {
                    readDoctype();
                    return found(DTD, start);
                }
                if (text.startsWith("<?", pos)) {
                    int end = find("?>", pos + 2, "processing instruction");
                    String body = text.substring(pos + 2, end);
                    pos = end + 2;
                    int split = 0;
                    while (split < body.length() && !isSpace(body.charAt(split))) {
                        split++;
                    }
                    piTarget = intern(body.substring(0, split));
                    int dataStart = split;
                    while (dataStart < body.length() && isSpace(body.charAt(dataStart))) {
                        dataStart++;
                    }
                    value = body.substring(dataStart);
                    return found(PROCESSING_INSTRUCTION, start);
                }
                if (text.startsWith("</", pos)) {
                    readEndTag(start);
                    return event;
                }
                readStartTag(start);
                return event;
            }
            if (elements.isEmpty()) {
                // Outside the root element only white space may stand.
                int end = text.indexOf('<', pos);
                if (end < 0) {
                    end = length;
                }
                String outside = text.substring(pos, end);
                pos = end;
                if (outside.trim().length() > 0 && !config.isLenient()) {
                    eventEnd = pos;
                    throw new XmlParseException("Illegal character data outside the root element: " + outside.trim());
                }
                continue;
            }
            if (c == '&' && !config.isBuffered()) {
                int semi = text.indexOf(';', pos);
                String name = semi > pos ? text.substring(pos + 1, semi) : "";
                if (isReportedEntity(name)) {
                    pos = semi + 1;
                    element = new String[] {intern(name), "", intern(name), ""};
                    value = entities.containsKey(name) ? expand(entities.get(name), 0, entities.get(name).length(), false, 1) : "";
                    return found(ENTITY_REFERENCE, start);
                }
            }
            value = readText();
            if (config.isCoalescing()) {
                value = value + coalesce();
            }
            return found(CHARACTERS, start);
        }
    }

    private int found(int type, int start) {
        event = type;
        eventStart = start;
        eventEnd = pos;
        return type;
    }

    private int find(String close, int from, String what) throws XmlParseException {
        int end = text.indexOf(close, from);
        if (end < 0) {
            pos = length;
            eventEnd = length;
            event = END_DOCUMENT;
            throw new XmlParseException("Unexpected EOF in " + what);
        }
        return end;
    }

    /** The text and CDATA sections that follow, for coalescing. */
    private String coalesce() throws XmlParseException {
        StringBuilder sb = new StringBuilder();
        while (pos < length) {
            if (text.startsWith("<![CDATA[", pos)) {
                int end = find("]]>", pos + 9, "CDATA section");
                sb.append(text, pos + 9, end);
                pos = end + 3;
            } else if (text.charAt(pos) != '<') {
                int before = pos;
                sb.append(readText());
                if (pos == before) {
                    break;
                }
            } else {
                break;
            }
        }
        return sb.toString();
    }

    /** Whether &name; is reported as an event of its own rather than replaced. */
    private boolean isReportedEntity(String name) {
        if (name.length() == 0 || isPredefined(name) || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_' || name.charAt(0) == ':')) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' || c == ':')) {
                return false;
            }
        }
        return true;
    }

    private static boolean isPredefined(String name) {
        return "lt".equals(name) || "gt".equals(name) || "amp".equals(name) || "apos".equals(name) || "quot".equals(name);
    }

    /** Character data up to the next markup (or, when entities are reported, the next entity). */
    private String readText() throws XmlParseException {
        int end = pos;
        while (end < length) {
            char c = text.charAt(end);
            if (c == '<') {
                break;
            }
            if (c == '&' && !config.isBuffered()) {
                int semi = text.indexOf(';', end);
                if (semi > end && isReportedEntity(text.substring(end + 1, semi))) {
                    break;
                }
            }
            end++;
        }
        String s = expand(text, pos, end, false, 0);
        pos = end;
        return s;
    }

    /**
     * Replaces character and entity references in text[from, to) and normalizes line ends; in
     * attribute values white space characters become spaces.
     */
    private String expand(String src, int from, int to, boolean attribute, int level) throws XmlParseException {
        StringBuilder sb = null;
        for (int i = from; i < to; i++) {
            char c = src.charAt(i);
            String replacement = null;
            int next = i;
            if (c == '&') {
                int semi = src.indexOf(';', i);
                if (semi > i && semi < to) {
                    String name = src.substring(i + 1, semi);
                    replacement = resolveReference(name, attribute, level);
                    if (replacement != null) {
                        next = semi;
                    }
                }
                if (replacement == null && !config.isLenient()) {
                    if (src == text) {
                        pos = Math.max(pos, to);
                    }
                    throw new XmlParseException("Undeclared general entity or bad reference at \"" + src.substring(i, Math.min(to, i + 12)) + "\"");
                }
            } else if (c == '\r') {
                replacement = attribute ? " " : "\n";
                if (i + 1 < to && src.charAt(i + 1) == '\n') {
                    next = i + 1;
                }
            } else if (attribute && (c == '\n' || c == '\t')) {
                replacement = " ";
            }
            if (replacement != null) {
                if (sb == null) {
                    sb = new StringBuilder(to - from);
                    sb.append(src, from, i);
                }
                sb.append(replacement);
                i = next;
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb != null ? sb.toString() : src.substring(from, to);
    }

    /** The text of &name; (name without & and ;), or null when it names nothing. */
    private String resolveReference(String name, boolean attribute, int level) throws XmlParseException {
        if (name.startsWith("#")) {
            try {
                int code = name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                return Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : null;
            } catch (NumberFormatException bad) {
                return null;
            }
        }
        switch (name) {
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "amp":
                return "&";
            case "apos":
                return "'";
            case "quot":
                return "\"";
            default:
                break;
        }
        String replacement = entities.get(name);
        if (replacement == null) {
            return null;
        }
        if (level >= MAX_ENTITY_DEPTH) {
            throw new XmlParseException("Entity \"" + name + "\" nests too deeply");
        }
        String result = expand(replacement, 0, replacement.length(), attribute, level + 1);
        expanded += result.length();
        if (expanded > config.getMaxSize()) {
            throw new XmlParseException("Entity replacement exceeds " + config.getMaxSize() + " characters");
        }
        return result;
    }

    /** A name: everything up to white space or one of / > = ? ; null when none stands at pos. */
    private String readName() {
        int start = pos;
        while (pos < length) {
            char c = text.charAt(pos);
            if (isSpace(c) || c == '/' || c == '>' || c == '=' || c == '<' || c == '?') {
                break;
            }
            pos++;
        }
        return pos > start ? text.substring(start, pos) : null;
    }

    private void skipSpace() {
        while (pos < length && isSpace(text.charAt(pos))) {
            pos++;
        }
    }

    private void readStartTag(int start) throws XmlParseException {
        pos++;
        String raw = readName();
        if (raw == null) {
            pos = Math.min(length, pos + 1);
            eventEnd = pos;
            throw new XmlParseException("Unexpected character after '<' at offset " + start);
        }
        raw = intern(raw);
        while (true) {
            skipSpace();
            if (pos >= length) {
                eventEnd = pos;
                event = END_DOCUMENT;
                throw new XmlParseException("Unexpected EOF in start tag <" + raw + ">");
            }
            char c = text.charAt(pos);
            if (c == '>') {
                pos++;
                break;
            }
            if (c == '/' && pos + 1 < length && text.charAt(pos + 1) == '>') {
                pos += 2;
                emptyTag = true;
                break;
            }
            String attrName = readName();
            if (attrName == null) {
                pos++;
                if (!config.isLenient()) {
                    skipTag();
                    throw new XmlParseException("Unexpected character '" + c + "' in start tag <" + raw + ">");
                }
                continue;
            }
            skipSpace();
            String attrValue = "";
            if (pos < length && text.charAt(pos) == '=') {
                pos++;
                skipSpace();
                if (pos < length && (text.charAt(pos) == '"' || text.charAt(pos) == '\'')) {
                    char quote = text.charAt(pos);
                    int close = text.indexOf(quote, pos + 1);
                    if (close < 0) {
                        pos = eventEnd = length;
                        event = END_DOCUMENT;
                        throw new XmlParseException("Unexpected EOF in attribute value of <" + raw + ">");
                    }
                    int valueStart = pos + 1;
                    pos = close + 1;
                    attrValue = expand(text, valueStart, close, true, 0);
                } else {
                    String bare = readName();
                    attrValue = bare != null ? bare : "";
                }
            }
            attributes.add(intern(attrName), attrValue);
        }
        enterElement(raw);
        found(START_ELEMENT, start);
        if (emptyTag) {
            pendingEnd = true;
        }
        bindNames();
    }

    /** Moves pos past the end of the tag it is in. */
    private void skipTag() {
        int gt = text.indexOf('>', pos);
        pos = gt < 0 ? length : gt + 1;
        eventEnd = pos;
    }

    private void enterElement(String raw) {
        bindingStarts.add(nsPrefixes.size());
        nsFirst = nsPrefixes.size();
        element = new String[] {raw, "", raw, ""};
        elements.add(element);
        depth++;
    }

    /** Takes the namespace declarations out of the attributes and resolves the prefixes. */
    private void bindNames() throws XmlParseException {
        if (!namespaceAware) {
            return;
        }
        for (int i = 0; i < attributes.count; ) {
            String name = attributes.rawNames[i];
            if ("xmlns".equals(name) || name.startsWith("xmlns:")) {
                nsPrefixes.add(name.length() > 5 ? intern(name.substring(6)) : "");
                nsUris.add(attributes.values[i]);
                attributes.remove(i);
            } else {
                i++;
            }
        }
        nsCount = nsPrefixes.size() - nsFirst;
        String undeclared = null;
        int colon = element[0].indexOf(':');
        if (colon > 0) {
            element[1] = intern(element[0].substring(0, colon));
            element[2] = intern(element[0].substring(colon + 1));
        }
        String uri = lookupNamespaceUri(element[1]);
        if (uri == null) {
            uri = "";
            if (element[1].length() > 0) {
                undeclared = element[1];
            }
        }
        element[3] = uri;
        for (int i = 0; i < attributes.count; i++) {
            String name = attributes.rawNames[i];
            int c = name.indexOf(':');
            if (c > 0) {
                String prefix = intern(name.substring(0, c));
                attributes.prefixes[i] = prefix;
                attributes.localNames[i] = intern(name.substring(c + 1));
                String attrUri = lookupNamespaceUri(prefix);
                if (attrUri == null) {
                    attrUri = "";
                    if (undeclared == null) {
                        undeclared = prefix;
                    }
                }
                attributes.namespaces[i] = attrUri;
            }
        }
        if (undeclared != null) {
            throw new XmlParseException("Undeclared namespace prefix \"" + undeclared + "\"");
        }
    }

    private void readEndTag(int start) throws XmlParseException {
        pos += 2;
        String raw = readName();
        skipSpace();
        if (pos < length && text.charAt(pos) == '>') {
            pos++;
        } else {
            skipTag();
        }
        if (raw == null || elements.isEmpty() || !elements.get(elements.size() - 1)[0].equals(raw)) {
            eventEnd = pos;
            String expected = elements.isEmpty() ? "no open element" : "</" + elements.get(elements.size() - 1)[0] + ">";
            throw new XmlParseException("Unexpected close tag </" + raw + ">; expected " + expected);
        }
        element = elements.get(elements.size() - 1);
        nsFirst = bindingStarts.get(bindingStarts.size() - 1);
        nsCount = nsPrefixes.size() - nsFirst;
        found(END_ELEMENT, start);
    }

    /** Drops the element whose end element event the reader leaves, with its bindings. */
    private void leaveElement() {
        if (elements.isEmpty()) {
            return;
        }
        elements.remove(elements.size() - 1);
        int first = bindingStarts.remove(bindingStarts.size() - 1);
        while (nsPrefixes.size() > first) {
            nsPrefixes.remove(nsPrefixes.size() - 1);
            nsUris.remove(nsUris.size() - 1);
        }
        depth--;
    }

    /** Hands the names learned by this parse to the owning facade, once. */
    private void returnSymbols() {
        if (!symbolsReturned && owner != null && symbols != null) {
            symbolsReturned = true;
            owner.addListener(symbols);
        }
    }

    // ---------------------------------------------------------------- document type

    private void readDoctype() throws XmlParseException {
        pos += 9;
        skipSpace();
        readName();
        skipSpace();
        String publicId = null;
        String systemId = null;
        if (text.startsWith("PUBLIC", pos)) {
            pos += 6;
            publicId = readQuoted();
            systemId = readQuoted();
        } else if (text.startsWith("SYSTEM", pos)) {
            pos += 6;
            systemId = readQuoted();
        }
        skipSpace();
        String subset = "";
        if (pos < length && text.charAt(pos) == '[') {
            int close = subsetEnd(pos + 1);
            subset = text.substring(pos + 1, close);
            pos = close + 1;
        }
        int gt = text.indexOf('>', pos);
        pos = gt < 0 ? length : gt + 1;
        value = subset;
        if (!config.isScriptingEnabled()) {
            return;
        }
        // The internal subset is read first, so its declarations win over the external ones.
        readEntityDeclarations(subset, entities);
        if (systemId != null) {
            EntryKey key = new EntryKey(publicId, systemId);
            CachedEntry external = owner != null ? owner.getEntry(key) : null;
            if (external == null) {
                String dtd = resolve(config.getScriptEvaluator(), publicId, systemId);
                if (dtd == null) {
                    dtd = resolve(config.getFallbackEvaluator(), publicId, systemId);
                }
                if (dtd != null) {
                    HashMap<String, String> declared = new HashMap<String, String>();
                    readEntityDeclarations(dtd, declared);
                    external = new CachedEntry(declared);
                    if (owner != null) {
                        owner.putEntry(key, external);
                    }
                }
            }
            if (external != null) {
                external.copyTo(entities);
            }
        }
    }

    private String readQuoted() throws XmlParseException {
        skipSpace();
        if (pos >= length || (text.charAt(pos) != '"' && text.charAt(pos) != '\'')) {
            return null;
        }
        int close = find(String.valueOf(text.charAt(pos)), pos + 1, "DOCTYPE declaration");
        String s = text.substring(pos + 1, close);
        pos = close + 1;
        return s;
    }

    /** The index of the ']' that closes an internal subset starting at from. */
    private int subsetEnd(int from) throws XmlParseException {
        int i = from;
        while (i < length) {
            char c = text.charAt(i);
            if (c == ']') {
                return i;
            }
            if (c == '"' || c == '\'') {
                int close = text.indexOf(c, i + 1);
                i = close < 0 ? length : close + 1;
            } else if (text.startsWith("<!--", i)) {
                int close = text.indexOf("-->", i + 4);
                i = close < 0 ? length : close + 3;
            } else {
                i++;
            }
        }
        return find("]", length, "DOCTYPE internal subset");
    }

    /** The text of the external DTD the evaluator finds for the ids; null when it finds none. */
    private static String resolve(ScriptEvaluator evaluator, String publicId, String systemId) {
        if (evaluator == null) {
            return null;
        }
        Object found = evaluator.evaluate(publicId, systemId, null);
        try {
            Reader chars = null;
            InputStream bytes = null;
            if (found instanceof org.xml.sax.InputSource) {
                chars = ((org.xml.sax.InputSource) found).getCharacterStream();
                bytes = ((org.xml.sax.InputSource) found).getByteStream();
            } else if (found instanceof Reader) {
                chars = (Reader) found;
            } else if (found instanceof InputStream) {
                bytes = (InputStream) found;
            } else if (found instanceof String) {
                return (String) found;
            }
            if (chars != null) {
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[4096];
                try {
                    for (int n; (n = chars.read(buf)) > 0; ) {
                        sb.append(buf, 0, n);
                    }
                } finally {
                    chars.close();
                }
                return sb.toString();
            }
            if (bytes != null) {
                byte[] data;
                try {
                    data = readAll(bytes);
                } finally {
                    bytes.close();
                }
                int bom = data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF ? 3 : 0;
                return new String(data, bom, data.length - bom, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            LogConfig.logWarningError(e);
        }
        return null;
    }

    /**
     * Takes the internal general entities (&lt;!ENTITY name "text"&gt;) of a DTD into target;
     * character references in their text are replaced at once, a name declared twice keeps its
     * first text, parameter and external entities are passed over.
     */
    private static void readEntityDeclarations(String dtd, HashMap<String, String> target) {
        int i = dtd.indexOf("<!ENTITY");
        while (i >= 0) {
            int p = i + 8;
            while (p < dtd.length() && isSpace(dtd.charAt(p))) {
                p++;
            }
            boolean parameter = p < dtd.length() && dtd.charAt(p) == '%';
            int nameStart = parameter ? p + 1 : p;
            while (nameStart < dtd.length() && isSpace(dtd.charAt(nameStart))) {
                nameStart++;
            }
            int nameEnd = nameStart;
            while (nameEnd < dtd.length() && !isSpace(dtd.charAt(nameEnd)) && dtd.charAt(nameEnd) != '"' && dtd.charAt(nameEnd) != '\'') {
                nameEnd++;
            }
            int q = nameEnd;
            while (q < dtd.length() && isSpace(dtd.charAt(q))) {
                q++;
            }
            int next = q;
            if (q < dtd.length() && (dtd.charAt(q) == '"' || dtd.charAt(q) == '\'')) {
                int close = dtd.indexOf(dtd.charAt(q), q + 1);
                if (close < 0) {
                    break;
                }
                String name = dtd.substring(nameStart, nameEnd);
                if (!parameter && !target.containsKey(name)) {
                    target.put(name, replaceCharacterReferences(dtd.substring(q + 1, close)));
                }
                next = close + 1;
            }
            i = dtd.indexOf("<!ENTITY", next);
        }
    }

    private static String replaceCharacterReferences(String s) {
        int amp = s.indexOf("&#");
        if (amp < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        while (amp >= 0) {
            int semi = s.indexOf(';', amp);
            if (semi < 0) {
                break;
            }
            String num = s.substring(amp + 2, semi);
            try {
                int code = num.startsWith("x") || num.startsWith("X") ? Integer.parseInt(num.substring(1), 16) : Integer.parseInt(num);
                sb.append(s, from, amp).appendCodePoint(code);
                from = semi + 1;
            } catch (RuntimeException bad) {
                sb.append(s, from, semi + 1);
                from = semi + 1;
            }
            amp = s.indexOf("&#", from);
        }
        return sb.append(s.substring(from)).toString();
    }

    // ---------------------------------------------------------------- current event

    @Override
    public int getEventType() {
        return event;
    }

    /** The element depth: 1 on the root element's start and end and on its direct content. */
    public int getIndex() {
        return depth;
    }

    /** Whether the current event has an element name (start or end element). */
    public boolean hasName() {
        return event == START_ELEMENT || event == END_ELEMENT;
    }

    /** The element name as written, prefix included. */
    public String getName() {
        return element != null ? element[0] : "";
    }

    /** The local name of the element, or the name of the entity reference. */
    @Override
    public String getLocalName() {
        return element != null ? element[2] : "";
    }

    @Override
    public String getPrefix() {
        return element != null ? element[1] : "";
    }

    /** The namespace URI of the element; "" when it has none. */
    @Override
    public String getNamespaceUri() {
        return element != null ? element[3] : "";
    }

    /** Same as getNamespaceUri(). */
    public String getNamespace() {
        return getNamespaceUri();
    }

    /** Whether the current start element is written as an empty tag. */
    public boolean isEmptyElement() throws XmlParseException {
        return isEmptyElementTag();
    }

    public boolean isEmptyElementTag() {
        return event == START_ELEMENT && emptyTag;
    }

    /** Character data, comment text, CDATA content, internal DTD subset, or entity replacement text. */
    @Override
    public String getText() {
        return value;
    }

    @Override
    public String getPITarget() {
        return piTarget;
    }

    public String getTarget() {
        return piTarget;
    }

    /** The data of the current processing instruction. */
    public String getData() {
        return event == PROCESSING_INSTRUCTION ? value : null;
    }

    /** Where the current event's markup starts in the input. */
    public long getStartOffset() {
        return sourceOffset(eventStart);
    }

    /** Where the current event's markup ends in the input. */
    public long getEndOffset() {
        return sourceOffset(eventEnd);
    }

    /** The byte offset in the stream of a char index in the text (the index itself for reader input). */
    private long sourceOffset(int index) {
        if (charset == null) {
            return index + byteBase;
        }
        String name = charset.name();
        if (name.startsWith("UTF-16")) {
            return byteBase + 2L * index;
        }
        if (!"UTF-8".equals(name) && charset.newEncoder().maxBytesPerChar() <= 1f) {
            return byteBase + (long) index;
        }
        if (index < offsetChar) {
            offsetChar = 0;
            offsetByte = 0;
        }
        if ("UTF-8".equals(name)) {
            for (int i = offsetChar; i < index; i++) {
                char c = text.charAt(i);
                // A surrogate pair takes four bytes, two for each half.
                offsetByte += c < 0x80 ? 1 : c < 0x800 || Character.isSurrogate(c) ? 2 : 3;
            }
        } else {
            offsetByte += text.substring(offsetChar, index).getBytes(charset).length;
        }
        offsetChar = index;
        return byteBase + offsetByte;
    }

    /** Moves from a start element to its end element. */
    public void skipElement() throws XmlParseException {
        if (event != START_ELEMENT) {
            throw new IllegalStateException("skipElement is only valid on a start element");
        }
        int open = 1;
        while (open > 0) {
            int e = nextEvent();
            if (e == START_ELEMENT) {
                open++;
            } else if (e == END_ELEMENT) {
                open--;
            } else if (e == END_DOCUMENT) {
                break;
            }
        }
    }

    // ---------------------------------------------------------------- attributes

    @Override
    public int getAttributeCount() {
        return event == START_ELEMENT ? attributes.count : 0;
    }

    /** The local name of attribute index (the whole name when namespaces are off). */
    public String getAttributeName(int index) {
        return attributes.localNames[index];
    }

    @Override
    public String getAttributeLocalName(int index) {
        return attributes.localNames[index];
    }

    @Override
    public String getAttributePrefix(int index) {
        return attributes.prefixes[index];
    }

    @Override
    public String getAttributeNamespace(int index) {
        return attributes.namespaces[index];
    }

    @Override
    public String getAttributeValue(int index) {
        return attributes.values[index];
    }

    @Override
    public String getAttributeValue(String namespaceUri, String localName) {
        return event == START_ELEMENT ? attributes.getValue(namespaceUri, localName) : null;
    }

    public Attributes getAttributeCollector() {
        return attributes;
    }

    /** Where bindings in scope before the root element are added (prefix, URI). */
    public Listener getAttributeListener() {
        return new Listener() {
            @Override
            public void addAttribute(String prefix, String uri) {
                nsPrefixes.add(prefix);
                nsUris.add(uri);
            }
        };
    }

    // ---------------------------------------------------------------- namespaces

    /** How many namespaces the current start or end element declares. */
    @Override
    public int getNamespaceCount() {
        return hasName() ? nsCount : 0;
    }

    /** The prefix of declaration index; "" for the default namespace. */
    @Override
    public String getNamespacePrefix(int index) {
        return nsPrefixes.get(nsFirst + index);
    }

    @Override
    public String getNamespaceUri(int index) {
        return nsUris.get(nsFirst + index);
    }

    public String getNamespaceUriAt(int index) {
        return getNamespaceUri(index);
    }

    /** The URI the prefix is bound to here ("" or null for the default namespace); null when unbound. */
    public String lookupNamespaceUri(String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        if ("xml".equals(prefix)) {
            return XML_NS;
        }
        if ("xmlns".equals(prefix)) {
            return XMLNS_NS;
        }
        for (int i = nsPrefixes.size() - 1; i >= 0; i--) {
            if (nsPrefixes.get(i).equals(prefix)) {
                return nsUris.get(i);
            }
        }
        return prefix.length() == 0 ? "" : null;
    }

    public String resolveNamespace(String prefix) {
        return lookupNamespaceUri(prefix);
    }

    // ---------------------------------------------------------------- document

    @Override
    public String getVersion() {
        return version;
    }

    /** The encoding the stream was decoded with; for reader input the declared one, or null. */
    @Override
    public String getEncoding() {
        return charset != null ? charset.name() : declaredEncoding;
    }

    @Override
    public boolean isStandalone() {
        return "yes".equals(standalone);
    }

    @Override
    public Object getProperty(String name) {
        switch (name) {
            case "javax.xml.stream.isNamespaceAware":
                return namespaceAware;
            case "javax.xml.stream.isCoalescing":
                return config.isCoalescing();
            case "javax.xml.stream.isReplacingEntityReferences":
                return config.isBuffered();
            case "javax.xml.stream.supportDTD":
                return config.isScriptingEnabled();
            default:
                return null;
        }
    }

    @Override
    public void close() {
        returnSymbols();
        if (autoClose && input != null) {
            try {
                input.close();
            } catch (IOException e) {
                LogConfig.logWarningError(e);
            }
        }
    }
}
