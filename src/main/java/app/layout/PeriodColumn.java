/*
 * Holds the settings of a timeline control and turns them into a TextAttributes layout filled with
 * TimelineCell children. createLayout resolves the style and writes the selection label, then
 * layoutCells works out how many fixed-width cells fit and where the range, selection and anchor
 * fall, before addCells walks forward from anchorDate one period per cell. periodType picks the
 * level throughout: 0 years, 1 quarters, 2 months, 3 days, and any other value throws
 * FormatException. copyFrom clones another column into this host's model and registers it with the
 * resolved period source.
 */
package app.layout;

import app.text.codec.DateTimeUtils;

public class PeriodColumn
{
    public void setComment(String s)
    {
        comment = s;
    }

    /**
     * The field keeps the value converted by NumberUtil5.toEmu at the current DPI while the panel
     * receives the raw argument; getEndValue converts back with emuToPixelsScaled.
     */
    public void setEndValue(int i)
    {
        endValue = NumberUtil5.toEmu(i, NumberUtil5.getDpi());
        getPanel().setEndValue(i);
    }

    public void setTitle(String s)
    {
        getPanel().setTitle(s);
    }

    public void setStartValue(int i)
    {
        startValue = NumberUtil5.toEmu(i, NumberUtil5.getDpi());
        getPanel().setStartValue(i);
    }

    public String getComment()
    {
        return comment;
    }

    public int getEndValue()
    {
        return NumberUtil5.emuToPixelsScaled(endValue, NumberUtil5.getDpi());
    }

    public int getStartValue()
    {
        return NumberUtil5.emuToPixelsScaled(startValue, NumberUtil5.getDpi());
    }

    /**
     * Both constructors give every column the same fixed uniqueId and apply initDefaults; this one
     * builds a new TimelinePanel on the host sheet's shapes, the other adopts the given panel.
     */
    PeriodColumn(TimelineHost ralc)
    {
        uniqueId = "{7E03D99C-DC04-49d9-9315-930204A7B6E9}";
        initDefaults();
        host = ralc;
        panel = new TimelinePanel(ralc.getSheet().getShapes(), this);
    }

    PeriodColumn(TimelineHost ralc, TimelinePanel f)
    {
        uniqueId = "{7E03D99C-DC04-49d9-9315-930204A7B6E9}";
        initDefaults();
        host = ralc;
        panel = f;
    }

    private int daysInMonth(int i, int j)
    {
        // Any month not listed, which includes 2, gets 29 days in a leap year i and 28 otherwise.
        switch(j)
        {
        case 1: // '\001'
        case 3: // '\003'
        case 5: // '\005'
        case 7: // '\007'
        case 8: // '\b'
        case 10: // '\n'
        case 12: // '\f'
            return 31;

        case 4: // '\004'
        case 6: // '\006'
        case 9: // '\t'
        case 11: // '\013'
            return 30;

        default:
            return CalendarDate.isLeapYear(i) ? 29 : 28;
        }
    }

    /**
     * Counts the periods from one date to the other at level i. Levels 0 to 3 count both ends; any
     * other level throws.
     */
    private int countPeriods(CalendarDate calendardate, CalendarDate calendardate1, int i)
    {
        switch(i)
        {
        default:
            throw new FormatException(6, "Error level value");

        case 0: // '\0'
            // Both ends count, so 2020 to 2022 gives 3.
            return (calendardate1.getYear() - calendardate.getYear()) + 1;

        case 1: // '\001'
            int j = TimelineStyles.monthToQuarter(calendardate.getMonth());
            int i3 = TimelineStyles.monthToQuarter(calendardate1.getMonth());
            // Across years this adds the quarters left in the first year, four for each whole year
            // between and the quarters reached in the last: Q3 2020 to Q2 2022 gives 2 + 4 + 2 =
            // 8.
            return calendardate1.getYear() != calendardate.getYear() ? i3 + (calendardate1.getYear() - calendardate.getYear() - 1) * 4 + (5 - j) : (i3 - j) + 1;

        case 2: // '\002'
            int k = calendardate.getMonth();
            int j3 = calendardate1.getMonth();
            // Same shape with twelve months: Nov 2020 to Feb 2022 gives 2 + 12 + 2 = 16.
            return calendardate1.getYear() != calendardate.getYear() ? j3 + (calendardate1.getYear() - calendardate.getYear() - 1) * 12 + (13 - k) : (j3 - k) + 1;

        case 3: // '\003'
            // Adds one to the day difference so that equal dates give 1.
            int l = (int)calendardate1.minus(calendardate).toDays() + 1;
            return l;
        }
    }

    private String formatLabel(BoundsPair bounds_pair)
    {
        // With no selection the label is fixed text; otherwise labelStyle picks the format, and a
        // value outside 0 to 3 appends nothing.
        if(bounds_pair == null)
            return "All Periods";
        StringBuilder stringbuilder = new StringBuilder();
        int i = bounds_pair.start.getYear();
        int j = bounds_pair.end.getYear();
        int k = bounds_pair.start.getMonth();
        int l = bounds_pair.end.getMonth();
        int i1 = bounds_pair.start.getDay();
        int j1 = bounds_pair.end.getDay();
        int k1 = TimelineStyles.monthToQuarter(k);
        int l1 = TimelineStyles.monthToQuarter(l);
        String s = TimelineStyles.monthAbbreviation(k);
        String s1 = TimelineStyles.monthAbbreviation(l);
        switch(labelStyle)
        {
        case 0: // '\0'
            stringbuilder.append(i);
            if(j > i)
            {
                stringbuilder.append(" - ");
                stringbuilder.append(j);
            }
            break;

        // Gives "Q3 2020 - Q2 2022" across years, "Q2 2021" when both quarters match and "Q1 - Q3
        // 2021" otherwise.
        case 1: // '\001'
            if(j > i)
            {
                stringbuilder.append("Q" + k1);
                stringbuilder.append(" ");
                stringbuilder.append(i);
                stringbuilder.append(" - ");
                stringbuilder.append("Q" + l1);
                stringbuilder.append(" ");
                stringbuilder.append(j);
            } else
            {
                stringbuilder.append("Q" + TimelineStyles.monthToQuarter(k));
                if(k1 == l1)
                {
                    stringbuilder.append(" ");
                    stringbuilder.append(i);
                } else
                {
                    stringbuilder.append(" - ");
                    stringbuilder.append("Q" + l1);
                    stringbuilder.append(" ");
                    stringbuilder.append(j);
                }
            }
            break;

        // Gives "Feb 2021" for a single month, "Feb - Aug 2021" within a year and "Feb 2020 - Aug
        // 2021" across years; only the single-month case returns early.
        case 2: // '\002'
            stringbuilder.append(s);
            if(j > i)
            {
                stringbuilder.append(" ");
                stringbuilder.append(i);
            } else
            if(k == l)
            {
                stringbuilder.append(" ");
                stringbuilder.append(i);
                return BuilderResults.asString(stringbuilder);
            }
            stringbuilder.append(" - ");
            stringbuilder.append(s1);
            stringbuilder.append(" ");
            stringbuilder.append(j);
            break;

        // Gives "Feb 3 - 9 2021" inside one month, "Feb 3 - Aug 9, 2021" within a year and "Feb 3,
        // 2020 - Aug 9, 2021" across years.
        case 3: // '\003'
            stringbuilder.append(s);
            stringbuilder.append(" ");
            stringbuilder.append(i1);
            if(j > i)
            {
                stringbuilder.append(", ");
                stringbuilder.append(i);
                stringbuilder.append(" - ");
            } else
            {
                stringbuilder.append(" - ");
                if(k == l)
                {
                    stringbuilder.append(j1);
                    stringbuilder.append(" ");
                    stringbuilder.append(i);
                    return BuilderResults.asString(stringbuilder);
                }
            }
            stringbuilder.append(s1);
            stringbuilder.append(" ");
            stringbuilder.append(j1);
            stringbuilder.append(", ");
            stringbuilder.append(j);
            break;
        }
        return BuilderResults.asString(stringbuilder);
    }

    // Counts how many cells of the current level's width fit into i, rounding up; ai1 gets the remainder.
    private void splitIndex(int i, int ai[], int ai1[])
    {
        // The divisors equal the cell widths set for levels 0 to 3 by fillYearCell,
        // fillQuarterCell, fillWeekCell and fillMonthCell.
        switch(periodType)
        {
        default:
            throw new FormatException(6, "Error level value");

        case 0: // '\0'
            ai[0] = i / 52;
            ai1[0] = i % 52;
            break;

        case 1: // '\001'
            ai[0] = i / 33;
            ai1[0] = i % 33;
            break;

        case 2: // '\002'
            ai[0] = i / 49;
            ai1[0] = i % 49;
            break;

        case 3: // '\003'
            ai[0] = i / 29;
            ai1[0] = i % 29;
            break;
        }
        // A partial trailing cell counts as a whole one: 100 at level 0 is 1 remainder 48, so 2
        // cells with a remainder of 48.
        if(ai1[0] > 0)
            ai[0]++;
    }

    /**
     * Fills a level-3 cell for day k of month j in year i with the day number as text; the first
     * cell (l is 0) or day 1 also gets a month-and-year header. Fill format 4 marks a day inside
     * the selection, or any day when there is none, and 5 the rest.
     */
    private void fillMonthCell(SymbolKind shapestyles, BoundsPair bounds_pair, int i, int j, int k, int l, TimelineCell cell)
    {
        if(l == 0 || k == 1)
        {
            cell.headerText = TimelineStyles.monthAbbreviation(j) + " " + i;
            cell.headerFormat = shapestyles.getFormat(2);
        }
        cell.text = IntParser.format(k);
        cell.textFormat = shapestyles.getFormat(3);
        cell.height = 17;
        cell.width = 29;
        boolean flag = true;
        if(bounds_pair != null && !inRangeDate(bounds_pair, i, j, k))
            flag = false;
        cell.fillFormat = shapestyles.getFormat(flag ? 4 : 5);
    }

    /**
     * Fills a level-2 cell showing the abbreviation of month j, with a year header on the first
     * cell or on month 1.
     */
    private void fillWeekCell(SymbolKind shapestyles, BoundsPair bounds_pair, int i, int j, int k, TimelineCell cell)
    {
        if(k == 0 || j == 1)
        {
            cell.headerText = IntParser.format(i);
            cell.headerFormat = shapestyles.getFormat(2);
        }
        cell.text = TimelineStyles.monthAbbreviation(j);
        cell.textFormat = shapestyles.getFormat(3);
        cell.height = 17;
        cell.width = 49;
        boolean flag = true;
        if(bounds_pair != null && !inRangeWeek(bounds_pair, i, j))
            flag = false;
        cell.fillFormat = shapestyles.getFormat(flag ? 4 : 5);
    }

    private void fillYearCell(SymbolKind shapestyles, BoundsPair bounds_pair, int i, TimelineCell cell)
    {
        cell.text = IntParser.format(i);
        cell.textFormat = shapestyles.getFormat(3);
        cell.height = 17;
        cell.width = 52;
        boolean flag = true;
        if(bounds_pair != null && !inRangeYear(bounds_pair, i))
            flag = false;
        cell.fillFormat = shapestyles.getFormat(flag ? 4 : 5);
    }

    /**
     * Relies on createLayout having set lineWidth, keeps 12 of it out of the cell width j, and
     * scales positions onto f, j less 30, as count * f / i over the i periods of the whole range.
     * With lineWidth 412 at level 0 and a 2000 to 2019 range, j is 400, 8 cells fit, f is 370 and
     * i is 20, so paddingTop becomes 8 * 370 / 20 = 148.
     */
    private void layoutCells(TextAttributes linelayout, SymbolKind shapestyles)
    {
        TimelineState shapebuilder = periodSource.extraData;
        BoundsPair bounds_pair = shapebuilder.selection;
        BoundsPair bounds_pair1 = shapebuilder.range;
        int i = countPeriods(bounds_pair1.start, bounds_pair1.end, periodType);
        int j = (int)linelayout.lineWidth - 12;
        int ai[] = {
            0
        };
        int ai1[] = {
            0
        };
        splitIndex(j, ai, ai1);
        int k = ai[0];
        int l = ai1[0];
        linelayout.topMargin = 15F;
        linelayout.bottomMargin = 8F;
        linelayout.spacing = 5F;
        float f = (float)j - 2.0F * 15F;
        // When fewer cells fit than the range holds and highlightCurrent is on, the layout is
        // marked hidden and gets the visible share and the anchor's scaled offset; otherwise those
        // paddings are left untouched.
        if(k < i && highlightCurrent)
        {
            linelayout.hidden = true;
            linelayout.paddingTop = (float)k * f / (float)i;
            linelayout.paddingBottom = 15F;
            linelayout.paddingLeft = (float)countPeriods(bounds_pair1.start, anchorDate, periodType) * f / (float)i;
        } else
        {
            linelayout.hidden = false;
        }
        // In that example a 2005 to 2009 selection gives i1 of 5 and paddingRight of 92.5, and j1
        // of 6, a tabWidth of 111; with no selection the whole range and an offset of 0 are used.
        int i1 = bounds_pair == null ? i : countPeriods(bounds_pair.start, bounds_pair.end, periodType);
        linelayout.indent = 7F;
        linelayout.paddingRight = (float)i1 * f / (float)i;
        int j1 = bounds_pair == null ? 0 : countPeriods(bounds_pair1.start, bounds_pair.start, periodType);
        linelayout.tabWidth = (float)j1 * f / (float)i;
        // Never more cells than the range has periods; the remainder from splitIndex is passed on
        // for the last cell.
        int k1 = k <= i ? k : i;
        addCells(linelayout, shapestyles, bounds_pair, k1, l);
    }

    /**
     * Year, quarter, month and day counters carry over as they pass their limits, and the day
     * level asks daysInMonth when to roll the month, so 31 Dec 2020 is followed by 1 Jan 2021.
     */
    private void addCells(TextAttributes linelayout, SymbolKind shapestyles, BoundsPair bounds_pair, int i, int j)
    {
        CalendarDate calendardate = anchorDate;
        int k = calendardate.getYear();
        int l = calendardate.getMonth();
        int i1 = TimelineStyles.monthToQuarter(l);
        int j1 = calendardate.getDay();
        for(int k1 = 0; k1 < i; k1++)
        {
            TimelineCell cell = new TimelineCell();
            switch(periodType)
            {
            default:
                throw new FormatException(6, "Error level value");

            case 0: // '\0'
                fillYearCell(shapestyles, bounds_pair, k, cell);
                k++;
                break;

            case 1: // '\001'
                fillQuarterCell(shapestyles, bounds_pair, k, i1, k1, cell);
                i1++;
                if(i1 > 4)
                {
                    k++;
                    i1 = 1;
                }
                break;

            case 2: // '\002'
                fillWeekCell(shapestyles, bounds_pair, k, l, k1, cell);
                l++;
                if(l > 12)
                {
                    k++;
                    l = 1;
                }
                break;

            case 3: // '\003'
                fillMonthCell(shapestyles, bounds_pair, k, l, j1, k1, cell);
                j1++;
                if(j1 > daysInMonth(k, l))
                {
                    l++;
                    j1 = 1;
                }
                if(l > 12)
                {
                    k++;
                    l = 1;
                }
                break;
            }
            // A leftover above 1 becomes the last cell's width, so 48 left at level 0 makes the
            // final year cell 48 wide instead of 52.
            if(k1 == i - 1 && j > 1)
                cell.width = j;
            ListUtil.add(linelayout.children, cell);
        }

    }

    private boolean inRangeYear(BoundsPair bounds_pair, int i)
    {
        return i >= bounds_pair.start.getYear() && i <= bounds_pair.end.getYear();
    }

    /**
     * Quarter j of year i is in range when the year lies strictly between the ends, when both ends
     * share that year and j lies between their quarters, or when it is the start year with j at or
     * after the start quarter or the end year with j at or before the end quarter.
     */
    private boolean inRangeQuarter(BoundsPair bounds_pair, int i, int j)
    {
        int k = bounds_pair.start.getYear();
        int l = bounds_pair.end.getYear();
        int i1 = TimelineStyles.monthToQuarter(bounds_pair.start.getMonth());
        int j1 = TimelineStyles.monthToQuarter(bounds_pair.end.getMonth());
        if(i > k && i < l)
            return true;
        if(k == l && i == k && j >= i1 && j <= j1)
            return true;
        if(i == k && i < l && j >= i1)
            return true;
        return i == l && i > k && j <= j1;
    }

    private boolean inRangeDate(BoundsPair bounds_pair, int i, int j, int k)
    {
        CalendarDate calendardate = new CalendarDate(i, j, k);
        if(DateTimeUtils.isAfterOrEqual(calendardate, bounds_pair.start) && DateTimeUtils.isBeforeOrEqual(calendardate, bounds_pair.end))
            return true;
        return false;
    }

    private void fillQuarterCell(SymbolKind shapestyles, BoundsPair bounds_pair, int i, int j, int k, TimelineCell cell)
    {
        if(k == 0 || j == 1)
        {
            cell.headerText = IntParser.format(i);
            cell.headerFormat = shapestyles.getFormat(2);
        }
        cell.text = "Q" + j;
        cell.textFormat = shapestyles.getFormat(3);
        cell.height = 17;
        cell.width = 33;
        boolean flag = true;
        if(bounds_pair != null && !inRangeQuarter(bounds_pair, i, j))
            flag = false;
        cell.fillFormat = shapestyles.getFormat(flag ? 4 : 5);
    }

    /**
     * Same rule as inRangeQuarter with months: for Nov 2020 to Feb 2022, every month of 2021 plus
     * Dec 2020 and Jan 2022 are in, while Oct 2020 and Mar 2022 are out.
     */
    private boolean inRangeWeek(BoundsPair bounds_pair, int i, int j)
    {
        int k = bounds_pair.start.getYear();
        int l = bounds_pair.end.getYear();
        int i1 = bounds_pair.start.getMonth();
        int j1 = bounds_pair.end.getMonth();
        if(i > k && i < l)
            return true;
        if(k == l && i == k && j >= i1 && j <= j1)
            return true;
        if(i == k && i < l && j >= i1)
            return true;
        return i == l && i > k && j <= j1;
    }

    private void initDefaults()
    {
        styleVal = Integer.valueOf(0);
        enabled = true;
        highlightCurrent = true;
        visible = true;
        bordered = true;
    }

    /**
     * Turns styleVal into a SymbolKind and stores it back, so later calls skip the lookup. A
     * String is first looked up by name; failing that, the text before its first space is parsed
     * as a built-in index, and text with no space or a result of 12, treated as no match, falls
     * back to built-in 0. Null also becomes built-in 0 and an Integer becomes that built-in.
     */
    SymbolKind resolveStyle()
    {
        if(styleVal instanceof SymbolKind)
            return (SymbolKind)styleVal;
        if(styleVal != null)
        {
            if(styleVal instanceof String)
            {
                SymbolKind shapestyles = host.getModel().getTimelineStyles().findByName((String)styleVal);
                if(shapestyles == null)
                {
                    String s = (String)styleVal;
                    int i = s.indexOf(' ');
                    int j = 12;
                    int k = 0;
                    if(i > 0)
                    {
                        s = s.substring(0, i);
                        j = TimelineStyles.parseSlicerStyleIndex(s);
                    }
                    int l = j != 12 ? j : k;
                    shapestyles = host.getModel().getTimelineStyles().getBuiltIn(l);
                }
                styleVal = shapestyles;
            }
        } else
        {
            SymbolKind shapestyles1 = host.getModel().getTimelineStyles().getBuiltIn(0);
            styleVal = shapestyles1;
        }
        if(styleVal instanceof Integer)
            styleVal = host.getModel().getTimelineStyles().getBuiltIn((Integer)styleVal);
        return (SymbolKind)styleVal;
    }

    /**
     * Copies every setting, then settles the style: when the source's style name parses to no
     * built-in index, is listed among the source workbook's custom styles and is missing from this
     * workbook's, a new SymbolKind is created here, filled from the source and added to this
     * workbook's timeline styles. In every other case styleVal keeps the source's value.
     */
    void copyFrom(PeriodColumn pivotcache, ReferenceMapper mapperbase)
    {
        uniqueId = pivotcache.uniqueId;
        caption = pivotcache.caption;
        sheetName = pivotcache.getCaption();
        comment = pivotcache.comment;
        enabled = pivotcache.enabled;
        visible = pivotcache.visible;
        bordered = pivotcache.bordered;
        highlightCurrent = pivotcache.highlightCurrent;
        periodType = pivotcache.periodType;
        labelStyle = pivotcache.labelStyle;
        anchorDate = pivotcache.anchorDate;
        styleVal = pivotcache.styleVal;
        tag = pivotcache.tag;
        startValue = pivotcache.startValue;
        endValue = pivotcache.endValue;
        fontSize = pivotcache.fontSize;
        levelSpacing = pivotcache.levelSpacing;
        int i = TimelineStyles.parseSlicerStyleIndex(pivotcache.getValueAsString());
        if(i == 12)
        {
            Workbook2 interfacecollection_worksheetsmodelcollectionitem = pivotcache.host.getModel();
            Workbook2 interfacecollection_worksheetsmodelcollectionitem1 = host.getModel();
            if(interfacecollection_worksheetsmodelcollectionitem.getCustomStyles().indexOf(pivotcache.resolveStyle().getName()) >= 0)
            {
                if(interfacecollection_worksheetsmodelcollectionitem1.getCustomStyles().getCount() == 0 || interfacecollection_worksheetsmodelcollectionitem1.getCustomStyles().indexOf(pivotcache.resolveStyle().getName()) < 0)
                {
                    styleVal = new SymbolKind(interfacecollection_worksheetsmodelcollectionitem1.getCustomStyles(), pivotcache.resolveStyle().getName(), interfacecollection_worksheetsmodelcollectionitem1.getTimelineStyles());
                    ((SymbolKind)styleVal).copyFrom(pivotcache.resolveStyle(), mapperbase);
                    interfacecollection_worksheetsmodelcollectionitem1.getTimelineStyles().add((SymbolKind)styleVal);
                }
            }
        } else
        {
            styleVal = pivotcache.styleVal;
        }
        // The source's period source is mapped into this host's model first, because this column
        // then adds itself to the resolved entry's columns.
        periodSource = host.getModel().getTimelineCaches().resolveEntry(pivotcache.periodSource, pivotcache.host.getSheet(), mapperbase);
        periodSource.getColumns().addColumn(this);
    }

    /**
     * Built-in names are kept as their Integer index and anything else as the raw string;
     * getValueAsString turns both back into a name.
     */
    void setValueFromString(String s)
    {
        int i = TimelineStyles.parseSlicerStyleIndex(s);
        styleVal = i != 12 ? Integer.valueOf(i) : s;
    }

    /**
     * Any non-null styleVal that is neither a String nor an Integer is cast to SymbolKind and
     * reported by its name.
     */
    String getValueAsString()
    {
        if(styleVal == null)
            return null;
        if(styleVal instanceof String)
            return (String)styleVal;
        if(styleVal instanceof Integer)
        {
            Integer integer = (Integer)styleVal;
            return TimelineStyles.slicerStyleName(integer);
        } else
        {
            SymbolKind shapestyles = (SymbolKind)styleVal;
            return shapestyles.getName();
        }
    }

    void setCaption(String s)
    {
        sheetName = s;
    }

    TimelinePanel getPanel()
    {
        return panel;
    }

    String getCaption()
    {
        return sheetName;
    }

    /**
     * layoutCells runs last because it reads the lineWidth set here and needs the resolved style.
     */
    TextAttributes createLayout()
    {
        TextAttributes linelayout = new TextAttributes();
        linelayout.lineWidth = getStartValue();
        linelayout.leftMargin = getEndValue();
        linelayout.rightMargin = 1.5F;
        SymbolKind shapestyles = resolveStyle();
        linelayout.shadow = shapestyles.getElement(0);
        linelayout.fontName = getComment();
        linelayout.borderStyle = shapestyles.getElement(9);
        linelayout.borderName = formatLabel(periodSource.extraData.selection);
        linelayout.fillStyle = shapestyles.getFormat(0);
        linelayout.fillName = TimelineStyles.periodUnitName(periodType);
        linelayout.strokeStyle = shapestyles.getFormat(1);
        layoutCells(linelayout, shapestyles);
        return linelayout;
    }

    String uniqueId;
    String caption;
    TimelineHost host;
    TimelinePanel panel;
    String sheetName;
    String comment;
    boolean enabled;
    boolean visible;
    boolean bordered;
    boolean highlightCurrent;
    int periodType;
    int labelStyle;
    CalendarDate anchorDate;
    Object styleVal;
    String tag;
    SeriesConfig periodSource;
    int startValue;
    int endValue;
    int fontSize;
    int levelSpacing;
}
