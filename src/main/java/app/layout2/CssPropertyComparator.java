/*
 * Orders CSS property names for output: names found in a fixed list sort by their position in it,
 * and every other name comes after them. Among unlisted names, those containing "-aw-" come first
 * and the rest are compared by StringUtils2.compareWithMode. The static block turns the array into
 * a name-to-position map once, and compare only casts both arguments to String and delegates.
 */
package app.layout2;

import app.core.IntComparator;
import app.core.MapUtils;
import app.core.SequenceConstants;
import app.core.SortedArrayMap;
import app.core.StringUtils2;
import java.util.Comparator;

final class CssPropertyComparator implements Comparator {

    private static String[] cssPropertyNames = { "size", "width", "height", "margin", "margin-top", "margin-right",
            "margin-left", "margin-bottom", "text-indent", "text-align", "page-break-before", "page-break-inside",
            "page-break-after", "line-height", "widows", "orphans", "writing-mode", "border", "border-style",
            "border-width", "border-color", "border-top", "border-top-style", "border-top-width", "border-top-color",
            "border-right", "border-right-style", "border-right-width", "border-right-color", "border-left",
            "border-left-style", "border-left-width", "border-left-color", "border-bottom", "border-bottom-style",
            "border-bottom-width", "border-bottom-color", "padding", "padding-top", "padding-right", "padding-left",
            "padding-bottom", "font", "font-family", "font-size", "font-weight", "font-style", "font-variant",
            "text-decoration", "text-transform", "letter-spacing", "vertical-align", "color", "background",
            "background-color", "display", "list-style", "list-style-type", "list-style-image", "list-style-position",
            "src" };
    /**
     * Positions start at 1 because the counter is incremented before each add, so "size" is 1 and
     * "width" is 2.
     */
    private static SortedArrayMap<String, Integer> cssPropertyIndex = new SortedArrayMap<String, Integer>();

    static {
        int index = 0;
        for (String name : cssPropertyNames) {
            ++index;
            cssPropertyIndex.add3(name, index);
        }
    }

    private static int compareProperties(String left, String right) {
        // Unknown names get Integer.MAX_VALUE, so any listed name sorts ahead of them; for example
        // "src", the last listed name, still precedes "zoom".
        int leftIndex = MapUtils.getOrDefault(cssPropertyIndex, left, Integer.MAX_VALUE);
        int rightIndex = MapUtils.getOrDefault(cssPropertyIndex, right, Integer.MAX_VALUE);
        if (leftIndex == Integer.MAX_VALUE && rightIndex == Integer.MAX_VALUE) {
            boolean leftHasPrefix = StringUtils2.contains(left, "-aw-", SequenceConstants.FIVE);
            if (leftHasPrefix == StringUtils2.contains(right, "-aw-", SequenceConstants.FIVE)) {
                return StringUtils2.compareWithMode(left, right, SequenceConstants.THREE);
            }
            // Exactly one side has the "-aw-" marker here, and that side sorts first.
            return leftHasPrefix ? -1 : 1;
        }
        return IntComparator.compare(leftIndex, rightIndex);
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Arguments that are not String make the cast throw ClassCastException.
        return compareProperties((String) o1, (String) o2);
    }

}
