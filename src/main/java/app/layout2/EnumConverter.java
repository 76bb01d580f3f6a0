package app.layout2;

/**
 * DrawingML names of the line codes kept on shapes and chart lines. The codes are the ones the
 * VML names of {@link EnumMappings} use, so a line read from either markup keeps its meaning:
 * arrow heads none 0, block 1, classic 2, diamond 3, oval 4, open 5; arrow sizes 0 to 2 from
 * small to large; caps round 0, square 1, flat 2; compound lines single 0, thinThin 1,
 * thickThin 2, thinThick 3, thickBetweenThin 4; dash presets solid 0 to longDashDotDot 10.
 */
final class EnumConverter {
    private static final String[] ARROW_TYPES = { "none", "triangle", "stealth", "diamond", "oval", "arrow" };
    private static final String[] ARROW_SIZES = { "sm", "med", "lg" };
    private static final String[] CAPS = { "rnd", "sq", "flat" };
    private static final String[] COMPOUNDS = { "sng", "dbl", "thickThin", "thinThick", "tri" };
    private static final String[] DASHES = {
        "solid", "sysDash", "sysDot", "sysDashDot", "sysDashDotDot", "dot", "dash", "lgDash",
        "dashDot", "lgDashDot", "lgDashDotDot"
    };

    private EnumConverter() {
    }

    /**
     * Index of name in names, or fallback when it is not there.
     */
    private static int indexOf(String[] names, String name, int fallback) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return fallback;
    }

    /**
     * names[code], or "" for a code outside the table.
     */
    private static String nameAt(String[] names, int code) {
        return code >= 0 && code < names.length ? names[code] : "";
    }

    /**
     * Line end type (headEnd/tailEnd type); unknown or missing gives 0 (none).
     */
    static int toLineEndType(String name) {
        return indexOf(ARROW_TYPES, name, 0);
    }

    static String toArrowType(int code) {
        return nameAt(ARROW_TYPES, code);
    }

    /**
     * Line end width (headEnd/tailEnd w); unknown or missing gives 1 (med).
     */
    static int toLineEndWidth(String name) {
        return indexOf(ARROW_SIZES, name, 1);
    }

    static String toArrowWidth(int code) {
        return nameAt(ARROW_SIZES, code);
    }

    /**
     * Line end length (headEnd/tailEnd len); unknown or missing gives 1 (med).
     */
    static int toLineEndLength(String name) {
        return indexOf(ARROW_SIZES, name, 1);
    }

    static String toArrowLength(int code) {
        return nameAt(ARROW_SIZES, code);
    }

    /**
     * Line cap (ln cap); unknown gives 2 (flat), the markup default.
     */
    static int toCapType(String name) {
        return indexOf(CAPS, name, 2);
    }

    static String toCapValue(int code) {
        return nameAt(CAPS, code);
    }

    /**
     * Compound line (ln cmpd); unknown gives 0 (sng), the markup default.
     */
    static int toCompoundType(String name) {
        return indexOf(COMPOUNDS, name, 0);
    }

    static String toCompoundValue(int code) {
        return nameAt(COMPOUNDS, code);
    }

    /**
     * Preset dash (prstDash val); unknown gives 0 (solid).
     */
    static int toPresetDash(String name) {
        return indexOf(DASHES, name, 0);
    }

    static String toDashValue(int code) {
        return nameAt(DASHES, code);
    }

    /**
     * wp:wrapSquare and friends, wrapText: the side text flows on (the float-side codes of
     * EnumMappings): bothSides 0, left 1, right 2, largest 3.
     */
    private static final String[] WRAP_TEXT = { "bothSides", "left", "right", "largest" };
    /** wp:positionH relativeFrom: margin 0, page 1, column 2, character 3, then the margin areas. */
    private static final String[] REL_FROM_H = {
        "margin", "page", "column", "character", "leftMargin", "rightMargin", "insideMargin", "outsideMargin"
    };
    /** wp:positionV relativeFrom: margin 0, page 1, paragraph 2, line 3, then the margin areas. */
    private static final String[] REL_FROM_V = {
        "margin", "page", "paragraph", "line", "topMargin", "bottomMargin", "insideMargin", "outsideMargin"
    };
    /** wp:positionH align: none 0 has no name, then left 1, center 2, right 3, inside 4, outside 5. */
    private static final String[] ALIGN_H = { "", "left", "center", "right", "inside", "outside" };
    /** wp:positionV align: none 0 has no name, then top 1, center 2, bottom 3, inside 4, outside 5. */
    private static final String[] ALIGN_V = { "", "top", "center", "bottom", "inside", "outside" };
    /** wp14:sizeRelH relativeFrom. */
    private static final String[] SIZE_REL_H = { "margin", "page", "leftMargin", "rightMargin", "insideMargin", "outsideMargin" };
    /** wp14:sizeRelV relativeFrom. */
    private static final String[] SIZE_REL_V = { "margin", "page", "topMargin", "bottomMargin", "insideMargin", "outsideMargin" };

    static int parseWrapText(String name) {
        return indexOf(WRAP_TEXT, name, 0);
    }

    static String wrapTextToString(int code) {
        return nameAt(WRAP_TEXT, code);
    }

    static int parseHorizontalRelativeFrom(String name) {
        return indexOf(REL_FROM_H, name, 2);
    }

    static String horizontalRelativeFromToString(int code) {
        return nameAt(REL_FROM_H, code);
    }

    static int parseVerticalRelativeFrom(String name) {
        return indexOf(REL_FROM_V, name, 2);
    }

    static String verticalRelativeFromToString(int code) {
        return nameAt(REL_FROM_V, code);
    }

    static int parseHorizontalAlign(String name) {
        return indexOf(ALIGN_H, name, 0);
    }

    static String horizontalAlignToString(int code) {
        return nameAt(ALIGN_H, code);
    }

    static int parseVerticalAlign(String name) {
        return indexOf(ALIGN_V, name, 0);
    }

    static String verticalAlignToString(int code) {
        return nameAt(ALIGN_V, code);
    }

    static int parseWidthRelativeFrom(String name) {
        return indexOf(SIZE_REL_H, name, 0);
    }

    static String sizeRelativeHToString(int code) {
        return nameAt(SIZE_REL_H, code);
    }

    static int parseHeightRelativeFrom(String name) {
        return indexOf(SIZE_REL_V, name, 0);
    }

    static String sizeRelativeVToString(int code) {
        return nameAt(SIZE_REL_V, code);
    }
}
