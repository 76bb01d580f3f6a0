/*
 * Orders strings by length, shorter first, and breaks ties by comparing characters after
 * CharUtils.toUpper, so "ab" sorts before "abc" and "abc" before "ABD".
 */
package app.core;

import java.util.Comparator;

final class LengthThenCaseComparator implements Comparator {
    private static int compareLength(String s1, String s2) {
        int result = IntComparator.compare(s1.length(), s2.length());
        return result == 0
                ? compareCharsIgnoreCase(s1, s2)
                : result;
    }

    private static int compareCharsIgnoreCase(String s1, String s2) {
        int n1 = s1.length();
        int n2 = s2.length();
        int min = Math.min(n1, n2);
        for (int i = 0; i < min; i++) {
            char c1 = CharUtils.toUpper(s1.charAt(i));
            char c2 = CharUtils.toUpper(s2.charAt(i));
            if (c1 != c2) {
                return c1 - c2;
            }
        }
        // compareLength reaches this only with equal lengths, so the result is 0 when every
        // uppercased char matches.
        return n1 - n2;
    }

    @Override public final int compare(Object s1, Object s2) {
        // Both arguments are cast to String, so other types throw ClassCastException.
        return compareLength((String)s1, (String)s2);
    }
}
