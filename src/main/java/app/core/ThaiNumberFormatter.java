/*
 * Writes a long as Thai digit characters, indexing the ten-character digit string with each entry
 * of DigitList.digitsOf, from the list's last entry to its first.
 */
package app.core;

import java.util.ArrayList;

final class ThaiNumberFormatter {

    static String toThaiDigits(long value) {
        ArrayList<Integer> digits = DigitList.digitsOf(value, 1);

        StringBuilder result = new StringBuilder();

        for (int i = digits.size() - 1; i >= 0; --i) {
            result.append("๐๑๒๓๔๕๖๗๘๙".charAt((int) digits.get((int) i)));
        }

        return result.toString();
    }
}
