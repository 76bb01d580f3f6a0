/*
 * A CharFilter that returns token stacks unchanged and cleans element lists in three passes. It
 * first drops narrow filter nodes that sit between two FontRef2 markers, then drops all markers,
 * then inserts TableCellMerger items between currency values. acceptChar decides whether a decimal
 * or grouping separator from NumberFormatHelper may join the current token.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.layout2.NumberFormatHelper;
import java.util.ArrayList;

final class TextFilter implements CharFilter {
    private static boolean hasNextMarker(ArrayList<Object> elements, int index) {
        // The last index has no next element, so the bound check comes first.
        return index != elements.size() - 1 && elements.get(index + 1) instanceof FontRef2;
    }

    private static boolean hasPrevMarker(ArrayList<Object> elements, int index) {
        return index != 0 && elements.get(index - 1) instanceof FontRef2;
    }

    private static boolean isBetweenMarkers(ArrayList<Object> elements, int index) {
        return hasPrevMarker(elements, index) && hasNextMarker(elements, index);
    }

    private static boolean containsChar(StringBuilder builder, char target) {
        // Converts the builder to a string on each call.
        return builder.toString().contains(Character.toString(target));
    }

    /**
     * True only for the decimal separator when fraction digits are set and fewer than that many
     * digits follow it. With 2 digits, "1.5" at index 1 gives 1+2 >= 3, so true; "1.25" finds two
     * digits, so false.
     */
    private static boolean matchesDigitsAfter(char current, String str, int index, char target) {
        if (current != target) {
            return false;
        }

        int pattern = NumberFormatHelper.getFractionDigits();
        if (pattern == 0) {
            return false;
        }

        // Running past the end of the string counts as too few digits.
        if (index + pattern >= str.length()) {
            return true;
        }

        for (int i = 0; i < pattern; i++) {
            if (!Character.isDigit(str.charAt(index + i + 1))) {
                return true;
            }
        }
        return false;
    }

    private static ArrayList<Object> insertSeparators(ArrayList<Object> list) {
        // Lists of zero or one element are returned unchanged.
        if (list.size() <= 1) {
            return list;
        }

        // Any element outside the three accepted kinds leaves the list as it was.
        for (Object e : list) {
            if (!(e instanceof CurrencyValue) && !(e instanceof AbstractNodeFilter) && !(e instanceof IntersectionOperator)) {
                return list;
            }
        }

        // A capacity of 2n-1 covers a separator between every pair.
        ArrayList<Object> result = new ArrayList<>(list.size() * 2 - 1);
        Lists.addAndGetIndex(result, list.get(0));
        for (int i = 1; i < list.size(); i++) {
            Object prev = result.get(result.size() - 1);
            Object next = list.get(i);
            // A merger goes before a CurrencyValue that follows another CurrencyValue or a
            // LineSegmentKind, so [C, C] becomes [C, merger, C]. prev is always an original item,
            // because each merger is followed at once by next.
            if ((next instanceof CurrencyValue) && (prev instanceof CurrencyValue || prev instanceof LineSegmentKind)) {
                Lists.addAndGetIndex(result, new TableCellMerger());
            }
            Lists.addAndGetIndex(result, next);
        }
        return result;
    }

    /**
     * Runs after removeUnusedMarkers, so the markers are still present when that pass checks
     * neighbours.
     */
    private static ArrayList<Object> removeMarkers(ArrayList<Object> list) {
        if (list.size() == 0) {
            return list;
        }

        ArrayList<Object> result = new ArrayList<>(list.size());
        for (Object e : list) {
            if (!(e instanceof FontRef2)) {
                Lists.addAndGetIndex(result, e);
            }
        }
        return result;
    }

    private static ArrayList<Object> removeUnusedMarkers(ArrayList<Object> list) {
        if (list.size() == 0) {
            return list;
        }

        ArrayList<Object> result = new ArrayList<>(list.size());

        for (int i = 0; i < list.size(); i++) {
            Object e = list.get(i);

            BaseNode filter = Casts.tryCast(e, BaseNode.class);
            // Keeps items that are not BaseNodes, wide nodes, and nodes without a FontRef2 on both
            // sides. Neighbours are checked in the input list, so removals do not shift them.
            if (filter == null || filter.isWide() || !isBetweenMarkers(list, i)) {
                Lists.addAndGetIndex(result, e);
            }
        }
        return result;
    }

    @Override
    public final TokenStack transform(TokenStack tokenStream, ContextHelper variables, String delimiter) {
        return tokenStream;
    }

    @Override
    public final ArrayList<Object> transformList(ArrayList<Object> list, ContextHelper variables) {
        // Order matters: neighbours are checked before markers are removed, and separators are
        // inserted last, on the list without markers.
        return insertSeparators(removeMarkers(removeUnusedMarkers(list)));
    }

    @Override
    public final boolean acceptChar(char current, String str, int index, StringBuilder currentToken) {
        char groupingChar = NumberFormatHelper.getGroupingSeparator();
        char decimalChar = NumberFormatHelper.getDecimalSeparator();
        // Only decimal or grouping characters are candidates; any other character is rejected.
        boolean result = current == decimalChar || current == groupingChar;
        if (result) {
            // If the token already holds a grouping separator, either separator is accepted.
            // Otherwise only a decimal separator followed by too few digits is accepted.
            result = containsChar(currentToken, groupingChar) || matchesDigitsAfter(current, str, index, decimalChar);
        }
        return result;
    }
}
