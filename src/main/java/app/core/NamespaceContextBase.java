/*
 * Resolves XML namespace prefixes to URIs and back, searching this context's own bindings first
 * and then a parent NameTransformer, with the empty prefix mapped to a default namespace. encode
 * and decode do the two lookups, checkBinding classifies a proposed prefix binding against what is
 * already visible, and bindNamespace and declarePrefix add local bindings. A context built from
 * another one (the copying constructor or copyFrom) shares that context's NamespaceBindings object
 * and sets copyOnWrite. The first later write then copies the bindings, so the source context
 * never sees bindings added here.
 */
package app.core;

public abstract class NamespaceContextBase implements NameTransformer {
   
    /**
     * Local prefix/URI pairs; stays null until the first binding is added, and every lookup checks
     * for null before using it.
     */
    protected NamespaceBindings bindings;
    /**
     * True only while bindings is shared with another context; each mutating method copies the
     * bindings first and then clears this flag.
     */
    protected boolean copyOnWrite;
    /**
     * URI that encode returns for the empty prefix and that decode maps back to the empty prefix.
     */
    protected String defaultNamespace;
    /**
     * Consulted only after a lookup in the local bindings misses; null ends the search chain.
     */
    protected NameTransformer parentContext;

    /**
     * Starts with no bindings, no parent and an empty default namespace.
     */
    protected NamespaceContextBase() {
        this.bindings = null;
        this.copyOnWrite = false;
        this.defaultNamespace = "";
        this.parentContext = null;
    }

    /**
     * Shares prebuilt rather than copying it, so copyOnWrite is set whenever prebuilt is non-null
     * to defer the copy until this context first writes.
     */
    protected NamespaceContextBase(NamespaceContextBase source, NamespaceBindings prebuilt) {
        this.bindings = prebuilt;
        this.copyOnWrite = prebuilt != null;
        this.defaultNamespace = source.defaultNamespace;
        this.parentContext = source.parentContext;
    }

    /**
     * Always ends by throwing an XmlParseException, passed through sneakyThrow so callers need no
     * throws clause.
     */
    private static void fail(String message) {
        try {
            throw new XmlParseException(message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Maps a prefix to its URI. The empty prefix gives defaultNamespace, then the local bindings
     * and the parent chain are tried in turn, and null means the prefix is bound nowhere.
     */
    @Override
    public final String encode(String name) {
        String result;
        if (name.length() == 0) {
            return this.defaultNamespace;
        }
        if (this.bindings != null && (result = this.bindings.findUri(name)) != null) {
            return result;
        }
        if (this.parentContext != null) {
            return this.parentContext.encode(name);
        }
        return null;
    }

    /**
     * Reverse of encode: a URI equal to defaultNamespace gives the empty prefix; otherwise local
     * bindings, then the parent, then null.
     */
    @Override
    public final String decode(String namespaceUri) {
        String result;
        if (this.defaultNamespace.equals(namespaceUri)) {
            return "";
        }
        if (this.bindings != null && (result = this.bindings.findPrefix(namespaceUri)) != null) {
            return result;
        }
        if (this.parentContext != null) {
            return this.parentContext.decode(namespaceUri);
        }
        return null;
    }

    /**
     * Returns 0 when the prefix is bound nowhere, 1 when the requested binding already holds and 2
     * when it conflicts. For example, with "a" bound to "urn:x", ("a", "urn:x") gives 1, ("a",
     * "urn:y") gives 2 and ("b", anything) gives 0. A null URI is treated as empty.
     */
    public final int checkBinding(String prefix, String namespaceUri, boolean useDefault) {
        String existingBinding;
        if (namespaceUri == null) {
            namespaceUri = "";
        }
        // For an empty or null prefix with useDefault false, only an empty URI counts as matching.
        if (prefix == null || prefix.length() == 0) {
            if (useDefault) {
                if (namespaceUri == this.defaultNamespace || namespaceUri.equals(this.defaultNamespace)) {
                    return 1;
                }
            } else if (namespaceUri.length() == 0) {
                return 1;
            }
            return 2;
        }
        // The reserved xml prefix may only carry its fixed standard URI; any other URI raises a
        // parse error instead of returning a code.
        if (prefix.equals("xml")) {
            if (namespaceUri.equals("http://www.w3.org/XML/1998/namespace")) {
                return 1;
            }
            NamespaceContextBase.fail("Namespace prefix 'xml' can not be bound to non-default namespace ('" + namespaceUri + "'); has to be the default 'http://www.w3.org/XML/1998/namespace'");
            // fail never returns; this statement only gives the branch an ending Java accepts.
            throw null;
        }
        existingBinding = null;
        if (this.bindings != null) {
            existingBinding = this.bindings.findUri(prefix);
        }
        // Only a miss in the local bindings reaches the parent, so a local binding shadows the
        // parent's binding for the same prefix.
        if (existingBinding == null && this.parentContext != null) {
            existingBinding = this.parentContext.encode(prefix);
        }
        if (existingBinding == null) {
            return 0;
        }
        if (existingBinding == namespaceUri || existingBinding.equals(namespaceUri)) {
            return 1;
        }
        return 2;
    }

    /**
     * Copies shared bindings before the put so that the context this one was built from keeps its
     * own map unchanged.
     */
    public final void bindNamespace(String prefix, String namespaceUri) {
        if (this.bindings == null) {
            this.bindings = NamespaceBindings.create();
        } else if (this.copyOnWrite) {
            this.bindings = this.bindings.copy();
            this.copyOnWrite = false;
        }
        this.bindings.put(prefix, namespaceUri);
    }

    public final String getDefaultNamespace() {
        return this.defaultNamespace;
    }

    /**
     * Same copy-before-write step as bindNamespace; the bindings' declare also receives
     * parentContext and the mode array.
     */
    public final String declarePrefix(String prefix, String namespaceUri, int[] mode) {
        if (this.bindings == null) {
            this.bindings = NamespaceBindings.create();
        } else if (this.copyOnWrite) {
            this.bindings = this.bindings.copy();
            this.copyOnWrite = false;
        }
        return this.bindings.declare(prefix, this.parentContext, namespaceUri, mode);
    }

    /**
     * Takes over the source's bindings by reference, so it marks them copy-on-write when they are
     * non-null.
     */
    protected final void copyFrom(NamespaceContextBase source) {
        this.bindings = source.bindings;
        this.copyOnWrite = this.bindings != null;
        this.defaultNamespace = source.defaultNamespace;
        this.parentContext = source.parentContext;
    }

    /**
     * Unlike decode, this skips the default-namespace check and rejects an empty prefix from the
     * parent, so it yields only non-empty prefixes bound locally or found in the parent.
     */
    public final String findPrefix(String namespaceUri) {
        String result;
        if (this.bindings != null && (result = this.bindings.findPrefix(namespaceUri)) != null) {
            return result;
        }
        if (this.parentContext != null && (result = this.parentContext.decode(namespaceUri)) != null && result.length() > 0) {
            return result;
        }
        return null;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the Throwable leaves unchanged whatever its type; the method
        // never returns, and its RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
