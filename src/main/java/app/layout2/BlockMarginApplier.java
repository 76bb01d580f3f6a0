/*
 * Maps CSS margin lengths from a computed style onto paragraph spacing properties.
 * applyStyleSpecific reads the four margins from a given ComputedStyle and writes each one
 * directly. applyNodeStyle first applies fixed spacing presets for li elements and for p elements
 * whose first name matches msonormal. It then routes the builder's current margins through an
 * IndentState conversion and applies line height last. Top and bottom values go through
 * setTopMarginValue and setLeftMarginValue, which write spacing only up to 1584.0 and otherwise
 * set a flag instead.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.SequenceConstants;
import app.core.StringUtils2;

final class BlockMarginApplier extends CssStyleApplier {
    private static void applyLeftMargin(ParagraphProperties3 f, ComputedStyle s) {
        // margin-left is written to the space-after-lines setting, and only when the style defines
        // it; an undefined length leaves the existing value in place.
        double classify = s.getLength("margin-left");
        if (!MathUtil.isUndefined(classify)) {
            f.setSpaceAfterLines(classify);
        }
    }

    private static void applyBottomMargin(ParagraphProperties3 f, ComputedStyle s) {
        // margin-bottom goes through setLeftMarginValue, so it becomes space after plus a
        // contextual-spacing flag.
        double classify = s.getLength("margin-bottom");
        if (!MathUtil.isUndefined(classify)) {
            setLeftMarginValue(f, classify);
        }
    }

    private static void applyRightMargin(ParagraphProperties3 f, ComputedStyle s) {
        double classify = s.getLength("margin-right");
        if (!MathUtil.isUndefined(classify)) {
            f.setSpaceBeforeLines(classify);
        }
    }

    private static void applyTopMargin(ParagraphProperties3 f, ComputedStyle s) {
        double classify = s.getLength("margin-top");
        if (!MathUtil.isUndefined(classify)) {
            setTopMarginValue(f, classify);
        }
    }

    /**
     * Collects the current style's four margins into an IndentState and converts them with
     * toLogical using the paragraph's widow-control setting. Only the sides that the result
     * reports as present are written back.
     */
    private static void applyCellMargins(ParagraphProperties3 f, HtmlFlowBuilder c) {
        double leftMargin = c.getCurrentStyle().getLength("margin-left");
        double rightMargin = c.getCurrentStyle().getLength("margin-right");
        double topMargin = c.getCurrentStyle().getLength("margin-top");
        double bottomMargin = c.getCurrentStyle().getLength("margin-bottom");
        IndentState indentState = new IndentState();
        if (!MathUtil.isUndefined(leftMargin)) {
            indentState.setLeft(leftMargin);
        }
        if (!MathUtil.isUndefined(rightMargin)) {
            indentState.setRight(rightMargin);
        }
        if (!MathUtil.isUndefined(topMargin)) {
            indentState.setTop(topMargin);
        }
        if (!MathUtil.isUndefined(bottomMargin)) {
            indentState.setBottom(bottomMargin);
        }
        EdgeInsets indentResult = indentState.toLogical(0, f.isWidowControl());
        if (indentResult.hasLeft()) {
            // With numbering, the left value is added to the existing space-after-lines instead of
            // replacing it; for example, an existing 18 and a left of 10 give 28.
            f.setSpaceAfterLines(f.hasNumbering() ? f.getSpaceAfterLines() + indentResult.getLeft()
                    : indentResult.getLeft());
        }
        if (indentResult.hasRight()) {
            f.setSpaceBeforeLines(indentResult.getRight());
        }
        if (indentResult.hasTop()) {
            // Negative top and bottom results are clamped to 0 before the threshold check in the
            // setters.
            setTopMarginValue(f, Math.max(indentResult.getTop(), 0.0d));
        }
        if (indentResult.hasBottom()) {
            setLeftMarginValue(f, Math.max(indentResult.getBottom(), 0.0d));
        }
    }

    /**
     * Values up to 1584.0 become space after and clear contextual spacing. Larger values write no
     * spacing and set the flag to true; for example, 12 gives spaceAfter 12 with the flag false,
     * while 2000 only sets the flag.
     */
    private static void setLeftMarginValue(ParagraphProperties3 f, double d) {
        boolean contextualSpacing = true;
        if (d <= 1584.0d) {
            f.setSpaceAfter(d);
            contextualSpacing = false;
        }
        f.setContextualSpacing(contextualSpacing);
    }

    /**
     * Same threshold rule as setLeftMarginValue, but for space before and the keep-next flag.
     */
    private static void setTopMarginValue(ParagraphProperties3 f, double d) {
        boolean keepNextFlag = true;
        if (d <= 1584.0d) {
            f.setSpaceBefore(d);
            keepNextFlag = false;
        }
        f.setKeepNextFlag(keepNextFlag);
    }

    @Override
    protected final void applyNodeStyle(ParagraphProperties3 f, HtmlFlowBuilder n) {
        NamedNode currentTag = n.currentTag();
        // List items get fixed 5.0 spacing before and after, keep-next and contextual spacing, a
        // hanging indent of 2 and line spacing 12.0. The margin pass below can still overwrite the
        // spacing from the style.
        if ("li".equals(currentTag.getTag())) {
            f.setSpaceBefore(5.0d);
            f.setKeepNextFlag(true);
            f.setSpaceAfter(5.0d);
            f.setContextualSpacing(true);
            f.setHangingIndentTwips(2);
            f.setLineSpacing(12.0d);
        }
        if ("p".equals(currentTag.getTag())) {
            // Only the first name is compared, using mode SequenceConstants.SIX; an empty name
            // array skips the preset.
            String[] cssClass = currentTag.getNames();
            if (cssClass.length > 0 && StringUtils2.equalsMode(cssClass[0], "msonormal",
                    SequenceConstants.SIX)) {
                f.setSpaceBefore(5.0d);
                f.setKeepNextFlag(true);
                f.setSpaceAfter(5.0d);
                f.setContextualSpacing(true);
            }
        }
        // Margins run after the presets so that style-defined values override them.
        applyCellMargins(f, n);
        LineHeightApplier.apply(n.getCurrentStyle(), f);
    }

    @Override
    protected final void applyStyleSpecific(ParagraphProperties3 f, ComputedStyle s) {
        // Line height comes first here. The four margin setters write disjoint properties, so
        // their relative order does not change the outcome.
        LineHeightApplier.apply(s, f);
        applyTopMargin(f, s);
        applyRightMargin(f, s);
        applyBottomMargin(f, s);
        applyLeftMargin(f, s);
    }
}
