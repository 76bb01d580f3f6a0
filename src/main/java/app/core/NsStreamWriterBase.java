package app.core;

/**
 * Base of the namespace-aware writer that leaves prefixes to its caller ({@link NamespaceWriter}):
 * the element being written (its namespace scope), a pool of finished elements for reuse, the
 * optional validator told of each element, and whether a start tag is still open for namespace
 * declarations and attributes.
 * <p>
 * Its subclass answers these calls (their meanings, not the usual stream-writer ones):
 * writeProcessingInstruction(prefix, uri) binds a prefix in the current element,
 * writeCharacters(uri) sets the current element's default namespace, writeStartElement(prefix,
 * localName, uri) starts an element, writeNamespace/writeDefaultNamespace declare namespaces on
 * the open start tag and writeAttributeQualified(prefix, uri, localName, value) writes an attribute.
 */
public abstract class NsStreamWriterBase extends AbstractNamedEntry {
    /** Whether the writer makes up missing namespace declarations itself. */
    protected final boolean repairing;
    protected NamespaceContext currentElement = NamespaceContext.createRoot();
    /** Told of each element started (localName, uri, prefix); null when nothing validates. */
    protected KeyValueStore elementListener;
    /** Finished elements kept for reuse, chained through their parent link. */
    protected NamespaceContext freeElements;
    protected int freeElementCount;
    protected boolean startElementOpen;
    /** Whether a prefix may be declared with an empty URI (XML 1.1 undeclaring). */
    protected boolean emptyNsUriAllowed;

    protected NsStreamWriterBase(BaseXmlWriter out, String encoding, WriterConfig config, boolean repairing) {
        super(out, encoding, config);
        this.repairing = repairing;
    }

    public final boolean isRepairing() {
        return repairing;
    }

    /** Binds the prefix to the URI in the current element. */
    public abstract void writeProcessingInstruction(String prefix, String namespaceUri);

    /** Starts an element: closes an open start tag, then opens the new element's. */
    protected abstract void writeStartElement(String prefix, String localName, String namespaceUri) throws XmlException;

    /** Makes the URI the current element's default namespace. */
    public abstract void writeCharacters(String namespaceUri);

    /** Declares prefix = URI on the open start tag. */
    public abstract void writeNamespace(String prefix, String namespaceUri);

    /** Writes an attribute on the open start tag. */
    public abstract void writeAttributeQualified(String prefix, String namespaceUri, String localName, String value);

    /** Declares the default namespace on the open start tag. */
    public abstract void writeDefaultNamespace(String namespaceUri);

    /** Before a new element: checks its name and closes a start tag that is still open. */
    protected final void pushElement(String localName, String prefix) {
        if (localName == null || localName.length() == 0) {
            throwOutputError("Illegal to pass empty name");
        }
        if (startElementOpen) {
            closeStartTag();
            startElementOpen = false;
        }
    }

    /** Opens the start tag of the element just made current. */
    protected final void afterStartElement(String prefix, String localName) {
        openStartTag(prefix, localName);
        startElementOpen = true;
    }

    /** Binds the prefix to the URI in the current element. */
    protected final void bindPrefix(String prefix, String namespaceUri) {
        currentElement.bind(prefix, namespaceUri);
    }

    protected final void doWriteNamespace(String prefix, String namespaceUri) {
        declareNamespace(prefix, namespaceUri);
    }

    protected final void doWriteDefaultNamespace(String namespaceUri) {
        declareNamespace("", namespaceUri);
    }

    /** Writes the attribute; the arguments come as local name, URI, prefix, value. */
    protected final void doWriteAttribute(String localName, String namespaceUri, String prefix, String value) {
        writeAttributeMarkup(prefix, localName, namespaceUri, value);
    }
}
