package app.layout2;

/**
 * Simple holder for a label and a value.
 */
final class NamedValue6 extends RuleEntry {
    private String label;
    private String value;

    final void setValue(String newValue) {
        value = newValue;
    }

    final void setLabel(String label) {
        this.label = label;
    }

    final String getValue() {
        return value;
    }

    final String getLabel() {
        return label;
    }
}
