package app.layout;

/**
 * An XML attribute's text as the readers take it apart: as text, a number or a boolean, with the
 * value to use when the attribute is missing or does not parse.
 */
final class AttributeValue {

    private final String text;

    AttributeValue(String text) {
        this.text = text;
    }

    /** The text; null when the attribute is missing. */
    String asString() {
        return this.text;
    }

    /** The number the text holds (invariant form); defaultValue when it is missing or not a number. */
    double asDouble(double defaultValue) {
        double value = NumberText.toDouble(this.text);
        return Double.isNaN(value) ? defaultValue : value;
    }

    /** "1"/"true" true, "0"/"false" false (XML Schema boolean); defaultValue otherwise. */
    boolean asBoolean(boolean defaultValue) {
        if (this.text == null) {
            return defaultValue;
        }
        String t = this.text.trim();
        if ("1".equals(t) || "true".equals(t)) {
            return true;
        }
        if ("0".equals(t) || "false".equals(t)) {
            return false;
        }
        return defaultValue;
    }
}
