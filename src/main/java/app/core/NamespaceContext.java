package app.core;

/**
 * One element being written by a namespace-aware writer: its prefix, local name and namespace,
 * and the namespace bindings in scope in it (its own declarations on top of its parent's; the
 * parent's bindings are shared until the first declaration here). Elements are chained to their
 * parent; a finished element can be kept in a pool (chained through the same link) and reused as
 * a new child.
 * <p>
 * The writers ask for the same things under two vocabularies: createChild/reuse/bind/
 * setDefaultNamespace and pushContext/extend/addMapping/declareDefault.
 */
public final class NamespaceContext extends NamespaceContextBase {
    private NamespaceContext parent;
    private String prefix;
    private String localName;
    private String uri;

    private NamespaceContext() {
        super();
    }

    private NamespaceContext(NamespaceContext parent, String prefix, String localName, String uri) {
        super(parent, parent.bindings);
        this.parent = parent;
        this.prefix = prefix;
        this.localName = localName;
        this.uri = uri;
    }

    /** The context above the document element: no bindings, empty default namespace. */
    public static NamespaceContext createRoot() {
        return new NamespaceContext();
    }

    public final NamespaceContext getParent() {
        return parent;
    }

    public final String getPrefix() {
        return prefix;
    }

    public final String getLocalName() {
        return localName;
    }

    public final String getUri() {
        return uri;
    }

    /** A new child element of this one. */
    public final NamespaceContext pushContext(String prefix, String localName, String uri) {
        return new NamespaceContext(this, prefix, localName, uri);
    }

    /** Same as {@link #pushContext}. */
    public final NamespaceContext createChild(String prefix, String localName, String uri) {
        return pushContext(prefix, localName, uri);
    }

    /**
     * Reuses this pooled element as a new child of parent; returns the next element of the pool
     * (null when this was the last one).
     */
    public final NamespaceContext extend(NamespaceContext parent, String prefix, String localName, String uri) {
        NamespaceContext next = this.parent;
        copyFrom(parent);
        this.parent = parent;
        this.prefix = prefix;
        this.localName = localName;
        this.uri = uri;
        return next;
    }

    /** Same as {@link #extend}. */
    public final NamespaceContext reuse(NamespaceContext parent, String prefix, String localName, String uri) {
        return extend(parent, prefix, localName, uri);
    }

    /** Puts this finished element in front of the pool; returns the new pool head. */
    public final NamespaceContext release(NamespaceContext pool) {
        this.parent = pool;
        this.prefix = null;
        this.localName = null;
        this.uri = null;
        this.bindings = null;
        this.copyOnWrite = false;
        return this;
    }

    /** Sets the element's own prefix (once it has been chosen). */
    public final void markUri(String prefix) {
        this.prefix = prefix;
    }

    /** The element's own prefix. */
    public final String getDefaultPrefix() {
        return prefix;
    }

    public final String getDefaultUri() {
        return getDefaultNamespace();
    }

    /** Makes the URI the default namespace of this element and its children. */
    public final void declareDefault(String namespaceUri) {
        this.defaultNamespace = namespaceUri == null ? "" : namespaceUri;
    }

    /** Same as {@link #declareDefault}. */
    public final void setDefaultNamespace(String namespaceUri) {
        declareDefault(namespaceUri);
    }

    /** 0: the prefix is unbound, 1: bound to this URI, 2: bound to another one. */
    public final int checkPrefix(String prefix, String namespaceUri, boolean isElement) {
        return checkBinding(prefix, namespaceUri, isElement);
    }

    /** Binds the prefix to the URI in this element. */
    public final void addMapping(String prefix, String namespaceUri) {
        bindNamespace(prefix, namespaceUri);
    }

    /** Same as {@link #addMapping}. */
    public final void bind(String prefix, String namespaceUri) {
        addMapping(prefix, namespaceUri);
    }

    /** A non-empty prefix bound to the URI here or above, or null. */
    public final String lookupUri(String namespaceUri) {
        return findPrefix(namespaceUri);
    }

    /** The URI the prefix is bound to here or above, or null when it is unbound. */
    public final String getPrefixOf(String prefix) {
        return encode(prefix);
    }

    /** Makes up a prefix (prefixBase followed by the next number of counter) and binds it to the URI. */
    public final String generatePrefix(String prefixBase, String namespaceUri, int[] counter) {
        return declarePrefix(prefixBase, namespaceUri, counter);
    }
}
