package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One property of a document's content type as its schema declares it (the element of the
 * properties schema a SchemaReader fills in): its name and namespace, its index, display and
 * internal names, format, default value and whether it may be empty, the base type and the
 * allowed values of a choice, the raw complex type, and any further attributes.
 */
class ElementInfo {

    private String name;
    String namespace;
    int index;
    String displayName;
    String internalName;
    String format;
    String defaultValue;
    boolean nillable;

    /** The base type of a restricted simple type ("dms:Choice" ...); null for none. */
    String base;

    /** The allowed values of a choice, in schema order. */
    final ArrayList enumerations = new ArrayList();

    /** The complex type as raw inner XML; null for a simple element. */
    String complexType;

    private final HashMap attributes = new HashMap();

    ElementInfo(String name) {
        this.name = name;
    }

    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    /** The element's attributes without a field of their own, by qualified name. */
    HashMap getAttributes() {
        return this.attributes;
    }
}
