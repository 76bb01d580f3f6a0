package app.layout2;

import app.core.StringUtils2;

/**
 * The namespace part of a CSS selector: a prefix bound by an @namespace rule to a URI, or one of
 * the three fixed cases ANY ("*|", every namespace), NO_NAMESPACE ("|", elements without one) and
 * DEFAULT (no namespace given and no default rule, so every namespace).
 */
final class KeyProvider {
    static final KeyProvider ANY = new KeyProvider("*", null);
    static final KeyProvider NO_NAMESPACE = new KeyProvider("", "");
    static final KeyProvider DEFAULT = new KeyProvider(null, null);

    private String prefix;
    private String uri;
    private String written;

    /**
     * prefix is the name written before "|" ("*" for any, "" for none, null to write the bare
     * name); uri is the namespace matched, or null to match every namespace.
     */
    KeyProvider(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }

    /**
     * Works out the text written before a qualified name. PropertyRegistry calls it when the
     * provider is registered; qualify calls it on first use otherwise.
     */
    final void init() {
        written = prefix == null ? "" : prefix + "|";
    }

    /**
     * The name as a selector writes it, e.g. "svg|rect", "*|a", "|p" or just "p".
     */
    final String qualify(String name) {
        if (written == null) {
            init();
        }
        return written + name;
    }

    /**
     * True when an element in the namespace namespaceUri is selected; a null or empty URI is no
     * namespace.
     */
    final boolean accepts(String namespaceUri) {
        if (uri == null) {
            return true;
        }
        String actual = namespaceUri != null ? namespaceUri : "";
        return StringUtils2.equalsNullSafe(uri, actual);
    }

    /** The name written before "|": "*" for any, "" for none, null for the bare name. */
    final String getPrefix() {
        return prefix;
    }

    final boolean isAny() {
        return this == ANY;
    }

    /**
     * True for a namespace of its own, bound by an @namespace rule; false for ANY, NO_NAMESPACE
     * and DEFAULT.
     */
    final boolean isDefined() {
        return uri != null && uri.length() > 0;
    }
}
