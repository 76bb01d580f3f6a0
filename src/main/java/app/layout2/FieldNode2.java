package app.layout2;

/**
 * A field node with a kind and three flags. The kind is set at construction and can be changed
 * only from within this package.
 */
public abstract class FieldNode2
        extends Shape {
    private int kind;
    private boolean flagX;
    private boolean flagY;
    private boolean flagZ;

    FieldNode2(DocumentNode2 doc, char fieldChar, RunSource style, int nodeType) {
        super(doc, fieldChar, style);
        this.kind = nodeType;
    }

    /**
     * Builds a FieldBase from the start, middle and end elements of this field's validated
     * range.
     */
    /** Same as {@link #toRange()}: the field this marker belongs to. */
    final FieldBase getField() {
        return toRange();
    }

    public FieldBase toRange() {
        ElementRange pair = ElementRange.buildValidRange(this);
        return CodecFactory.createWithContext(pair.getStartElement(), pair.getMiddleElement(), pair.getEndElement());
    }

    public int getKind() {
        return this.kind;
    }

    /**
     * The paragraph this field character stands in, or null while it is outside any paragraph.
     */
    public StyledBox getParentParagraph() {
        return (StyledBox) this.getAncestorOfType(8);
    }

    public void setFlagY(boolean value) {
        this.flagY = value;
    }

    public boolean isFlagY() {
        return this.flagY;
    }

    public void setFlagX(boolean value) {
        this.flagX = value;
    }

    public boolean isFlagX() {
        return this.flagX;
    }

    final boolean isFlagZ() {
        return this.flagZ;
    }

    final void setKind(int value) {
        this.kind = value;
    }

    final void setFlagZ(boolean value) {
        this.flagZ = value;
    }

    /** Same as {@link #getParentParagraph()}: the paragraph the field character stands in (OdtFieldWriter). */
    final StyledBox getContainer() {
        return getParentParagraph();
    }
}
