package app.layout;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Rounding and other small helpers for layout. Rounding to whole numbers takes halves to the even
 * neighbour, so 2.5 gives 2 and 3.5 gives 4.
 */
final class MathUtil2 {

    private MathUtil2() {
    }

    /**
     * Throws when a coordinate is NaN or infinite, which no drawing can use.
     */
    static void checkFinite(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            throw new IllegalArgumentException("not a finite number: " + value);
        }
    }

    static int round(double value) {
        return (int) Math.rint(value);
    }

    static int toInt(double value) {
        return (int) Math.rint(value);
    }

    /**
     * A coordinate as a whole number for an integer rectangle: rounded like round, and held to the
     * int range so a huge value cannot wrap around.
     */
    static int limit(double value) {
        if (value >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value <= Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return round(value);
    }

    /**
     * The rectangle moved onto whole device units: its edges are rounded, so the width and height
     * are those of the rounded edges (a box from 0.4 to 10.6 becomes 0 to 11).
     */
    static Rect3 snapRect(Rect3 rect) {
        int left = round(rect.getX());
        int top = round(rect.getY());
        int right = round(rect.getX() + rect.getWidth());
        int bottom = round(rect.getY() + rect.getHeight());
        return new Rect3(left, top, right - left, bottom - top);
    }

    static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    static int floor(double value) {
        return (int) Math.floor(value);
    }

    static int ceilInt(double value) {
        return (int) Math.ceil(value);
    }

    static int floorInt(double value) {
        return (int) Math.floor(value);
    }

    /**
     * Fills every slot of the array with a new point at the origin.
     */
    static void initPoints(Point[] points) {
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point();
        }
    }

    static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * True when the text holds a right-to-left character, such as Hebrew or Arabic.
     */
    static boolean isRtl(String text) {
        for (int i = 0; i < text.length(); i++) {
            byte d = Character.getDirectionality(text.charAt(i));
            if (d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text reads as a number, white space around it allowed.
     */
    static boolean isNumeric(String text) {
        if (text == null) {
            return false;
        }
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * How many digits the shortest decimal form of the value has after the point: 2.5 gives 1,
     * 3.0 gives 0.
     */
    static int decimalPlaces(Double value) {
        if (value.isNaN() || value.isInfinite()) {
            return 0;
        }
        return Math.max(0, new BigDecimal(value.toString()).stripTrailingZeros().scale());
    }

    static DrawingFont createFont(String name, int size, int style) {
        return new DrawingFont(name, size, style);
    }

    /**
     * The font the symbol characters of a run (U+F020 to U+F0FF, the private-use range symbol
     * fonts map their glyphs to) are drawn in: the run's own font, which is the symbol font such
     * text is written in; "Symbol" when the run names none.
     */
    static String getSymbolFontName(TextRun run) {
        String name = run.getFontName();
        return name == null || name.isEmpty() ? "Symbol" : name;
    }

    /**
     * The size of text in font on canvas, broken into lines no wider than the limit's width
     * (Canvas2.measureText). The printing flag is the caller's output mode; the canvas measures the
     * same either way.
     */
    static Size measureText(Canvas2 canvas, boolean printing, String text, DrawingFont font, Size limit) {
        return canvas.measureText(text, font, (int) limit.getWidth(), null);
    }
}
