package app.layout;

/**
 * Converters from the enumerations of the binary workbook (XLSB) records to the codes the
 * workbook model keeps.
 */
final class Bytes {

    private Bytes() {
    }

    /** The CellStyle2 horizontal alignment code of a horizontal alignment field (see BorderStyle). */
    static int toHAlign(int code) {
        return BorderStyle.fromCode(code, false);
    }

    /** The CellStyle2 vertical alignment code of a vertical alignment field (see BorderStyle). */
    static int toVAlign(int code) {
        return BorderStyle.fromCode(code, true);
    }

    /**
     * The fill pattern of a fill's pattern field: 0 none, 1 solid, 2 to 4 the 50%, 75% and 25%
     * grays, 5 to 16 the dark and light stripes, grids and trellises, 17 and 18 the 12.5% and
     * 6.25% grays -- the numbering the style keeps; other values give no fill (0).
     */
    static int toAlignType(int code) {
        return code >= 0 && code <= 18 ? code : 0;
    }

    /**
     * The border line style of a border field: 0 none, 1 thin, 2 medium, 3 dashed, 4 dotted, 5
     * thick, 6 double, 7 hair, 8 medium dashed, 9 dash-dot, 10 medium dash-dot, 11 dash-dot-dot,
     * 12 medium dash-dot-dot, 13 slanted dash-dot (the BorderLine codes); other values give none.
     */
    static int toBorderKind(int code) {
        return code >= 0 && code <= 13 ? code : 0;
    }

    /**
     * The font underline type of an underline field: 0 none, 1 single, 2 double; the accounting
     * forms (0x21, 0x22) give single and double; other values none.
     */
    static int toTextAlign(int code) {
        switch (code) {
            case 1:
            case 0x21:
                return 1;
            case 2:
            case 0x22:
                return 2;
            default:
                return 0;
        }
    }

    /** The script of a font's script field: 0 none, 1 superscript, 2 subscript; other values none. */
    static int toVertAlign(int code) {
        return code == 1 || code == 2 ? code : 0;
    }

    /** The rule operator code of a conditional format rule's comparison operator (see ConditionalFormat.operatorOf). */
    static int toRuleOperator(int code) {
        return ConditionalFormat.operatorOf(code);
    }

    private static final String[] BUILT_IN_STYLES = {
        "Normal", "RowLevel_", "ColLevel_", "Comma", "Currency", "Percent", "Comma [0]", "Currency [0]",
        "Hyperlink", "Followed Hyperlink", "Note", "Warning Text", "Emphasis 1", "Emphasis 2", "Emphasis 3",
        "Title", "Heading 1", "Heading 2", "Heading 3", "Heading 4", "Input", "Output", "Calculation",
        "Check Cell", "Linked Cell", "Total", "Good", "Bad", "Neutral",
        "Accent1", "20% - Accent1", "40% - Accent1", "60% - Accent1",
        "Accent2", "20% - Accent2", "40% - Accent2", "60% - Accent2",
        "Accent3", "20% - Accent3", "40% - Accent3", "60% - Accent3",
        "Accent4", "20% - Accent4", "40% - Accent4", "60% - Accent4",
        "Accent5", "20% - Accent5", "40% - Accent5", "60% - Accent5",
        "Accent6", "20% - Accent6", "40% - Accent6", "60% - Accent6",
        "Explanatory Text" };

    /**
     * The name of a built-in cell style: its built-in id (0 Normal, 3 Comma, 8 Hyperlink ...) and,
     * for the outline styles RowLevel_n and ColLevel_n (ids 1 and 2), the outline level from 0.
     * Null for an id outside the list.
     */
    static String toSheetName(int builtInId, int level) {
        if (builtInId < 0 || builtInId >= BUILT_IN_STYLES.length) {
            return null;
        }
        String name = BUILT_IN_STYLES[builtInId];
        return builtInId == 1 || builtInId == 2 ? name + (level + 1) : name;
    }

    /**
     * The iSrcType of a pivot cache source record (BrtBeginPCDSource) for a cache source kind:
     * 0 a sheet range (kind 1), 1 external data (2), 2 consolidation ranges (4), 3 scenarios (8);
     * other kinds give the sheet source (0).
     */
    static int toValue(byte kind) {
        switch (kind) {
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * The table style element type of a table style element record (tseType: 0 whole table, 1
     * header row, 2 total row, 3 first column, 4 last column, 5 and 6 the row stripes, 7 and 8 the
     * column stripes, 9 to 12 the header and total corner cells, 13 to 27 the pivot table
     * subtotal, header and page field elements), the offset a CellRef4 keeps; the numbering is
     * the same in the binary and the BIFF8 records. Any other value is no element: the readers
     * skip the record on the exception.
     */
    static int toCellType(int code) {
        if (code < 0 || code > 27) {
            throw new IllegalArgumentException("table style element type " + code);
        }
        return code;
    }

    /** The font scheme of a font's scheme field (0 none, 1 major, 2 minor, as TextRun keeps it); other values none. */
    static int toSlotIndex(byte code) {
        return code == 1 || code == 2 ? code : 0;
    }
}
