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
     * The built-in style id of a style name (the inverse of toSheetName without the level): its
     * index in the built-in names, compared ignoring case, the outline styles "RowLevel" and
     * "ColLevel" without their "_" (the caller has cut off the level digits); -1 when the name is not
     * a built-in one.
     */
    static int findIndex(String name) {
        if (name == null) {
            return -1;
        }
        for (int i = 0; i < BUILT_IN_STYLES.length; i++) {
            String builtIn = BUILT_IN_STYLES[i];
            if (builtIn.endsWith("_")) {
                builtIn = builtIn.substring(0, builtIn.length() - 1);
            }
            if (builtIn.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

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

    /**
     * The table style element type of a BIFF8 TableStyleElement record (the same numbering as the
     * binary workbook's tseType, see toCellType), the offset a CellRef4 keeps; other values are no
     * element and throw (the reader skips the record).
     */
    static int toStyleId(int code) {
        return toCellType(code);
    }

    /**
     * The tseType a TableStyleElement record is written with for a CellRef4 offset: the same
     * numbering (the writer overrides the offsets it keeps for chart sheets itself).
     */
    static int mapColor(int offset) {
        return offset;
    }

    /**
     * The font scheme byte of an XLSB font or DXF font-scheme property (BrtFont bFontScheme,
     * xfProp 37): 0 none, 1 major, 2 minor, from a scheme in the same numbering; null or any
     * other value gives 0 (none).
     */
    static byte toNumberFormatCode(Integer fontScheme) {
        if (fontScheme == null) {
            return 0;
        }
        int scheme = fontScheme.intValue();
        return scheme == 1 || scheme == 2 ? (byte) scheme : 0;
    }

    /** The underline field (uls) of a font underline type (0 none, 1 single, 2 double; the inverse of toTextAlign). */
    static int toAlignmentCode(int underline) {
        return underline == 1 || underline == 2 ? underline : 0;
    }

    /** The fill pattern field of a style's fill pattern (the same numbering, 0 to 18; the inverse of toAlignType). */
    static int toHorizontalCode(int fillPattern) {
        return toAlignType(fillPattern);
    }

    /** The horizontal alignment field of a CellStyle2 horizontal alignment code (the inverse of toHAlign). */
    static int toLeftBorderCode(int alignment) {
        return BorderStyle.encode(alignment, false);
    }

    /** The vertical alignment field of a CellStyle2 vertical alignment code (the inverse of toVAlign). */
    static int toRightBorderCode(int alignment) {
        return BorderStyle.encode(alignment, true);
    }

    /** The border style field of a BorderLine line style (the same numbering, 0 to 13; the inverse of toBorderKind). */
    static int toLineStyleCode(int lineStyle) {
        return toBorderKind(lineStyle);
    }

    /**
     * The icon set of an icon set rule's set field (KPISets: 0 3Arrows ... 16 5Quarters, 17 3Stars,
     * 18 3Triangles, 19 5Boxes, -1 no icons) as CharMapping keeps it (IconSetNames' order: 17
     * 3Stars, 18 5Boxes, 19 3Triangles, 20 no icons). An unknown set gives 3TrafficLights1 (3), the
     * default icon set.
     */
    static int toIconSet(int code) {
        if (code >= 0 && code <= 17) {
            return code;
        }
        switch (code) {
            case 18:
                return 19;
            case 19:
                return 18;
            case -1:
                return 20;
            default:
                return 3;
        }
    }

    /** The fill pattern field (XLSB / BIFF fls) of a fill pattern code: the same numbering, 0 to 18; other codes none (0). */
    static int mapColorType(int pattern) {
        return pattern >= 0 && pattern <= 18 ? pattern : 0;
    }

    /**
     * The kind of a conditional format value object (CFVOtype: 1 number, 2 lowest value, 3 highest
     * value, 4 percent, 5 percentile, 7 formula; 8 and 9 the automatic lowest and highest of data
     * bars) as ObjectItem keeps it (0 formula, 1 highest, 2 lowest, 3 number, 4 percent, 5
     * percentile). Other values read as a number.
     */
    static int toValueType(int code) {
        switch (code) {
            case 2:
            case 8:
                return 2;
            case 3:
            case 9:
                return 1;
            case 4:
                return 4;
            case 5:
                return 5;
            case 7:
                return 0;
            default:
                return 3;
        }
    }

    /**
     * The comparison of a custom filter (1 less than, 2 equal, 3 less or equal, 4 greater than, 5
     * not equal, 6 greater or equal -- the filter record's numbering, kept as it is); other values
     * give 0 (no comparison).
     */
    static int toOperator(int code) {
        return code >= 1 && code <= 6 ? code : 0;
    }

    /** The axis position of a data bar (0 automatic, 1 the cell middle, 2 no axis); other values automatic. */
    static int toAxisPosition(int code) {
        return code >= 0 && code <= 2 ? code : 0;
    }

    /** The direction of a data bar (0 from the context, 1 left to right, 2 right to left); other values from the context. */
    static int toBarDirection(int code) {
        return code >= 0 && code <= 2 ? code : 0;
    }

    /**
     * The calendar of a date filter (1 Gregorian localized, 2 Gregorian US, 3 Japanese emperor era,
     * 4 Taiwan, 5 Korean Tangun, 6 Hijri, 7 Thai Buddhist, 8 Hebrew, 9 to 12 the Gregorian
     * transliterations, 13 Saka, 14 and 15 the Um al Qura variants, as the record numbers them);
     * other values give the Gregorian calendar (1).
     */
    static int toCalendarType(int code) {
        return code >= 1 && code <= 15 ? code : 1;
    }

    /** The grouping of a date filter item (0 year, 1 month, 2 day, 3 hour, 4 minute, 5 second); other values the year. */
    static int toDateGroupType(int code) {
        return code >= 0 && code <= 5 ? code : 0;
    }

    /**
     * The type of a dynamic filter, kept in the record's numbering (above or below average, the
     * relative dates: yesterday, today, tomorrow, last, this and next week, month, quarter and
     * year, year to date, the quarters and the months); negative values give none (0).
     */
    static int toDynamicType(int code) {
        return code >= 0 ? code : 0;
    }

    /**
     * The subtotal function bit of a pivot field (PivotField.setSubtotals: bit 0 the default, then
     * sum, count of values, average, max, min, product, count of numbers, stdev, stdevp, var,
     * varp) for an item type code (1 default, 2 sum ... 12 varp); 0 for any other code.
     */
    static int toSubtotalFlags(byte code) {
        return code >= 1 && code <= 12 ? 1 << (code - 1) : 0;
    }

    /** The item type code (1 default, 2 sum ... 12 varp) of one subtotal function bit (the inverse of toSubtotalFlags); 0 for no bit. */
    static byte ofFlag(int flag) {
        return flag == 0 ? 0 : (byte) (Integer.numberOfTrailingZeros(flag) + 1);
    }

    /** The kind of a pivot field filter, kept in the record's numbering; negative values give none (0). */
    static int toFilterKind(int code) {
        return code >= 0 ? code : 0;
    }

    /** The area of a pivot rule (the record's numbering kept); negative values give none (0). */
    static int toRuleArea(int code) {
        return code >= 0 ? code : 0;
    }

    /** The kind of a pivot rule (the record's numbering kept); negative values give none (0). */
    static int toRuleKind(int code) {
        return code >= 0 ? code : 0;
    }

    /** The type of a list object (0 a sheet range, 1 an XML map, 2 external data); other values a sheet range. */
    static int toState(int code) {
        return code >= 0 && code <= 2 ? code : 0;
    }

    /**
     * Gives a conditional format rule of the binary workbook (BrtBeginCFRule) its kind from the
     * rule's template (CFTemp, the same numbering the BIFF8 CF12 record uses, so the kinds follow
     * BiffRecordReader.applyOpcode): 0 cell value, 1 expression, 2 colour scale, 3 data bar and 4
     * icon set (with their parts made), 5 top / bottom N (its settings: bottom, percent, rank =
     * param), 7 unique and 27 duplicate values, 8 text rules (param 0 contains, 1 does not
     * contain, 2 begins with, 3 ends with), 9 to 12 blanks / no blanks / errors / no errors, 15
     * to 24 the time periods and 25, 26, 29, 30 above / below (or equal) average (param = the
     * standard deviations). type is the rule type (CFType); a template the numbering does not
     * know leaves the kind the type gives (1 cell value, 2 expression). The top / bottom and
     * percent flags are read from the rule's flags at 28 when the record starts with the rule
     * (its template at 4); otherwise the rule counts from the top.
     */
    static void applyRuleType(byte[] data, int type, int template, int param, ParentEntry rule) {
        boolean plain = data != null && data.length >= 30 && app.text.codec.ByteEncoder.readInt(data, 4) == template;
        int flags = plain ? data[28] & 0xFF : 0;
        switch (template) {
            case 0:
                if (rule.kind != 1) {
                    rule.kind = 0;
                }
                break;
            case 1:
                rule.kind = 1;
                break;
            case 2:
                rule.kind = 2;
                rule.setColorScale(new ColorScale(rule));
                break;
            case 3:
                rule.kind = 3;
                rule.setLine(new LineEntry(rule));
                break;
            case 4:
                rule.kind = 4;
                rule.setCharMapping(new CharMapping(rule));
                break;
            case 5: {
                rule.kind = 5;
                ViewSettings settings = new ViewSettings();
                rule.setViewSettings(settings);
                // As applyOpcode keeps them: the bottom flag, the percent flag, then the rank.
                settings.setAutoZoom((flags & 0x8) != 0);
                settings.setPercentMode((flags & 0x10) != 0);
                settings.setZoom(param);
                break;
            }
            case 7:
                rule.kind = 6;
                break;
            case 8:
                if (param >= 0 && param <= 3) {
                    rule.kind = 8 + param;
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                rule.kind = template + 3;
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24: {
                // today, tomorrow, yesterday, last 7 days, last month, next month, this week, next
                // week, last week, this month -> ParentEntry's time period order
                final int[] periods = {0, 2, 1, 3, 5, 6, 7, 9, 8, 4};
                rule.kind = 16;
                rule.setSubType(periods[template - 15]);
                break;
            }
            case 25:
            case 26:
            case 29:
            case 30:
                rule.kind = 17;
                rule.getTop10().setTop(template == 25 || template == 29);
                rule.getTop10().setPercent(template == 29 || template == 30);
                rule.getTop10().setValue(param);
                break;
            case 27:
                rule.kind = 7;
                break;
            default:
                rule.kind = type == 2 ? 1 : 0;
                break;
        }
    }

    /**
     * The function field (iiftab) of a pivot data item for a LabelNamer kind: 0 sum, 1 count, 2
     * average, 3 max, 4 min, 5 product, 6 count numbers, 7 stdDev, 8 stdDevP, 9 var, 10 varP --
     * the same numbering BiffSheetReader.readFormulaCell reads back; other values give sum (0).
     */
    static int toCode(int kind) {
        return kind >= 0 && kind <= 10 ? kind : 0;
    }

    /** The icon set field (KPISets) of an icon set as CharMapping keeps it (the inverse of toIconSet: 18 and 19 swapped back, 20 no icons -1). */
    static int fromIconSet(int iconSet) {
        switch (iconSet) {
            case 18:
                return 19;
            case 19:
                return 18;
            case 20:
                return -1;
            default:
                return iconSet;
        }
    }
}
