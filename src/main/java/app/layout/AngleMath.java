package app.layout;

import java.math.BigDecimal;
import java.util.Base64;

/**
 * Number conversions for shape adjust values and attribute text. Numbers convert directly,
 * strings are parsed, booleans give 1 or 0 and null gives 0; whole-number results round halves
 * to the even neighbour.
 */
public final class AngleMath {

    private AngleMath() {
    }

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    public static double toDouble(Object value) {
        if (value == null) {
            return 0.0;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1.0 : 0.0;
        }
        if (value instanceof String) {
            return Double.parseDouble(((String) value).trim());
        }
        throw new ClassCastException("not a number: " + value.getClass().getName());
    }

    /**
     * Booleans as they are, numbers as true when not zero, strings "true" or "false" in any case.
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true")) {
                return true;
            }
            if (s.equalsIgnoreCase("false")) {
                return false;
            }
            throw new IllegalArgumentException("not a boolean: " + s);
        }
        return toDouble(value) != 0.0;
    }

    public static float toFloat(Object value) {
        return (float) toDouble(value);
    }

    /**
     * Rounds to the nearest int, halves to the even one: 2.5 gives 2 and 3.5 gives 4.
     */
    public static int toInt(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            return Integer.parseInt(((String) value).trim());
        }
        return (int) Math.rint(toDouble(value));
    }

    public static long toLong(Object value) {
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            return Long.parseLong(((String) value).trim());
        }
        return (long) Math.rint(toDouble(value));
    }

    /**
     * Parses a float written with a dot as decimal separator; every caller passes the invariant
     * culture.
     */
    public static float parseFloat(String text, CodecRegistry culture) {
        return Float.parseFloat(text.trim());
    }

    /** Parses a float written with a dot as decimal separator (the invariant culture). */
    public static float parseFloat(String text) {
        return parseFloat(text, null);
    }

    /**
     * The shortest plain text for the value: 1.0 gives "1" and 0.25 gives "0.25".
     */
    public static String format(Float value, CodecRegistry culture) {
        if (value.isNaN() || value.isInfinite()) {
            return value.toString();
        }
        return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
    }

    public static String toBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String text) {
        return Base64.getDecoder().decode(text.trim());
    }

    /**
     * Base64 of length bytes of data from offset.
     */
    public static String encode(byte[] data, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return toBase64(part);
    }
}
