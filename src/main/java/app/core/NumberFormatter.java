package app.core;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Invariant-culture number text in the manner of .NET standard format strings (G, R, D, X, F, N,
 * P and E, each with an optional digit count), and the hash codes .NET gives to numbers.
 */
public final class NumberFormatter
{
    private NumberFormatter()
    {
    }

    // ---- hashes

    /** 1 for true and 0 for false. */
    public static int hashBoolean(boolean value)
    {
        return value ? 1 : 0;
    }

    /** Same as {@link #hashBoolean(boolean)}: 1 for true and 0 for false. */
    public static int toInt(boolean value)
    {
        return value ? 1 : 0;
    }

    /** The two halves of the value XORed together. */
    public static int hashLong(long value)
    {
        return (int) value ^ (int) (value >> 32);
    }

    /** The hash of the double's bits, with 0.0 and -0.0 both hashing to 0. */
    public static int hashDouble(double value)
    {
        if (value == 0) {
            return 0;
        }
        return hashLong(Double.doubleToLongBits(value));
    }

    /** Same as {@link #hashDouble(double)}. */
    public static int hash(double value)
    {
        return hashDouble(value);
    }

    /** Same as {@link #hashDouble(double)}. */
    public static int hashNumber(double value)
    {
        return hashDouble(value);
    }

    /** Same as {@link #hashLong(long)}. */
    public static int hash(long value)
    {
        return hashLong(value);
    }

    /** Same as {@link #hashDouble(double)}. */
    public static int hashOf(double value)
    {
        return hashDouble(value);
    }

    /** Same as {@link #hashBoolean(boolean)}. */
    public static int hashOf(boolean value)
    {
        return hashBoolean(value);
    }

    /** Same as {@link #hashDouble(double)}. */
    public static int hashCodeOf(double value)
    {
        return hashDouble(value);
    }

    /** Same as {@link #hashBoolean(boolean)}. */
    public static int hashCodeOf(boolean value)
    {
        return hashBoolean(value);
    }

    /** Same as {@link #hashDouble(double)}. */
    public static int doubleHash(double value)
    {
        return hashDouble(value);
    }

    /** Same as {@link #hashBoolean(boolean)}. */
    public static int booleanHash(boolean value)
    {
        return hashBoolean(value);
    }

    // ---- doubles

    /** A double by a format string, invariant culture. */
    public static String formatNumber(double value, String spec)
    {
        return formatFloating(value, spec);
    }

    // ---- integers

    public static String formatLong(long value)
    {
        return Long.toString(value);
    }

    /** An int by a format string; see the class comment. */
    public static String formatInt(int value, String spec)
    {
        return formatInteger(value, 32, spec);
    }

    /**
     * Any boxed number by a format string; integer types take the integer formats, the others
     * the floating-point ones. Other values give their toString.
     */
    public static String format(Object value, String spec)
    {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            int bits = value instanceof Integer ? 32 : (value instanceof Short ? 16 : 8);
            return formatInteger(((Number) value).intValue(), bits, spec);
        }
        if (value instanceof Long) {
            return formatInteger((Long) value, 64, spec);
        }
        if (value instanceof Number) {
            return formatFloating(((Number) value).doubleValue(), spec);
        }
        return String.valueOf(value);
    }

    private static int digitCount(String spec, int fallback)
    {
        if (spec.length() < 2) {
            return fallback;
        }
        try {
            return Integer.parseInt(spec.substring(1));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Format specifier was invalid.");
        }
    }

    private static String formatInteger(long value, int bits, String spec)
    {
        if (spec == null || spec.isEmpty()) {
            return Long.toString(value);
        }
        char kind = Character.toUpperCase(spec.charAt(0));
        switch (kind) {
            case 'G':
            case 'R':
                return Long.toString(value);
            case 'D': {
                String digits = Long.toString(Math.abs(value));
                int width = digitCount(spec, 0);
                StringBuilder sb = new StringBuilder();
                if (value < 0) {
                    sb.append('-');
                }
                for (int i = digits.length(); i < width; i++) {
                    sb.append('0');
                }
                return sb.append(digits).toString();
            }
            case 'X': {
                long unsigned = bits == 64 ? value : value & ((1L << bits) - 1);
                String hex = Long.toHexString(unsigned);
                hex = spec.charAt(0) == 'X' ? hex.toUpperCase(java.util.Locale.ROOT) : hex;
                StringBuilder sb = new StringBuilder();
                for (int i = hex.length(); i < digitCount(spec, 0); i++) {
                    sb.append('0');
                }
                return sb.append(hex).toString();
            }
            default:
                return formatFloating(value, spec);
        }
    }

    // ---- floating point

    private static String formatFloating(double value, String spec)
    {
        if (Double.isNaN(value)) {
            return "NaN";
        }
        if (Double.isInfinite(value)) {
            return value > 0 ? "Infinity" : "-Infinity";
        }
        if (!CustomNumberFormat.isStandard(spec)) {
            return CustomNumberFormat.format(value, spec);
        }
        char kind = spec == null || spec.isEmpty() ? 'G' : Character.toUpperCase(spec.charAt(0));
        switch (kind) {
            case 'F':
                // Midpoints round away from zero, as .NET formats them (2.5 "F0" -> 3).
                return BigDecimal.valueOf(value).setScale(digitCount(spec, 2), RoundingMode.HALF_UP).toPlainString();
            case 'N':
                return grouped(BigDecimal.valueOf(value).setScale(digitCount(spec, 2), RoundingMode.HALF_UP));
            case 'P':
                return grouped(BigDecimal.valueOf(value).movePointRight(2).setScale(digitCount(spec, 2), RoundingMode.HALF_UP)) + " %";
            case 'E': {
                String s = String.format(java.util.Locale.ROOT, "%." + digitCount(spec, 6) + "E", value);
                int e = s.indexOf('E');
                String exp = s.substring(e + 1);
                char sign = exp.charAt(0) == '-' ? '-' : '+';
                String digits = exp.replace("-", "").replace("+", "");
                while (digits.length() < 3) {
                    digits = "0" + digits;
                }
                String mantissa = s.substring(0, e);
                return mantissa + (spec.charAt(0) == 'e' ? "e" : "E") + sign + digits;
            }
            default:
                return general(value);
        }
    }

    /** The shortest text that reads back as the same double, without trailing zeros. */
    private static String general(double value)
    {
        if (value == 0) {
            return "0";
        }
        double magnitude = Math.abs(value);
        if (magnitude >= 1e15 || magnitude < 1e-5) {
            String s = Double.toString(value);
            int e = s.indexOf('E');
            String mantissa = s.substring(0, e);
            if (mantissa.endsWith(".0")) {
                mantissa = mantissa.substring(0, mantissa.length() - 2);
            }
            int exp = Integer.parseInt(s.substring(e + 1));
            return mantissa + "E" + (exp < 0 ? "-" : "+") + (Math.abs(exp) < 10 ? "0" : "") + Math.abs(exp);
        }
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static String grouped(BigDecimal value)
    {
        String plain = value.abs().toPlainString();
        int dot = plain.indexOf('.');
        String whole = dot < 0 ? plain : plain.substring(0, dot);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(whole.charAt(i));
        }
        if (dot >= 0) {
            sb.append(plain.substring(dot));
        }
        return (value.signum() < 0 ? "-" : "") + sb;
    }

    /** A double in the general format ("G"), invariant culture. */
    public static String formatDouble(double value)
    {
        return formatFloating(value, "G");
    }
}
