/*
 * Declares the white-space property with default normal and five allowed keywords. visitText sets
 * wrapping for every value except nowrap, so pre, pre-wrap and pre-line also count as wrapping.
 */
package app.layout2;

final class WhiteSpaceProperty extends AttributeBase {
    
    WhiteSpaceProperty() {
        super("white-space", true, CssValue.NORMAL, MatcherFactory.anyOf(CssValue.NORMAL, 
            CssValue.PRE, CssValue.NOWRAP, CssValue.PRE_WRAP, CssValue.PRE_LINE));
    }
    
    @Override
    final void visitText(ValueList value, SettingsAccessor style) {
        value.getCount();
        boolean wrapping = !value.first().isEqualTo(CssValue.NOWRAP);
        style.setFlag3180(wrapping);
    }
}
