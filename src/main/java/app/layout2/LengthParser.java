/*
 * Parses length strings made of a number followed by a two-letter unit (in, pt, cm, pc, px, mm)
 * and converts them to points, centimetres or twips. It also has helpers for percent and star
 * values. Every converter first checks the string with isValidLength and returns zero if it fails.
 * It then splits off the last two characters as the unit and parses the rest as a double, and an
 * unparsable number becomes zero.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class LengthParser {
    private static final StringIndexMap2 unitNames = new StringIndexMap2("in", "pt", "cm", "pc", "px", "mm");

    static boolean isValidLength(String s) {
        // At least three characters are needed: one or more for the number and two for the unit.
        if (StringUtils3.isNotEmpty(s) && s.length() >= 3) {
            String suffix = s.substring(s.length() - 2, s.length() - 2 + 2);
            int idx = unitNames.indexOf(suffix);
            // Any of the six unit indexes is accepted, so this is only a membership check.
            return idx == 0 || idx == 1 || idx == 2 || idx == 3 || idx == 4 || idx == 5;
        } else {
            return false;
        }
    }

    private static double parseNumber(String s) {
        return NumberFormatHelper.parseDoubleOrZero(s.substring(0, s.length() - 2 + 0));
    }

    private static String getUnitSuffix(String s) {
        return s.substring(s.length() - 2, s.length() - 2 + 2);
    }

    static int parsePointsInt(String s) {
        if (NumberFormatHelper.isIntegerString(s)) {
            // A bare integer such as "12" is treated as points by becoming "12pt". Any other
            // string must carry its own unit, or it yields zero.
            s = StringUtils2.format("{0}pt", new Object[]{s});
        }

        return CoordinateCodec.pointsToInt(toPoints(s));
    }

    static double parsePercent(String s) {
        // Returns NaN, not zero, when there is no trailing percent sign, so an absent percentage
        // stays distinct from 0%.
        return StringUtils2.endsWithMode(s, "%", SequenceConstants.FIVE) ? NumberFormatHelper.parseDoubleOrZero(s.replace("%", "")) : Double.NaN;
    }

    static int parseStarValue(String s) {
        // Integer.MIN_VALUE marks a value without a trailing star. Otherwise the stars are
        // stripped and the rest is parsed as an int.
        return !StringUtils2.endsWithMode(s, "*", SequenceConstants.FIVE) ? Integer.MIN_VALUE : NumberFormatHelper.parseIntTrim(StringUtils2.stripRepeatedChar(s, '*'));
    }

    static int parsePointsRounded(String s) {
        return CoordinateCodec.pointsToIntRounded(toPoints(s));
    }

    static double toPoints(String s) {
        if (!isValidLength(s)) {
            return 0.0D;
        } else {
            double numberValue = parseNumber(s);
            String unitSuffix = getUnitSuffix(s);
            int unitIdx = unitNames.indexOf(unitSuffix);
            // For example, "2in" gives 144 points, "3pc" gives 36 and "8px" gives 6. Case 2 and
            // the default share the centimetre factor, and after isValidLength only indexes 0 to 5
            // reach this switch.
            switch (unitIdx) {
                case 0:
                    return numberValue * 72.0D;
                case 1:
                    return numberValue;
                case 2:
                default:
                    return numberValue * 28.34645669291339D;
                case 3:
                    return numberValue * 12.0D;
                case 4:
                    return numberValue * 0.75D;
                case 5:
                    return numberValue * 2.834645669291339D;
            }
        }
    }

    static double toCentimetres(String s) {
        if (!isValidLength(s)) {
            return 0.0D;
        } else {
            double numberValue = parseNumber(s);
            String unitSuffix = getUnitSuffix(s);
            int unitIdx = unitNames.indexOf(unitSuffix);
            // An inch counts as 2.54 cm and millimetres are divided by ten. Points, picas and
            // pixels go through pointToCm, with a pica as 12 points and a pixel as 0.75 points.
            switch (unitIdx) {
                case 0:
                    return numberValue * 2.54D;
                case 1:
                    return CoordinateCodec.pointToCm(numberValue);
                case 2:
                    return numberValue;
                case 3:
                    return CoordinateCodec.pointToCm(numberValue) * 12.0D;
                case 4:
                    return CoordinateCodec.pointToCm(numberValue) * 0.75D;
                default:
                    return numberValue / 10.0D;
            }
        }
    }

    static int toTwips(String s) {
        if (!isValidLength(s)) {
            return 0;
        } else {
            double numberValue = parseNumber(s);
            String unitSuffix = getUnitSuffix(s);
            int unitIdx = unitNames.indexOf(unitSuffix);
            // Picas and pixels are first converted to points. For example, "10px" becomes 7.5
            // points before pointToTwip.
            switch (unitIdx) {
                case 0:
                    return CoordinateCodec.inchToTwip(numberValue);
                case 1:
                    return CoordinateCodec.pointToTwip(numberValue);
                case 2:
                    return CoordinateCodec.cmToTwip(numberValue);
                case 3:
                    return CoordinateCodec.pointToTwip(numberValue * 12.0D);
                case 4:
                    return CoordinateCodec.pointToTwip(numberValue * 0.75D);
                default:
                    return CoordinateCodec.mmToTwip(numberValue);
            }
        }
    }

    static void applyWidth(String s, WidthStyle css, RunSource cpi, int propertyId) {
        // A percentage sets the style's width as a plain number. Anything else, including a bare
        // integer read as points, is stored as an int under propertyId.
        if (StringUtils2.endsWithMode(s, "%", SequenceConstants.FIVE)) {
            css.setWidth(NumberFormatHelper.parseDoubleOrZero(s.replace("%", "")));
        } else {
            cpi.setProperty(propertyId, parsePointsInt(s));
        }

    }
}
