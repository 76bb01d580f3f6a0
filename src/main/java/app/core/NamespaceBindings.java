package app.core;

import java.util.ArrayList;

/**
 * The prefix-to-namespace-URI bindings declared on one element of an XML being written, looked up
 * either way: a URI by its prefix, a prefix by its URI. A later binding of a prefix replaces the
 * earlier one.
 */
final class NamespaceBindings {
    /** Prefix and URI pairs, in declaration order: even entries prefixes, odd entries URIs. */
    private final ArrayList<String> pairs;

    private NamespaceBindings(ArrayList<String> pairs) {
        this.pairs = pairs;
    }

    /** An empty set of bindings. */
    static NamespaceBindings create() {
        return new NamespaceBindings(new ArrayList<String>(8));
    }

    /** A copy that changes independently of this one. */
    NamespaceBindings copy() {
        return new NamespaceBindings(new ArrayList<String>(this.pairs));
    }

    /** The URI the prefix is bound to here, or null. */
    String findUri(String prefix) {
        for (int i = this.pairs.size() - 2; i >= 0; i -= 2) {
            if (prefix.equals(this.pairs.get(i))) {
                return this.pairs.get(i + 1);
            }
        }
        return null;
    }

    /** The prefix bound here to the URI (the latest such binding), or null. */
    String findPrefix(String namespaceUri) {
        for (int i = this.pairs.size() - 2; i >= 0; i -= 2) {
            if (namespaceUri.equals(this.pairs.get(i + 1))) {
                return this.pairs.get(i);
            }
        }
        return null;
    }

    /** Binds the prefix to the URI, replacing an earlier binding of the prefix. */
    void put(String prefix, String namespaceUri) {
        for (int i = this.pairs.size() - 2; i >= 0; i -= 2) {
            if (prefix.equals(this.pairs.get(i))) {
                this.pairs.set(i + 1, namespaceUri);
                return;
            }
        }
        this.pairs.add(prefix);
        this.pairs.add(namespaceUri);
    }

    /**
     * Makes up a prefix for the URI and binds it: prefixBase followed by the counter in
     * sequence[0] (which is advanced past every number tried), skipping prefixes already bound
     * here or in the enclosing context.
     *
     * @return the new prefix
     */
    String declare(String prefixBase, NameTransformer enclosing, String namespaceUri, int[] sequence) {
        String prefix;
        do {
            prefix = prefixBase + sequence[0];
            sequence[0]++;
        } while (findUri(prefix) != null || (enclosing != null && enclosing.encode(prefix) != null));
        this.pairs.add(prefix);
        this.pairs.add(namespaceUri);
        return prefix;
    }
}
