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

    /** bodyPr anchor: t 0, ctr 1, b 2 (the VML v-text-anchor codes), just 3, dist 4. */
    private static final String[] ANCHORS = { "t", "ctr", "b", "just", "dist" };
    /** bodyPr horzOverflow. */
    private static final String[] HORZ_OVERFLOWS = { "overflow", "clip" };
    /** bodyPr vertOverflow. */
    private static final String[] VERT_OVERFLOWS = { "overflow", "ellipsis", "clip" };
    /** bodyPr vert. */
    private static final String[] VERTICAL_TYPES = {
        "horz", "vert", "vert270", "wordArtVert", "eaVert", "mongolianVert", "wordArtVertRtl"
    };
    /** bodyPr wrap: square 0 and none 2, the codes of the VML wrap style. */
    private static final String[] TEXT_WRAPS = { "square", "", "none" };
    /**
     * pPr algn by paragraph alignment code (see ParagraphAlignment): left 0, center 1, right 2,
     * justify 3, distributed 4, low kashida 8, Thai distributed 9. Codes 5, 6, 7 and 10 have no
     * name in drawing text.
     */
    private static final String[] ALIGNMENTS = { "l", "ctr", "r", "just", "dist", null, null, null, "justLow", "thaiDist" };
    /** pPr fontAlgn. */
    private static final String[] FONT_ALIGNMENTS = { "auto", "t", "ctr", "base", "b" };
    /** rPr u. */
    private static final String[] UNDERLINES = {
        "none", "words", "sng", "dbl", "heavy", "dotted", "dottedHeavy", "dash", "dashHeavy",
        "dashLong", "dashLongHeavy", "dotDash", "dotDashHeavy", "dotDotDash", "dotDotDashHeavy",
        "wavy", "wavyHeavy", "wavyDbl"
    };
    /** rPr strike. */
    private static final String[] STRIKES = { "noStrike", "sngStrike", "dblStrike" };
    /** rPr cap. */
    private static final String[] CAPITALS = { "none", "small", "all" };

    static int parseAnchor(String name) {
        return indexOf(ANCHORS, name, 0);
    }

    static String anchorToString(int code) {
        return nameAt(ANCHORS, code);
    }

    static int parseHorizontalOverflow(String name) {
        return indexOf(HORZ_OVERFLOWS, name, 0);
    }

    static String horzOverflowToString(int code) {
        return nameAt(HORZ_OVERFLOWS, code);
    }

    static int parseVerticalOverflow(String name) {
        return indexOf(VERT_OVERFLOWS, name, 0);
    }

    static String vertOverflowToString(int code) {
        return nameAt(VERT_OVERFLOWS, code);
    }

    static int parseVerticalType(String name) {
        return indexOf(VERTICAL_TYPES, name, 0);
    }

    static String verticalTypeToString(int code) {
        return nameAt(VERTICAL_TYPES, code);
    }

    static int parseWrap(String name) {
        return "none".equals(name) ? 2 : 0;
    }

    static String wrapToString(int code) {
        return nameAt(TEXT_WRAPS, code);
    }

    static int parseAlignment(String name) {
        for (int i = 0; i < ALIGNMENTS.length; i++) {
            if (ALIGNMENTS[i] != null && ALIGNMENTS[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * An unsupported code is written as its supported replacement.
     */
    static String alignmentToString(int code) {
        String name = nameAt(ALIGNMENTS, toSupportedAlignment(code));
        return name == null ? "" : name;
    }

    /**
     * True for the paragraph alignments drawing text cannot hold: the medium and high kashida
     * justifications (5, 7), code 6 and the math group centering (10).
     */
    static boolean isUnsupportedAlignment(int code) {
        return code >= 0 && code < ALIGNMENTS.length ? ALIGNMENTS[code] == null : code == 10;
    }

    /**
     * The closest supported alignment: kashida justifications become low kashida (8), the math
     * group centering becomes center (1); others stay as they are.
     */
    static int toSupportedAlignment(int code) {
        switch (code) {
            case 5:
            case 6:
            case 7:
                return 8;
            case 10:
                return 1;
            default:
                return code;
        }
    }

    static int parseFontAlignment(String name) {
        return indexOf(FONT_ALIGNMENTS, name, 0);
    }

    static String fontAlignmentToString(int code) {
        return nameAt(FONT_ALIGNMENTS, code);
    }

    static int parseUnderline(String name) {
        return indexOf(UNDERLINES, name, 0);
    }

    static String underlineToString(int code) {
        return nameAt(UNDERLINES, code);
    }

    static int parseStrike(String name) {
        return indexOf(STRIKES, name, 0);
    }

    static String strikeToString(int code) {
        return nameAt(STRIKES, code);
    }

    static int parseCap(String name) {
        return indexOf(CAPITALS, name, 0);
    }

    static String capsToString(int code) {
        return nameAt(CAPITALS, code);
    }

    /** Rectangle alignment (tile, shadow and reflection algn), in schema order. */
    private static final String[] RECT_ALIGNMENTS = { "tl", "t", "tr", "l", "ctr", "r", "bl", "b", "br" };
    /** Tile and gradient flip. */
    private static final String[] FLIPS = { "none", "x", "y", "xy" };

    static int toAlignment(String name) {
        return indexOf(RECT_ALIGNMENTS, name, 0);
    }

    static String toAlignmentName(int code) {
        return nameAt(RECT_ALIGNMENTS, code);
    }

    static int toFlip(String name) {
        return indexOf(FLIPS, name, 0);
    }

    static String flipToString(int code) {
        return nameAt(FLIPS, code);
    }

    /** Blip cstate; 0 is none, which the writer leaves out. */
    private static final String[] COMPRESSION_STATES = { "none", "email", "screen", "print", "hqprint" };
    /** Gradient path shade type. */
    private static final String[] PATH_SHADES = { "shape", "circle", "rect" };
    /** Custom geometry path fill, in the order of PathBuilder's fill modes. */
    private static final String[] PATH_FILLS = { "lighten", "lightenLess", "darken", "darkenLess", "none", "norm" };

    static int toCompressionState(String name) {
        return indexOf(COMPRESSION_STATES, name, 0);
    }

    static String cstateName(int code) {
        return nameAt(COMPRESSION_STATES, code);
    }

    static int toPathMode(String name) {
        return indexOf(PATH_SHADES, name, 0);
    }

    static String pathTypeName(int code) {
        return nameAt(PATH_SHADES, code);
    }

    static String toFillName(int code) {
        return nameAt(PATH_FILLS, code);
    }

    /** Tab stop algn by tab alignment code: left 0, center 1, right 2, decimal 3. */
    private static final String[] TAB_ALIGNMENTS = { "l", "ctr", "r", "dec" };
    /** buAutoNum type, in schema order. */
    private static final String[] AUTO_NUMBER_SCHEMES = {
        "alphaLcParenBoth", "alphaUcParenBoth", "alphaLcParenR", "alphaUcParenR", "alphaLcPeriod",
        "alphaUcPeriod", "arabicParenBoth", "arabicParenR", "arabicPeriod", "arabicPlain",
        "romanLcParenBoth", "romanUcParenBoth", "romanLcParenR", "romanUcParenR", "romanLcPeriod",
        "romanUcPeriod", "circleNumDbPlain", "circleNumWdBlackPlain", "circleNumWdWhitePlain",
        "arabicDbPeriod", "arabicDbPlain", "ea1ChsPeriod", "ea1ChsPlain", "ea1ChtPeriod",
        "ea1ChtPlain", "ea1JpnChsDbPeriod", "ea1JpnKorPlain", "ea1JpnKorPeriod", "arabic1Minus",
        "arabic2Minus", "hebrew2Minus", "thaiAlphaPeriod", "thaiAlphaParenR", "thaiAlphaParenBoth",
        "thaiNumPeriod", "thaiNumParenR", "thaiNumParenBoth", "hindiAlphaPeriod", "hindiNumPeriod",
        "hindiNumParenR", "hindiAlpha1Period"
    };

    /**
     * Bar and list tabs have no drawing name and are written as left tabs.
     */
    static String tabAlignmentToString(int code) {
        return code >= 0 && code < TAB_ALIGNMENTS.length ? TAB_ALIGNMENTS[code] : "l";
    }

    /**
     * Unknown or missing gives 8 (arabicPeriod).
     */
    static int parseAutoNumberScheme(String name) {
        return indexOf(AUTO_NUMBER_SCHEMES, name, 8);
    }

    static String autoNumberToString(int code) {
        return nameAt(AUTO_NUMBER_SCHEMES, code);
    }

    /** Blend mode of fill overlays and blend effects. */
    private static final String[] BLEND_MODES = { "over", "mult", "screen", "darken", "lighten" };
    /** Effect container type. */
    private static final String[] CONTAINER_TYPES = { "sib", "tree" };

    /**
     * Unknown or missing gives 0 (over).
     */
    static int parseBlendMode(String name) {
        return indexOf(BLEND_MODES, name, 0);
    }

    static String blendName(int code) {
        return nameAt(BLEND_MODES, code);
    }

    /**
     * Preset shadow shdw1 to shdw20 gives 0 to 19; anything else 0.
     */
    static int parsePresetShadow(String name) {
        if (name != null && name.startsWith("shdw")) {
            try {
                int n = Integer.parseInt(name.substring(4));
                if (n >= 1 && n <= 20) {
                    return n - 1;
                }
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    static String toPresetName(int code) {
        return code >= 0 && code < 20 ? "shdw" + (code + 1) : "";
    }

    /**
     * Effect container type: sib 0 (the default), tree 1.
     */
    static int parseLevel(String name) {
        return indexOf(CONTAINER_TYPES, name, 0);
    }

    static String toSibType(int code) {
        return nameAt(CONTAINER_TYPES, code);
    }

    /** Black-and-white display mode (bwMode), in schema order; auto is 1. */
    private static final String[] BLACK_WHITE_MODES = {
        "clr", "auto", "gray", "ltGray", "invGray", "grayWhite", "blackGray", "blackWhite",
        "black", "white", "hidden"
    };

    /**
     * Unknown or missing gives 1 (auto).
     */
    static int parseBlackWhiteMode(String name) {
        return indexOf(BLACK_WHITE_MODES, name, 1);
    }

    static String blackWhiteModeToString(int code) {
        return nameAt(BLACK_WHITE_MODES, code);
    }

    /**
     * Pattern fill presets by the pattern codes of EnumMappings' named patterns (horizontal 0,
     * vertical 1, ..., solid diamond 52). Code 4 is both cross and large grid; it is written as
     * cross.
     */
    private static final String[] PATTERNS = {
        "horz", "vert", "upDiag", "dnDiag", "cross", "diagCross", "pct5", "pct10", "pct20", "pct25",
        "pct30", "pct40", "pct50", "pct60", "pct70", "pct75", "pct80", "pct90", "ltDnDiag",
        "ltUpDiag", "dkDnDiag", "dkUpDiag", "wdDnDiag", "wdUpDiag", "ltVert", "ltHorz", "narVert",
        "narHorz", "dkVert", "dkHorz", "dashDnDiag", "dashUpDiag", "dashHorz", "dashVert",
        "smConfetti", "lgConfetti", "zigZag", "wave", "diagBrick", "horzBrick", "weave", "plaid",
        "divot", "dotGrid", "dotDmnd", "shingle", "trellis", "sphere", "smGrid", "smCheck",
        "lgCheck", "openDmnd", "solidDmnd"
    };

    /**
     * Unknown or missing gives 6 (pct5), the markup default.
     */
    static int toPresetIndex(String name) {
        return "lgGrid".equals(name) ? 4 : indexOf(PATTERNS, name, 6);
    }

    static String patternName(int code) {
        return nameAt(PATTERNS, code);
    }

    /** Text warp presets (prstTxWarp prst), in schema order; textNoShape is 0. */
    private static final String[] TEXT_WARPS = {
        "textNoShape", "textPlain", "textStop", "textTriangle", "textTriangleInverted", "textChevron",
        "textChevronInverted", "textRingInside", "textRingOutside", "textArchUp", "textArchDown",
        "textCircle", "textButton", "textArchUpPour", "textArchDownPour", "textCirclePour",
        "textButtonPour", "textCurveUp", "textCurveDown", "textCanUp", "textCanDown", "textWave1",
        "textWave2", "textDoubleWave1", "textWave4", "textInflate", "textDeflate",
        "textInflateBottom", "textDeflateBottom", "textInflateTop", "textDeflateTop",
        "textDeflateInflate", "textDeflateInflateDeflate", "textFadeRight", "textFadeLeft",
        "textFadeUp", "textFadeDown", "textSlantUp", "textSlantDown", "textCascadeUp",
        "textCascadeDown"
    };

    /**
     * Unknown or missing gives 0 (textNoShape).
     */
    static int parseTextWarpPreset(String name) {
        return indexOf(TEXT_WARPS, name, 0);
    }

    static String presetTextWarpToString(int code) {
        return nameAt(TEXT_WARPS, code);
    }

    private static final String[] MATERIALS = { "legacyMatte", "legacyPlastic", "legacyMetal", "legacyWireframe",
        "matte", "plastic", "metal", "warmMatte", "translucentPowder", "powder", "dkEdge", "softEdge", "clear",
        "flat", "softmetal" };
    private static final String[] BEVELS = { "relaxedInset", "circle", "slope", "cross", "angle", "softRound",
        "convex", "coolSlant", "divot", "riblet", "hardEdge", "artDeco" };
    private static final String[] LIGHT_DIRECTIONS = { "tl", "t", "tr", "l", "r", "bl", "b", "br" };
    private static final String[] LIGHT_RIGS = { "legacyFlat1", "legacyFlat2", "legacyFlat3", "legacyFlat4",
        "legacyNormal1", "legacyNormal2", "legacyNormal3", "legacyNormal4", "legacyHarsh1", "legacyHarsh2",
        "legacyHarsh3", "legacyHarsh4", "threePt", "balanced", "soft", "harsh", "flood", "contrasting", "morning",
        "sunrise", "sunset", "chilly", "freezing", "flat", "twoPt", "glow", "brightRoom" };
    private static final String[] CAMERAS = { "legacyObliqueTopLeft", "legacyObliqueTop", "legacyObliqueTopRight",
        "legacyObliqueLeft", "legacyObliqueFront", "legacyObliqueRight", "legacyObliqueBottomLeft",
        "legacyObliqueBottom", "legacyObliqueBottomRight", "legacyPerspectiveTopLeft", "legacyPerspectiveTop",
        "legacyPerspectiveTopRight", "legacyPerspectiveLeft", "legacyPerspectiveFront", "legacyPerspectiveRight",
        "legacyPerspectiveBottomLeft", "legacyPerspectiveBottom", "legacyPerspectiveBottomRight",
        "orthographicFront", "isometricTopUp", "isometricTopDown", "isometricBottomUp", "isometricBottomDown",
        "isometricLeftUp", "isometricLeftDown", "isometricRightUp", "isometricRightDown", "isometricOffAxis1Left",
        "isometricOffAxis1Right", "isometricOffAxis1Top", "isometricOffAxis2Left", "isometricOffAxis2Right",
        "isometricOffAxis2Top", "isometricOffAxis3Left", "isometricOffAxis3Right", "isometricOffAxis3Bottom",
        "isometricOffAxis4Left", "isometricOffAxis4Right", "isometricOffAxis4Bottom", "obliqueTopLeft",
        "obliqueTop", "obliqueTopRight", "obliqueLeft", "obliqueRight", "obliqueBottomLeft", "obliqueBottom",
        "obliqueBottomRight", "perspectiveFront", "perspectiveLeft", "perspectiveRight", "perspectiveAbove",
        "perspectiveBelow", "perspectiveAboveLeftFacing", "perspectiveAboveRightFacing",
        "perspectiveContrastingLeftFacing", "perspectiveContrastingRightFacing", "perspectiveHeroicLeftFacing",
        "perspectiveHeroicRightFacing", "perspectiveHeroicExtremeLeftFacing", "perspectiveHeroicExtremeRightFacing",
        "perspectiveRelaxed", "perspectiveRelaxedModerately" };

    /**
     * DrawingML preset material (sp3d prstMaterial), in schema order; "" for an unknown code.
     */
    static String materialName(int code) {
        return nameAt(MATERIALS, code);
    }

    /**
     * DrawingML bevel preset (bevelT/bevelB prst), in schema order; "" for an unknown code.
     */
    static String bevelName(int code) {
        return nameAt(BEVELS, code);
    }

    /**
     * DrawingML light rig direction (lightRig dir); "" for an unknown code.
     */
    static String lightDirName(int code) {
        return nameAt(LIGHT_DIRECTIONS, code);
    }

    /**
     * DrawingML light rig type (lightRig rig), in schema order; "" for an unknown code.
     */
    static String lightRigName(int code) {
        return nameAt(LIGHT_RIGS, code);
    }

    /**
     * DrawingML preset camera (camera prst), in schema order; "" for an unknown code.
     */
    static String cameraPresetName(int code) {
        return nameAt(CAMERAS, code);
    }

    /**
     * An index attribute read as text: its integer value, or 0 (the default of an integer idx read)
     * when it is empty or not a number.
     */
    static int parseIndex(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * DrawingML preset geometry names by legacy (DOC/VML) shape type, as pairs of type and name.
     * Types without a DrawingML preset (thick arrow 14, balloon 17, seal 18, the legacy text shapes,
     * the 90 degree callouts...) are missing, and so are presets that have no legacy type.
     */
    private static final Object[] PRESET_SHAPE_TYPES = {
        1, "rect", 2, "roundRect", 3, "ellipse", 4, "diamond", 5, "triangle", 6, "rtTriangle",
        7, "parallelogram", 8, "trapezoid", 9, "hexagon", 10, "octagon", 11, "plus", 12, "star5",
        13, "rightArrow", 15, "homePlate", 16, "cube", 19, "arc", 20, "line", 21, "plaque",
        22, "can", 23, "donut", 32, "straightConnector1", 33, "bentConnector2",
        34, "bentConnector3", 35, "bentConnector4", 36, "bentConnector5", 37, "curvedConnector2",
        38, "curvedConnector3", 39, "curvedConnector4", 40, "curvedConnector5", 41, "callout1",
        42, "callout2", 43, "callout3", 44, "accentCallout1", 45, "accentCallout2",
        46, "accentCallout3", 47, "borderCallout1", 48, "borderCallout2", 49, "borderCallout3",
        50, "accentBorderCallout1", 51, "accentBorderCallout2", 52, "accentBorderCallout3",
        53, "ribbon", 54, "ribbon2", 55, "chevron", 56, "pentagon", 57, "noSmoking", 58, "star8",
        59, "star16", 60, "star32", 61, "wedgeRectCallout", 62, "wedgeRoundRectCallout",
        63, "wedgeEllipseCallout", 64, "wave", 65, "foldedCorner", 66, "leftArrow", 67, "downArrow",
        68, "upArrow", 69, "leftRightArrow", 70, "upDownArrow", 71, "irregularSeal1",
        72, "irregularSeal2", 73, "lightningBolt", 74, "heart", 75, "frame", 76, "quadArrow",
        77, "leftArrowCallout", 78, "rightArrowCallout", 79, "upArrowCallout",
        80, "downArrowCallout", 81, "leftRightArrowCallout", 82, "upDownArrowCallout",
        83, "quadArrowCallout", 84, "bevel", 85, "leftBracket", 86, "rightBracket", 87, "leftBrace",
        88, "rightBrace", 89, "leftUpArrow", 90, "bentUpArrow", 91, "bentArrow", 92, "star24",
        93, "stripedRightArrow", 94, "notchedRightArrow", 95, "blockArc", 96, "smileyFace",
        97, "verticalScroll", 98, "horizontalScroll", 99, "circularArrow", 101, "uturnArrow",
        102, "curvedRightArrow", 103, "curvedLeftArrow", 104, "curvedUpArrow",
        105, "curvedDownArrow", 106, "cloudCallout", 107, "ellipseRibbon", 108, "ellipseRibbon2",
        109, "flowChartProcess", 110, "flowChartDecision", 111, "flowChartInputOutput",
        112, "flowChartPredefinedProcess", 113, "flowChartInternalStorage",
        114, "flowChartDocument", 115, "flowChartMultidocument", 116, "flowChartTerminator",
        117, "flowChartPreparation", 118, "flowChartManualInput", 119, "flowChartManualOperation",
        120, "flowChartConnector", 121, "flowChartPunchedCard", 122, "flowChartPunchedTape",
        123, "flowChartSummingJunction", 124, "flowChartOr", 125, "flowChartCollate",
        126, "flowChartSort", 127, "flowChartExtract", 128, "flowChartMerge",
        129, "flowChartOfflineStorage", 130, "flowChartOnlineStorage", 131, "flowChartMagneticTape",
        132, "flowChartMagneticDisk", 133, "flowChartMagneticDrum", 134, "flowChartDisplay",
        135, "flowChartDelay", 176, "flowChartAlternateProcess", 177, "flowChartOffpageConnector",
        182, "leftRightUpArrow", 183, "sun", 184, "moon", 185, "bracketPair", 186, "bracePair",
        187, "star4", 188, "doubleWave", 189, "actionButtonBlank", 190, "actionButtonHome",
        191, "actionButtonHelp", 192, "actionButtonInformation", 193, "actionButtonForwardNext",
        194, "actionButtonBackPrevious", 195, "actionButtonEnd", 196, "actionButtonBeginning",
        197, "actionButtonReturn", 198, "actionButtonDocument", 199, "actionButtonSound",
        200, "actionButtonMovie"
    };

    /**
     * The legacy shape type of a DrawingML preset geometry name (prstGeom prst), e.g. "rect" 1,
     * "roundRect" 2, "ellipse" 3; 0 (not a primitive: written as a path) for a custom geometry
     * (null name) or a preset that has no legacy type.
     */
    static int toShapeType(String presetName) {
        if (presetName == null) {
            return 0;
        }
        for (int i = 0; i < PRESET_SHAPE_TYPES.length; i += 2) {
            if (presetName.equals(PRESET_SHAPE_TYPES[i + 1])) {
                return (Integer) PRESET_SHAPE_TYPES[i];
            }
        }
        return 0;
    }

    /** True for shape type 0: a shape that is no primitive and keeps its own path (custom geometry). */
    static boolean isCustomGeometry(int shapeType) {
        return shapeType == 0;
    }

    /**
     * The DrawingML preset geometry name of a legacy shape type (the reverse of toShapeType), e.g.
     * 1 "rect", 3 "ellipse"; null for a type that has no preset.
     */
    static String toPresetType(int shapeType) {
        for (int i = 0; i < PRESET_SHAPE_TYPES.length; i += 2) {
            if ((Integer) PRESET_SHAPE_TYPES[i] == shapeType) {
                return (String) PRESET_SHAPE_TYPES[i + 1];
            }
        }
        return null;
    }
}
