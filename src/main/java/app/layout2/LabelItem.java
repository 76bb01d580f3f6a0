/*
 * Holds a label string with visible and read-only flags and an AttributeMap5 style, all fixed at
 * construction; it passes 3 to the Sized2 constructor.
 */
package app.layout2;

import app.core.StringUtils3;

class LabelItem extends Sized2 {
    private String label;
    private boolean visible;
    private boolean readOnly;
    private AttributeMap5 style;

    LabelItem(String label, boolean checked, boolean bold, AttributeMap5 attributes) {
        super(3);
        StringUtils3.isNotEmpty(label);
        this.label = label;
        // checked is stored as visible and bold as readOnly, so callers must pass the flags in
        // that order.
        visible = checked;
        readOnly = bold;
        style = attributes;
    }

    final String getLabel() {
        return label;
    }

    /** Same as {@link #getLabel()}: the text the label shows. */
    final String toText() {
        return label;
    }

    final boolean isReadOnly() {
        return readOnly;
    }

    final AttributeMap5 getStyle() {
        return style;
    }

    final boolean isVisible() {
        return visible;
    }

}
