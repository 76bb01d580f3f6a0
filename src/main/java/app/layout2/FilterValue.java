package app.layout2;

import java.util.ArrayList;

/**
 * The version number of a conditional-comment test such as "gte mso 9" or "lt IE 5.5": its
 * dot-separated parts as numbers. A test without an operator matches every version that starts
 * with the given parts ("IE 5" matches 5.5).
 */
final class FilterValue {
    private final String text;
    private final int[] parts;

    private FilterValue(String text, int[] parts) {
        this.text = text;
        this.parts = parts;
    }

    /** Reads a dotted version; a part without leading digits counts as 0. */
    static FilterValue parse(String text) {
        ArrayList<Integer> values = new ArrayList<Integer>();
        for (String part : text.split("\\.", -1)) {
            int value = 0;
            int i = 0;
            while (i < part.length() && Character.isDigit(part.charAt(i)) && value < 100000000) {
                value = value * 10 + (part.charAt(i) - '0');
                i++;
            }
            values.add(value);
        }
        int[] parts = new int[values.size()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = values.get(i);
        }
        return new FilterValue(text, parts);
    }

    /**
     * Compares this (the actual version) with other (the tested one) under the operator: 1 greater,
     * 2 greater or equal, 3 less, 4 less or equal, anything else equal on other's parts.
     */
    boolean compare(FilterValue other, int operator) {
        if (operator < 1 || operator > 4) {
            for (int i = 0; i < other.parts.length; i++) {
                if (partAt(i) != other.parts[i]) {
                    return false;
                }
            }
            return true;
        }
        int order = 0;
        int count = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < count && order == 0; i++) {
            order = Integer.compare(partAt(i), other.partAt(i));
        }
        switch (operator) {
            case 1:
                return order > 0;
            case 2:
                return order >= 0;
            case 3:
                return order < 0;
            default:
                return order <= 0;
        }
    }

    private int partAt(int i) {
        return i < parts.length ? parts[i] : 0;
    }

    @Override
    public String toString() {
        return text;
    }
}
