package app.layout2;

/**
 * An ODF line-end marker style (draw:marker): its name and display name, the view box (label) and
 * the SVG path data (value).
 */
final class ArrowMarker extends RuleEntry {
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
