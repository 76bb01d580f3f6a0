/*
 * A ValueList built from up to two CSS values, leaving out null ones, or copied from another
 * PairedValueList.
 */
package app.layout2;

final class PairedValueList extends ValueList {
    PairedValueList(CssValue value1, CssValue value2) {
        super(buildList(value1, value2));
    }

    PairedValueList(app.layout2.PairedValueList other) {
        super(other);
    }

    /**
     * Both values null gives an empty list; one null gives a one-item list.
     */
    private static CssValueList buildList(CssValue value1, CssValue value2) {
        CssValueList list = new CssValueList();
        if (value1 != null) list.add(value1);
        if (value2 != null) list.add(value2);
        list.getCount();
        return list;
    }
}
