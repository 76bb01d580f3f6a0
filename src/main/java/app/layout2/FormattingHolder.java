/*
 * Pairs a computed style with the border set read from it. Both values are fixed at construction
 * and only read afterwards.
 */
package app.layout2;

final class FormattingHolder {
    private BorderSet3 formatting;
    private ComputedStyle styleDefinition;

    /**
     * With no style given, the holder uses an empty border set and the default style.
     */
    FormattingHolder() {
        this.formatting = BorderSet3.createEmpty();
        this.styleDefinition = ComputedStyle.DEFAULT;
    }

    FormattingHolder(ComputedStyle style) {
        this.styleDefinition = style;
        this.formatting = BorderSet3.read(style, false);
    }

    final BorderSet3 getFormatting() {
        return this.formatting;
    }

    final ComputedStyle getStyleDefinition() {
        return this.styleDefinition;
    }
}
