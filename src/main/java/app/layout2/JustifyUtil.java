package app.layout2;

/**
 * Names used in markup for alignment and position codes: the VML position and size keywords of
 * shapes (mso-position-*, mso-width-relative, mso-height-relative, w10:wrap anchors) and the
 * column justification of math matrices (m:mcJc). Unknown codes give "", unknown names the
 * default code.
 */
final class JustifyUtil {
    private JustifyUtil() {
    }

    /**
     * Horizontal alignment of a floating shape: 0 none ("absolute"), 1 left, 2 center, 3 right,
     * 4 inside, 5 outside.
     */
    static String horizontalName(int value) {
        switch (value) {
            case 0:
                return "absolute";
            case 1:
                return "left";
            case 2:
                return "center";
            case 3:
                return "right";
            case 4:
                return "inside";
            case 5:
                return "outside";
            default:
                return "";
        }
    }

    /**
     * What a horizontal position is measured from: 0 margin, 1 page, 2 column ("text"), 3
     * character ("char"), 4 left margin, 5 right margin, 6 inside margin, 7 outside margin.
     */
    static String horizontalRelativeName(int value) {
        switch (value) {
            case 0:
                return "margin";
            case 1:
                return "page";
            case 2:
                return "text";
            case 3:
                return "char";
            case 4:
                return "left-margin-area";
            case 5:
                return "right-margin-area";
            case 6:
                return "inner-margin-area";
            case 7:
                return "outer-margin-area";
            default:
                return "";
        }
    }

    /**
     * Vertical alignment of a floating shape: -1 inline, 0 none ("absolute"), 1 top, 2 center,
     * 3 bottom, 4 inside, 5 outside. Inline has no VML keyword.
     */
    static String verticalName(int value) {
        switch (value) {
            case 0:
                return "absolute";
            case 1:
                return "top";
            case 2:
                return "center";
            case 3:
                return "bottom";
            case 4:
                return "inside";
            case 5:
                return "outside";
            default:
                return "";
        }
    }

    /**
     * What a vertical position is measured from: 0 margin, 1 page, 2 paragraph ("text"), 3
     * line, 4 top margin, 5 bottom margin, 6 inside margin, 7 outside margin.
     */
    static String verticalRelativeName(int value) {
        switch (value) {
            case 0:
                return "margin";
            case 1:
                return "page";
            case 2:
                return "text";
            case 3:
                return "line";
            case 4:
                return "top-margin-area";
            case 5:
                return "bottom-margin-area";
            case 6:
                return "inner-margin-area";
            case 7:
                return "outer-margin-area";
            default:
                return "";
        }
    }

    /**
     * What a relative width is a percentage of: 0 margin, 1 page, 2 left margin, 3 right margin,
     * 4 inside margin, 5 outside margin.
     */
    static String relativeWidthName(int value) {
        switch (value) {
            case 0:
                return "margin";
            case 1:
                return "page";
            case 2:
                return "left-margin-area";
            case 3:
                return "right-margin-area";
            case 4:
                return "inner-margin-area";
            case 5:
                return "outer-margin-area";
            default:
                return "";
        }
    }

    /**
     * What a relative height is a percentage of: 0 margin, 1 page, 2 top margin, 3 bottom
     * margin, 4 inside margin, 5 outside margin.
     */
    static String relativeHeightName(int value) {
        switch (value) {
            case 0:
                return "margin";
            case 1:
                return "page";
            case 2:
                return "top-margin-area";
            case 3:
                return "bottom-margin-area";
            case 4:
                return "inner-margin-area";
            case 5:
                return "outer-margin-area";
            default:
                return "";
        }
    }

    /**
     * Justification of a math matrix column (the modes of ModeHolder): 1 left, 2 center, 3
     * right.
     */
    static String toJustificationName(int mode) {
        switch (mode) {
            case 1:
                return "left";
            case 2:
                return "center";
            case 3:
                return "right";
            default:
                return "";
        }
    }

    /**
     * Inverse of toJustificationName; a missing or unknown name gives the default 2 (center).
     */
    static int parseMode(String name) {
        if ("left".equals(name)) {
            return 1;
        }
        if ("right".equals(name)) {
            return 3;
        }
        return 2;
    }

    /**
     * Type of a preferred width (w:type of tblW, tcW and the like): "nil" 0, "auto" 1, "pct" 2,
     * "dxa" 3. Anything else gives 1, the reader's starting type.
     */
    static int parseWidthType(String name) {
        if ("nil".equals(name)) {
            return 0;
        }
        if ("pct".equals(name)) {
            return 2;
        }
        if ("dxa".equals(name)) {
            return 3;
        }
        return 1;
    }

    /**
     * Shading pattern names (w:shd w:val) in the order of their binary pattern codes: "clear" 0,
     * "solid" 1, the percentages 2 to 13, the wide stripes and crosses 14 to 19, the thin ones 20
     * to 25. The finer percentages start at 35 (see FINE_PCT_NAMES).
     */
    private static final String[] SHADING_NAMES = {
        "clear", "solid", "pct5", "pct10", "pct20", "pct25", "pct30", "pct40", "pct50", "pct60",
        "pct70", "pct75", "pct80", "pct90", "horzStripe", "vertStripe", "reverseDiagStripe",
        "diagStripe", "horzCross", "diagCross", "thinHorzStripe", "thinVertStripe",
        "thinReverseDiagStripe", "thinDiagStripe", "thinHorzCross", "thinDiagCross"
    };

    /**
     * Codes 35 to 60: 2.5%, 7.5%, 12.5%, 15%, 17.5%, 22.5%, 27.5%, 32.5%, 35%, 37.5%, 42.5%,
     * 45%, 47.5%, 52.5%, 55%, 57.5%, 62.5%, 65%, 67.5%, 72.5%, 77.5%, 82.5%, 85%, 87.5%, 92.5%,
     * 95%. Only the ones markup can name carry a name here.
     */
    private static final String[] FINE_PCT_NAMES = {
        null, null, "pct12", "pct15", null, null, null, null, "pct35", "pct37", null, "pct45",
        null, null, "pct55", null, "pct62", "pct65", null, null, null, null, "pct85", "pct87",
        null, "pct95"
    };

    /**
     * The pattern code of a shading name; "nil" gives 0xFFFF and an unknown name 0 (clear).
     */
    static int parseStyleValue(String name) {
        if ("nil".equals(name)) {
            return 0xFFFF;
        }
        for (int i = 0; i < SHADING_NAMES.length; i++) {
            if (SHADING_NAMES[i].equals(name)) {
                return i;
            }
        }
        for (int i = 0; i < FINE_PCT_NAMES.length; i++) {
            if (FINE_PCT_NAMES[i] != null && FINE_PCT_NAMES[i].equals(name)) {
                return 35 + i;
            }
        }
        return 0;
    }

    /**
     * Code of a VML keyword: the index whose name (by the given naming function) equals name,
     * searched over from..to; fallback when none matches.
     */
    private static int codeOf(String name, java.util.function.IntFunction<String> naming, int from, int to, int fallback) {
        for (int code = from; code <= to; code++) {
            if (naming.apply(code).equals(name)) {
                return code;
            }
        }
        return fallback;
    }

    /**
     * mso-position-horizontal; inverse of horizontalName, unknown gives 0 (absolute).
     */
    static int parseSpacingA(String name) {
        return codeOf(name, JustifyUtil::horizontalName, 0, 5, 0);
    }

    /**
     * mso-position-horizontal-relative; inverse of horizontalRelativeName, unknown gives 2
     * (text).
     */
    static int parseSpacingB(String name) {
        return codeOf(name, JustifyUtil::horizontalRelativeName, 0, 7, 2);
    }

    /**
     * mso-position-vertical; inverse of verticalName, unknown gives 0 (absolute).
     */
    static int parseSpacingC(String name) {
        return codeOf(name, JustifyUtil::verticalName, 0, 5, 0);
    }

    /**
     * mso-position-vertical-relative; inverse of verticalRelativeName, unknown gives 2 (text).
     */
    static int parseSpacingD(String name) {
        return codeOf(name, JustifyUtil::verticalRelativeName, 0, 7, 2);
    }

    /**
     * mso-width-relative; inverse of relativeWidthName, unknown gives 0 (margin).
     */
    static int parseSpacingE(String name) {
        return codeOf(name, JustifyUtil::relativeWidthName, 0, 5, 0);
    }

    /**
     * mso-height-relative; inverse of relativeHeightName, unknown gives 0 (margin).
     */
    static int parseSpacingF(String name) {
        return codeOf(name, JustifyUtil::relativeHeightName, 0, 5, 0);
    }
    /** The w:type name of a preferred width type: inverse of parseWidthType. */
    static String toJustifyName(int type) {
        switch (type) {
            case 0:
                return "nil";
            case 2:
                return "pct";
            case 3:
                return "dxa";
            default:
                return "auto";
        }
    }

    /** The standard shading percentages of codes 2 to 13. */
    private static final double[] STANDARD_PCT = { 5, 10, 20, 25, 30, 40, 50, 60, 70, 75, 80, 90 };

    /** The percentages of the finer codes 35 to 60. */
    private static final double[] FINE_PCT = { 2.5, 7.5, 12.5, 15, 17.5, 22.5, 27.5, 32.5, 35, 37.5,
        42.5, 45, 47.5, 52.5, 55, 57.5, 62.5, 65, 67.5, 72.5, 77.5, 82.5, 85, 87.5, 92.5, 95 };

    /**
     * The shading name of a pattern code: inverse of parseStyleValue. A finer percentage (35 to
     * 60) keeps its own name when fine is set and markup has one; otherwise it is written as the
     * nearest standard percentage. An unknown code gives "clear".
     */
    static String formatShadingPattern(int code, boolean fine) {
        if (code == 0xFFFF) {
            return "nil";
        }
        if (code >= 0 && code < SHADING_NAMES.length) {
            return SHADING_NAMES[code];
        }
        if (code >= 35 && code < 35 + FINE_PCT.length) {
            if (fine && FINE_PCT_NAMES[code - 35] != null) {
                return FINE_PCT_NAMES[code - 35];
            }
            double pct = FINE_PCT[code - 35];
            int nearest = 0;
            for (int i = 1; i < STANDARD_PCT.length; i++) {
                if (Math.abs(STANDARD_PCT[i] - pct) < Math.abs(STANDARD_PCT[nearest] - pct)) {
                    nearest = i;
                }
            }
            return SHADING_NAMES[2 + nearest];
        }
        return "clear";
    }

    /**
     * Text direction names (w:textDirection w:val) by their text flow code, transitional then
     * strict: 0 lrTb/tb, 1 tbRl/rl, 3 btLr/lr, 4 lrTbV/tbV, 5 tbRlV/rlV, 7 tbLrV/lrV.
     */
    private static final String[][] TEXT_DIRECTIONS = {
        { "lrTb", "tb" }, { "tbRl", "rl" }, null, { "btLr", "lr" }, { "lrTbV", "tbV" },
        { "tbRlV", "rlV" }, null, { "tbLrV", "lrV" }
    };

    /**
     * The text flow code of a text direction name in either form; an unknown name gives 0 (left
     * to right, top to bottom).
     */
    static int parseDirection(String name) {
        for (int code = 0; code < TEXT_DIRECTIONS.length; code++) {
            if (TEXT_DIRECTIONS[code] != null
                    && (TEXT_DIRECTIONS[code][0].equals(name) || TEXT_DIRECTIONS[code][1].equals(name))) {
                return code;
            }
        }
        return 0;
    }

    /** The text flow code of a cell's text direction name (see parseDirection). */
    static int parseValue(String name) {
        return parseDirection(name);
    }

    /**
     * The text direction name of a text flow code: the strict form when writing a package
     * (packageFormat) with conformance 2 (strict), else the transitional one; an unknown code
     * gives "".
     */
    static String formatTextDirection(Integer code, boolean packageFormat, int conformance) {
        if (code == null || code < 0 || code >= TEXT_DIRECTIONS.length || TEXT_DIRECTIONS[code] == null) {
            return "";
        }
        return TEXT_DIRECTIONS[code][packageFormat && conformance == 2 ? 1 : 0];
    }

    /** The web target screen sizes (w:targetScreenSz), in the order of their codes. */
    private static final String[] SCREEN_SIZES = { "544x376", "640x480", "720x512", "800x600",
        "1024x768", "1152x882", "1152x900", "1280x1024", "1600x1200", "1800x1440", "1920x1200" };

    /** The code of a target screen size; an unknown size gives 3 (800x600). */
    static int parseScreenSize(String name) {
        for (int i = 0; i < SCREEN_SIZES.length; i++) {
            if (SCREEN_SIZES[i].equals(name)) {
                return i;
            }
        }
        return 3;
    }

    /** The target screen size of a code (the inverse of parseScreenSize); an unknown code gives "". */
    static String formatScreenSize(int code) {
        return code >= 0 && code < SCREEN_SIZES.length ? SCREEN_SIZES[code] : "";
    }
}
