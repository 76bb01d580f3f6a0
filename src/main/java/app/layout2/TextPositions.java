package app.layout2;

/**
 * A chart title or data label (c:title): its text, where it stands and how it looks. Position and
 * alignment keep the code 1 until the markup gives another one.
 */
final class TextPositions implements Cloneable {
    private Titled owner;
    private int position = 1;
    private int alignment = 1;
    private boolean overlay;
    private TextRun8 text;
    private Predicate layout;
    private FormatState2 shapeProperties;
    private SectionState2 textProperties;
    private app.core.ChildList<DocumentPart> extensions;

    TextPositions(Titled owner) {
        this.owner = owner;
    }

    final Titled getOwner() {
        return owner;
    }

    final void setOwner(Titled owner) {
        this.owner = owner;
    }

    /** The side the title stands on (pos). */
    final int getPosition() {
        return position;
    }

    final void setPosition(int position) {
        this.position = position;
    }

    final int getAlignment() {
        return alignment;
    }

    final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** Whether the title may overlap the plot area. */
    final boolean isOverlay() {
        return overlay;
    }

    final void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }

    final TextRun8 getText() {
        return text;
    }

    final void setText(TextRun8 text) {
        this.text = text;
    }

    /** Replaces the text with plain text. */
    final void setText(String value) {
        TextRun8 plain = new TextRun8();
        plain.setText(value);
        this.text = plain;
    }

    /** Whether the title has text to show: rich paragraphs or plain text that is not empty. */
    final boolean hasContent() {
        return text != null && text.getItemCount() > 0;
    }

    /** The rich text body of the text, or null when the text is plain or missing. */
    final ContainerNode4 getRichText() {
        return text == null ? null : text.getRunContainer();
    }

    /** The manual layout; null when the title is placed automatically. */
    final Predicate getLayout() {
        return layout;
    }

    final void setLayout(Predicate layout) {
        this.layout = layout;
    }

    final FormatState2 getShapeProperties() {
        return shapeProperties;
    }

    final void setShapeProperties(FormatState2 shapeProperties) {
        this.shapeProperties = shapeProperties;
    }

    /** The shape properties, created on first use. */
    final FormatState2 getFormat() {
        if (shapeProperties == null) {
            shapeProperties = new FormatState2();
        }
        return shapeProperties;
    }

    /** The text properties, created on first use. */
    final SectionState2 getTextProperties() {
        if (textProperties == null) {
            textProperties = new SectionState2();
        }
        return textProperties;
    }

    final app.core.ChildList<DocumentPart> getExtensions() {
        return extensions;
    }

    final void setExtensions(app.core.ChildList<DocumentPart> extensions) {
        this.extensions = extensions;
    }

    /** A copy whose text and properties are copies too; the owner and layout are shared. */
    final TextPositions copy() {
        TextPositions copy;
        try {
            copy = (TextPositions) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        if (text != null) {
            copy.text = text.deepCopy();
        }
        if (shapeProperties != null) {
            copy.shapeProperties = shapeProperties.copy();
        }
        if (textProperties != null) {
            copy.textProperties = textProperties.copy();
        }
        return copy;
    }
}
