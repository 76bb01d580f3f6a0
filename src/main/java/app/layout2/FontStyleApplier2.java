/*
 * Sets character properties from computed CSS styles, both for plain nodes (applyNode) and for
 * nodes built through an HtmlFlowBuilder (applyFlowNode). Each path applies font size first, then
 * font family. The node path then clears three stored property entries, while the flow path
 * applies flags from the builder's current block state. The two constructor settings are shared by
 * both paths: a fallback font resolver and a switch that enlarges sub- and superscript text.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.StringUtils3;

final class FontStyleApplier2 extends StyleApplier {

    /**
     * Passed to the style's family resolver when no control keyword is present.
     */
    private FontResolver/*!*/ defaultFont;
    /**
     * When set, sub/superscript sizes are enlarged and flow nodes start from a 12-point size.
     */
    private boolean scaleScripts;

    FontStyleApplier2(boolean scaleScripts, FontResolver/*!*/ defaultFont) {
        this.scaleScripts = scaleScripts;
        this.defaultFont = defaultFont;
    }

    /**
     * A non-empty "-aw-font-family" keyword takes precedence over the resolved CSS family, and an
     * empty result leaves the font name untouched.
     */
    private void applyFontFamily(CharacterProperties/*!*/ props, ComputedStyle/*!*/ styles) {
        String controlName = styles.getKeyword("-aw-font-family");
        if (StringUtils3.isNotEmpty(controlName))
            props.setFontName(controlName);
        else {
            String family = styles.resolveFontFamily(this.defaultFont);
            if (StringUtils3.isNotEmpty(family))
                props.setFontName(family);
        }
    }
    private void applyFontSize(CharacterProperties/*!*/ props, ComputedStyle/*!*/ styles) {
        Declaration size = styles.getProperty("font-size");
        // With no font-size declaration, 12 points is assumed, but it is only written out if the
        // script rule below fires.
        double points = 0.0;
        if (size != null)
            points = CssConverter.getFontSizeValue(size.getValue());
        else
            points = 12.0;
        boolean apply = size != null;
        // An unparsable size is treated as NaN and aborts the method without writing any size,
        // even for scripts.
        if (MathUtil.isNaN(points))
            return;

        // A sub or super vertical-align multiplies the size by 1.5, for example 10pt becomes 15pt,
        // or the 12pt default becomes 18pt, and forces the write.
        if (this.scaleScripts) {
            Declaration align = styles.getProperty("vertical-align");
            if (align != null && (align.getValue().matchesSingle(CssValue.SUB) || align.getValue().matchesSingle(CssValue.SUPER))) {
                points *= 1.5;
                apply = true;
            }
        }
        if (apply) {
            props.setFontSizeFloat(points);
            props.setWidthScale(points);
        }
    }
    /**
     * Removes three stored property entries by key so they are not carried into the node.
     */
    private static void applyDefaultMetrics(CharacterProperties/*!*/ props) {
        props.getPropsStore().removeEntry(140);
        props.getPropsStore().removeEntry(450);
        props.getPropsStore().removeEntry(80);
    }
    /**
     * An underline style of 1 sets the hidden flag, and a strike of 1 sets no-proof and copies the
     * state's color, when there is one, into the highlight color.
     */
    private static void applyFontFlags(CharacterProperties/*!*/ props, TextDecorationState/*!*/ state) {
        if (state.getUnderlineStyle() == 1)
            props.setHidden(true);
        if (state.getStrike() == 1) {
            props.setNoProof(1);
            if (state.getColor() != null)
                props.setHighlightColor(state.getColor());
        }
    }

    @Override
    protected final void applyNode(CharacterProperties/*!*/ props, int index,
            ComputedStyle/*!*/ styles) {
        // Size runs before family, and the entry removal runs last, after both setters.
        this.applyFontSize(props, styles);
        this.applyFontFamily(props, styles);
        FontStyleApplier2.applyDefaultMetrics(props);
    }

    @Override
    protected final void applyFlowNode(CharacterProperties/*!*/ props, HtmlFlowBuilder/*!*/ builder) {
        // Seeds a 12pt size so a flow node without its own font-size still gets an explicit size,
        // which applyFontSize may then overwrite.
        if (this.scaleScripts) {
            props.setFontSizeFloat(12.0);
            props.setWidthScale(12.0);
        }
        this.applyFontSize(props, builder.getCurrentStyle());
        this.applyFontFamily(props, builder.getCurrentStyle());
        FontStyleApplier2.applyFontFlags(props, builder.peekBlockState());
    }
}
