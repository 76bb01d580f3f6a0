package app.core;

/**
 * Base of the namespace-repairing writer ({@link PrefixedNamespaceWriter}): the element being
 * written (its namespace scope), a pool of finished elements for reuse, the optional validator told
 * of each element, and whether a start tag is still open for namespace declarations and
 * attributes. The subclass picks the prefixes; this class writes the markup.
 */
public abstract class AbstractNamespaceWriter extends AbstractNamedEntry {
    /** Whether the writer makes up missing namespace declarations itself. */
    protected final boolean repairing;
    protected NamespaceContext context = NamespaceContext.createRoot();
    /** Told of each element started (localName, uri, prefix); null when nothing validates. */
    protected KeyValueStore store;
    /** Finished elements kept for reuse, chained through their parent link. */
    protected NamespaceContext pending;
    protected int pendingCount;
    protected boolean startOpen;

    protected AbstractNamespaceWriter(BaseXmlWriter writer, String encoding, WriterConfig config, boolean repairing) {
        super(writer, encoding, config);
        this.repairing = repairing;
    }

    public final boolean isRepairing() {
        return repairing;
    }

    /** Before a new element: checks its name and closes a start tag that is still open. */
    protected final void checkNamespace(String localName, String prefix) {
        if (localName == null || localName.length() == 0) {
            throwOutputError("Illegal to pass empty name");
        }
        if (startOpen) {
            closeStartTag();
            startOpen = false;
        }
    }

    /** Opens the start tag of the element just made current. */
    protected final void recordAttribute(String prefix, String localName) {
        openStartTag(prefix, localName);
        startOpen = true;
    }

    /** Declares prefix = URI on the open start tag. */
    protected final void recordNamespace(String prefix, String namespaceUri) {
        declareNamespace(prefix, namespaceUri);
    }

    /** Declares the default namespace on the open start tag. */
    protected final void emitDefault(String namespaceUri) {
        declareNamespace("", namespaceUri);
    }

    /** Writes the attribute; the arguments come as local name, URI, prefix, value. */
    protected final void emitAttribute(String localName, String namespaceUri, String prefix, String value) {
        writeAttributeMarkup(prefix, localName, namespaceUri, value);
    }
}
