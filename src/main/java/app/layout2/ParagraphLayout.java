package app.layout2;

import app.core.StringUtils2;

/**
 * Encapsulates paragraph layout calculations (offsets, indents, list positioning)
 * and applies them as style properties.
 */
final class ParagraphLayout {
    /**
     * Each has* flag records that its value was set on purpose. applyStyles passes the start and
     * end flags along with their offsets, and writes text-indent only when hasTextIndent is set.
     */
    private boolean hasListPosition;
    private double labelWidth;
    private boolean hasEndOffset;
    private boolean hasTextIndent;
    private boolean hasStartOffset;
    private double endOffset;
    private double textIndent;
    private double labelPad;
    /**
     * A list position of 0 (outside) is never written as a property by applyStyles. So 0 behaves
     * the same as an unset position.
     */
    private int listPosition = 0;
    private double trailingSpace;
    private double startOffset;

    /**
     * Constructs a new paragraph layout with default values.
     */
    private ParagraphLayout() {
    }

    /**
     * Sets the end offset and marks it as explicitly set.
     *
     * @param offset the end offset in points
     */
    private void setEndOffset(double offset) {
        this.endOffset = offset;
        this.hasEndOffset = true;
    }

    /**
     * Marks the list position as explicitly set to the given value.
     *
     * @param position the list position (0=outside, 1=inside, 2=inherit)
     */
    private void setListPosition(int position) {
        this.listPosition = position;
        this.hasListPosition = true;
    }

    /**
     * Calculates paragraph layout offsets for a list paragraph, computing
     * start offset, end offset, and text indent from the line metrics.
     *
     * @param box                the styled box providing font metrics
     * @param hasLabel           whether the paragraph has a list label
     * @param startsNewParagraph not used
     * @return the computed paragraph layout
     */
    static ParagraphLayout forParagraphLayout(StyledBox box, boolean hasLabel, boolean startsNewParagraph) {
        LineMetrics geo = LineMetrics.measure(box, 1);
        ParagraphLayout pl = new ParagraphLayout();
        double labelWidth = measureLabelWidth(box, geo);
        pl.labelWidth = labelWidth;
        // labelPad only ever holds a positive value. For example, leading -3 gives a pad of 3;
        // zero or positive leading leaves it at 0.
        if (geo.getLeading() < 0.0) {
            pl.labelPad = -geo.getLeading();
        }
        // This is the space left after the label. For example, top 36, leading 0 and label width
        // 10 give 26, and a label takes 5 more, giving 21. The clamp below turns a label wider
        // than the space into 0.
        double xOff = geo.getTop() - (geo.getLeading() + labelWidth);
        if (hasLabel) {
            xOff -= 5.0;
        }
        if (xOff < 0.0) {
            xOff = 0.0;
        }
        // Top and ascent count as equal when they are less than one point apart.
        boolean ascentFillsEm = Math.abs(geo.getTop() - geo.getAscent()) < 1.0;
        // With a label and ascent filling the top, the free space becomes the end offset and is
        // taken off the start offset. For example, ascent 36 and xOff 21 give start 15 and end 21.
        if (hasLabel && ascentFillsEm) {
            pl.setListPosition(0);
            pl.setEndOffset(xOff);
            pl.setStartOffset(geo.getAscent() - xOff);
            pl.setTextIndent(0.0);
            pl.trailingSpace = 0.0;
        } else {
            // Otherwise the free space goes to trailingSpace instead. The position is inside (1)
            // only when ascent and top differ.
            pl.setListPosition(ascentFillsEm ? 0 : 1);
            pl.setEndOffset(0.0);
            pl.setStartOffset(geo.getAscent());
            // Text indent is leading minus ascent. For example, leading 0 and ascent 36 give -36,
            // which pulls the first line back by the full start offset.
            pl.setTextIndent(geo.getLeading() - geo.getAscent());
            pl.trailingSpace = xOff;
        }
        return pl;
    }

    /**
     * Sets the text indent and marks it as explicitly set.
     *
     * @param indent the first-line indent in points
     */
    private void setTextIndent(double indent) {
        this.textIndent = indent;
        this.hasTextIndent = true;
    }

    /**
     * Creates a paragraph layout from the line metrics of the box.
     *
     * @param box the styled box providing font metrics
     * @param xOff the value passed to the line metrics measurement
     * @return the computed paragraph layout
     */
    static ParagraphLayout fromMetrics(StyledBox box, int xOff) {
        // This sets no list position, so applyStyles writes no list-style-position. Trailing space
        // comes from the bottom metric rather than from the label calculation.
        LineMetrics geo = LineMetrics.measure(box, xOff);
        ParagraphLayout pl = new ParagraphLayout();
        pl.setEndOffset(0.0);
        pl.setStartOffset(geo.getAscent());
        pl.setTextIndent(geo.getLeading() - geo.getAscent());
        pl.trailingSpace = geo.getBottom();
        pl.labelWidth = geo.getWidth();
        return pl;
    }

    /**
     * Measures the label width, using explicit geometry width if available,
     * otherwise measuring the list label text from the box. A trailing ')'
     * is measured as '.'.
     */
    private static double measureLabelWidth(StyledBox box, LineMetrics geo) {
        double labelWidth;
        // An explicit width takes precedence, and the label text is then not measured.
        if (geo.hasWidthValue()) {
            labelWidth = geo.getWidth();
        } else {
            String labelText = ListNumberInfo.of(box).getText();
            // A label such as "1)" is measured as "1.". A label that is just ")" is left as is,
            // because it needs at least two characters.
            if (labelText.length() > 1
                    && labelText.charAt(labelText.length() - 1) == ')') {
                StringBuilder sb = new StringBuilder(StringUtils2.removeRange(labelText, labelText.length() - 1, 1));
                sb.append('.');
                labelText = sb.toString();
            }
            labelWidth = geo.measureString(labelText);
        }
        return labelWidth;
    }

    /**
     * Returns the string representation of the current list position.
     *
     * @return "outside", "inside", or "inherit"
     * @throws IllegalArgumentException if the list position value is unknown
     */
    private String listPositionName() {
        // This is only reached for a position that is set and not 0. In this file that means the
        // value 1, because setListPosition is only called with 0 or 1.
        switch (this.listPosition) {
            case 0:
                return "outside";
            case 1:
                return "inside";
            case 2:
                return "inherit";
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Creates a paragraph layout for default (non-list) paragraphs.
     *
     * @param box the styled box
     * @return the computed paragraph layout
     */
    static ParagraphLayout forDefault(StyledBox box) {
        return fromMetrics(box, 1);
    }

    /**
     * Returns the start offset in points.
     *
     * @return the start offset
     */
    final double getStartOffset() {
        return this.startOffset;
    }

    /**
     * Returns the end offset in points.
     *
     * @return the end offset
     */
    final double getEndOffset() {
        return this.endOffset;
    }

    /**
     * Sets the start offset and marks it as explicitly set.
     *
     * @param offset the start offset in points
     */
    final void setStartOffset(double offset) {
        this.startOffset = offset;
        this.hasStartOffset = true;
    }

    /**
     * Applies paragraph layout properties to the style builder as indent,
     * padding, text-indent, list-style-position and text-align properties.
     *
     * @param builder           the style builder receiving the properties
     * @param nestingDepth      the list nesting level
     * @param useRightIndent    whether to use right indent instead of left (RTL)
     */
    final void applyStyles(CssStyleSheet2 builder, int nestingDepth, boolean useRightIndent) {
        IndentState indent = new IndentState();
        indent.setLeft(this.startOffset);
        indent.setLeftSpecified(this.hasStartOffset);
        // The start offset goes through IndentState with its flag. The nesting depth and direction
        // then decide how it is applied to the builder.
        indent.withValue(nestingDepth, useRightIndent).applyTo(builder);
        PaddingProperty2 padding = new PaddingProperty2();
        padding.setRight(this.endOffset);
        padding.setRightSpecified(this.hasEndOffset);
        padding.withPadding(nestingDepth, useRightIndent).applyTo(builder);
        if (this.hasTextIndent) {
            builder.setNumeric("text-indent", this.textIndent, 4);
        }
        // Outside (0) is skipped here, so only a non-default position is written.
        if (this.hasListPosition && this.listPosition != 0) {
            builder.addTextProperty("list-style-position", this.listPositionName());
        }
        // Right alignment is added only when no text-align rule exists yet, so an alignment
        // already on the builder wins.
        if (useRightIndent && builder.getRule("text-align") == null) {
            builder.addTextProperty("text-align", "right");
        }
    }

    /**
     * Returns the label padding in points, used for negative leading adjustments.
     *
     * @return the label padding, or 0 if leading is non-negative
     */
    final double getLabelPad() {
        return this.labelPad;
    }

    /**
     * Returns the measured label width in points.
     *
     * @return the label width
     */
    final double getLabelWidth() {
        return this.labelWidth;
    }

    /**
     * Returns the trailing space after the label in points.
     *
     * @return the trailing space
     */
    final double getTrailingSpace() {
        return this.trailingSpace;
    }
}
