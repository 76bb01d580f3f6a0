package app.layout2;

/**
 * Holds a label and a value as plain strings; both are null until set.
 */
class TextAttribute extends AttributeBase {
    private String value;
    private String label;

    final String getLabel() {
        return this.label;
    }

    final void setLabel(String label) {
        this.label = label;
    }

    final void setValue(String value) {
        this.value = value;
    }

    final String getValue() {
        return this.value;
    }
}
