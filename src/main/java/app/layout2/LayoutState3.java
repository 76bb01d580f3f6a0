/*
 * A mutable per-span layout record holding row metrics, neighbouring spans, formatting and several
 * integer measures, all set and read through plain accessors. Only firstOnLine is taken from the
 * span at construction. alignment starts at Integer.MIN_VALUE so that hasValue reports it unset,
 * and getValue and setValue are a second pair of accessors for that same field.
 */
package app.layout2;

final class LayoutState3 {
    private RowLayout layoutMetrics;
    private Span origin;
    private Span parentNode;
    private boolean firstOnLine;
    private Span previousLink;
    private Span nextLink;
    /**
     * Integer.MIN_VALUE marks no value, so setAlignment(Integer.MIN_VALUE) makes hasValue false again.
     */
    private int alignment = Integer.MIN_VALUE;
    private int fontAlign;
    private TextOptions formatting;
    private int spacing;
    private int maxWidth;

    final void setFirstOnLine(boolean firstOnLine) {
        this.firstOnLine = firstOnLine;
    }

    final void setFormatting(TextOptions formatting) {
        this.formatting = formatting;
    }


    final int getSpacing() {
        return this.spacing;
    }

    final boolean hasValue() {
        // Only alignment has an unset marker. A zero spacing, font align or max width, or a null
        // span, cannot be told apart from a value that was never set.
        return this.alignment != Integer.MIN_VALUE;
    }

    final int getAlignment() {
        return this.alignment;
    }

    final Span getPreviousLink() {
        return this.previousLink;
    }

    final TextOptions getFormatting() {
        return this.formatting;
    }

    final int getFontAlign() {
        return this.fontAlign;
    }

    final Span getNextLink() {
        return this.nextLink;
    }

    final Span getOrigin() {
        return this.origin;
    }

    /**
     * Returns the span stored by setParentNode.
     */
    final Span getParentNode() {
        return this.parentNode;
    }

    final RowLayout getLayoutMetrics() {
        return this.layoutMetrics;
    }

    final int getMaxWidth() {
        return this.maxWidth;
    }

    final void setLayoutMetrics(RowLayout layoutMetrics) {
        this.layoutMetrics = layoutMetrics;
    }

    final void setOrigin(Span origin) {
        this.origin = origin;
    }

    final void setParentNode(Span parentNode) {
        this.parentNode = parentNode;
    }

    final boolean isFirstOnLine() {
        return this.firstOnLine;
    }

    final void setPreviousLink(Span previousLink) {
        this.previousLink = previousLink;
    }

    final void setNextLink(Span nextLink) {
        this.nextLink = nextLink;
    }

    final void setAlignment(int value) {
        this.alignment = value;
    }

    final void setFontAlign(int fontAlignValue) {
        this.fontAlign = fontAlignValue;
    }

    final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public LayoutState3(Span span) {
        // firstOnLine starts as the span's special-display flag and can later be overwritten by
        // setFirstOnLine.
        this.firstOnLine = span.isSpecialDisplay();
    }

    /** Same as {@link #getAlignment()}: the cached value, Integer.MIN_VALUE while unset. */
    final int getValue() {
        return this.alignment;
    }

    /** Same as {@link #setAlignment(int)}. */
    final void setValue(int value) {
        // Writes the same field as setAlignment, so either setter changes what hasValue,
        // getAlignment and getValue report.
        this.alignment = value;
    }
}
