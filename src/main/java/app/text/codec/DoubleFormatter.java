/*
 * Rounds doubles to a given number of decimal places by editing their decimal text instead of
 * using arithmetic. roundTo formats the magnitude through DateTimeFormatter.formatTo, cuts or
 * increments the mantissa characters before the 'E' marker, parses the text back and restores the
 * sign. Mode 0 rounds half away from zero, 1 rounds away from zero, and other modes truncate;
 * round, roundUp and roundDown pass those modes.
 */
package app.text.codec;

public class DoubleFormatter {
    public static double round(double value, int digits) {
        return roundTo(value, digits, 0, null);
    }

    /**
     * A supplied buffer receives the text after its existing content and keeps the rounded text;
     * start marks where that text begins, and only that part is parsed.
     */
    public static double roundTo(double value, int digits, int mode, StringBuffer buffer) {
        int start = 0;
        boolean negative;
        if (value <= -2.2250738585072014E-308d) {
            value = -value;
            negative = true;
        } else if (!(value >= Double.MIN_NORMAL)) {
            if (buffer == null) {
                return 0.0d;
            }
            buffer.append('0');
            return 0.0d;
        } else {
            negative = false;
        }
        double log10 = Math.log10(value);
        // Only values below 1 need floor, since the int cast truncates toward zero and would turn
        // -2.3 into -2 instead of -3.
        if (value < 1.0d) {
            log10 = Math.floor(log10);
        }
        int exponent = (int) log10;
        int precision = exponent + digits;
        if (precision >= -1) {
            // Rounding down when the leading digit lies just past the last kept place gives zero,
            // as for roundDown(0.005, 2) with exponent -3 and precision -1.
            if (precision == -1 && mode == -1) {
                if (buffer == null) {
                    return 0.0d;
                }
                buffer.append('0');
                return 0.0d;
            }
            // precision now counts mantissa characters, leading digit and point included: for
            // 123.456 at two places, exponent 2 gives 4 fraction digits and then 6 characters,
            // 1.2345. Counts above 13 are capped at 16.
            if (precision > 13) {
                precision = 16;
            } else {
                precision += 2;
            }
            if (buffer != null) {
                start = buffer.length();
            } else {
                buffer = new StringBuffer(20);
            }
            DateTimeFormatter.formatTo(value, buffer);
            // A mantissa no longer than precision already fits and is parsed back unchanged.
            int length = buffer.length() - 2;
            if (length - start <= precision) {
                double parsed = Double.parseDouble(buffer.substring(start));
                return negative ? -parsed : parsed;
            }
            // back up from the end towards an 'E' exponent marker
            if (buffer.charAt(length) != 'E') {
                length--;
                if (length - start <= precision) {
                    double parsed = Double.parseDouble(buffer.substring(start));
                    return negative ? -parsed : parsed;
                }
                if (buffer.charAt(length) != 'E') {
                    length--;
                    if (length - start <= precision) {
                        double parsed = Double.parseDouble(buffer.substring(start));
                        return negative ? -parsed : parsed;
                    }
                    if (buffer.charAt(length) != 'E') {
                        length--;
                        if (length - start <= precision) {
                            double parsed = Double.parseDouble(buffer.substring(start));
                            return negative ? -parsed : parsed;
                        }
                    }
                }
            }
            if (mode == 0) {
                // With one character kept, as in round(0.005, 2), a leading digit of 5 or more
                // becomes "10" before the exponent, giving 0.01, and a smaller one gives 0; this
                // applies only when the last character matches the exponent's last digit.
                if (precision == 1) {
                    if (buffer.charAt(buffer.length() - 1) - '0' == Math.abs(exponent) % 10) {
                        if (buffer.charAt(start) < '5') {
                            return 0.0d;
                        }
                        buffer.delete(start + 2, length);
                        buffer.setCharAt(start, '1');
                        buffer.setCharAt(start + 1, '0');
                    }
                    double parsed = Double.parseDouble(buffer.substring(start));
                    return negative ? -parsed : parsed;
                } else if (buffer.charAt(start + precision) < '5') {
                    buffer.delete(precision + start, length);
                    double parsed = Double.parseDouble(buffer.substring(start));
                    return negative ? -parsed : parsed;
                }
            } else if (mode == 1) {
                if (precision == 1) {
                    if (buffer.charAt(buffer.length() - 1) - '0' == Math.abs(exponent) % 10) {
                        buffer.delete(start + 2, length);
                        buffer.setCharAt(start, '1');
                        buffer.setCharAt(start + 1, '0');
                    }
                    double parsed = Double.parseDouble(buffer.substring(start));
                    return negative ? -parsed : parsed;
                } else if (precision == 2 && length == start + 3 && buffer.charAt(start + 2) == '0') {
                    buffer.delete(precision + start, length);
                    double parsed = Double.parseDouble(buffer.substring(start));
                    return negative ? -parsed : parsed;
                }
            } else {
                buffer.delete(precision + start, length);
                double parsed = Double.parseDouble(buffer.substring(start));
                return negative ? -parsed : parsed;
            }
            // The last kept fraction digit below '9' is incremented and everything after it
            // dropped, so 123.455 at two places becomes 123.46; trailing 9s vanish as they roll
            // over.
            for (int pos = (precision - 1) + start; pos > start + 1; pos--) {
                if (buffer.charAt(pos) < '9') {
                    buffer.setCharAt(pos, (char) (buffer.charAt(pos) + 1));
                    buffer.delete(pos + 1, length);
                    double parsed = Double.parseDouble(buffer.substring(start));
                    return negative ? -parsed : parsed;
                }
            }
            // Every kept fraction digit was 9, so the leading digit is bumped and 9 turns into
            // "10": 9.999 at two places gives 10, 1.999 gives 2.
            if (buffer.charAt(start) == '9') {
                buffer.setCharAt(start, '1');
                buffer.setCharAt(start + 1, '0');
                buffer.delete(start + 2, length);
            } else {
                buffer.setCharAt(start, (char) (buffer.charAt(start) + 1));
                buffer.delete(start + 1, length);
            }
            double parsed = Double.parseDouble(buffer.substring(start));
            return negative ? -parsed : parsed;
        } else if (mode == 1) {
            return Double.parseDouble((negative ? "-1.0E" : "1.0E") + (exponent - precision));
        } else if (buffer == null) {
            return 0.0d;
        } else {
            buffer.append('0');
            return 0.0d;
        }
    }

    public static double roundUp(double value, int digits) {
        return roundTo(value, digits, 1, null);
    }

    /**
     * True for zero and subnormals of either sign, false for NaN.
     */
    public static boolean isTiny(double value) {
        return value < 2.2250738585072014E-308d && value > -2.2250738585072014E-308d;
    }

    public static double normalize(double value) {
        if (value < 2.2250738585072014E-308d && value > -2.2250738585072014E-308d) {
            return 0.0d;
        }
        return Double.parseDouble(DateTimeFormatter.format(value));
    }

    public static double roundDown(double value, int digits) {
        return roundTo(value, digits, -1, null);
    }
}
