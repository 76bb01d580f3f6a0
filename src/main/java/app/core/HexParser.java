/*
 * Reads a hexadecimal long from a string at a position the caller holds, and advances that
 * position past what it read.
 */
package app.core;

public class HexParser {
    /**
     * Skips an optional leading minus sign, then every character that is a base-16 digit, and
     * returns the first index past them; radix is not consulted.
     */
    private static int scanHexDigits(String s, int radix, int pos) {
        if (pos < s.length() && s.charAt(pos) == 45) {
            pos++;
        }
        while (pos < s.length() && Character.digit(s.charAt(pos), 16) != -1) {
            pos++;
        }
        return pos;
    }

    /**
     * i[0] is the start position and, afterwards, the end position, and it is updated before
     * parsing. For example, s 1fz with i[0] at 0 returns 31 and leaves i[0] at 2. With no digits,
     * the empty substring makes Long.parseLong throw NumberFormatException.
     */
    public static long parseHexLong(String s, int[] i) {
        if (s == null) {
            throw new IllegalArgumentException("s");
        }
        int p = i[0];
        int end = scanHexDigits(s, 16, p);
        String num = s.substring(p, end);
        i[0] = end;
        return Long.parseLong(num, 16);
    }
}
