package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;

/**
 * Chart attribute value parsing functions.
 */
final class ChartValueParser {
    /**
     * The parse methods switch on positions in this list. Inserting or reordering names changes
     * every result.
     */
    private static final StringIndexMap2 VALUES = new StringIndexMap2(
        "near-axis", "near-axis-other-side", "outside-end", "outside-start", "end",
        "start", "none", "percentage", "value", "value-and-percentage", "cell-range",
        "constant", "error-margin", "standard-deviation", "standard-error", "variance",
        "b-spline", "cubic-spline", "side-by-side", "stagger-even", "stagger-odd",
        "avoid-overlap", "bottom", "bottom-left", "bottom-right", "center", "inside",
        "left", "near-origin", "outside", "right", "top", "top-left", "top-right",
        "exponential", "linear", "logarithmic", "power", "columns", "rows", "cone",
        "cuboid", "cylinder", "pyramid", "square", "diamond", "arrow-down", "arrow-up",
        "arrow-right", "arrow-left", "bow-tie", "hourglass", "circle", "star", "x",
        "plus", "asterisk", "horizontal-bar", "vertical-bar", "automatic", "named-symbol",
        "image", "at-labels", "at-axis", "at-labels-and-axis", "ignore", "leave-gap",
        "use-zero"
    );

    /**
     * Parses a stagger value ('stagger-even' or 'stagger-odd').
     *
     * @param value the string value to be parsed.
     * @return the parsed property value.
     */
    static int parseStagger(String value) {
        switch (VALUES.indexOf(value)) {
        // Index 19 is 'stagger-even' and 20 is 'stagger-odd'; anything else gives 0.
        case 19:
            return 1;
        case 20:
            return 2;
        default:
            return 0;
        }
    }

    /**
     * Parses a spline type value ('b-spline' or 'cubic-spline').
     *
     * @param value the string value to be parsed.
     * @return the parsed property value.
     */
    static int parseSplineType(String value) {
        switch (VALUES.indexOf(value)) {
        case 16:
            return 1;
        case 17:
            return 2;
        default:
            return 0;
        }
    }

    /**
     * Parses an error category value into an internal constant.
     *
     * @param value the string value to be parsed.
     * @return the parsed property value.
     */
    static int parseErrorType(String value) {
        switch (VALUES.indexOf(value)) {
        case 10:
            return 1;
        case 11:
            return 2;
        case 12:
            return 3;
        // Index 7 is 'percentage', the same entry the label value type uses; here it gives 4.
        case 7:
            return 4;
        case 13:
            return 5;
        case 14:
            return 6;
        case 15:
            return 7;
        default:
            return 0;
        }
    }

    /**
     * Parses a number; 'end' gives the largest and 'start' the smallest
     * double value.
     *
     * @param value the string value to be converted.
     * @return the converted property value.
     */
    static double parseNumberOrLimit(String value) {
        double dval;
        switch (VALUES.indexOf(value)) {
        case 4:
            // -Double.MAX_VALUE is used for 'start' because Double.MIN_VALUE is the smallest
            // positive value, not the most negative.
            dval = Double.MAX_VALUE;
            break;
        case 5:
            dval = -Double.MAX_VALUE;
            break;
        default:
            // Other text goes through parseDoubleOrZero.
            dval = NumberFormatHelper.parseDoubleOrZero(value);
            break;
        }
        return dval;
    }

    /**
     * Parses a label value type ('percentage', 'value' or
     * 'value-and-percentage') into an internal constant.
     *
     * @param value the string value to be converted.
     * @return the parsed property value.
     */
    static int parseLabelValueType(String value) {
        switch (VALUES.indexOf(value)) {
        case 7:
            return 1;
        case 8:
            return 2;
        case 9:
            return 3;
        default:
            return 0;
        }
    }

    /**
     * Parses a label position ('near-axis-other-side', 'outside-end' or
     * 'outside-start') into an internal constant.
     *
     * @param value the string value to be converted.
     * @return the parsed property value.
     */
    static int parseLabelPlacement(String value) {
        switch (VALUES.indexOf(value)) {
        // 'near-axis' (index 0) gives 0, the same as an unknown value.
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        default:
            return 0;
        }
    }

    /**
     * Parses a missing value treatment ('leave-gap' or 'use-zero').
     *
     * @param value the string value to be parsed.
     * @return the parsed property value.
     */
    static int parseMissingValueTreatment(String value) {
        switch (VALUES.indexOf(value)) {
        // Index 66 is 'leave-gap' and 67 is 'use-zero'; 'ignore' (65) gives 0.
        case 66:
            return 1;
        case 67:
            return 2;
        default:
            return 0;
        }
    }

    /**
     * Parses a position value ('at-labels' or 'at-axis').
     *
     * @param value the string value to be parsed.
     * @return the parsed property value.
     */
    static int parseTickMarkPosition(String value) {
        switch (VALUES.indexOf(value)) {
        case 62:
            return 1;
        case 63:
            return 2;
        default:
            return 0;
        }
    }

    /**
     * Parses a symbol type ('automatic', 'named-symbol' or 'image') into a
     * constant.
     *
     * @param value the string value to be parsed.
     * @return the parsed property value.
     */
    static int parseTickMark(String value) {
        switch (VALUES.indexOf(value)) {
        case 59:
            return 1;
        case 60:
            return 2;
        case 61:
            return 3;
        default:
            return 0;
        }
    }

    /**
     * Parses a marker symbol name into a constant.
     *
     * @param value the string value to be parsed.
     * @return the parsed property value.
     */
    static int parseMarkerSymbol(String value) {
        // Indices 44 to 58 map to 1 to 15, that is index minus 43. For example, 'circle' (52)
        // gives 9.
        switch (VALUES.indexOf(value)) {
        case 44:
            return 1;
        case 45:
            return 2;
        case 46:
            return 3;
        case 47:
            return 4;
        case 48:
            return 5;
        case 49:
            return 6;
        case 50:
            return 7;
        case 51:
            return 8;
        case 52:
            return 9;
        case 53:
            return 10;
        case 54:
            return 11;
        case 55:
            return 12;
        case 56:
            return 13;
        case 57:
            return 14;
        case 58:
            return 15;
        default:
            return 0;
        }
    }

    /**
     * Parses a solid type ('cone', 'cylinder' or 'pyramid') into a constant.
     *
     * @param value the string value to be parsed.
     * @return the parsed property value.
     */
    static int parseSurfaceShape(String value) {
        switch (VALUES.indexOf(value)) {
        // Index 40 is 'cone', 42 'cylinder' and 43 'pyramid'. 'cuboid' (41) gives 0.
        case 40:
            return 1;
        case 42:
            return 2;
        case 43:
            return 3;
        default:
            return 0;
        }
    }

    /**
     * Parses a series source value; 'rows' gives 1, anything else 0.
     *
     * @param value the string value to be parsed.
     * @return the parsed property value.
     */
    static int parseBooleanFlag(String value) {
        switch (VALUES.indexOf(value)) {
        // Only 'rows' (39) gives 1; 'columns' and unknown values give 0.
        case 39:
            return 1;
        default:
            return 0;
        }
    }

    /**
     * Parses a regression type ('exponential', 'linear', 'logarithmic' or
     * 'power') into a constant.
     *
     * @param value the string value to be parsed.
     * @return the parsed property value.
     */
    static int parseBarShape(String value) {
        switch (VALUES.indexOf(value)) {
        // Indices 34 to 37 map to 1 to 4 in list order.
        case 34:
            return 1;
        case 35:
            return 2;
        case 36:
            return 3;
        case 37:
            return 4;
        default:
            return 0;
        }
    }

    /**
     * Parses a label position name ('avoid-overlap', 'bottom', 'center', ...)
     * into a constant; unknown values give 12.
     *
     * @param value the string value to be parsed.
     * @return the parsed property value.
     */
    static int parseChartKind(String value) {
        // The results do not follow list order. 12 is the default and is also what 'outside' (29)
        // and unknown values give.
        switch (VALUES.indexOf(value)) {
        case 21:
            return 1;
        case 25:
            return 2;
        case 31:
            return 3;
        case 33:
            return 4;
        case 30:
            return 5;
        case 24:
            return 6;
        case 22:
            return 7;
        case 23:
            return 8;
        case 27:
            return 9;
        case 32:
            return 10;
        case 26:
            return 11;
        case 28:
            return 13;
        default:
            return 12;
        }
    }
}
