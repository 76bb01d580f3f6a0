/*
 * Integer helpers that round to multiples of 64, plus 16.16 fixed-point multiply and divide that
 * work on magnitudes and reapply the combined sign.
 */
package app.font.cff;

/**
 * FixedMath: integer fixed-point math helpers.
 *
 * <p>Supports Ceil/Floor/Round to multiples of 64, plus 16.16 ops.<p>
 */
public class FixedMath {
    public static int ceilTo64(int c) {
        // Adding 63 and then clearing the low six bits rounds up: 65 becomes 128, while 64 stays
        // 64.
        return (c + 63) & (0xFFFF_FFC0);
    }

    public static int floorTo64(int c) {
        return c & (0xFFFF_FFC0);
    }

    public static int roundTo64(int c) {
        return (c + 32) & (0xFFFF_FFC0);
    }

    public static int mulFixed(int a, int b) {
        int rVal = 1;
        if (a < 0) {
            a = -a;
            rVal = -rVal;
        }
        if (b < 0) {
            b = -b;
            rVal = -rVal;
        }
        // The magnitudes are multiplied in a long, and adding 32768 rounds to nearest. For
        // example, 0x18000 times 0x20000 gives 0x30000.
        long t = a;
        t *= b;
        t += 32768;
        int result = (int) (t >> 16);
        return rVal > 0 ? result : -result;
    }

    public static int divFixed(int a, int b) {
        int s = 1;
        if (a < 0) {
            a = -a;
            s = -s;
        }
        if (b < 0) {
            b = -b;
            s = -s;
        }

        // A zero divisor yields 0x7FFFFFFF with the sign applied. Otherwise half the divisor is
        // added before dividing, so the quotient is rounded.
        long q = (b == 0)
            ? 0x7FFFFFFF
            : (((long) a << 16) + (b >> 1)) / b;
        q &= 0xFFFFFFFFL;
        return s < 0 ? -(int) q : (int) q;
    }
}
