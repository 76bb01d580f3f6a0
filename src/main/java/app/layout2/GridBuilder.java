package app.layout2;

/**
 * A markup element as the HTML writers build it. Besides the tag, attributes and children of
 * NodeOwner it carries a node type: EMPTY for a void element (br, hr, input, frame), other values
 * mark headings, list blocks and anchors that later passes look for.
 */
class GridBuilder extends NodeOwner {
    /** Type of a plain element that has content and an end tag. */
    static final int NORMAL = 0;

    /** Type of a void element such as br or img. */
    static final int EMPTY = 1;

    private int nodeType;

    GridBuilder(String tagName) {
        this(tagName, NORMAL);
    }

    GridBuilder(String tagName, int nodeType) {
        super(tagName);
        this.nodeType = nodeType;
    }

    /** How far the element's content is shifted left of its box (a hanging offset); none by default. */
    private int offset;

    final int getOffset() {
        return this.offset;
    }

    final int getNodeType() {
        return nodeType;
    }

    final void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * The text of the named attribute, or defaultValue when the element has no such attribute.
     */
    final String getAttributeValue(String name, String defaultValue) {
        LabeledEntry entry = getAttributes().findByName(name);
        return entry != null ? entry.getValueText() : defaultValue;
    }

    final HtmlChildren getChildNodes() {
        return getChildren();
    }

    /**
     * The element that holds this one, or null for a root.
     */
    final GridBuilder getParentElement() {
        return (GridBuilder) getOwner();
    }

    final GridBuilder getParentNode() {
        return (GridBuilder) getOwner();
    }

    /**
     * The position of this element among its parent's children, or -1 for a root.
     */
    final int getIndexInParent() {
        NodeOwner parent = getOwner();
        return parent != null ? parent.getChildren().indexOf(this) : -1;
    }

    /**
     * Called when the element is closed: no more children or attributes are expected, so the
     * lists are trimmed.
     */
    final void finish() {
        getAttributes().trimToSize();
        getChildren().trimChildren();
    }

    @Override
    void accept(BinaryXmlWriter writer) {
        writer.openElement(getTagName(), nodeType);
        getAttributes().render(writer);
        for (LayoutNode7 child : getChildren()) {
            child.accept(writer);
        }
        writer.closeElement(getTagName());
    }
}
