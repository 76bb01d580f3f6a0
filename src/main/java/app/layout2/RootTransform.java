/*
 * ValueList for a root transform value, with a shared DEFAULT built from CssValue.NONE.
 */
package app.layout2;

final class RootTransform extends ValueList {

    static RootTransform DEFAULT = new RootTransform(CssValue.NONE);

    RootTransform(CssValueList value) {
        super(value);
    }

    private RootTransform(CssValue value) {
        super(value);
    }
}
