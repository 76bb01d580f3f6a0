/*
 * Spells a long as a string of Chinese numeral characters in one of five styles chosen by an int
 * mode. formatNumber sends modes 38, 39, 42 and 43 to spellLarge, which writes each nonzero digit
 * with its place unit through groupPart, and sends mode 41 to spellSmall, which uses a unit
 * character only below 100. digitChar, zeroChar, unitChar and tenChar map digits and places to
 * characters for each mode from the static tables and constants. Each of them throws
 * IllegalArgumentException for a mode it does not handle.
 */
package app.core;

import java.util.ArrayList;

final class ChineseNumerals {
    /**
     * Row 0 holds the characters for digits 1 to 9, read at index digit - 1. Row 1 holds the unit
     * characters for places 1 to 3 within a four-digit group, read at index gi - 1. Mode 38 uses
     * this table.
     */
    private static char[][] FORMAL_DIGITS = new char[][]{{'\u58f9', '\u8cb3', '\u53c3', '\u8086',
                                                                 '\u4f0d', '\u9678', '\u67d2',
                                                                 '\u634c', '\u7396'}, {'\u62fe',
                                                                                           '\u4f70',
                                                                                           '\u4edf'}};
    /**
     * Same layout as FORMAL_DIGITS with some entries different; mode 42 uses it.
     */
    private static char[][] ALT_FORMAL_DIGITS = new char[][]{{'\u58f9', '\u8d30', '\u53c1',
                                                                     '\u8086', '\u4f0d', '\u9646',
                                                                     '\u67d2', '\u634c', '\u7396'},
                                                                    {'\u62fe', '\u4f70', '\u4edf'}};
    /**
     * Same layout; modes 39 and 43 take their units from it, and modes 39, 41 and 43 take their
     * digits from it.
     */
    private static char[][] SIMPLE_DIGITS = new char[][]{{'\u4e00', '\u4e8c', '\u4e09', '\u56db',
                                                                 '\u4e94', '\u516d', '\u4e03',
                                                                 '\u516b', '\u4e5d'}, {'\u5341',
                                                                                           '\u767e',
                                                                                           '\u5343'}};


    /**
     * For values of 100 and up, each decimal digit is written on its own from the highest place
     * down, with no unit characters, so a zero digit shows as zeroChar: 105 gives digit 1, zero,
     * digit 5. Zero gives an empty string. A negative value reaches digitChar with a negative
     * index and throws.
     */
    private static String spellSmall(long value, int mode) {
        if (value == 0L)
            return "";
        if (value < 10L)
            return Character.toString(digitChar((int) value, mode));
        if (value == 10L)
            return Character.toString('\u5341');

        // The code reads index 0 as the ones digit and index 1 as the tens digit.
        ArrayList<Integer> groups = DigitList.digitsOf(value, 1);

        StringBuilder sb = new StringBuilder();
        if (value < 20L) { // 10..19 -> 十..十九
            sb.append('\u5341');
            sb.append(digitChar(groups.get(0), mode));
        } else if (value >= 100L)
            for (int i = groups.size() - 1; i >= 0; i--)
                sb.append(digitChar(groups.get(i), mode));
        else { // 20..99 -> 二十, 二十二
            sb.append(digitChar(groups.get(1), mode));
            sb.append('\u5341');
            if (groups.get(0) != 0)
                sb.append(digitChar(groups.get(0), mode));
        }
        return sb.toString();
    }
    /**
     * Walks the digits from the highest place down. A run of zero digits between nonzero ones
     * becomes a single zeroChar, written only when the next nonzero digit arrives, so trailing
     * zeros add nothing. Example in mode 38 for 1005: place 3 gives digit 1 and unitChar(3);
     * places 2 and 1 only set pendingZero; place 0 gives the zero character and then digit 5.
     */
    private static String spellLarge(long value, int mode) {
        if (value == 0L)
            return "";

        ArrayList<Integer> groups = DigitList.digitsOf(value, 1);
        StringBuilder sb = new StringBuilder();
        boolean pendingZero = false;

        for (int i = groups.size() - 1; i >= 0; i--) {
            int digit = groups.get(i);
            if (digit == 0) {
                pendingZero = true;
            } else {
                if (pendingZero) {
                    sb.append(zeroChar(mode));
                    pendingZero = false;
                }
                StringBuilders.appendIfNotNull(sb, groupPart(digit, i, value, mode));
            }
        }
        return sb.toString();
    }

    static String formatNumber(long value, int mode) {
        switch (mode) {
            case 38:
            case 39:
            case 42:
            case 43:
                return spellLarge(value, mode);
            case 41:
                return spellSmall(value, mode);
        }
        throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: numberStyle");
    }

    private static char zeroChar(int mode) {
        switch (mode) {
            case 38:
            case 39:
            case 42:
                return (char) 38646; // 零
            case 41:
                return (char) 9675; // ○
            case 43:
                return (char) 12295; // 〇
        }
        throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: numberStyle");
    }

    /**
     * Mode 41 throws here; it only runs through spellSmall, which never calls this.
     */
    private static char tenChar(int mode) {
        switch (mode) {
            case 38:
            case 39:
                return 33836;
            case 42:
            case 43:
                return 19975;
        }
        throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: numberStyle");
    }

    /**
     * bi is the digit's place counted from 0 at the ones, and gi = bi % 4 is its place inside a
     * four-digit group. The output is the digit (unless skipped below), then the unit for gi when
     * gi is 1 to 3, then possibly some tenChar copies. Example: digit 3 at bi 6 of 3000000 gives
     * the digit and unitChar(2), and because 3000000 / 10^4 % 10^2 is 0 it also gets 6 / 4 = 1
     * tenChar copy.
     */
    private static String groupPart(int gd, int bi, long full, int mode) {
        StringBuilder sb = new StringBuilder();
        if (!((mode == 39 || mode == 43) &&
              full < 20L && bi == 1)) // 10..19 in simple styles: no leading one
            sb.append(digitChar(gd, mode));
        int gi = bi % 4;
        if (gi != 0)
            sb.append(unitChar(gi, mode));
        // The last nonzero digit of a four-digit group carries bi/4 copies of tenChar for that
        // group. For example, 100000 gives bi 5 the unit for place 1 plus one copy, while 110000
        // leaves it to bi 4.
        if (full / (long) Math.pow(10, bi - gi) % (long) Math.pow(10, gi) == 0L)
            StringBuilders.appendRepeated(sb, tenChar(mode), bi / 4);
        return sb.toString();
    }

    private static char unitChar(int gi, int mode) {
        if (gi == 4)
            return tenChar(mode);
        char unitChar;
        switch (mode) {
            case 38:
                unitChar = FORMAL_DIGITS[1][gi - 1];
                break;
            case 39:
                unitChar = SIMPLE_DIGITS[1][gi - 1];
                break;
            case 42:
                unitChar = ALT_FORMAL_DIGITS[1][gi - 1];
                break;
            case 43:
                unitChar = SIMPLE_DIGITS[1][gi - 1];
                break;
            default:
                throw new IllegalArgumentException(
                        "Specified argument was out of the range of valid values.\r\nParameter name: numberStyle");
        }
        return unitChar;
    }

    /**
     * Digit 0 goes to zeroChar. Digits 1 to 9 index row 0, and a digit above 9 falls outside the
     * row and throws ArrayIndexOutOfBoundsException.
     */
    private static char digitChar(int digit, int mode) {
        if (digit == 0)
            return zeroChar(mode);
        char numberChar;
        switch (mode) {
            case 38:
                numberChar = FORMAL_DIGITS[0][digit - 1];
                break;
            case 39:
                numberChar = SIMPLE_DIGITS[0][digit - 1];
                break;
            case 41:
                numberChar = SIMPLE_DIGITS[0][digit - 1];
                break;
            case 42:
                numberChar = ALT_FORMAL_DIGITS[0][digit - 1];
                break;
            case 43:
                numberChar = SIMPLE_DIGITS[0][digit - 1];
                break;
            default:
                throw new IllegalArgumentException(
                        "Specified argument was out of the range of valid values.\r\nParameter name: numberStyle");
        }
        return numberChar;
    }

}
