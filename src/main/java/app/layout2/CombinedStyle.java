/*
 * Builds a value list from up to three values (top, right, bottom), skipping nulls, or copies an
 * existing combined style.
 */
package app.layout2;

final class CombinedStyle extends ValueList {
    CombinedStyle(CombinedStyle source) {
        super(source);
    }

    CombinedStyle(CssValue valueTop, CssValue valueRight, CssValue valueBottom) {
        super(combine(valueTop, valueRight, valueBottom));
    }

    /**
     * The order stays top, right, bottom, and a null drops out without a placeholder, so (a, null,
     * c) gives the two-entry list [a, c].
     */
    private static CssValueList combine(CssValue valueTop, CssValue valueRight, CssValue valueBottom) {
        CssValueList list = new CssValueList();
        if (valueTop != null) {
            list.add(valueTop);
        }
        if (valueRight != null) {
            list.add(valueRight);
        }
        if (valueBottom != null) {
            list.add(valueBottom);
        }
        list.getCount();
        return list;
    }
}
