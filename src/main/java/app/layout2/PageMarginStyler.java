/*
 * Applies block spacing and a heading outline level from a computed CSS style to
 * ParagraphProperties3. Line height is applied first. The spacing comes from the four CSS margins,
 * or from the builder's image-loader spacing when withMargins is false, and is mapped to logical
 * sides for the writing mode before being set. The current tag's name then picks an outline level
 * for h1 to h6.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.StringIndexMap2;

final class PageMarginStyler extends CssStyleApplier {
    /**
     * Indexes 0 to 5 stand for h1 to h6; applyLevel turns them into outline levels.
     */
    private static final StringIndexMap2 unitsTable = new StringIndexMap2("h1", "h2", "h3", "h4", "h5", "h6");
    private boolean withMargins;

    PageMarginStyler(boolean withMargins) {
        this.withMargins = withMargins;
    }

    private static double readMargin(ComputedStyle style, String propName) {
        double val = style.getLength(propName);
        // A NaN length counts as 0, which applyNodeStyle then leaves off the spec.
        return MathUtil.isNaN(val) ? 0.0 : val;
    }

    private static void applyLevel(ParagraphProperties3 format, HtmlFlowBuilder converter) {
        int index = unitsTable.indexOf(converter.currentTag().getName());
        // The outline level equals the tag's index, so h3 gives 2; any other index leaves the
        // level unchanged.
        switch (index) {
            case 0:
                format.setOutlineLevel(0);
                break;
            case 1:
                format.setOutlineLevel(1);
                break;
            case 2:
                format.setOutlineLevel(2);
                break;
            case 3:
                format.setOutlineLevel(3);
                break;
            case 4:
                format.setOutlineLevel(4);
                break;
            case 5:
                format.setOutlineLevel(5);
        }

    }

    private static void applyBox(IndentState spec, ParagraphProperties3 format, int writingMode) {
        EdgeInsets underlying = spec.toLogical(writingMode, format.isWidowControl());
        // A side is applied when it is marked as set or is non-zero. The left side becomes space
        // after lines only when the paragraph has no numbering.
        if (!format.hasNumbering() && (underlying.hasLeft() || !MathUtil.isZero(underlying.getLeft()))) {
            format.setSpaceAfterLines(underlying.getLeft());
        }

        if (underlying.hasRight() || !MathUtil.isZero(underlying.getRight())) {
            format.setSpaceBeforeLines(underlying.getRight());
        }

        if (underlying.hasTop() || !MathUtil.isZero(underlying.getTop())) {
            // Top and bottom are clamped to 0..1584, so 2000 becomes 1584 and -10 becomes 0.
            format.setSpaceBefore(MathUtil.clamp(underlying.getTop(), 0.0, 1584.0));
        }

        if (underlying.hasBottom() || !MathUtil.isZero(underlying.getBottom())) {
            format.setSpaceAfter(MathUtil.clamp(underlying.getBottom(), 0.0, 1584.0));
        }

    }

    @Override
    protected final void applyNodeStyle(ParagraphProperties3 format, HtmlFlowBuilder builder) {
        LineHeightApplier.apply(builder.getCurrentStyle(), format);
        IndentState spec;
        if (withMargins) {
            double marginLeft = readMargin(builder.getCurrentStyle(), "margin-left");
            double marginRight = readMargin(builder.getCurrentStyle(), "margin-right");
            double marginTop = readMargin(builder.getCurrentStyle(), "margin-top");
            double marginBottom = readMargin(builder.getCurrentStyle(), "margin-bottom");
            spec = new IndentState();
            // Only non-zero margins are set, so zero sides stay unset in the spec.
            if (!MathUtil.isZero(marginLeft)) {
                spec.setLeft(marginLeft);
            }

            if (!MathUtil.isZero(marginRight)) {
                spec.setRight(marginRight);
            }

            if (!MathUtil.isZero(marginTop)) {
                spec.setTop(marginTop);
            }

            if (!MathUtil.isZero(marginBottom)) {
                spec.setBottom(marginBottom);
            }
        } else {
            spec = builder.getImageLoader().toSpacing();
        }

        applyBox(spec, format, builder.getWritingMode());
        applyLevel(format, builder);
    }

    @Override
    protected final void applyStyleSpecific(ParagraphProperties3 format, ComputedStyle style) {
        // Applies only the line height, with no margins or outline level.
        LineHeightApplier.apply(style, format);
    }
}
