package app.layout2;

/**
 * What the line layout needs to know of an object that sits in a line as one span (a LayoutNode6):
 * a shape (node type 17 or 18) or an office math object (35, see StyleValue). Sizes are in points;
 * the placement answers come from the shape's wrap type (property 4097: 0 inline, 1 top and
 * bottom, 2 square, 3 none, 4 tight, 5 through), and the break answers from the paragraph the
 * object stands in.
 */
class StyleFlags {
    private final Node2 node;
    private LayoutNode6 span;

    StyleFlags(Node2 node) {
        this.node = node;
    }

    /**
     * The wrapper of a node: office math gets a StyleValue, any other node a plain StyleFlags.
     */
    static StyleFlags of(Node2 node) {
        return node instanceof MathElement ? new StyleValue((MathElement) node) : new StyleFlags(node);
    }

    /**
     * Ties the wrapper to the span that lays its node out.
     */
    final void bindTo(LayoutNode6 span) {
        this.span = span;
    }

    /**
     * The span the wrapper is bound to, or null before bindTo.
     */
    final LayoutNode6 getSpan() {
        return this.span;
    }

    final Node2 getNode() {
        return this.node;
    }

    /**
     * The wrapped node as a shape, or null when it is no shape.
     */
    final ShapeBase getShape() {
        return this.node instanceof ShapeBase ? (ShapeBase) this.node : null;
    }

    /**
     * The width in points.
     */
    double getWidthValue() {
        return this.getShape() != null ? this.getShape().getWidth() : 0.0;
    }

    /**
     * The height in points.
     */
    double getHeightValue() {
        return this.getShape() != null ? this.getShape().getHeight() : 0.0;
    }

    /**
     * Whether the shape's text box continues into another one (property 138, the next text box of
     * a chain), so its text flows on.
     */
    final boolean hasInheritedFlag() {
        return this.getShape() != null && this.getShape().getHeightLevel() != 0;
    }

    /**
     * The link label (as for a hyperlink field): the address of the shape's hyperlink, or null.
     */
    final String getTitle() {
        return this.getShape() != null ? emptyToNull(this.getShape().getLinkAddress()) : null;
    }

    /**
     * The link value: the screen tip of the shape's hyperlink, or null.
     */
    final String getValueText() {
        return this.getShape() != null ? emptyToNull(this.getShape().getLinkTitle()) : null;
    }

    /**
     * The link destination: the address of the shape's hyperlink, or null when it has none.
     */
    final String getTypeName() {
        return this.getTitle();
    }

    /**
     * The wrap type of the shape; 0 (inline) for other objects.
     */
    int getKind() {
        return this.getShape() != null ? this.getShape().getWrapType() : 0;
    }

    /**
     * Whether the object sits in the line (a shape of wrap type 0).
     */
    boolean isInline() {
        return this.getKind() == 0;
    }

    /**
     * Whether the object takes whole lines for itself (a shape wrapped top and bottom).
     */
    boolean isBlock() {
        return this.getKind() == 1;
    }

    /**
     * Whether the object floats beside or over the text (any wrap type but inline and top and
     * bottom).
     */
    final boolean isFloating() {
        return !this.isInline() && !this.isBlock();
    }

    /**
     * Whether the object is positioned on its own rather than by the text flow.
     */
    final boolean isAbsolute() {
        return !this.isInline();
    }

    /**
     * Whether the object is hidden (the shape's fHidden, property 958).
     */
    final boolean isHidden() {
        return this.getShape() != null && this.getShape().isHidden();
    }

    /**
     * Whether the object is shown: the opposite of isHidden.
     */
    final boolean isActive() {
        return !this.isHidden();
    }

    /**
     * Whether the object is shown: the opposite of isHidden.
     */
    final boolean isOpen() {
        return !this.isHidden();
    }

    /**
     * Whether the object stands in the line: isInline.
     */
    final boolean isSet() {
        return this.isInline();
    }

    /**
     * Whether the object holds content of its own (a shape's text or a math object's parts).
     */
    final boolean hasContent() {
        return this.node instanceof ContentNode4 && ((ContentNode4<?>) this.node).hasChildNodes();
    }

    /**
     * Whether the object has no size to draw.
     */
    final boolean isEmpty() {
        return this.getWidthValue() <= 0.0 && this.getHeightValue() <= 0.0;
    }

    /**
     * Whether the shape is turned or flipped, so it is drawn inside a group of its own.
     */
    final boolean needsWrapper() {
        ShapeBase shape = this.getShape();
        return shape != null && (shape.getRotation() != 0.0 || shape.getFlipMode() != 0);
    }

    /**
     * Whether the paragraph the object stands in starts on a new page.
     */
    final boolean isBreakBefore() {
        StyledBox paragraph = this.getParagraph();
        return paragraph != null && paragraph.getParagraphFormat().isPageBreakBefore();
    }

    /**
     * Whether the paragraph the object stands in keeps its lines together.
     */
    final boolean isNoSplit() {
        StyledBox paragraph = this.getParagraph();
        return paragraph != null && paragraph.getParagraphFormat().isKeepTogether();
    }

    /**
     * Whether the paragraph the object stands in is kept with the next one.
     */
    final boolean isKeepNext() {
        StyledBox paragraph = this.getParagraph();
        return paragraph != null && paragraph.getParagraphFormat().isKeepNext();
    }

    private StyledBox getParagraph() {
        Node2 paragraph = this.node.getAncestorOfType(8);
        return paragraph instanceof StyledBox ? (StyledBox) paragraph : null;
    }

    private static String emptyToNull(String text) {
        return text == null || text.length() == 0 ? null : text;
    }
}
