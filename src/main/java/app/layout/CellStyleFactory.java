/*
 * Builds ready-made CellStyle2 objects for a Workbook2, one static factory per look, for callers
 * that format generated sheets. Each factory constructs a fresh CellStyle2 bound to the given
 * workbook and adjusts its font through getFont(). It then applies alignment, rotation, indent,
 * fill and borders through setter calls and returns the object, so no state is kept or shared
 * between calls. Some factories only return another factory's result, so an edit to a target such
 * as createFourThinSidesTenStyle reaches every factory that forwards to it. Factories that write
 * out the same calls themselves are not affected by such an edit. Border sides are picked by
 * integer index and the border look by a style-name string.
 */
package app.layout;

import app.core.Color2;

// Factory methods for the predefined cell styles used in generated sheets.
class CellStyleFactory {

    /**
     * Every method here builds a new CellStyle2 on each call, either directly or through the
     * method it returns. The class holds no fields, so two calls never hand back the same object.
     * Every setBorder call passes 2 as the third argument and 0.0 as the last. Border colour goes
     * in as the int from getRgb(), while font and fill colours take a Color2. This method sets
     * only italic on the font, with no bold, border, fill or alignment. createLockedHiddenStyle
     * builds the same style separately.
     */
    static CellStyle2 createLockedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setItalic(true);
        return style;
    }

    /**
     * Fill only, with pattern 1 and colour rgb(192, 192, 192); the font and borders stay as a new
     * CellStyle2 has them. createGrayFillOnlyStyle, createLightGrayFillStyle and
     * createThinFillStyle repeat these two calls on their own, so a colour change here reaches
     * none of them.
     */
    static CellStyle2 createGrayFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * Bold font plus medium black borders at indices 5, 0 and 4, in that order. No border is set
     * at index 3, while createTwoMediumSidesStyle and createMediumTopThinStyle both start from
     * index 3.
     */
    static CellStyle2 createMediumBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(5, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * One thin black border at index 3 and nothing else. createThinTopBorderOnlyStyle,
     * createThinTopOnlyTwoStyle, createThinTopOnlyFourStyle, createThinTopThreeStyle and the
     * ThinTopOnly Five, Ten, Eleven, Twelve and Thirteen factories make the same single call.
     * createThinTopOnlyStyle uses index 0 instead.
     */
    static CellStyle2 createThinTopBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold 11-point font in Color2.WHITE over a solid Color2.BLACK fill, with one thick black
     * border at index 0. createThickBottomHiddenStyle is these calls plus setAlignment(259).
     */
    static CellStyle2 createThickBottomBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        style.setBorder(0, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The font colour is rgb(0, 0, 128), but all four thick borders at 3, 4, 5 and 0 use rgb(128,
     * 128, 128). Each border line builds its colour again through Color2.rgb(...).getArgb() rather
     * than sharing one value.
     */
    static CellStyle2 createNavyThickBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.rgb(0, 0, 128));
        style.setBorder(3, "thick", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        style.setBorder(4, "thick", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        style.setBorder(5, "thick", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        style.setBorder(0, "thick", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black borders at 4, 5 and 0, with no font or fill change. createThinTopBottomLeftStyle,
     * createThinTopRightStyle, createFourThinSidesFourteenStyle, createFourThinSidesEighteenStyle,
     * createThinTopBottomTenStyle and others issue the same three calls in the same order.
     */
    static CellStyle2 createThinTopLeftBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * This is the only factory whose border style name is computed: index goes unchanged to
     * ColorFormat.borderStyleName, and the returned string is applied at border index 3 in black.
     * Nothing here checks the value of index first, so whatever the caller passes reaches
     * ColorFormat as is.
     */
    static CellStyle2 createIndexedBorderStyle(Workbook2 workbook, int index) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, ColorFormat.borderStyleName(index), 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Alignment 259 with the rgb(192, 192, 192) fill and no font change. createGrayFillStyle makes
     * the same fill without the alignment call.
     */
    static CellStyle2 createGrayFillHiddenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setAlignment(259);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * A single medium black border at index 3. createMediumTopOnlyStyle repeats it exactly, while
     * createMediumTopTwoStyle puts the medium border at index 0.
     */
    static CellStyle2 createMediumTopBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font, thin black borders at 3 and 0, an explicit "none" at index 8, and a solid fill of
     * rgb(255, 204, 0). The "none" call passes the same black colour and trailing arguments as the
     * visible borders.
     */
    static CellStyle2 createYellowFillBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(8, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(255, 204, 0));
        return style;
    }

    /**
     * The same font, fill and thick index-0 border as createThickBottomBorderStyle, with
     * setAlignment(259) placed between the fill and the border. createLockedCenteredThickStyle and
     * createLockedCenteredWideStyle give the same font, fill and alignment but leave out the
     * border.
     */
    static CellStyle2 createThickBottomHiddenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        style.setAlignment(259);
        style.setBorder(0, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black borders at 3 and 4 only. This pair recurs unchanged in createThinTopTwoStyle,
     * createFourThinSidesElevenStyle and the ThinTopBottom Three, Four, Five, Nine and Twelve
     * factories, so they have to be edited together if the pair should change everywhere.
     */
    static CellStyle2 createThinTopBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The hidden flag picks the alignment: true gives setAlignment(259) and false gives
     * setAlignment(257). With indent 2 and hidden true the style gets 259 and then setIndent(2);
     * with indent 2 and hidden false it gets 257 and setIndent(2).
     */
    static CellStyle2 createIndentedStyle(Workbook2 workbook, int indent, boolean hidden) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setAlignment(hidden ? 259 : 257);
        // Zero and negative indents skip setIndent entirely, so the style keeps whatever indent a
        // new CellStyle2 starts with. Only values of 1 or more are passed through, for example
        // setIndent(3) for indent 3.
        if (indent > 0) {
            style.setIndent(indent);
        }
        return style;
    }

    /**
     * The same single call as createThinTopBorderStyle: thin black at index 3.
     */
    static CellStyle2 createThinTopBorderOnlyStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * A single thin black border at index 5. createThinBottomOnlyStyle,
     * createThinTopOnlySevenStyle and createThinTopOnlyNineStyle repeat it exactly.
     */
    static CellStyle2 createThinBottomBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The same three calls as createThinTopLeftBottomStyle: thin black at 4, 5 and 0, in that
     * order.
     */
    static CellStyle2 createThinTopBottomLeftStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font in Color2.WHITE, fill rgb(51, 51, 51), and a thin black border at index 0.
     * createLockedGrayCenteredStyle and createLockedCenteredDarkStyle set the same font and fill
     * but no border.
     */
    static CellStyle2 createDarkGrayFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(51, 51, 51));
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Forwards to createFourThinSidesTenStyle, as eight other factories in this class also do.
     * Each call still yields a new style, and any edit to that target changes all nine results.
     */
    static CellStyle2 createDefaultBorderStyle(Workbook2 workbook) {
        return createFourThinSidesTenStyle(workbook);
    }

    /**
     * With isSelected false the caller gets a CellStyle2 on which no setter has run. With true it
     * gets thin black borders at 3, 4, 5 and 0, the same set that createFourThinSidesTenStyle
     * applies. createConditionalFourBorderStyle has an identical body.
     */
    static CellStyle2 createConditionalBorderStyle(Workbook2 workbook, boolean isSelected) {
        CellStyle2 style = new CellStyle2(workbook);
        if (isSelected) {
            style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        }
        return style;
    }

    /**
     * The same single call as createThinBottomBorderStyle: thin black at index 5.
     */
    static CellStyle2 createThinBottomOnlyStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * An explicit "none" at index 3, given a black colour. createNoneTopTwoStyle is identical, and
     * createNoneTopStyle applies "none" at index 0 instead.
     */
    static CellStyle2 createNoneTopBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text in rgb(255, 204, 0) over a solid Color2.BLACK fill, with thin black borders at 3,
     * 5 and 0 and none at index 4. createLockedYellowCenteredStyle has the same font and fill
     * without any border.
     */
    static CellStyle2 createYellowFillFourBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(255, 204, 0));
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * A single thin black border at index 0. createThinTopOnlyThreeStyle,
     * createThinTopOnlySixStyle, createThinBottomSimpleStyle and createThinBottomOnlyTwoStyle make
     * the same call.
     */
    static CellStyle2 createThinTopOnlyStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Forwards to createLockedCenteredRightTwoStyle, so it returns bold 11-point white text on a
     * solid black fill, with no alignment or border set.
     */
    static CellStyle2 createLockedDefaultStyle(Workbook2 workbook) {
        return createLockedCenteredRightTwoStyle(workbook);
    }

    /**
     * Thin black borders at six indices, 3, 4, 5, 0, 7 and 8, in that order.
     * createSixSideThinAliasStyle returns this method's result, while createLockedSixSideThinStyle
     * and createLockedWrapTwelveBorderStyle write out the same six calls after their own font or
     * alignment step.
     */
    static CellStyle2 createSixSideThinStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(7, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(8, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Alignment 1802 and nothing else; createHiddenWideStyle is identical.
     */
    static CellStyle2 createHiddenFormulaStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setAlignment(1802);
        return style;
    }

    /**
     * Thin black at index 3 only, matching createThinTopBorderStyle.
     */
    static CellStyle2 createThinTopOnlyTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Alignment 1802 plus the four thin black borders at 3, 4, 5 and 0, with the font untouched.
     * createLockedWrapThinTopThreeStyle and createLockedWrapFourThinStyle add bold to these same
     * calls.
     */
    static CellStyle2 createHiddenFourBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setAlignment(1802);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font only. Fifteen other factories whose names start with createLockedOnly make this
     * same single call, each building its own separate style.
     */
    static CellStyle2 createLockedOnlyStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Forwards to createLockedCenteredRightFourStyle: bold 11-point white font, solid black fill
     * and alignment 259.
     */
    static CellStyle2 createHiddenTextStyle(Workbook2 workbook) {
        return createLockedCenteredRightFourStyle(workbook);
    }

    /**
     * Returns the result of createSixSideThinStyle unchanged, so each call gives a new style with
     * six borders.
     */
    static CellStyle2 createSixSideThinAliasStyle(Workbook2 workbook) {
        return createSixSideThinStyle(workbook);
    }

    /**
     * Bold is set before the isSelected check, so even an unselected call returns bold text. True
     * adds thin black borders at 3, 4, 5 and 0. createConditionalLockedFourStyle has the same
     * body, while the Three and Five variants stop after index 5.
     */
    static CellStyle2 createConditionalLockedStyle(Workbook2 workbook, boolean isSelected) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        if (isSelected) {
            style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        }
        return style;
    }

    /**
     * "none" at index 3, then medium black at 5 and 0, with no font change.
     * createMediumBorderStyle also makes the text bold and uses index 4.
     */
    static CellStyle2 createNoneMediumBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * A single dotted black border at index 3. createDottedRedTopStyle uses the same index and
     * style with rgb(128, 0, 0).
     */
    static CellStyle2 createDottedTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "dotted", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text over the rgb(192, 192, 192) fill with a thin black border at index 0.
     * createLockedThinTopFillStyle gives the same settings but calls the border before the fill.
     */
    static CellStyle2 createGrayFillThinTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold 12-point white text on solid black. createLockedTwelveStyle is an exact copy, and
     * 11-point versions such as createLockedCenteredRightTwoStyle differ only in setSize.
     */
    static CellStyle2 createTwelvePointCenteredStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(12);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * Bold only, the same single call as createLockedOnlyStyle.
     */
    static CellStyle2 createLockedOnlyTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Thin black at 3, 4, 5 and 0, the same four calls as createFourThinSidesTenStyle. This
     * factory and createFourThinBorderAliasStyle build their own styles instead of forwarding, so
     * edits to that method do not reach them.
     */
    static CellStyle2 createFourThinBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The same four thin black borders as createFourThinBorderStyle, written out again instead of
     * delegating.
     */
    static CellStyle2 createFourThinBorderAliasStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * A single hair black border at index 3. createHairRedTopStyle uses rgb(128, 0, 0) as the
     * colour instead.
     */
    static CellStyle2 createHairTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "hair", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 0 only, the same call as createThinTopOnlyStyle.
     */
    static CellStyle2 createThinTopOnlyThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Pattern 1 with the rgb(192, 192, 192) fill only, identical to createGrayFillStyle.
     */
    static CellStyle2 createGrayFillOnlyStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * Another copy of the four thin black borders at 3, 4, 5 and 0, with no font or fill.
     */
    static CellStyle2 createFourThinSidesStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The colours are split: borders 3, 4, 5 and 8 use rgb(128, 0, 0), the same as the bold font
     * colour, while the last border at index 0 is black.
     */
    static CellStyle2 createMaroonBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(128, 0, 0));
        style.setBorder(3, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setBorder(8, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Same body as createConditionalBorderStyle: false gives a style with no setter applied, true
     * gives four thin black borders.
     */
    static CellStyle2 createConditionalFourBorderStyle(Workbook2 workbook, boolean isSelected) {
        CellStyle2 style = new CellStyle2(workbook);
        if (isSelected) {
            style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        }
        return style;
    }

    /**
     * Thin black at 3, 4, 5 and 0, written out without delegating.
     */
    static CellStyle2 createFourThinSidesTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold plus a thin black border at index 0. createLockedThinTopLeftStyle,
     * createLockedThinTopLeftTwoStyle and createLockedThinTopTwoStyle are identical.
     */
    static CellStyle2 createLockedThinTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlyThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Bold 12-point font with setRotation(90) and no borders. createLockedRotatedStyle has the
     * bold and rotation but keeps the starting font size.
     */
    static CellStyle2 createRotatedLockedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(12);
        style.setRotation(90);
        return style;
    }

    /**
     * Font colour rgb(128, 128, 0), 12-point bold, rotation 90 and alignment 257. The thin borders
     * vary in colour by index: black at 3, 4 and 0 but rgb(128, 0, 0) at 5.
     * createBlackRotatedStyle copies these calls with another font colour.
     */
    static CellStyle2 createOliveRotatedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(128, 128, 0));
        style.getFont().setSize(12);
        style.setRotation(90);
        style.setAlignment(257);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * A single thin black border at index 4. createThinTopOnlyEightStyle, createThinTopNineStyle
     * and createThinTopOnlyFourteenStyle repeat it.
     */
    static CellStyle2 createThinTopLeftStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The four thin black borders at 3, 4, 5 and 0 again, written out without delegating.
     */
    static CellStyle2 createFourThinSidesThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold 11-point white font on fill rgb(51, 51, 51). createLockedGrayCenteredStyle is the same
     * without setSize(11).
     */
    static CellStyle2 createLockedDarkGrayStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(51, 51, 51));
        return style;
    }

    /**
     * The same calls as createTwelvePointCenteredStyle: bold 12-point white text over solid black.
     */
    static CellStyle2 createLockedTwelveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(12);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * Thin black at 3 and 0. createLockedThinTopBottomStyle adds bold to the same pair, and
     * createGrayFillThinTopBottomStyle adds the rgb(192, 192, 192) fill.
     */
    static CellStyle2 createThinTopBottomTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Same calls as createOliveRotatedStyle except the font colour, which is written as
     * Color2.rgb(0, 0, 0). Index 5 is still 128,0,0.
     */
    static CellStyle2 createBlackRotatedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(0, 0, 0));
        style.getFont().setSize(12);
        style.setRotation(90);
        style.setAlignment(257);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 4 and then 0, with no font change.
     */
    static CellStyle2 createThinTopLeftTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Same body as createConditionalLockedStyle: always bold, with four thin black borders only
     * when isSelected is true.
     */
    static CellStyle2 createConditionalLockedFourStyle(Workbook2 workbook, boolean isSelected) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        if (isSelected) {
            style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        }
        return style;
    }

    /**
     * Forwards to createFourThinSidesTenStyle, like createDefaultBorderStyle.
     */
    static CellStyle2 createDefaultBorderAliasStyle(Workbook2 workbook) {
        return createFourThinSidesTenStyle(workbook);
    }

    /**
     * The rgb(192, 192, 192) fill is set before thin black borders at 3 and 0; the font is
     * unchanged.
     */
    static CellStyle2 createGrayFillThinTopBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font with the four thin black borders at 3, 4, 5 and 0. createFourThinLockedStyle,
     * createLockedFourThinStyleAlt, createLockedThinTopRotatedStyle and the LockedFourThin Two,
     * Three and Six factories make the same calls.
     */
    static CellStyle2 createLockedFourThinStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Four thin black borders at 3, 4, 5 and 0, written out again.
     */
    static CellStyle2 createFourThinSidesFourStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3, 4, 5, 0 and 8. createFiveBorderMixedStyle adds bold to the same five calls.
     */
    static CellStyle2 createFiveThinSidesStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(8, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold 11-point white text on fill rgb(102, 102, 153). createLockedPurpleCenteredStyle is
     * identical, and createPurpleCenteredWideStyle adds alignment 259.
     */
    static CellStyle2 createPurpleCenteredStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(102, 102, 153));
        return style;
    }

    /**
     * Thin black at index 3 only.
     */
    static CellStyle2 createThinTopOnlyFourStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold plus thin black at 3 and 0, the pair that createThinTopBottomTwoStyle sets without
     * bold.
     */
    static CellStyle2 createLockedThinTopBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * White bold font over solid black, with no size change. createLockedCenteredRightStyle makes
     * the same calls and is the target that createDefaultBorderCopyStyle forwards to.
     */
    static CellStyle2 createDarkCenteredLockedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.WHITE);
        style.getFont().setBold(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * Font colour Color2.BLACK and alignment 257, with no fill or border.
     */
    static CellStyle2 createRightAlignedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.BLACK);
        style.setAlignment(257);
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesFiveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The calls of createPurpleCenteredStyle followed by setAlignment(259).
     */
    static CellStyle2 createPurpleCenteredWideStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(102, 102, 153));
        style.setAlignment(259);
        return style;
    }

    /**
     * Always bold. When isSelected is true it adds thin black borders at 3, 4 and 5 but not at 0,
     * one fewer than createConditionalLockedStyle. createConditionalLockedFiveStyle matches this
     * body.
     */
    static CellStyle2 createConditionalLockedThreeStyle(Workbook2 workbook, boolean isSelected) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        if (isSelected) {
            style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        }
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlyFourStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Bold plus medium black at index 0. createLockedMediumTopTwoStyle is identical, and
     * createLockedMediumTopStyle adds alignment 257.
     */
    static CellStyle2 createLockedMediumBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(0, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3 and 4.
     */
    static CellStyle2 createThinTopBottomThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesSixStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold 11-point text on fill rgb(204, 204, 255). createLightBlueCenteredStyle adds alignment
     * 257.
     */
    static CellStyle2 createLightBlueFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(204, 204, 255));
        return style;
    }

    /**
     * A dashed border at index 3 in rgb(0, 0, 128) plus thin black at index 0; the font is
     * untouched.
     */
    static CellStyle2 createDashedNavyTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "dashed", 2, Color2.rgb(0, 0, 128).getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 0 only.
     */
    static CellStyle2 createThinBottomSimpleStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlySevenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Bold text on the rgb(192, 192, 192) fill. The borders are "none" at 3 and 8 around a thin
     * black at 0, and the fill comes after the borders.
     */
    static CellStyle2 createGrayBordersMixedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(8, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * Thin black at 3 and 4.
     */
    static CellStyle2 createThinTopBottomFourStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold plus a thick border at index 0 in rgb(51, 51, 153).
     */
    static CellStyle2 createThickNavyBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(0, "thick", 2, Color2.rgb(51, 51, 153).getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 0 only.
     */
    static CellStyle2 createThinBottomOnlyTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * When isSelected is true the style gets thin black at 3, 4 and 5; when false it stays
     * untouched. The font is not changed in either case. The Two, Three, Four and Five variants of
     * this method have the same body.
     */
    static CellStyle2 createConditionalThreeBorderStyle(Workbook2 workbook, boolean isSelected) {
        CellStyle2 style = new CellStyle2(workbook);
        if (isSelected) {
            style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        }
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlyFiveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Bold with thin black at 4, 5 and 0. createLockedFourThinBottomStyle,
     * createLockedFourThinTopStyle and createLockedFourThinFourStyle are identical.
     */
    static CellStyle2 createLockedThinBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3 and 4.
     */
    static CellStyle2 createThinTopBottomFiveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * One colour, rgb(51, 51, 153), serves the bold font and both borders, with index 5 thin and
     * index 0 thick.
     */
    static CellStyle2 createNavyFillThinTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(51, 51, 153));
        style.setBorder(5, "thin", 2, Color2.rgb(51, 51, 153).getArgb(), 0.0);
        style.setBorder(0, "thick", 2, Color2.rgb(51, 51, 153).getArgb(), 0.0);
        return style;
    }

    /**
     * Bold 12-point text with thick black borders at 5 and 0.
     */
    static CellStyle2 createLockedTwelveThickStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(12);
        style.setBorder(5, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Forwards to createFourThinSidesTenStyle.
     */
    static CellStyle2 createDefaultBorderBravoStyle(Workbook2 workbook) {
        return createFourThinSidesTenStyle(workbook);
    }

    /**
     * Bold with thin black at 3 and 5. createLockedThinTopFiveAltStyle adds index 0 to these.
     */
    static CellStyle2 createLockedThinTopFiveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold 11-point text. Every border uses rgb(128, 0, 0): thin at 3 and 0, thick at 5.
     */
    static CellStyle2 createRedBorderLockedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.setBorder(3, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setBorder(5, "thick", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 4, 5 and 0, the same calls as createThinTopLeftBottomStyle.
     */
    static CellStyle2 createThinTopRightStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The font and fill of createLightBlueFillStyle, with alignment 257 set before the fill.
     */
    static CellStyle2 createLightBlueCenteredStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.setAlignment(257);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(204, 204, 255));
        return style;
    }

    /**
     * Forwards to createFourThinSidesTenStyle.
     */
    static CellStyle2 createDefaultBorderCharlieStyle(Workbook2 workbook) {
        return createFourThinSidesTenStyle(workbook);
    }

    /**
     * Bold 11-point white text on solid black, with "none" at index 3.
     * createLockedCenteredNoneStyle is identical.
     */
    static CellStyle2 createLockedMediumNoneStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        style.setBorder(3, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3 and 5, with no border at index 4.
     */
    static CellStyle2 createThinTopBottomSixStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold 12-point text rotated 90, with thin rgb(128, 0, 0) borders at 5 and 0.
     */
    static CellStyle2 createLockedTwelveRedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(12);
        style.setRotation(90);
        style.setBorder(5, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3, 5 and 0, skipping index 4.
     */
    static CellStyle2 createThreeThinSidesStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text with alignment 257 and one thick border at index 0 in rgb(102, 102, 153).
     */
    static CellStyle2 createLockedPurpleThickStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(257);
        style.setBorder(0, "thick", 2, Color2.rgb(102, 102, 153).getArgb(), 0.0);
        return style;
    }

    /**
     * Bold white text on the rgb(51, 51, 51) fill, with no size change.
     * createLockedCenteredDarkStyle is identical.
     */
    static CellStyle2 createLockedGrayCenteredStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(51, 51, 51));
        return style;
    }

    /**
     * Bold 11-point white text on solid black with alignment 259. createLockedCenteredWideStyle
     * and createLockedCenteredRightFourStyle make the same calls, and createHiddenTextStyle
     * reaches the latter.
     */
    static CellStyle2 createLockedCenteredThickStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        style.setAlignment(259);
        return style;
    }

    /**
     * Medium black at 3 and 4. createMediumTopBottomTwoStyle adds alignment 1802.
     */
    static CellStyle2 createTwoMediumSidesStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin rgb(128, 0, 0) borders at 3 and 4 plus alignment 257. createMaroonThinTopStyle has the
     * same borders without the alignment.
     */
    static CellStyle2 createRedThinTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setAlignment(257);
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesSevenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font in rgb(51, 51, 153) with alignment 257. createNavyFillLockedTwoStyle drops the
     * alignment.
     */
    static CellStyle2 createNavyFillLockedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(51, 51, 153));
        style.setAlignment(257);
        return style;
    }

    /**
     * Bold white text on rgb(51, 51, 51) with alignment 259.
     */
    static CellStyle2 createLockedGrayHiddenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(51, 51, 51));
        style.setAlignment(259);
        return style;
    }

    /**
     * Bold 16-point text with alignment 257. createLockedWrapTextTwoStyle drops the alignment.
     */
    static CellStyle2 createLockedWrapTextStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(16);
        style.setAlignment(257);
        return style;
    }

    /**
     * Bold text with all-black borders: index 5 thick, 3 and 0 thin.
     */
    static CellStyle2 createLockedThinTopMixedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 3 only.
     */
    static CellStyle2 createThinTopOnlyFiveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 0 only.
     */
    static CellStyle2 createThinTopOnlySixStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font in rgb(51, 51, 153) and nothing else.
     */
    static CellStyle2 createNavyFillLockedTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(51, 51, 153));
        return style;
    }

    /**
     * Bold white text on fill rgb(102, 102, 153) with no size change.
     * createLockedPurpleCenteredStyle adds 11-point.
     */
    static CellStyle2 createLockedGrayCenteredTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(102, 102, 153));
        return style;
    }

    /**
     * Bold 16-point font only.
     */
    static CellStyle2 createLockedWrapTextTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(16);
        return style;
    }

    /**
     * "none" at index 0 only.
     */
    static CellStyle2 createNoneTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(0, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin rgb(128, 0, 0) at index 3. createMaroonThinTopTwoStyle is identical.
     */
    static CellStyle2 createRedThinTopTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 5 only.
     */
    static CellStyle2 createThinTopOnlySevenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font in rgb(102, 102, 153) with alignment 257. createPurpleFillStyle drops the
     * alignment.
     */
    static CellStyle2 createPurpleFillLockedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(102, 102, 153));
        style.setAlignment(257);
        return style;
    }

    /**
     * Bold with thin black at 5 and 0. createLockedThinTopBottomFiveStyle and
     * createLockedThinTopBottomSixStyle are identical.
     */
    static CellStyle2 createLockedThinTopBottomTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold white font, alignment 257, fill rgb(128, 128, 0) and "none" at index 0.
     * createLockedYellowNoneTwoStyle differs only in using alignment 1792.
     */
    static CellStyle2 createLockedYellowNoneStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setAlignment(257);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(128, 128, 0));
        style.setBorder(0, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin borders at 3, 4, 5 and 0, all in rgb(128, 128, 128). createGrayFourThinMixedStyle keeps
     * index 4 black.
     */
    static CellStyle2 createGrayFourThinStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        return style;
    }

    /**
     * A dotted rgb(128, 0, 0) border at index 3.
     */
    static CellStyle2 createDottedRedTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "dotted", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesEightStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font in rgb(102, 102, 153) only.
     */
    static CellStyle2 createPurpleFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(102, 102, 153));
        return style;
    }

    /**
     * Bold font in rgb(128, 128, 128) with dashed black borders at 5 and 0.
     * createLockedGrayDashedTopStyle has a dashed border at 5 only, in rgb(128, 128, 128).
     */
    static CellStyle2 createLockedGrayDashedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(128, 128, 128));
        style.setBorder(5, "dashed", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "dashed", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Alignment 257 and a hair border at index 0 in rgb(128, 128, 0), with the font unchanged.
     */
    static CellStyle2 createHairOliveTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setAlignment(257);
        style.setBorder(0, "hair", 2, Color2.rgb(128, 128, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesNineStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * A hair rgb(128, 0, 0) border at index 3.
     */
    static CellStyle2 createHairRedTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "hair", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * Nine factories forward to this one: createDefaultBorderStyle, its Alias, Bravo, Charlie,
     * Delta, Echo, Foxtrot and Golf forms, and createFourThinSidesTwelveStyle. Editing these four
     * calls changes all nine results, while factories that write the same calls out themselves are
     * unaffected.
     */
    static CellStyle2 createFourThinSidesTenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The same calls as createPurpleCenteredStyle.
     */
    static CellStyle2 createLockedPurpleCenteredStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(102, 102, 153));
        return style;
    }

    /**
     * Bold white text with alignment 257 on fill rgb(102, 102, 153), with no size change.
     */
    static CellStyle2 createLockedPurpleWrapStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setAlignment(257);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(102, 102, 153));
        return style;
    }

    /**
     * Like createLockedYellowNoneStyle, but with alignment 1792 instead of 257.
     */
    static CellStyle2 createLockedYellowNoneTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setAlignment(1792);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(128, 128, 0));
        style.setBorder(0, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * All four borders are thin: three sides in rgb(128, 128, 128) and index 4 in black.
     */
    static CellStyle2 createGrayFourThinMixedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3 and 4 only.
     */
    static CellStyle2 createFourThinSidesElevenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold white text on solid black, with no size change. createLockedCenteredTwoStyle forwards
     * here, while createLockedCenteredNavyThreeStyle and createLockedCenteredNavyFourStyle repeat
     * these calls.
     */
    static CellStyle2 createLockedCenteredStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * Forwards to createFourThinSidesTenStyle.
     */
    static CellStyle2 createFourThinSidesTwelveStyle(Workbook2 workbook) {
        return createFourThinSidesTenStyle(workbook);
    }

    /**
     * Bold text with alignment 257. createLockedWrapThinStyle is identical.
     */
    static CellStyle2 createLockedWrapStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(257);
        return style;
    }

    /**
     * Bold text, alignment 257 and a medium black border at index 0.
     */
    static CellStyle2 createLockedMediumTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(257);
        style.setBorder(0, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin rgb(128, 128, 128) borders at 3, 4 and 5, with none at index 0.
     */
    static CellStyle2 createGrayThinThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesThirteenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The calls of createLockedCenteredStyle plus alignment 259. createLockedCenteredNavyTwoStyle
     * forwards here.
     */
    static CellStyle2 createLockedCenteredNavyStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        style.setAlignment(259);
        return style;
    }

    /**
     * Forwards to createLockedCenteredStyle.
     */
    static CellStyle2 createLockedCenteredTwoStyle(Workbook2 workbook) {
        return createLockedCenteredStyle(workbook);
    }

    /**
     * Bold font in rgb(128, 128, 128) with alignment 257. createLockedGrayFillThinStyle is
     * identical.
     */
    static CellStyle2 createLockedGrayFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(128, 128, 128));
        style.setAlignment(257);
        return style;
    }

    /**
     * Bold text, alignment 1792 and a medium black border at index 0.
     */
    static CellStyle2 createLockedMediumWrapStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(1792);
        style.setBorder(0, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 0 and then 4.
     */
    static CellStyle2 createThinTopBottomThreeAltStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlyFiveAltStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Bold 11-point text, alignment 257 and a thin black border at index 0.
     * createLockedWrapThinTopTwoStyle forwards here.
     */
    static CellStyle2 createLockedWrapThinTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.setAlignment(257);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Forwards to createLockedCenteredNavyStyle.
     */
    static CellStyle2 createLockedCenteredNavyTwoStyle(Workbook2 workbook) {
        return createLockedCenteredNavyStyle(workbook);
    }

    /**
     * Bold font in rgb(128, 128, 128) only. createGrayFillBorderStyle is identical.
     */
    static CellStyle2 createLockedGrayFillTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(128, 128, 128));
        return style;
    }

    /**
     * A non-bold font in rgb(128, 128, 0) with alignment 257.
     */
    static CellStyle2 createGreenFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.rgb(128, 128, 0));
        style.setAlignment(257);
        return style;
    }

    /**
     * Bold text with a thin index-5 border in rgb(128, 128, 128) and fill rgb(128, 128, 0).
     */
    static CellStyle2 createLockedGrayThinTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(5, "thin", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(128, 128, 0));
        return style;
    }

    /**
     * The same calls as createLockedThinBottomStyle.
     */
    static CellStyle2 createLockedFourThinBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Forwards to createLockedWrapThinTopStyle.
     */
    static CellStyle2 createLockedWrapThinTopTwoStyle(Workbook2 workbook) {
        return createLockedWrapThinTopStyle(workbook);
    }

    /**
     * Bold text on the rgb(192, 192, 192) fill. createLockedLightGrayStyleAlt is identical.
     */
    static CellStyle2 createLockedLightGrayStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * A non-bold font in rgb(128, 128, 128) with alignment 257.
     */
    static CellStyle2 createGrayFillWideStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.rgb(128, 128, 128));
        style.setAlignment(257);
        return style;
    }

    /**
     * The font and a hair border at index 4 share rgb(128, 128, 0).
     */
    static CellStyle2 createGreenFillHairStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.rgb(128, 128, 0));
        style.setBorder(4, "hair", 2, Color2.rgb(128, 128, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 4, 5 and 0.
     */
    static CellStyle2 createFourThinSidesFourteenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font in rgb(128, 128, 0) on fill rgb(51, 51, 0).
     */
    static CellStyle2 createLockedOliveFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(128, 128, 0));
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(51, 51, 0));
        return style;
    }

    /**
     * Bold plus thin black at index 0.
     */
    static CellStyle2 createLockedThinTopLeftStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Alignment 1792 only.
     */
    static CellStyle2 createWrapStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setAlignment(1792);
        return style;
    }

    /**
     * Bold plus thin black at index 5.
     */
    static CellStyle2 createLockedThinTopFourStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Font colour rgb(128, 128, 128) only.
     */
    static CellStyle2 createGrayFillAltStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.rgb(128, 128, 128));
        return style;
    }

    /**
     * The same calls as createLockedMediumNoneStyle.
     */
    static CellStyle2 createLockedCenteredNoneStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        style.setBorder(3, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text with "none" at 3, 4 and 5 and thin black at 0. createLockedThinTopBottomFourStyle
     * is identical.
     */
    static CellStyle2 createNoneMixedBordersStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3 and 4.
     */
    static CellStyle2 createThinTopTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Fill only, the same as createGrayFillStyle.
     */
    static CellStyle2 createLightGrayFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * 11-point font with alignment 257. createUnderlinedStyle keeps only the setSize(11) call.
     */
    static CellStyle2 createWideUnderlinedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setSize(11);
        style.setAlignment(257);
        return style;
    }

    /**
     * Bold font in rgb(128, 128, 128) with a dashed rgb(128, 128, 128) border at index 5.
     */
    static CellStyle2 createLockedGrayDashedTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(128, 128, 128));
        style.setBorder(5, "dashed", 2, Color2.rgb(128, 128, 128).getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text with dashed black at 5 and thin black at 0.
     */
    static CellStyle2 createLockedDashedThinTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(5, "dashed", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * A single thin border at index 3 in rgb(128, 128, 0).
     */
    static CellStyle2 createNoneThinTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.rgb(128, 128, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * Bold plus five thin black borders at 3, 4, 5, 0 and 8, the calls of createFiveThinSidesStyle
     * with bold added.
     */
    static CellStyle2 createFiveBorderMixedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(8, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Identical to createNoneTopBorderStyle.
     */
    static CellStyle2 createNoneTopTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text, rotation 90, alignment 257 and four thin black borders. It makes no setSize or
     * font colour call, unlike createOliveRotatedStyle.
     */
    static CellStyle2 createRotatedYellowStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setRotation(90);
        style.setAlignment(257);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * setSize(11) only.
     */
    static CellStyle2 createUnderlinedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setSize(11);
        return style;
    }

    /**
     * Alignment 257 set before the rgb(192, 192, 192) fill. createGrayFillCenteredStyle is
     * identical.
     */
    static CellStyle2 createLightGrayThinFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setAlignment(257);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * Forwards to createFourThinSidesTenStyle.
     */
    static CellStyle2 createDefaultBorderDeltaStyle(Workbook2 workbook) {
        return createFourThinSidesTenStyle(workbook);
    }

    /**
     * Thin black at 4 and 7.
     */
    static CellStyle2 createThinTopBottomEightStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(7, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * "none" at 3 and 5 with thin black at 0, and no font change. createLockedNoneTopStyle makes
     * the text bold and puts the "none" pair at 4 and 5.
     */
    static CellStyle2 createNoneDarkMixedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 4 only.
     */
    static CellStyle2 createThinTopOnlyEightStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The same calls as createLockedFourThinStyle; setRotation is not called.
     */
    static CellStyle2 createLockedThinTopRotatedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Italic instead of bold, with alignment 257 and the rgb(192, 192, 192) fill.
     */
    static CellStyle2 createLockedGreyWrapStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setItalic(true);
        style.setAlignment(257);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * Bold text, alignment 257 and thin black at index 0.
     */
    static CellStyle2 createLockedThinTopCenteredStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(257);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The same calls as createLockedCenteredRightTwoStyle.
     */
    static CellStyle2 createLockedCenteredUnderlineStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * Same body as createConditionalThreeBorderStyle.
     */
    static CellStyle2 createConditionalThreeBorderTwoStyle(Workbook2 workbook, boolean isSelected) {
        CellStyle2 style = new CellStyle2(workbook);
        if (isSelected) {
            style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        }
        return style;
    }

    /**
     * Bold font in rgb(51, 51, 153) on the rgb(192, 192, 192) fill.
     */
    static CellStyle2 createLockedNavyFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(51, 51, 153));
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * Italic white font on fill rgb(51, 51, 51). createLockedCenteredHiddenStyle adds alignment
     * 1802.
     */
    static CellStyle2 createHiddenCenteredStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.WHITE);
        style.getFont().setItalic(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(51, 51, 51));
        return style;
    }

    /**
     * Alignment 1802 only.
     */
    static CellStyle2 createHiddenWideStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setAlignment(1802);
        return style;
    }

    /**
     * The same calls as createLightGrayThinFillStyle.
     */
    static CellStyle2 createGrayFillCenteredStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setAlignment(257);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlySixStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * The same calls as createLockedCenteredThickStyle.
     */
    static CellStyle2 createLockedCenteredWideStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        style.setAlignment(259);
        return style;
    }

    /**
     * White bold font on solid black, with no size change. createDefaultBorderCopyStyle forwards
     * here, so that factory also returns a style with no border call.
     */
    static CellStyle2 createLockedCenteredRightStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.WHITE);
        style.getFont().setBold(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesFifteenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thick black at index 3.
     */
    static CellStyle2 createThickTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3 and 4.
     */
    static CellStyle2 createThinTopBottomNineStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text, alignment 1792 and the rgb(192, 192, 192) fill.
     */
    static CellStyle2 createLockedGreenWrapStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(1792);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * The same calls as createLockedGrayFillStyle.
     */
    static CellStyle2 createLockedGrayFillThinStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(128, 128, 128));
        style.setAlignment(257);
        return style;
    }

    /**
     * Bold 11-point white text on fill rgb(128, 128, 128).
     */
    static CellStyle2 createLockedGrayCenteredThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(128, 128, 128));
        return style;
    }

    /**
     * Same body as createConditionalLockedThreeStyle: always bold, with borders at 3, 4 and 5 only
     * when isSelected is true.
     */
    static CellStyle2 createConditionalLockedFiveStyle(Workbook2 workbook, boolean isSelected) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        if (isSelected) {
            style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        }
        return style;
    }

    /**
     * The same calls as createLockedFourThinStyle.
     */
    static CellStyle2 createLockedFourThinStyleAlt(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text with medium black borders at 5 and 0.
     */
    static CellStyle2 createLockedMediumBottomTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(5, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text on fill rgb(128, 128, 0), with no font colour set.
     */
    static CellStyle2 createLockedGreenCenteredStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(128, 128, 0));
        return style;
    }

    /**
     * Bold 11-point text with thin black at index 0.
     */
    static CellStyle2 createLockedUnderlinedThinStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font in rgb(128, 128, 128) only.
     */
    static CellStyle2 createGrayFillBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(128, 128, 128));
        return style;
    }

    /**
     * Bold text on the rgb(192, 192, 192) fill with thick black at index 3.
     */
    static CellStyle2 createLockedGrayThickTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        style.setBorder(3, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesSixteenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3 and 4.
     */
    static CellStyle2 createThinTopBottomFourAltStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 5 only.
     */
    static CellStyle2 createThinTopOnlyNineStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesSeventeenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * White font on solid black, without bold.
     */
    static CellStyle2 createLockedCenteredBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * Font in rgb(51, 51, 51) with alignment 257. createDarkGrayFillHiddenStyle is identical.
     */
    static CellStyle2 createDarkGrayHiddenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.rgb(51, 51, 51));
        style.setAlignment(257);
        return style;
    }

    /**
     * The same calls as createLockedLightGrayStyle.
     */
    static CellStyle2 createLockedLightGrayStyleAlt(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * Same body as createConditionalThreeBorderStyle.
     */
    static CellStyle2 createConditionalThreeBorderThreeStyle(Workbook2 workbook, boolean isSelected) {
        CellStyle2 style = new CellStyle2(workbook);
        if (isSelected) {
            style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        }
        return style;
    }

    /**
     * Bold 11-point font in rgb(51, 51, 153) on the rgb(192, 192, 192) fill, with thick black at
     * index 0. The colour here is set before the size.
     */
    static CellStyle2 createLockedNavyThickStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(51, 51, 153));
        style.getFont().setSize(11);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        style.setBorder(0, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 3 and medium black at index 0.
     */
    static CellStyle2 createThinTopMediumBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin rgb(128, 0, 0) borders at 3 and 4, with no alignment.
     */
    static CellStyle2 createMaroonThinTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 3 only.
     */
    static CellStyle2 createThinTopOnlyTenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Font colour rgb(51, 51, 51) only. createDarkGrayHiddenTwoStyle is identical.
     */
    static CellStyle2 createDarkGrayFillOnlyStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.rgb(51, 51, 51));
        return style;
    }

    /**
     * White font on solid black with a thick border at index 3 in rgb(150, 150, 150), the only use
     * of that colour in this class.
     */
    static CellStyle2 createCenteredThickGrayStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        style.setBorder(3, "thick", 2, Color2.rgb(150, 150, 150).getArgb(), 0.0);
        return style;
    }

    /**
     * The same calls as createLockedFourThinStyle.
     */
    static CellStyle2 createFourThinLockedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold white 11-point text on rgb(102, 102, 153), with thick black at 0 and "none" at 8.
     */
    static CellStyle2 createLockedPurpleThinBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.getFont().setSize(11);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(102, 102, 153));
        style.setBorder(0, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(8, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 3 only.
     */
    static CellStyle2 createThinTopOnlyElevenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text with rgb(128, 0, 0) borders: thick at 5 and thin at 0.
     */
    static CellStyle2 createLockedRedThickStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(5, "thick", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * Bold white font, thin black at 0 and "none" at 8, with the rgb(51, 51, 51) fill applied
     * last.
     */
    static CellStyle2 createLockedNavyCenteredStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(8, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(51, 51, 51));
        return style;
    }

    /**
     * The same calls as createLockedCenteredStyle.
     */
    static CellStyle2 createLockedCenteredNavyThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * Thin black at 4, 5 and 0.
     */
    static CellStyle2 createFourThinSidesSeventeenAltStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Same body as createConditionalThreeBorderStyle.
     */
    static CellStyle2 createConditionalThreeBorderFourStyle(Workbook2 workbook, boolean isSelected) {
        CellStyle2 style = new CellStyle2(workbook);
        if (isSelected) {
            style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        }
        return style;
    }

    /**
     * Bold text on the rgb(192, 192, 192) fill with thin black at 5 and 0.
     */
    static CellStyle2 createLockedThinTopBottomThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold plus thin black at index 3.
     */
    static CellStyle2 createLockedThinTopOnlyStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin rgb(128, 0, 0) at index 3, the same call as createRedThinTopTwoStyle.
     */
    static CellStyle2 createMaroonThinTopTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.rgb(128, 0, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * The same calls as createLockedThinBottomStyle.
     */
    static CellStyle2 createLockedFourThinTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Forwards to createFourThinSidesTenStyle.
     */
    static CellStyle2 createDefaultBorderEchoStyle(Workbook2 workbook) {
        return createFourThinSidesTenStyle(workbook);
    }

    /**
     * Italic only; it calls no other factory, so it does not follow edits made to
     * createLockedStyle.
     */
    static CellStyle2 createLockedHiddenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setItalic(true);
        return style;
    }

    /**
     * 9-point bold text with alignment 1802. createLockedSmallUnderlinedStyle sets the same values
     * with bold before size.
     */
    static CellStyle2 createLockedTwelveTextStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setSize(9);
        style.getFont().setBold(true);
        style.setAlignment(1802);
        return style;
    }

    /**
     * Thin black at 5 and 0.
     */
    static CellStyle2 createThinTopBottomFiveAltStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 3 only.
     */
    static CellStyle2 createThinTopOnlyTwelveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at index 3 only.
     */
    static CellStyle2 createThinTopOnlyThirteenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 4, 5 and 0.
     */
    static CellStyle2 createFourThinSidesEighteenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold 11-point white text on solid black, with no alignment. createLockedDefaultStyle
     * forwards here, while createLockedCenteredRightThreeStyle and
     * createLockedCenteredUnderlineStyle copy the calls.
     */
    static CellStyle2 createLockedCenteredRightTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * The same calls as createLockedCenteredRightTwoStyle.
     */
    static CellStyle2 createLockedCenteredRightThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * Same body as createConditionalThreeBorderStyle.
     */
    static CellStyle2 createConditionalThreeBorderFiveStyle(Workbook2 workbook, boolean isSelected) {
        CellStyle2 style = new CellStyle2(workbook);
        if (isSelected) {
            style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
            style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        }
        return style;
    }

    /**
     * Bold font in rgb(102, 102, 153) on the rgb(192, 192, 192) fill, with thin black at 3, thick
     * black at 0 and "none" at 7 and 8.
     */
    static CellStyle2 createLockedPurpleMixedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(102, 102, 153));
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(7, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(8, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesNineteenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3 and 4 only.
     */
    static CellStyle2 createFourThinSidesTwentyStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold plus rotation 90, with the font size unchanged.
     */
    static CellStyle2 createLockedRotatedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setRotation(90);
        return style;
    }

    /**
     * Bold 11-point white text on black with alignment 259. createHiddenTextStyle forwards here.
     */
    static CellStyle2 createLockedCenteredRightFourStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        style.setAlignment(259);
        return style;
    }

    /**
     * Thick black at 3 and 5.
     */
    static CellStyle2 createThickTopBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Four thin black sides. createFourThinSidesTwentyTwoStyle forwards here, not to
     * createFourThinSidesTenStyle.
     */
    static CellStyle2 createFourThinSidesTwentyOneStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Forwards to createFourThinSidesTwentyOneStyle.
     */
    static CellStyle2 createFourThinSidesTwentyTwoStyle(Workbook2 workbook) {
        return createFourThinSidesTwentyOneStyle(workbook);
    }

    /**
     * Thin black at index 4 only.
     */
    static CellStyle2 createThinTopNineStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3, 4, 5, 7 and 0, with index 7 set before 0.
     */
    static CellStyle2 createFourThinSidesTwentyThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(7, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Medium black at 3 and 4 and thin black at 5 and 0, then alignment 257.
     */
    static CellStyle2 createMediumTopThinStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setAlignment(257);
        return style;
    }

    /**
     * Bold 11-point text, alignment 257 and fill rgb(255, 255, 204).
     */
    static CellStyle2 createLockedYellowWrapStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.setAlignment(257);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(255, 255, 204));
        return style;
    }

    /**
     * Forwards to createFourThinSidesTenStyle.
     */
    static CellStyle2 createDefaultBorderFoxtrotStyle(Workbook2 workbook) {
        return createFourThinSidesTenStyle(workbook);
    }

    /**
     * "none" at 3 and 5 with thin black at 4 and 0.
     */
    static CellStyle2 createNoneThinMixedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesTwentyFourStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The same calls as createNoneMixedBordersStyle.
     */
    static CellStyle2 createLockedThinTopBottomFourStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlySevenAltStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Bold with thin black at 3, 5 and 0.
     */
    static CellStyle2 createLockedThinTopFiveAltStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The same calls as createLockedWrapStyle.
     */
    static CellStyle2 createLockedWrapThinStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(257);
        return style;
    }

    /**
     * Bold 11-point font in rgb(153, 51, 0). createLockedBrownWrapTwoStyle adds alignment 259.
     */
    static CellStyle2 createLockedBrownWrapStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.rgb(153, 51, 0));
        return style;
    }

    /**
     * Forwards to createLockedCenteredRightStyle, so the result has white bold text on solid black
     * and no border call.
     */
    static CellStyle2 createDefaultBorderCopyStyle(Workbook2 workbook) {
        return createLockedCenteredRightStyle(workbook);
    }

    /**
     * Thin black at index 4 only.
     */
    static CellStyle2 createThinTopOnlyFourteenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold plus the six thin black borders of createSixSideThinStyle, written out here instead of
     * delegating.
     */
    static CellStyle2 createLockedSixSideThinStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(7, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(8, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold white text on solid black, with index 3 medium and 4, 5 and 0 thin; the fill is set
     * after the borders.
     */
    static CellStyle2 createMediumTopBottomLockedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setBorder(3, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * Medium black at index 3, the same call as createMediumTopBorderStyle.
     */
    static CellStyle2 createMediumTopOnlyStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlyEightStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * The calls of createLockedBrownWrapStyle plus alignment 259.
     */
    static CellStyle2 createLockedBrownWrapTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.getFont().setColor(Color2.rgb(153, 51, 0));
        style.setAlignment(259);
        return style;
    }

    /**
     * The same calls as createLockedFourThinStyle.
     */
    static CellStyle2 createLockedFourThinTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 4, 5 and 0.
     */
    static CellStyle2 createThinTopBottomTenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text with "none" at 4 and 5 and thin black at 0. createLockedWrapNoneStyle adds
     * alignment 1802.
     */
    static CellStyle2 createLockedNoneTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(4, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlyNineStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Thin black at 3 and 4.
     */
    static CellStyle2 createFourThinSidesTwentySixStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font in rgb(51, 51, 51) with alignment 257.
     */
    static CellStyle2 createLockedDarkGrayWrapStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(51, 51, 51));
        style.setAlignment(257);
        return style;
    }

    /**
     * Bold white text, alignment 257 and fill rgb(0, 0, 128). createLockedNavyWrapTwoStyle is
     * identical, and the Three variant uses alignment 1792.
     */
    static CellStyle2 createLockedNavyWrapStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setAlignment(257);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(0, 0, 128));
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlyTenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Bold text, alignment 1802, "none" at 5 and then 4, and thin black at 0. These are the
     * settings of createLockedWrapNoneStyle with the two "none" calls in reverse order.
     */
    static CellStyle2 createLockedWrapTwelveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(1802);
        style.setBorder(5, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text, alignment 1802 and four thin black borders. createLockedWrapFourThinStyle is
     * identical.
     */
    static CellStyle2 createLockedWrapThinTopThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(1802);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Fill only, the same as createGrayFillStyle.
     */
    static CellStyle2 createThinFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesTwentySevenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font in rgb(51, 51, 51), with no alignment.
     */
    static CellStyle2 createLockedDarkGrayStyle2(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(51, 51, 51));
        return style;
    }

    /**
     * The same calls as createLockedNavyWrapStyle.
     */
    static CellStyle2 createLockedNavyWrapTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setAlignment(257);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(0, 0, 128));
        return style;
    }

    /**
     * Thin black at 3 and 4.
     */
    static CellStyle2 createFourThinSidesTwentyEightStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text, alignment 1802 and the six thin black borders at 3, 4, 5, 0, 7 and 8.
     */
    static CellStyle2 createLockedWrapTwelveBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(1802);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(7, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(8, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text on fill rgb(255, 255, 204) with four thin black borders.
     */
    static CellStyle2 createLockedYellowThinStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(255, 255, 204));
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold plus thin black at index 0.
     */
    static CellStyle2 createLockedThinTopLeftTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlyElevenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * The same calls as createDarkGrayHiddenStyle.
     */
    static CellStyle2 createDarkGrayFillHiddenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.rgb(51, 51, 51));
        style.setAlignment(257);
        return style;
    }

    /**
     * createLockedNavyWrapStyle with alignment 1792 instead of 257.
     */
    static CellStyle2 createLockedNavyWrapThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setAlignment(1792);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(0, 0, 128));
        return style;
    }

    /**
     * "none" at index 8 only.
     */
    static CellStyle2 createNoneHiddenTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(8, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text, alignment 1802, "none" at 4 and then 5, and thin black at 0.
     */
    static CellStyle2 createLockedWrapNoneStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(1802);
        style.setBorder(4, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Both bold and italic, on fill rgb(255, 255, 204), with thin black at 5 and thick black at 0.
     * createLockedThickFourStyle has no italic and adds "none" at 8.
     */
    static CellStyle2 createLockedThickTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setItalic(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(255, 255, 204));
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The same calls as createLockedCenteredStyle.
     */
    static CellStyle2 createLockedCenteredNavyFourStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * The same calls as createLockedFourThinStyle.
     */
    static CellStyle2 createLockedFourThinThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Font colour rgb(51, 51, 51) only.
     */
    static CellStyle2 createDarkGrayHiddenTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.rgb(51, 51, 51));
        return style;
    }

    /**
     * Bold text, alignment 257 and a thin border at index 0 in rgb(153, 51, 0).
     * createLockedWrapHairStyle makes the same calls.
     */
    static CellStyle2 createLockedWrapTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(257);
        style.setBorder(0, "thin", 2, Color2.rgb(153, 51, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * White bold text on solid black with "none" at 3 and 4 and thin black at 0.
     */
    static CellStyle2 createLockedNoneThinMixedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.WHITE);
        style.getFont().setBold(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        style.setBorder(3, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The same calls as createLockedWrapThinTopThreeStyle.
     */
    static CellStyle2 createLockedWrapFourThinStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(1802);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold with thin black at 5 and 0.
     */
    static CellStyle2 createLockedThinTopBottomFiveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text, thin black at 0, then the rgb(192, 192, 192) fill.
     */
    static CellStyle2 createLockedThinTopFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(192, 192, 192));
        return style;
    }

    /**
     * Bold plus thin black at index 0.
     */
    static CellStyle2 createLockedThinTopTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold 11-point text with thick black at index 0 and no fill.
     */
    static CellStyle2 createLockedThickBottomStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.setBorder(0, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The same calls as createLockedWrapTopStyle: the index-0 border is "thin" in rgb(153, 51, 0).
     */
    static CellStyle2 createLockedWrapHairStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(257);
        style.setBorder(0, "thin", 2, Color2.rgb(153, 51, 0).getArgb(), 0.0);
        return style;
    }

    /**
     * Bold with thin black at 5 and 0.
     */
    static CellStyle2 createLockedThinTopBottomSixStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold 11-point font only.
     */
    static CellStyle2 createLockedCenteredElevenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        return style;
    }

    /**
     * Thin black at index 8 only.
     */
    static CellStyle2 createThinTopEightStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(8, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold with thin black at 4, 5 and 0.
     */
    static CellStyle2 createLockedFourThinFourStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold font in rgb(255, 204, 0) on solid black.
     */
    static CellStyle2 createLockedYellowCenteredStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(255, 204, 0));
        style.setFillPattern(1);
        style.setFillColor(Color2.BLACK);
        return style;
    }

    /**
     * Thin black at 3 and 4.
     */
    static CellStyle2 createFourThinSidesTwentyNineStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold white text, alignment 1792, fill rgb(128, 128, 128) and "none" at index 0.
     */
    static CellStyle2 createLockedWrapNoneFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setAlignment(1792);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(128, 128, 128));
        style.setBorder(0, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 5 and 0.
     */
    static CellStyle2 createThinTopBottomElevenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold plus medium black at index 0.
     */
    static CellStyle2 createLockedMediumTopTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(0, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold text on rgb(255, 255, 204), with thin black at 5, thick black at 0 and "none" at 8.
     */
    static CellStyle2 createLockedThickFourStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(255, 255, 204));
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thick", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(8, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 4, 5 and 0 with no bold, unlike createLockedFourThinFourStyle.
     */
    static CellStyle2 createLockedFourThinFiveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesThirtyStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold 11-point text on rgb(255, 255, 204), with no alignment.
     */
    static CellStyle2 createLockedCenteredTwelveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(11);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(255, 255, 204));
        return style;
    }

    /**
     * Bold font in rgb(0, 0, 128), alignment 257, and a thick border at index 0 in rgb(51, 51,
     * 153); the font and border colours differ.
     */
    static CellStyle2 createLockedNavyThinFillStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(0, 0, 128));
        style.setAlignment(257);
        style.setBorder(0, "thick", 2, Color2.rgb(51, 51, 153).getArgb(), 0.0);
        return style;
    }

    /**
     * "none" at 3, 4 and 8.
     */
    static CellStyle2 createNoneThreeBorderStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "none", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(8, "none", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Medium black at index 0 only.
     */
    static CellStyle2 createMediumTopTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(0, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlyTwelveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Bold text, alignment 1802 and thin black at index 0.
     */
    static CellStyle2 createLockedWrapThinTopFourStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setAlignment(1802);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3 and 4.
     */
    static CellStyle2 createThinTopBottomTwelveStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlyThirteenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Bold font in rgb(0, 0, 128) only.
     */
    static CellStyle2 createLockedNavyFillTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(0, 0, 128));
        return style;
    }

    /**
     * Four thin black sides, written out again.
     */
    static CellStyle2 createFourThinSidesThirtyOneStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * The same calls as createLockedGrayCenteredStyle.
     */
    static CellStyle2 createLockedCenteredDarkStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.WHITE);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(51, 51, 51));
        return style;
    }

    /**
     * Thin black at index 3 only.
     */
    static CellStyle2 createThinTopThreeStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Medium black at 3 and 4, then alignment 1802.
     */
    static CellStyle2 createMediumTopBottomTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        style.setAlignment(1802);
        return style;
    }

    /**
     * 9-point bold text with alignment 1802. These are the values of createLockedTwelveTextStyle,
     * which calls setSize before setBold.
     */
    static CellStyle2 createLockedSmallUnderlinedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setSize(9);
        style.setAlignment(1802);
        return style;
    }

    /**
     * The bold font and a thin index-0 border share rgb(51, 51, 51).
     */
    static CellStyle2 createLockedDarkGrayThinStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.getFont().setColor(Color2.rgb(51, 51, 51));
        style.setBorder(0, "thin", 2, Color2.rgb(51, 51, 51).getArgb(), 0.0);
        return style;
    }

    /**
     * The font and a dashed border at index 3 share rgb(0, 0, 128), with alignment 257.
     */
    static CellStyle2 createNavyDashedStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.rgb(0, 0, 128));
        style.setAlignment(257);
        style.setBorder(3, "dashed", 2, Color2.rgb(0, 0, 128).getArgb(), 0.0);
        return style;
    }

    /**
     * The same calls as createLockedFourThinStyle.
     */
    static CellStyle2 createLockedFourThinSixStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Italic white text on rgb(51, 51, 51) with alignment 1802.
     */
    static CellStyle2 createLockedCenteredHiddenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.WHITE);
        style.getFont().setItalic(true);
        style.setAlignment(1802);
        style.setFillPattern(1);
        style.setFillColor(Color2.rgb(51, 51, 51));
        return style;
    }

    /**
     * Bold only.
     */
    static CellStyle2 createLockedOnlyFourteenStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setBold(true);
        return style;
    }

    /**
     * Medium black at index 3 and thin black at index 4.
     */
    static CellStyle2 createMediumThinTopStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "medium", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 3 and 4.
     */
    static CellStyle2 createThinTopBottomTwoAltStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(3, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }

    /**
     * Forwards to createFourThinSidesTenStyle, the last of the nine factories that do so.
     */
    static CellStyle2 createDefaultBorderGolfStyle(Workbook2 workbook) {
        return createFourThinSidesTenStyle(workbook);
    }

    /**
     * The font and a dashed border at index 4 share rgb(0, 0, 128), with no alignment.
     * createNavyDashedStyle puts its dashed border at index 3 and adds alignment 257.
     */
    static CellStyle2 createNavyDashedTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.getFont().setColor(Color2.rgb(0, 0, 128));
        style.setBorder(4, "dashed", 2, Color2.rgb(0, 0, 128).getArgb(), 0.0);
        return style;
    }

    /**
     * Thin black at 4, 5 and 0.
     */
    static CellStyle2 createFourThinSidesThirtyTwoStyle(Workbook2 workbook) {
        CellStyle2 style = new CellStyle2(workbook);
        style.setBorder(4, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(5, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        style.setBorder(0, "thin", 2, Color2.BLACK.getArgb(), 0.0);
        return style;
    }
}
