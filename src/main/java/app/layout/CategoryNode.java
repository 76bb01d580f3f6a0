package app.layout;

/**
 * A node of a chart's category tree (multi-level category labels, treemap and outline levels): the
 * value it stands for, the number format its label is shown with, its parent and children. The
 * tree structure is kept by the subclass (OutlineNode).
 */
abstract class CategoryNode {

    /** The item the node was built for. */
    Object data;

    /** Whether the node takes part in the layout. */
    boolean enabled;

    /** The number format pattern the node's label is shown with ("" = general). */
    String text;

    /** The category value of the node as written in the source cells. */
    private String value;

    /** Whether the category is numeric (a date or number axis): its value parses as a number. */
    private boolean numeric;

    private boolean checked;
    private boolean expanded;

    /** The parent node, or null for a top-level node. */
    public abstract CategoryNode getParent();

    public abstract CoordSource getChildren();

    public abstract int getDepth();

    public abstract void setDepth(int depth);

    String getText() {
        return this.text;
    }

    String getValue() {
        return this.value;
    }

    void setValue(String value) {
        this.value = value;
    }

    /** The key nodes of the same value share: the value itself. */
    Object getKey() {
        return this.value;
    }

    /** Whether the value is a number (shown as a date or number through the pattern). */
    boolean isNumeric() {
        return this.numeric;
    }

    void setNumeric(boolean numeric) {
        this.numeric = numeric;
    }

    boolean isChecked() {
        return this.checked;
    }

    void setChecked(boolean checked) {
        this.checked = checked;
    }

    boolean isExpanded() {
        return this.expanded;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
