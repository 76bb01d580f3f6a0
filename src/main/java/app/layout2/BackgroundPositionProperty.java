/*
 * Parses the background-position property into a PropertyPair, with a pair of zero percentages as
 * the default. One or two values are accepted when the first passes isEndPosition and any second
 * passes isStartPosition; a lone value gets CENTER as its second part. match applies the same rule
 * at an offset inside a longer list and reports through the cursor how many items it used.
 */
package app.layout2;


final class BackgroundPositionProperty extends Extension {
    
    BackgroundPositionProperty() {
        super("background-position",
                false,
                new PropertyPair(CssValue.ZERO_PERCENT, CssValue.ZERO_PERCENT));
    }
    
    /**
     * True for value types 4, 5 and 3 or the keywords TOP, CENTER and BOTTOM; only the second
     * value of a pair is tested with it.
     */
    private static boolean isStartPosition(CssValue a) {
        return a.getType() == 4 || a.getType() == 5 ||
                a.isEqualTo(CssValue.TOP) ||
                a.isEqualTo(CssValue.CENTER) ||
                a.isEqualTo(CssValue.BOTTOM) ||
                a.getType() == 3;
    }
    
    /**
     * True for value types 4, 5 and 3 or the keywords LEFT, CENTER and RIGHT; it tests the first
     * or only value.
     */
    private static boolean isEndPosition(CssValue a) {
        return a.getType() == 4 || a.getType() == 5 ||
                a.isEqualTo(CssValue.LEFT) ||
                a.isEqualTo(CssValue.CENTER) ||
                a.isEqualTo(CssValue.RIGHT) ||
                a.getType() == 3;
    }
    
    /**
     * Both parts of the pair become INHERIT, and the inherit flag is passed through unchanged.
     */
    @Override
    final Declaration createInherit(boolean inherit) {
        return new NamedItem(
                getName(),
                new PropertyPair(CssValue.INHERIT, CssValue.INHERIT),
                inherit);
    }

    @Override
    protected final ValueList parseValue(CssValueList in, boolean inherit) {
        // Any count other than one or two, including an empty list, returns null.
        switch (in.getCount()) {
            case 1:
                if (isEndPosition(in.get(0))) {
                    // For example, "left" alone becomes the pair (left, center).
                    return new PropertyPair(in.get(0), CssValue.CENTER);
                }
                else {
                    return null;
                }
            case 2:
                if (isEndPosition(in.get(0)) && isStartPosition(in.get(1))) {
                    return new PropertyPair(in.get(0), in.get(1));
                }
                else {
                    return null;
                }
            default:
                return null;
        }
    }
    
    @Override
    final Declaration match(
            CssValueList in,
            int next,
            boolean other,
            boolean feature,
            Cursor2 cursor) {
        // The cursor is cleared first, so every null return reports zero items consumed.
        cursor.setValue(0);
        if (next >= in.getCount()) {
            return null;
        }
        Declaration result = null;
        // The two-item form is tried first, so "left top" takes both items and sets the cursor to
        // 2 rather than stopping after "left".
        if (isEndPosition(in.get(next))) {
            if ((next + 1 < in.getCount()) && isStartPosition(in.get(next + 1))) {
                CssValueList list =
                        new CssValueList(in.get(next), in.get(next + 1));
                result = createDeclaration(list, other, feature);
                if (result != null) {
                    cursor.setValue(2);
                }
            }
        }
        // Fallback when there is no second item, the second fails isStartPosition, or the pair
        // produced no declaration.
        if (result == null && isEndPosition(in.get(next))) {
            CssValueList list =
                    new CssValueList(new CssValue[]{in.get(next)});
            result = createDeclaration(list, other, feature);
            if (result != null) {
                cursor.setValue(1);
            }
        }
        return result;
    }
}
