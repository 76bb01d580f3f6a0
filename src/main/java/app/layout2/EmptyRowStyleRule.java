package app.layout2;

/**
 * Style rule that adds no properties.
 */

final class EmptyRowStyleRule extends ElementStyleBase {

    @Override
    protected final void applyElementStyle(ViewState state, PropertyMap2 map) {
    }
}
