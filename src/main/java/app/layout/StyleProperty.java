package app.layout;

/**
 * One "name: value" declaration of an inline (VML/CSS) style attribute, as StyleParser splits it.
 */
class StyleProperty {
    private final String name;
    private final String value;

    StyleProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** The property name, trimmed, in its original case. */
    public String getName() {
        return name;
    }

    /** The value, trimmed; empty when the declaration had nothing after the colon. */
    public String getValue() {
        return value;
    }
}
