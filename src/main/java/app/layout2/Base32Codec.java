/*
 * Converts between non-negative integers and base-32 strings over the digits 0-9 and A-V, most
 * significant digit first.
 */
package app.layout2;


final class Base32Codec {
    private static char[] alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUV".toCharArray();

    static String encode(long number, int padToLength) {
        StringBuilder result = new StringBuilder();
        do {
            result.insert(0, alphabet[(int) (number % (long) alphabet.length)]);
            number /= (long) alphabet.length;
        } while (number > 0);
        // Left pads with '0' and never cuts a longer result, e.g. encode(33, 3) builds "11", then
        // "011".
        while (result.length() < padToLength) {
            result.insert(0, '0');
        }
        return result.toString();
    }

    static boolean decode(String encodedString, Cursor2 result) {
        result.set(0);
        long value = 0;
        for (int i = 0; i < encodedString.length(); ++i) {
            int digitValue = digitValue(encodedString.charAt(i));
            if (digitValue == -1) {
                return false;
            }

            // Only uppercase digits are accepted; "1V" yields 1*32+31 = 63, and an empty string
            // succeeds with 0.
            value = (value * (long) alphabet.length) + digitValue;

            // Stops at the first digit that pushes past Integer.MAX_VALUE, leaving result at the 0
            // set above.
            if (value > Integer.MAX_VALUE) {
                return false;
            }
        }
        result.set((int) value);
        return true;
    }

    private static int digitValue(char ch) {
        if (ch >= '0' && ch <= '9') {
            return (ch - '0');
        } else if (ch >= 'A' && ch <= 'V') {
            return (ch - 'A' + 10);
        }
        return -1;
    }
}
