package app.layout;

/**
 * The table-style settings of a drawing object as the shape layout hands them on
 * (SheetContext.getChildNodes -> ShapeLayout.addStyle): a label and tooltip, a level, the
 * highlighted/visible/enabled flags and the spacing and padding codes (remapped by the layout).
 */
class TableStyleInfo {

    private String label;
    private String tooltip;
    private int level;
    private boolean highlighted;
    private boolean visible;
    private boolean enabled;
    private int spacing;
    private int padding;

    String getLabel() {
        return this.label;
    }

    void setLabel(String value) {
        this.label = value;
    }

    String getTooltip() {
        return this.tooltip;
    }

    void setTooltip(String value) {
        this.tooltip = value;
    }

    int getLevel() {
        return this.level;
    }

    void setLevel(int value) {
        this.level = value;
    }

    boolean getHighlighted() {
        return this.highlighted;
    }

    void setHighlighted(boolean value) {
        this.highlighted = value;
    }

    boolean getVisible() {
        return this.visible;
    }

    void setVisible(boolean value) {
        this.visible = value;
    }

    boolean getEnabled() {
        return this.enabled;
    }

    void setEnabled(boolean value) {
        this.enabled = value;
    }

    int getSpacing() {
        return this.spacing;
    }

    void setSpacing(int value) {
        this.spacing = value;
    }

    int getPadding() {
        return this.padding;
    }

    void setPadding(int value) {
        this.padding = value;
    }
}
