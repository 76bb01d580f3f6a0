package app.layout;

/**
 * One rule of a conditional format (a CF / CF12 record or an XLSB conditional-formatting rule):
 * its kind (0 cell value, 1 expression, 2 colour scale, 3 data bar, 4 icon set, 5 .. 17 the text,
 * date, duplicate, above-average and top-10 kinds), the comparison operator and the one or two
 * formulas it compares with (stored formula bytes), its priority, whether a match stops the later
 * rules, the text of a text rule, the rule id of the newer files (GUID), and the parts a kind adds:
 * the colour scale, the icon set and the view settings.
 */
class ParentEntry {

    /** The conditional format whose ranges the rule applies to. */
    final ConditionalFormat owner;

    /** The rule kind, see above; the readers set it directly. */
    int kind;

    /** The condition type of a CF record: 0 cell value, 1 formula. */
    int conditionType;

    /** The order rules are applied in across the sheet: lower first. */
    int priority;

    /** The index of the differential format (DXF) the rule's style was read from; -1 for none. */
    int formatIndex = -1;

    /** The extension data of a rule (XLSB extension record), kept as read. */
    byte[] extData;

    int operator;

    private boolean stopIfTrue;

    /** Whether the rule is in force (a rule read from a file is; BiffRecordReader reads the flag). */
    private boolean active = true;

    private byte[] formula1;

    private byte[] formula2;

    private String text;

    private Guid guid;

    private int subType;

    private ColorScale colorScale;

    private CharMapping charMapping;

    private ViewSettings viewSettings;

    /**
     * The differential style the rule applies to the cells it matches (font, fill, border and
     * number format parts); null for a rule of a format that is on no sheet.
     */
    final CellStyle2 result;

    ParentEntry(ConditionalFormat owner) {
        this.owner = owner;
        this.result = owner != null && owner.sheet != null ? new CellStyle2(owner.sheet.workbook) : null;
    }

    /** The workbook context of the sheet the rule is on; null for a rule on no sheet. */
    Context2 getContext() {
        return owner != null && owner.sheet != null ? owner.sheet.workbook.getContext() : null;
    }

    CellStyle2 getStyle() {
        return this.result;
    }

    int getKind() {
        return this.kind;
    }

    /** The comparison operator (between, equal, greater ...). */
    void setOperator(int operator) {
        this.operator = operator;
    }

    int getOp() {
        return this.operator;
    }

    /** Whether the rules after this one are skipped for a cell this rule matches. */
    void setStopIfTrue(boolean stopIfTrue) {
        this.stopIfTrue = stopIfTrue;
    }

    boolean isStopIfTrue() {
        return this.stopIfTrue;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    /** The first formula as stored formula bytes; null when the rule has none. */
    byte[] getFormula1() {
        return this.formula1;
    }

    void setFormula1(byte[] formula) {
        this.formula1 = formula;
    }

    /** The second formula (the upper bound of between / not between); null when there is none. */
    byte[] getFormula2() {
        return this.formula2;
    }

    void setFormula2(byte[] formula) {
        this.formula2 = formula;
    }

    /** The text a text rule (contains, begins with ...) looks for; null for other rules. */
    String getText() {
        return this.text;
    }

    void setText(String text) {
        this.text = text;
    }

    /** The rule id of the newer files; null when the rule has none. */
    Guid getGuid() {
        return this.guid;
    }

    void setGuid(Guid guid) {
        this.guid = guid;
    }

    /** The variant of a date (time period) rule. */
    /** The sub-kind of a time-period rule (kind 16: see getKind2) or of a text rule. */
    int getSubType() {
        return this.subType;
    }

    void setSubType(int subType) {
        this.subType = subType;
    }

    /** The colour scale of a colour-scale rule (kind 2); null for other rules. */
    ColorScale getColorScale() {
        return this.colorScale;
    }

    void setColorScale(ColorScale colorScale) {
        this.colorScale = colorScale;
    }

    /** The data bar of a data-bar rule (kind 3); null for other rules. */
    LineEntry getLine() {
        return this.line;
    }

    void setLine(LineEntry line) {
        this.line = line;
    }

    private LineEntry line;

    /** The duplicate / unique values test of the kinds 6 (unique) and 7 (duplicate). */
    final RepeatCondition condition = new RepeatCondition(this);

    /** The icon set of an icon-set rule (kind 4); null for other rules. */
    CharMapping getCharMapping() {
        return this.charMapping;
    }

    void setCharMapping(CharMapping charMapping) {
        this.charMapping = charMapping;
    }

    /** The top / bottom N settings of a top-10 rule (kind 17), made on first use. */
    Top10 getTop10() {
        if (this.top10 == null) {
            this.top10 = new Top10();
        }
        return this.top10;
    }

    private Top10 top10;

    /** Which values a top-10 rule marks: the top or bottom value count, or percent, of the ranges' values. */
    static final class Top10 {

        /** True for the highest values, false for the lowest. */
        boolean top = true;

        /** True when value is a percent of the values rather than a count. */
        boolean percent;

        /** The number (or percent) of values marked. */
        int value = 10;

        void setTop(boolean top) {
            this.top = top;
        }

        void setPercent(boolean percent) {
            this.percent = percent;
        }

        void setValue(int value) {
            this.value = value;
        }
    }

    ViewSettings getViewSettings() {
        return this.viewSettings;
    }

    void setViewSettings(ViewSettings viewSettings) {
        this.viewSettings = viewSettings;
    }

    /**
     * The formula a rule without one of its own is tested with (StyleMerger: setCache(getKind2())),
     * written for the top-left cell of the format's first range, which is the cell being tested:
     * the text rules (8 contains, 9 does not contain, 10 begins with, 11 ends with getText()), the
     * time periods (16; subType 0 today, 1 yesterday, 2 tomorrow, 3 last 7 days, 4 this month,
     * 5 last month, 6 next month, 7 this week, 8 last week, 9 next week), the top / bottom N rule
     * (5; ViewSettings as the reader fills it from the filter template: autoZoom = bottom, percentMode
     * = N percent, zoom = N) and the above / below average rule (17; Top10 as the reader fills it
     * from the average template: top = above, percent = or equal, value = standard deviations). These
     * are the formulas the file formats write for such rules. null for other kinds or a format
     * without ranges.
     */
    String getKind2() {
        if (owner == null || owner.ranges == null || owner.ranges.isEmpty()) {
            return null;
        }
        CellRange first = owner.ranges.get(0);
        String cell = CellReferences.format(first.firstRow, first.firstColumn);
        switch (this.kind) {
            case 8:
                return "NOT(ISERROR(SEARCH(" + quoted(this.text) + "," + cell + ")))";
            case 9:
                return "ISERROR(SEARCH(" + quoted(this.text) + "," + cell + "))";
            case 10:
                return "LEFT(" + cell + ",LEN(" + quoted(this.text) + "))=" + quoted(this.text);
            case 11:
                return "RIGHT(" + cell + ",LEN(" + quoted(this.text) + "))=" + quoted(this.text);
            case 16:
                return timePeriodFormula(cell);
            case 5: {
                if (this.viewSettings == null) {
                    return null;
                }
                String range = rangeText();
                int n = this.viewSettings.getZoom();
                String count = this.viewSettings.isPercentMode() ? "MAX(1,INT(COUNT(" + range + ")*" + n + "/100))" : String.valueOf(n);
                return this.viewSettings.isAutoZoom()
                    ? cell + "<=SMALL(" + range + "," + count + ")"
                    : cell + ">=LARGE(" + range + "," + count + ")";
            }
            case 17: {
                Top10 average = getTop10();
                String range = rangeText();
                String bound = "AVERAGE(" + range + ")";
                if (average.value > 0) {
                    bound = bound + (average.top ? "+" : "-") + average.value + "*STDEV(" + range + ")";
                }
                String op = average.top ? (average.percent ? ">=" : ">") : (average.percent ? "<=" : "<");
                return cell + op + bound;
            }
            default:
                return null;
        }
    }

    /** The time-period formula of subType for cell (ECMA-376 ST_TimePeriod order). */
    private String timePeriodFormula(String cell) {
        String day = "FLOOR(" + cell + ",1)";
        String rounded = "ROUNDDOWN(" + cell + ",0)";
        switch (this.subType) {
            case 0:
                return day + "=TODAY()";
            case 1:
                return day + "=TODAY()-1";
            case 2:
                return day + "=TODAY()+1";
            case 3:
                return "AND(TODAY()-" + day + "<=6," + day + "<=TODAY())";
            case 4:
                return "AND(MONTH(" + cell + ")=MONTH(TODAY()),YEAR(" + cell + ")=YEAR(TODAY()))";
            case 5:
                return "AND(MONTH(" + cell + ")=MONTH(EDATE(TODAY(),0-1)),YEAR(" + cell + ")=YEAR(EDATE(TODAY(),0-1)))";
            case 6:
                return "AND(MONTH(" + cell + ")=MONTH(EDATE(TODAY(),0+1)),YEAR(" + cell + ")=YEAR(EDATE(TODAY(),0+1)))";
            case 7:
                return "AND(TODAY()-" + rounded + "<=WEEKDAY(TODAY())-1," + rounded + "-TODAY()<=7-WEEKDAY(TODAY()))";
            case 8:
                return "AND(TODAY()-" + rounded + ">=(WEEKDAY(TODAY())),TODAY()-" + rounded + "<(WEEKDAY(TODAY())+7))";
            case 9:
                return "AND(" + rounded + "-TODAY()>(7-WEEKDAY(TODAY()))," + rounded + "-TODAY()<(15-WEEKDAY(TODAY())))";
            default:
                return null;
        }
    }

    /** The format's ranges as absolute references, a union in parentheses when there are several. */
    private String rangeText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < owner.ranges.size(); i++) {
            CellRange r = owner.ranges.get(i);
            if (i > 0) {
                sb.append(',');
            }
            sb.append('$').append(CellReferences.columnName(r.firstColumn)).append('$').append(r.firstRow + 1);
            sb.append(":$").append(CellReferences.columnName(r.lastColumn)).append('$').append(r.lastRow + 1);
        }
        return owner.ranges.size() > 1 ? "(" + sb + ")" : sb.toString();
    }

    /** text as a formula text constant ("" for a quote inside). */
    private static String quoted(String text) {
        return "\"" + (text == null ? "" : text.replace("\"", "\"\"")) + "\"";
    }

    /**
     * Compiles formula (getKind2's) in the scope of the rule's sheet and keeps it as the rule's first
     * formula; a null formula, a rule on no sheet or text that does not compile leaves none.
     */
    void setCache(String formula) {
        if (formula == null || owner == null || owner.sheet == null) {
            return;
        }
        ParseContext context = new ParseContext(owner.sheet, 1, false);
        if (owner.ranges != null && !owner.ranges.isEmpty()) {
            // The template's cell is the range's top-left cell: relative references are written
            // as offsets from it (RefN/AreaN), which the evaluator applies to the cell tested.
            CellRange first = owner.ranges.get(0);
            context.relativeMode = true;
            context.rowOrigin = first.firstRow;
            context.colOrigin = first.firstColumn;
        }
        setFormula1(context.serialize(formula, false));
    }

    /**
     * Compiles the rule's formula texts (ConditionSet: the comparison values of a cell-value rule,
     * or the formula of an expression rule) with context and keeps them as the first and second
     * formula; a null text leaves none.
     */
    void setFormulas(String formula1, String formula2, ParseContext context) {
        setFormula1(formula1 == null ? null : context.serialize(formula1, false));
        setFormula2(formula2 == null ? null : context.serialize(formula2, false));
    }
}
