package app.layout2;

import app.core.Color2;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Names and numbers as the XAML (flow document) writers spell them: list marker styles, text
 * alignment, colours and lengths.
 */
final class ListStyleUtil {
    private ListStyleUtil() {
    }

    /**
     * The XAML marker style of a list level: Decimal, UpperRoman, LowerRoman, UpperLatin,
     * LowerLatin, a bullet shape (Disc, Circle, Square, Box), or None for a level without number.
     * A number style XAML has no name for gives "".
     */
    static String numberingFormat(ParagraphFormat level) {
        if (level == null) {
            return "";
        }
        switch (level.getKind()) {
            case 0:
                return "Decimal";
            case 1:
                return "UpperRoman";
            case 2:
                return "LowerRoman";
            case 3:
                return "UpperLatin";
            case 4:
                return "LowerLatin";
            case 23:
                return bulletShape(level.getName());
            case 255:
                return "None";
            default:
                return "";
        }
    }

    /** The XAML marker of a bullet, from the bullet character of the level text. */
    private static String bulletShape(String text) {
        char c = text == null || text.isEmpty() ? '\u2022' : text.charAt(0);
        switch (c) {
            case 'o':
            case '\u25cb':
            case '\u25e6':
                return "Circle";
            case '\u25aa':
            case '\u25a0':
            case '\uf0a7':
            case '\uf06e':
                return "Square";
            case '\u25a1':
            case '\uf071':
                return "Box";
            default:
                return "Disc";
        }
    }

    static boolean isDecimalStyle(String markerStyle) {
        return "Decimal".equals(markerStyle);
    }

    /** True for the bullet marker styles. */
    static boolean isBulleted(String markerStyle) {
        return "Disc".equals(markerStyle) || "Circle".equals(markerStyle) || "Square".equals(markerStyle)
                || "Box".equals(markerStyle);
    }

    /** The XAML TextAlignment of a paragraph alignment: 0 left, 1 center, 2 right, the rest justified. */
    static String toAlignmentName(int alignment) {
        switch (alignment) {
            case 0:
                return "Left";
            case 1:
                return "Center";
            case 2:
                return "Right";
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
                return "Justify";
            default:
                return "Left";
        }
    }

    /** "#AARRGGBB", as XAML writes colours. */
    static String toHexColor(Color2 color) {
        return String.format("#%02X%02X%02X%02X", color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue());
    }

    /** The value with at most two decimals, no trailing zeros, and the unit: 12.5 and "pt" give "12.5pt". */
    static String formatLengthWithUnit(double value, String unit) {
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        if (rounded.signum() == 0) {
            rounded = BigDecimal.ZERO;
        }
        return rounded.toPlainString() + unit;
    }
}
