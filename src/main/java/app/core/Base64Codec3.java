package app.core;

import java.util.Base64;

/**
 * Conversions between base types: base64 text and bytes, boxed values to numbers and booleans,
 * and floats to 16-bit integers.
 */
public final class Base64Codec3 {

    private Base64Codec3() {
    }

    // ---- base64

    /** The bytes of base64 text; white space and line breaks in it are skipped. */
    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    /** The bytes as base64 text, without line breaks. */
    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** count bytes from offset as base64 text, without line breaks. */
    public static String encode(byte[] bytes, int offset, int count) {
        byte[] part = new byte[count];
        System.arraycopy(bytes, offset, part, 0, count);
        return encode(part);
    }

    /** Same as {@link #encode(byte[])}. */
    public static String toBase64(byte[] bytes) {
        return encode(bytes);
    }

    // ---- boxed values

    /**
     * A boxed value as an int: numbers are rounded half to even, booleans give 1 or 0, strings
     * are parsed, null gives 0.
     */
    public static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d != d || d > Integer.MAX_VALUE + 0.5 || d < Integer.MIN_VALUE - 0.5) {
                throw new ArithmeticException("Value was either too large or too small for an Int32.");
            }
            return (int) Math.rint(d);
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Character) {
            return (Character) value;
        }
        return parseInt(value.toString());
    }

    /** Same as {@link #toInt(Object)}. */
    public static int toIntValue(Object value) {
        return toInt(value);
    }

    /** Decimal text, with optional sign and surrounding white space, as an int. */
    public static int parseInt(String text) {
        return Integer.parseInt(text.trim());
    }

    /** Same as {@link #parseInt(String)}. */
    public static int parseNumber(String text) {
        return parseInt(text);
    }

    /** True for a non-zero value. */
    public static boolean toBoolean(int value) {
        return value != 0;
    }

    /**
     * A boxed value as a boolean: booleans as they are, numbers true when non-zero, strings
     * "true" or "false" in any case, null false.
     */
    public static boolean toBoolean(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = value.toString().trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        if ("false".equalsIgnoreCase(text)) {
            return false;
        }
        throw new IllegalArgumentException("String was not recognized as a valid Boolean.");
    }

    /** Same as {@link #toBoolean(int)}. */
    public static boolean isTrue(int value) {
        return value != 0;
    }

    /** True when value stands for a missing value: null. */
    public static boolean isNullValue(Object value) {
        return value == null;
    }

    /** True for null and for an empty string. */
    public static boolean isEmpty(Object value) {
        return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0);
    }

    /**
     * A float as a single-precision value (Convert.ToSingle): the value itself, NaN and the
     * infinities included; callers round it to an integer type next.
     */
    public static float convert(float value) {
        return value;
    }

    // ---- 16-bit values

    /** A float rounded half to even into the signed 16-bit range. */
    public static short toInt16(float value) {
        double r = Math.rint(value);
        if (r != r || r > Short.MAX_VALUE || r < Short.MIN_VALUE) {
            throw new ArithmeticException("Value was either too large or too small for an Int16.");
        }
        return (short) r;
    }

    /** A float rounded half to even into the unsigned 16-bit range, kept in a short's bits. */
    public static short toUint16(float value) {
        double r = Math.rint(value);
        if (r != r || r > 0xFFFF || r < 0) {
            throw new ArithmeticException("Value was either too large or too small for a UInt16.");
        }
        return (short) (int) r;
    }

    /** A float rounded half to even to an int. */
    public static int encodeFloat(float value) {
        return (int) Math.rint(value);
    }

    /** The low 16 bits of value. */
    public static short packShort(int value) {
        return (short) value;
    }
}
