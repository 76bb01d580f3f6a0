package app.core;

import java.util.HashMap;

/**
 * An element declared in a DTD: its name, where it was declared, whether its content was declared
 * (an element named only in ATTLIST declarations is not), whether an attribute of it declares a
 * namespace by default, and its attributes by name. Declarations of the same element from the
 * internal and external subsets are merged.
 */
public final class FontFeature {
    final FontMetrics location;
    final QualifiedName name;
    private boolean defined;
    private boolean namespaceDefaults;
    private final HashMap<QualifiedName, TokenParser> attributes = new HashMap<QualifiedName, TokenParser>();

    FontFeature(FontMetrics location, QualifiedName name, boolean defined) {
        this.location = location;
        this.name = name;
        this.defined = defined;
    }

    /** Whether an attribute of the element gives a namespace declaration a default value. */
    final boolean isExtended() {
        return namespaceDefaults;
    }

    final void setNamespaceDefaults(boolean value) {
        this.namespaceDefaults = value;
    }

    /** Whether the element itself was declared (not only its attributes). */
    final boolean isMergeable() {
        return defined;
    }

    final HashMap<QualifiedName, TokenParser> getAttributes() {
        return attributes;
    }

    /**
     * Takes the declaration of the other (the element as the other subset declares it) and the
     * attributes it has that this one lacks.
     */
    final void mergeStrict(FontBuilder reporter, FontFeature other, boolean validating) {
        if (!defined && other.defined) {
            defined = true;
        }
        mergeLenient(reporter, other, validating);
    }

    /** Adds the attributes the other declaration has that this one lacks. */
    final void mergeLenient(FontBuilder reporter, FontFeature other, boolean validating) {
        for (java.util.Map.Entry<QualifiedName, TokenParser> entry : other.attributes.entrySet()) {
            if (!attributes.containsKey(entry.getKey())) {
                attributes.put(entry.getKey(), entry.getValue().withLength(attributes.size()));
            }
        }
        namespaceDefaults = namespaceDefaults || other.namespaceDefaults;
    }
}
