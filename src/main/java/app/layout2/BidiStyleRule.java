/*
 * Style rule that adds unicode-bidi: bidi-override whatever the view state holds.
 */
package app.layout2;

final class BidiStyleRule extends ElementStyleBase {
    @Override
    protected final void applyElementStyle(final ViewState viewState, final PropertyMap2 propertyMap2) {
        propertyMap2.addEntry(new NamedItem("unicode-bidi", CssValue.BIDI_OVERRIDE, (byte) 0));
    }
}
