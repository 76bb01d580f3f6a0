/*
 * Maps a fixed set of CSS properties from a ComputedStyle onto paragraph settings through small
 * static steps that applyAll runs in a set order. applyNodeStyles reads the style, grid and
 * counter state from an HtmlFlowBuilder node, while applyInlineStyles works from a bare style.
 * Both run insets, alignment, applyAll, the StyleBookmark step and the outline level, ending with
 * the subclass hook. Each property step returns early when its declaration is absent.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.MathUtil;

/**
 * Copies CSS properties from a ComputedStyle onto a ParagraphProperties3. Subclasses add their own step at
 * the end of each entry point.
 */
abstract class CssStyleApplier {
    private static void applyVerticalAlign(ParagraphProperties3 target, ComputedStyle style) {
        CssValue value = getProperty(style, "vertical-align");
        if (value == null) return;

        if (value.getType() == 0) {
            target.setTextAlignment(CssConverter.parseTextDirection(((StringValue) value).getText()));
        }
    }

    private static void applyTextIndent(ParagraphProperties3 target, ComputedStyle style) {
        if (target.hasNumbering()) return;

        // Without an absolute length, a percentage is taken of 612, so 50% gives 306.
        double indent = style.getLength("text-indent");
        if (MathUtil.isUnset(indent)) {
            double percent = style.getDoubleValue("text-indent");
            if (!MathUtil.isUnset(percent)) {
                indent = (percent * 612.0) / 100.0;
            }
        }

        if (!MathUtil.isUnset(indent)) {
            // The short cast applies to the twip value before dividing, so 725.6 twips becomes 725
            // and then 36.25.
            target.setLineSpacing((short) CoordinateCodec.toTwips(indent) / 20.0);
        }
    }

    private static void applyWritingMode(ParagraphProperties3 target, ComputedStyle style) {
        CssValue value = getProperty(style, "writing-mode");
        if (value == null) return;

        if (value.getType() == 0) {
            target.setContextualSpacingFlag(CssConverter.parseWritingMode(((StringValue) value).getText()));
        }
    }

    private static void applyWidows(ParagraphProperties3 target, ComputedStyle style) {
        CssValue value = getProperty(style, "widows");
        if (value == null) return;

        // Only numeric values (type 3) count; since applyAll runs orphans before widows and both
        // write setSuppressAutoHyphens, widows decides when both are present.
        if (value.getType() == 3) {
            target.setSuppressAutoHyphens(value.getMinValue() > 0.0);
        }
    }

    private static void applyOrphans(ParagraphProperties3 target, ComputedStyle style) {
        CssValue value = getProperty(style, "orphans");
        if (value == null) return;

        if (value.getType() == 3) {
            target.setSuppressAutoHyphens(value.getMinValue() > 0.0);
        }
    }

    private static void applyPageBreakAfter(ParagraphProperties3 target, ComputedStyle style) {
        CssValue value = getProperty(style, "page-break-after");
        if (value == null) return;

        // A present value always writes the flag, so any value other than the compared keyword
        // clears it; applyPageBreakBefore works the same way.
        target.setPageBreakBefore(value.isEqualTo(CssValue.AVOID));
    }

    private static void applyPageBreakBefore(ParagraphProperties3 target, ComputedStyle style) {
        CssValue value = getProperty(style, "page-break-before");
        if (value == null) return;

        target.setAutoHyphenate(value.isEqualTo(CssValue.ALWAYS));
    }

    private static CssValue getProperty(ComputedStyle style, String key) {
        Declaration prop = style.getProperty(key);
        if (prop == null) return null;

        prop.getValue().getCount();
        // Only the first value of a multi-value declaration is used; a missing declaration gives
        // null, which every caller treats as nothing to apply.
        return prop.getValue().first();
    }

    private static void applyPageBreakInside(ParagraphProperties3 target, ComputedStyle style) {
        CssValue value = getProperty(style, "page-break-inside");
        if (value == null) return;

        target.setKeepTogether(value.isEqualTo(CssValue.AVOID));
    }

    private static void applyPadding(ParagraphProperties3 target, ComputedStyle style) {
        // getBorder indices run 3 top, 2 right, 0 bottom, 1 left.
        applyPaddingSide("padding-top", 3, target, style);
        applyPaddingSide("padding-right", 2, target, style);
        applyPaddingSide("padding-bottom", 0, target, style);
        applyPaddingSide("padding-left", 1, target, style);
    }

    private static void applyOutlineLevel(ParagraphProperties3 target) {
        // Style ids 1 to 6 map to outline levels 0 to 5, so id 3 gives 2; other ids leave the
        // level unchanged.
        int lvl = target.getStyleId() - 1;
        if (lvl >= 0 && lvl < 6) {
            lvl += 0;
            target.setOutlineLevel(lvl);
        }
    }

    private static void applyAll(ParagraphProperties3 target, ComputedStyle style) {
        applyPadding(target, style);
        applyPageBreakInside(target, style);
        applyPageBreakBefore(target, style);
        applyPageBreakAfter(target, style);
        applyOrphans(target, style);
        applyWidows(target, style);
        applyWritingMode(target, style);
        applyTextIndent(target, style);
        applyVerticalAlign(target, style);
        LineHeightApplier.apply(style, target);
    }

    private static void applyTextContext(ParagraphProperties3 target, StyleBookmark bookmark) {
        bookmark.apply(target.getTabs());
    }

    private static void applyPaddingSide(String key, int side, ParagraphProperties3 target, ComputedStyle style) {
        CssValue val = getProperty(style, key);
        if (val == null) return;

        double padding = CssConverter.getLength(val);
        // -Double.MAX_VALUE from CssConverter.getLength marks no usable length, leaving the border
        // width as it was.
        if (MathUtil.isEqual(padding, -1.7976931348623157E308)) return;

        target.getFrame().getBorder(side).setWidth(padding);
    }

    protected abstract void applyNodeStyle(ParagraphProperties3 format, HtmlFlowBuilder node);

    protected abstract void applyStyleSpecific(ParagraphProperties3 format, ComputedStyle style);

    final void applyNodeStyles(ParagraphProperties3 target, HtmlFlowBuilder node) {
        // grid 0 leaves widow control as it is, 2 turns it on and any other non-zero value turns
        // it off.
        if (node.currentElement().grid != 0) {
            target.setWidowControl(node.currentElement().grid == 2);
        }

        ComputedStyle style = node.getCurrentStyle();
        LayoutApplier.applyInsetsFromStyle(style, target);
        boolean widow = target.isWidowControl();
        TextFormatApplier.applyAlignment(style, widow, target);
        applyAll(target, style);
        applyTextContext(target, new StyleBookmark(node.getCounterState().getEndColor()));
        applyOutlineLevel(target);
        applyNodeStyle(target, node);
    }

    final void applyInlineStyles(ParagraphProperties3 target, ComputedStyle style) {
        LayoutApplier.applyInsetsFromStyle(style, target);
        // Inline styles pass false for widow control and build the bookmark from the style instead
        // of counter state.
        TextFormatApplier.applyAlignment(style, false, target);
        applyAll(target, style);
        applyTextContext(target, new StyleBookmark(style));
        applyOutlineLevel(target);
        applyStyleSpecific(target, style);
    }
}
