/*
 * A style rule that adds display set to block, with flag 0, and ignores the view state.
 */
package app.layout2;

final class DefaultStyleEntry extends ElementStyleBase
{
    @Override
    protected final void applyElementStyle(final ViewState state, final PropertyMap2 style) {
        style.addEntry(new NamedItem("display", CssValue.BLOCK, (byte)0));
    }
}
