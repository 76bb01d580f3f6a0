package app.layout;

import java.util.LinkedHashMap;

/**
 * Style properties (name to value, as in a style attribute: "fill" to "red") that an ElementNode
 * takes before its document is loaded, so the root element starts with them.
 */
class ElementStyle {

    private final LinkedHashMap properties = new LinkedHashMap();

    /** Sets property name to value, replacing an earlier value. */
    void set(String name, String value) {
        this.properties.put(name, value);
    }

    /** The properties by name, in the order they were first set. */
    LinkedHashMap getProperties() {
        return this.properties;
    }
}
