package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the streaming XML writers the serializer ({@link XmlSerializer}) opens: it keeps the
 * open elements, their namespace bindings and whether a start tag is still open for attributes,
 * and writes the markup through a {@link BaseXmlWriter}. The subclasses decide how namespaces are
 * written: not at all (namespace-unaware), as the caller declares them, or repaired (declared
 * wherever an element or attribute needs one).
 * <p>
 * The calls mean what the writers layered on top of these ({@link IndentingWriter},
 * {@link DoctypeWriter}) use them for: {@code writeProcessingInstruction(name)} and
 * {@code writeDtd(prefix, localName, namespaceURI)} open an element, {@code writeEndDocument()}
 * and {@link #onEnd()} close one, {@code writeStartDocument()} closes all that are open,
 * {@code writeComment(markup)} writes document-type markup as it is, {@code writeDocType(text)}
 * a comment, {@link #onText(String)} raw text and {@link #onTag} a DOCTYPE declaration.
 */
abstract class XmlStreamWriterBase implements LineListener {

    /** One open element: its qualified name and the prefixes bound on it. */
    private static final class OpenElement {
        final String name;
        final HashMap<String, String> bindings = new HashMap<String, String>();

        OpenElement(String name) {
            this.name = name;
        }
    }

    protected final BaseXmlWriter out;
    protected final String encoding;
    protected final WriterConfig config;
    private final ArrayList<OpenElement> open = new ArrayList<OpenElement>();
    /** Prefix bindings made (with writeNamespaceAttribute) before the next start tag. */
    private final HashMap<String, String> pending = new HashMap<String, String>();
    private boolean startTagOpen;
    private boolean emptyTag;
    private final int[] prefixCounter = { 1 };

    protected XmlStreamWriterBase(BaseXmlWriter out, String encoding, WriterConfig config) {
        this.out = out;
        this.encoding = encoding;
        this.config = config;
    }

    // ---- what the subclasses decide

    /** Whether namespace declarations and bindings are written and kept at all. */
    protected abstract boolean isNamespaceAware();

    /** Whether a namespace an element or attribute uses is declared when it is not in scope. */
    protected abstract boolean isRepairing();

    // ---- namespace scope

    /** The namespace bound to the prefix ("" for the default namespace) in scope, or null. */
    protected final String namespaceOf(String prefix) {
        String key = prefix == null ? "" : prefix;
        if (pending.containsKey(key)) {
            return pending.get(key);
        }
        for (int i = open.size() - 1; i >= 0; i--) {
            String uri = open.get(i).bindings.get(key);
            if (uri != null) {
                return uri;
            }
        }
        if ("xml".equals(key)) {
            return "http://www.w3.org/XML/1998/namespace";
        }
        return key.length() == 0 ? "" : null;
    }

    /** A non-empty prefix bound to the namespace in scope, or null. */
    protected final String prefixOf(String namespaceUri) {
        for (java.util.Map.Entry<String, String> e : pending.entrySet()) {
            if (e.getKey().length() > 0 && e.getValue().equals(namespaceUri)) {
                return e.getKey();
            }
        }
        for (int i = open.size() - 1; i >= 0; i--) {
            for (java.util.Map.Entry<String, String> e : open.get(i).bindings.entrySet()) {
                if (e.getKey().length() > 0 && e.getValue().equals(namespaceUri)
                        && namespaceUri.equals(namespaceOf(e.getKey()))) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    private void declare(String prefix, String namespaceUri) {
        String key = prefix == null ? "" : prefix;
        if (!open.isEmpty()) {
            open.get(open.size() - 1).bindings.put(key, namespaceUri);
        }
        out.writeNamespace(namespaceUri, key);
    }

    /** For a repairing writer: the prefix to use for an attribute in the namespace, declared if needed. */
    private String repairAttributePrefix(String prefix, String namespaceUri) {
        if (prefix != null && prefix.length() > 0 && namespaceUri.equals(namespaceOf(prefix))) {
            return prefix;
        }
        String bound = prefixOf(namespaceUri);
        if (bound != null) {
            return bound;
        }
        String made = prefix;
        if (made == null || made.length() == 0 || namespaceOf(made) != null) {
            do {
                made = config.getAutomaticPrefix() + prefixCounter[0]++;
            } while (namespaceOf(made) != null);
        }
        declare(made, namespaceUri);
        return made;
    }

    // ---- markup

    private static String qualify(String prefix, String localName) {
        return prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
    }

    /** Ends the open start tag, as "/&gt;" for an empty element (which is then closed too). */
    protected final void closeStartTag() {
        if (!startTagOpen) {
            return;
        }
        startTagOpen = false;
        try {
            if (emptyTag) {
                emptyTag = false;
                out.writeRaw("/>");
                open.remove(open.size() - 1);
            } else {
                out.writeRaw(">");
            }
        } catch (IOException e) {
            throw sneaky(e);
        }
    }

    /** Opens an element; empty ones are closed with the next call. */
    protected final void startElement(String prefix, String localName, String namespaceUri, boolean empty) {
        closeStartTag();
        String name = qualify(prefix, localName);
        out.writeStart(name);
        OpenElement element = new OpenElement(name);
        open.add(element);
        startTagOpen = true;
        emptyTag = empty;
        if (isNamespaceAware()) {
            // bindings made with writeNamespaceAttribute belong to this element
            element.bindings.putAll(pending);
            pending.clear();
            if (isRepairing() && namespaceUri != null) {
                String key = prefix == null ? "" : prefix;
                if (!namespaceUri.equals(namespaceOf(key))) {
                    declare(key, namespaceUri);
                }
            }
        }
    }

    protected final void endElement() {
        if (startTagOpen && !emptyTag) {
            // an element with nothing in it is still closed with an end tag
            closeStartTag();
        }
        closeStartTag();
        if (open.isEmpty()) {
            throw new IllegalStateException("No open element to close.");
        }
        OpenElement element = open.remove(open.size() - 1);
        out.writeEnd(element.name);
    }

    protected final void attribute(String prefix, String localName, String namespaceUri, String value) {
        if (!startTagOpen) {
            throw new IllegalStateException("An attribute can only be written right after a start tag.");
        }
        String usedPrefix = prefix;
        if (isNamespaceAware() && isRepairing() && namespaceUri != null && namespaceUri.length() > 0) {
            usedPrefix = repairAttributePrefix(prefix, namespaceUri);
        }
        out.writeAttributeValue(usedPrefix, localName, namespaceUri, value);
    }

    private void text(String text) {
        closeStartTag();
        out.writeLiteral(text);
    }

    // ---- XmlWriter

    @Override
    public Object getProperty(String propertyName) {
        if (WriterConfig.PROPERTY_REPAIRING_NAMESPACES.equals(propertyName)) {
            return Boolean.valueOf(isNamespaceAware() && isRepairing());
        }
        return config.getProperty(propertyName);
    }

    /** Ends the open start tag and closes the writer (the output itself only with auto-close). */
    @Override
    public void close() {
        closeStartTag();
        try {
            out.writeBoolean(false);
        } catch (IOException e) {
            throw sneaky(e);
        }
    }

    /** Opens the element prefix:localName in the namespace (a start element). */
    @Override
    public void writeDtd(String prefix, String localName, String namespaceURI) throws XmlException {
        startElement(prefix, localName, namespaceURI, false);
    }

    @Override
    public void flush() {
        out.flushPending();
    }

    /** An attribute named localName in the namespace (its prefix found, or made when repairing). */
    @Override
    public void writeAttribute(String localName, String namespaceURI, String value) {
        String prefix = namespaceURI == null || namespaceURI.length() == 0 || !isNamespaceAware() ? null : prefixOf(namespaceURI);
        if (namespaceURI != null && namespaceURI.length() > 0 && isNamespaceAware() && prefix == null && !isRepairing()) {
            throw new IllegalStateException("Unbound namespace URI '" + namespaceURI + "'");
        }
        attribute(prefix, localName, namespaceURI, value);
    }

    @Override
    public void writeAttribute(String localName, String value) {
        attribute(null, localName, null, value);
    }

    /** Closes every element still open and hands the output on (the end of the document). */
    @Override
    public void writeStartDocument() {
        closeStartTag();
        while (!open.isEmpty()) {
            endElement();
        }
        out.endDocument();
    }

    /** Closes the innermost open element. */
    @Override
    public void writeEndDocument() {
        endElement();
    }

    /** Writes document-type markup (a whole DOCTYPE declaration) as it is. */
    @Override
    public void writeComment(String data) {
        closeStartTag();
        try {
            out.writeRaw(data);
        } catch (IOException e) {
            throw sneaky(e);
        }
    }

    /** Opens the element of that name, in no namespace. */
    @Override
    public void writeProcessingInstruction(String target) {
        startElement(null, target, null, false);
    }

    /** Binds the prefix to the namespace for the elements that follow, without writing anything. */
    @Override
    public void writeNamespaceAttribute(String prefix, String namespaceUri) {
        if (isNamespaceAware()) {
            pending.put(prefix == null ? "" : prefix, namespaceUri);
        }
    }

    @Override
    public void writeCData(String cData) {
        closeStartTag();
        int bad = out.indexOfName(cData);
        if (bad >= 0) {
            throw new IllegalArgumentException("CDATA text holds ']]>' at " + bad);
        }
    }

    /** Declares the namespace on the open start tag; an empty prefix declares the default one. */
    @Override
    public void writeNamespace(String prefix, String namespaceUri) {
        if (!startTagOpen) {
            throw new IllegalStateException("A namespace can only be declared right after a start tag.");
        }
        if (!isNamespaceAware()) {
            out.writeAttribute(prefix == null || prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix, namespaceUri);
            return;
        }
        String key = prefix == null ? "" : prefix;
        if (isRepairing() && namespaceUri.equals(open.get(open.size() - 1).bindings.get(key))) {
            return; // already declared here
        }
        declare(key, namespaceUri);
    }

    /** Same as {@link #writeEntity(String)}: the entity reference. */
    @Override
    public void writeEntityRef(String name) {
        writeEntity(name);
    }

    @Override
    public void writeCharacters(char[] s, int start, int len) {
        text(new String(s, start, len));
    }

    @Override
    public void writeText(String text) {
        text(text);
    }

    /** A comment of the text. */
    @Override
    public void writeDocType(String docType) {
        closeStartTag();
        int bad = out.indexOfValue(docType);
        if (bad >= 0) {
            throw new IllegalArgumentException("Comment text holds '--' at " + bad);
        }
    }

    /** The entity reference {@code &name;}. */
    @Override
    public void writeEntity(String name) {
        closeStartTag();
        try {
            out.writeRaw("&" + name + ";");
        } catch (IOException e) {
            throw sneaky(e);
        }
    }

    /** The element prefix:localName in the namespace, holding the text (empty for null text). */
    @Override
    public void writeFullElement(String prefix, String localName, String namespaceURI, String text) {
        startElement(prefix, localName, namespaceURI, text == null);
        if (text != null) {
            text(text);
            endElement();
        }
    }

    /** An empty element of that name, in no namespace. */
    @Override
    public void writeEmptyElement(String localName) {
        startElement(null, localName, null, true);
    }

    /** The element prefix:localName in the namespace, holding value (empty for null). */
    @Override
    public void writeEmptyElement(String prefix, String localName, String namespaceURI, String value) {
        writeFullElement(prefix, localName, namespaceURI, value);
    }

    // ---- LineListener

    /** Writes the text as it is (no escaping). */
    @Override
    public void onText(String s) {
        closeStartTag();
        try {
            out.writeRaw(s);
        } catch (IOException e) {
            throw sneaky(e);
        }
    }

    /** A DOCTYPE declaration of the root name, with its system and public ids and internal subset. */
    @Override
    public void onTag(String name, String systemId, String publicId, String internalSubset) {
        closeStartTag();
        StringBuilder sb = new StringBuilder("<!DOCTYPE ").append(name);
        if (systemId != null) {
            sb.append(publicId != null ? " PUBLIC \"" + publicId + "\" \"" : " SYSTEM \"").append(systemId).append('"');
        }
        if (internalSubset != null && internalSubset.length() > 0) {
            sb.append(" [").append(internalSubset).append(']');
        }
        sb.append('>');
        writeComment(sb.toString());
    }

    /** Closes the innermost open element with an end tag (never as an empty tag). */
    @Override
    public void onEnd() {
        endElement();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
