/*
 * Orders strings character by character using weights. Listed punctuation codes weigh by their
 * place in a fixed order. Letters and digits weigh after them, without regard to case. When one
 * string is a prefix of the other, the shorter comes first. INSTANCE is the single shared
 * comparator, and compare casts both arguments to String.
 */
package app.layout2;

import java.util.Comparator;

final class SymbolComparator implements Comparator {
    static Comparator<String> INSTANCE;
    private static app.core.IntIntHashMap symbolTable;

    private SymbolComparator() {
    }

    static {
        INSTANCE = new SymbolComparator();
        int[] symbolOrder = new int[]{33, 34, 35, 36, 37, 38, 40, 41, 42, 44, 46, 47, 58, 59, 63, 64, 91, 92, 39, 45, 93, 94, 95, 96, 123, 124, 125, 126, 43, 60, 61, 62};
        symbolTable = new app.core.IntIntHashMap();

        // Each symbol is weighted by its position in the order above.
        for (int i = 0; i < symbolOrder.length; ++i) {
            // The weight is the table size at insertion, so the first listed code weighs 0 and
            // ties with unlisted symbols.
            symbolTable.add(symbolOrder[i], symbolTable.size());
        }

    }

    private static int compareKeys(String a, String b) {
        // The same reference, including two nulls, compares equal, and null sorts before any
        // string.
        if (app.core.ObjectUtils.isSameObject(a, b)) {
            return 0;
        } else if (a == null) {
            return -1;
        } else if (b == null) {
            return 1;
        } else {
            int aLength = a.length();
            int bLength = b.length();
            int i = 0;

            int j;
            int lcb;
            for (j = 0; i < aLength && j < bLength; ++i) {
                lcb = weightOf(a.charAt(i));
                int bPos = weightOf(b.charAt(j));
                if (lcb != bPos) {
                    return lcb - bPos;
                }

                ++j;
            }

            // When one string is a prefix of the other, the shorter sorts first: "ab" before "abc"
            // gives -1.
            return aLength - bLength;
        }
    }

    // Symbols sort before letters and digits; unknown symbols weigh 0.
    private static int weightOf(char ch) {
        if (!Character.isLetterOrDigit(ch)) {
            int result = symbolTable.get(ch);
            return app.core.IntIntHashMap.isMissing(result) ? 0 : result;
        } else {
            // Digits and letters come after the 32 symbol weights. '0' weighs 32, and both 'a' and
            // 'A' weigh 81.
            return symbolTable.size() + Character.toLowerCase(ch) - 48;
        }
    }

    @Override
    public final int compare(Object o1, Object o2) {
        String s1 = (String) o1;
        String s2 = (String) o2;
        return compareKeys(s1, s2);
    }
}
