package app.layout;

import app.layout.shared.util.BuilderResults;
import app.layout.shared.util.CollectionUtils;
import app.layout.shared.util.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lays pivot results out on the grid. The values matrix is indexed from the data origin: row
 * startR - context.dataRow, column startC - context.dataCol. Custom totals read back what earlier
 * cells wrote there.
 */
class PivotLayout {
    CellFactory grid;
    SheetModel context;
    SheetModel2 builder;
    CellRange options;
    int mode = 0;
    Sheet bounds;
    private boolean dirty = false;
    int rowCount = 0;
    ArrayList rowHeaders;
    int colDims = 0;
    ArrayList colHeaders;
    AxisField colField;
    ArrayList boxes;
    int[][] cellIndex2;
    int[][] colIndex;
    boolean autoFill;
    boolean clipped;
    int rowOffset = 0;
    boolean hasErrors = false;
    private boolean fixedPoint = false;
    private boolean[] hiddenCols = null;
    private double[][] values = null;

    /**
     * Holds a map and a values matrix together by reference. Nothing is copied here.
     */
    private class Snapshot {
        private HashMap map;
        private double[][] values;

        Snapshot(HashMap m, HashMap r, double[][] v) {
            this.map = m;
            this.values = v;
        }

        HashMap getMap() { return map; }
        double[][] getValues() { return values; }
    }

    /**
     * Returns the indices of rowField's source items that pass the filter at this depth. Items
     * that are neither dates nor Integer/Double are never kept.
     */
    private ArrayList matchingColumns(int depth, PivotField rowField, Choice filter) {
        ArrayList result = new ArrayList();
        int count = rowField.source.items.size();
        for (int i = 0; i < count; i++) {
            Object value = ((StartupOptions) rowField.source.items.get(i)).value;
            if (value instanceof CalendarDate) {
                CalendarDate d = (CalendarDate) value;
                ChartOptions rg = rowField.source.grouping;
                // Grouping 6: depth 1 to 4 keeps months 1-3, 4-6, 7-9 and 10-12. Any other depth
                // keeps nothing.
                if (rg.type == 6) {
                    if (depth < 1 || depth > 4) {
                        continue;
                    }
                    if (depth == 1 && (d.getMonth() < 1 || d.getMonth() > 3)) {
                        continue;
                    }
                    if (depth == 2 && (d.getMonth() < 4 || d.getMonth() > 6)) {
                        continue;
                    }
                    if (depth == 3 && (d.getMonth() < 7 || d.getMonth() > 9)) {
                        continue;
                    }
                    if (depth == 4 && (d.getMonth() < 10 || d.getMonth() > 12)) {
                        continue;
                    }
                } else if (rg.type == 5) {
                    if (depth < 1 || depth > 12) {
                        continue;
                    }
                    if (depth == 1 && d.getMonth() != 1) {
                        continue;
                    }
                    if (depth == 2 && d.getMonth() != 2) {
                        continue;
                    }
                    if (depth == 3 && d.getMonth() != 3) {
                        continue;
                    }
                    if (depth == 4 && d.getMonth() != 4) {
                        continue;
                    }
                    if (depth == 5 && d.getMonth() != 5) {
                        continue;
                    }
                    if (depth == 6 && d.getMonth() != 6) {
                        continue;
                    }
                    if (depth == 7 && d.getMonth() != 7) {
                        continue;
                    }
                    if (depth == 8 && d.getMonth() != 8) {
                        continue;
                    }
                    if (depth == 9 && d.getMonth() != 9) {
                        continue;
                    }
                    if (depth == 10 && d.getMonth() != 10) {
                        continue;
                    }
                    if (depth == 11 && d.getMonth() != 11) {
                        continue;
                    }
                    if (depth == 12 && d.getMonth() != 12) {
                        continue;
                    }
                } else if (rg.type == 7) {
                    // Grouping 7: the year is the first four characters of the filter text. Text
                    // shorter than four characters or not numeric throws inside the try, and the
                    // item is skipped. The cast to String sits outside the try.
                    String text = (String) filter.getValue();
                    int year = 0;
                    try {
                        year = NumberText.toInt(text.substring(0, 4));
                    } catch (Exception e) {
                        continue;
                    }
                    if (d.getYear() != year) {
                        continue;
                    }
                } else if (rg.type == 4) {
                    // Grouping 4: depth 0 and the last group index never match. Otherwise the day
                    // must be depth - 1, so depth 3 keeps day 2.
                    if (depth == 0 || depth == (rowField.source.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (depth != (d.getDay() + 1)) {
                        continue;
                    }
                } else if (rg.type == 3) {
                    // Groupings 3, 2 and 1 follow the same rule with hour, minute and second.
                    // Depth 1 keeps value 0.
                    if (depth == 0 || depth == (rowField.source.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (d.getHour() != depth - 1) {
                        continue;
                    }
                } else if (rg.type == 2) {
                    if (depth == 0 || depth == (rowField.source.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (d.getMinute() != depth - 1) {
                        continue;
                    }
                } else if (rg.type == 1) {
                    if (depth == 0 || depth == (rowField.source.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (d.getSecond() != depth - 1) {
                        continue;
                    }
                } else {
                    // Any other grouping type keeps no date item.
                    continue;
                }

            } else if (value instanceof Integer || value instanceof Double) {
                double number = 0;
                if (value instanceof Integer) {
                    number = ((Integer) value).intValue();
                } else {
                    number = ((Double) value).doubleValue();
                }

                // Text containing '<' keeps numbers strictly below the bound that follows its
                // first character. "<10" keeps 9.5 but not 10.
                if (BuilderResults.asText(filter.getValue()).indexOf('<') != -1) {
                    if (number >= NumberText.toDouble(BuilderResults.asText(filter.getValue()).substring(1))) {
                        continue;
                    }
                } else if (BuilderResults.asText(filter.getValue()).indexOf("-") != -1) {
                    int i1 = BuilderResults.asText(filter.getValue()).indexOf('-');
                    double r1 = NumberText.toDouble(BuilderResults.asText(filter.getValue()).substring(0, i1 + 0));
                    double r2 = NumberText.toDouble(BuilderResults.asText(filter.getValue()).substring(i1 + 1));
                    if (number < r1 || number > r2) {
                        continue;
                    }
                } else {
                    // Any other text is read as a one-character prefix followed by a bound, and it
                    // keeps numbers strictly above that bound. ">10" keeps 10.5 but not 10.
                    if (number <= NumberText.toDouble(BuilderResults.asText(filter.getValue()).substring(1))) {
                        continue;
                    }
                }
            } else {
                continue;
            }
            CollectionUtils.ListUtil.add(result, i);
        }
        return result;
    }

    /**
     * Works like matchingColumns, but it scans the items of data field number axis while the
     * grouping type still comes from rowField. Non-date items are ignored, and an unknown grouping
     * type returns an empty list.
     */
    private ArrayList collectMatches(int depth, PivotField rowField, Choice filter, int axis) {
        ArrayList result = new ArrayList();
        PivotField field = context.getDataFields().get(axis);
        int count;
        // Groupings 6 and 5 do not skip the last group index. Depth 0 simply matches no month.
        if (rowField.source.grouping.type == 6) {
            count = field.source.items.size();
            for (int i = 0; i < count; i++) {
                Object value = ((StartupOptions) field.source.items.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 1 && d.getMonth() >= 1 && d.getMonth() <= 3) {
                        CollectionUtils.ListUtil.add(result, i);
                    } else if (depth == 2 && d.getMonth() >= 4 && d.getMonth() <= 6) {
                        CollectionUtils.ListUtil.add(result, i);
                    } else if (depth == 3 && d.getMonth() >= 7 && d.getMonth() <= 9) {
                        CollectionUtils.ListUtil.add(result, i);
                    } else if (depth == 4 && d.getMonth() >= 10 && d.getMonth() <= 12) {
                        CollectionUtils.ListUtil.add(result, i);
                    }
                }
            }
        } else if (rowField.source.grouping.type == 5) {
            count = field.source.items.size();
            for (int i = 0; i < count; i++) {
                Object value = ((StartupOptions) field.source.items.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 1 && d.getMonth() == 1) {
                        CollectionUtils.ListUtil.add(result, i); // 1月的场合
                    } else if (depth == 2 && d.getMonth() == 2) {
                        CollectionUtils.ListUtil.add(result, i); // 2月的场合
                    } else if (depth == 3 && d.getMonth() == 3) {
                        CollectionUtils.ListUtil.add(result, i); // 3月的场合
                    } else if (depth == 4 && d.getMonth() == 4) {
                        CollectionUtils.ListUtil.add(result, i); // 4月的场合
                    } else if (depth == 5 && d.getMonth() == 5) {
                        CollectionUtils.ListUtil.add(result, i); // 5月的场合
                    } else if (depth == 6 && d.getMonth() == 6) {
                        CollectionUtils.ListUtil.add(result, i); // 6月的场合
                    } else if (depth == 7 && d.getMonth() == 7) {
                        CollectionUtils.ListUtil.add(result, i); // 7月的场合
                    } else if (depth == 8 && d.getMonth() == 8) {
                        CollectionUtils.ListUtil.add(result, i); // 8月的场合
                    } else if (depth == 9 && d.getMonth() == 9) {
                        CollectionUtils.ListUtil.add(result, i); // 9月的场合
                    } else if (depth == 10 && d.getMonth() == 10) {
                        CollectionUtils.ListUtil.add(result, i); // 10月的场合
                    } else if (depth == 11 && d.getMonth() == 11) {
                        CollectionUtils.ListUtil.add(result, i); // 11月的场合
                    } else if (depth == 12 && d.getMonth() == 12) {
                        CollectionUtils.ListUtil.add(result, i); // 12月的场合
                    }
                }
            }
        } else if (rowField.source.grouping.type == 7) {
            count = field.source.items.size();
            for (int i = 0; i < count; i++) {
                Object value = ((StartupOptions) field.source.items.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 0
                            || depth == (rowField.source.grouping.groups.size() - 1)) {
                        continue;
                    }
                    // '<', '>' and '=' are stripped first. The year is then the first four
                    // characters, or the last four when those are not numeric.
                    String text = (String) filter.getValue();

                    text = StringUtil.replace(text, "<", "");
                    text = StringUtil.replace(text, ">", "");
                    text = StringUtil.replace(text, "=", "");
                    String year = text.substring(0, 4);
                    if (!DoubleUtil.isNumberText(year)) {
                        year = text.substring(text.length() - 4);
                    }

                    if (d.getYear() == NumberText.toInt(year)) {
                        CollectionUtils.ListUtil.add(result, i);
                    }
                }
            }
        } else if (rowField.source.grouping.type == 4) {
            count = field.source.items.size();
            for (int i = 0; i < count; i++) {
                Object value = ((StartupOptions) field.source.items.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 0
                            || depth == (rowField.source.grouping.groups.size() - 1)) {
                        continue;
                    }
                    // Depth is compared with getDay() directly here, with no offset of one.
                    if (depth == d.getDay()) {
                        CollectionUtils.ListUtil.add(result, i);
                    }
                }
            }
        } else if (rowField.source.grouping.type == 3) {
            count = field.source.items.size();
            for (int i = 0; i < count; i++) {
                Object value = ((StartupOptions) field.source.items.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 0
                            || depth == (rowField.source.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (d.getHour() == (depth - 1)) {
                        CollectionUtils.ListUtil.add(result, i);
                    }
                }
            }
        } else if (rowField.source.grouping.type == 2) {
            count = field.source.items.size();
            for (int i = 0; i < count; i++) {
                Object value = ((StartupOptions) field.source.items.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 0
                            || depth == (rowField.source.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (d.getMinute() == (depth - 1)) {
                        CollectionUtils.ListUtil.add(result, i);
                    }
                }
            }
        } else if (rowField.source.grouping.type == 1) {
            count = field.source.items.size();
            for (int i = 0; i < count; i++) {
                Object value = ((StartupOptions) field.source.items.get(i)).value;
                if (value instanceof CalendarDate) {
                    CalendarDate d = (CalendarDate) value;
                    if (depth == 0
                            || depth == (rowField.source.grouping.groups.size() - 1)) {
                        continue;
                    }
                    if (d.getSecond() == (depth - 1)) {
                        CollectionUtils.ListUtil.add(result, i);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Makes sure cells exist up to (startR, startC). It returns at once when both lie inside the
     * current last row and column. Otherwise it registers one new style and applies it only to
     * cells beyond lastRow or lastCol, so existing cells keep their style.
     */
    private void ensureCellsCreated(int startR, int startC) {
        if (startR <= context.lastRow && startC <= context.lastCol) return;
        int targetStyle = builder.getStyleTable().register(new CellStyle2(builder));
        for (int i = context.firstRow; i <= startR; i++) {
            for (int j = context.firstCol; j <= startC; j++) {
                if (i > context.lastRow || j > context.lastCol) {
                    Cell cell = grid.getCell(i, j, false);
                    cell.setStyleIndex(targetStyle);
                    cell.update();
                }
            }
        }
    }

    /**
     * Fills one row of result cells from (startR, startC). It writes one cell when there are no
     * column headers, otherwise one cell per column header.
     */
    private void fillCellRange(int startR, int startC, CellRef3 rowCI, ArrayList rowMatches, EvalContext evalCtx) {
        this.rowOffset = startR - context.dataRow;

        // compute row matches if not provided
        if (rowCI != null) {
            // Headers of type 14 produce no cells.
            if (rowCI.type == 14) return;
            if (rowMatches != null) {
            } else {
                // && binds tighter than ||, so a grand total always gets matches. Other rows get
                // them only below level colDims, and only when their field shows subtotals or the
                // row is itself a subtotal. Every other row just gets empty styled cells.
                if (rowCI.isGrandTotal() || rowCI.getLevel() < this.colDims
                        && (context.getRowFields().get(rowCI.depth).isSubtotalShown() || rowCI.isSubtotal())) {
                    rowMatches = filterMatches(this.boxes, rowCI, this.mode == 1, context.getRowFields());
                } else {
                    // this row carries no values: its cells stay empty
                    if (colHeaders == null || colHeaders.size() == 0) {
                        applyCellStyle(startR, startC, null);
                        return;
                    }
                    int colN = colHeaders.size();
                    for (int c = 0; c < colN; c++) {
                        applyCellStyle(startR, startC + c, null);
                    }
                    return;
                }
            }
        }

        if (colHeaders == null || colHeaders.size() == 0) {
            PivotField f = pickParam(rowCI, null);
            if (f != null) {
                Expression2 rawValue = EmptyValue3.EMPTY;

                CellTable rvt;
                if (rowCI != null && (rowCI.isSubtotal() || rowCI.isGrandTotal())
                        && (rvt = context.settings.customTotals) != null && rvt.getCount() > 0) {
                    // 自定义 行/列 总计: 平台SUM公式 引用(普通数据行/列)
                    int rvi = startR - context.dataRow;
                    int columnIndex = (startC - context.dataCol);

                    // rvi serves both as the rowHeaders index and as the values row. A subtotal
                    // sums the non-subtotal rows after the previous subtotal, up to but not
                    // including itself. With headers [a, b, S1, c, d, S2], S2 at index 5 sums rows
                    // 3 and 4. A grand total sums everything before the last header.
                    int startDataRowIndex = 0, endDataRowIndex = rvi;
                    if (!rowCI.isGrandTotal()) {
                        // 小计
                        endDataRowIndex = rvi;
                        for (int k = rvi - 1; k >= 0; k--) {
                            CellRef3 cf = (CellRef3) this.rowHeaders.get(k);
                            if (cf.isSubtotal()) {
                                startDataRowIndex = k + 1;
                                break;
                            }
                        }
                    } else {
                        endDataRowIndex = this.rowHeaders.size() - 1;
                    }

                    // Reads values written by earlier calls. Rows must therefore be filled top to
                    // bottom, and this.values must be allocated.
                    double d2 = 0;
                    for (int r = startDataRowIndex; r < endDataRowIndex; r++) {
                        CellRef3 cf = (CellRef3) this.rowHeaders.get(r);
                        if (!cf.isSubtotal()) {
                            d2 += this.values[r][columnIndex];
                        }
                    }
                    rawValue = FormulaHelper.numberOf(d2);
                } else if (hasCollapsedRow(rowCI, context.getRowFields())) {
                    SectionList deps = collectDependencies(rowCI, context.getRowFields());
                    // filterByLevel narrows rowMatches in place to the candidates that belong to
                    // the first dependency. hasErrors is true only while evaluateWith runs.
                    if (deps.getCount() > 0 && rowMatches.size() > 0) {
                        hasErrors = true;
                        filterByLevel(rowMatches, deps.get(0));
                        rawValue = evaluateWith(deps.get(0), deps, 0, f, rowMatches, evalCtx);
                        hasErrors = false;
                    }
                } else {
                    rawValue = layoutItem(null, null, rowMatches, true, f, 0, null, rowCI, evalCtx);
                }
                Expression2 rv = normalizeValue(rawValue);

                // applyByType runs only under fixedPoint, and the matrix is written only when
                // fixedPoint is off. So the matrix never receives a transformed number.
                if (this.fixedPoint && f.getCalcMode() != 0) {
                    rv = applyByType(f, rv, rowCI, null, (startR - context.dataRow), (startC - context.dataCol));
                }
                Cell cell = createCell(startR, startC, rv);
                if (this.values != null && rv.isNumber() && !fixedPoint) {
                    // A numeric result must carry a Double, because of the cast.
                    this.values[startR - context.dataRow][startC - context.dataCol] = ((Double) rv.getValue()).doubleValue();
                }
                CellStyle2 cs;
                // A non-empty format pattern takes precedence over a format id. In either case the
                // cell is fetched if createCell returned null. applyCellStyle runs even when no
                // format applies.
                if (!"".equals(f.getFormatPattern())) {
                    if (cell == null) {
                        cell = grid.getCell(startR, startC, false);
                    }
                    cs = new CellStyle2(builder);
                    CellFormatter.apply(f.getFormatPattern(), cs);
                    cell.setStyle(cs);
                } else if (f.getFormatId() != 0) {
                    if (cell == null) {
                        cell = grid.getCell(startR, startC, false);
                    }
                    cs = new CellStyle2(builder);
                    cs.setFormatId(f.getFormatId());
                    cell.setStyle(cs); // 默认格式
                }
                applyCellStyle(startR, startC, cell);
            }
            return;
        }

        Expression2 rawValue;
        CellTable rvt;
        int loopCount = this.colHeaders.size();
        for (int k = 0; k < loopCount; k++) {
            PivotField f = pickParam(rowCI, (CellRef3) this.colHeaders.get(k));
            if (f == null) {
                continue;
            }
            rawValue = EmptyValue3.EMPTY;
            CellRef3 cf = (CellRef3) this.colHeaders.get(k);
            // Column matches narrow rowMatches when it is given, otherwise all boxes. Columns pass
            // mode 2 in the same way that rows pass mode 1.
            ArrayList forCol = rowMatches == null ? filterMatches(this.boxes, cf, this.mode == 2, context.getColumnFields()) : filterMatches(rowMatches, cf, this.mode == 2, context.getColumnFields());
            if (cf != null && (cf.isSubtotal() || cf.isGrandTotal())
                    && (rvt = context.settings.customTotals) != null && rvt.getCount() > 0) {
                // 自定义 行/列 总计: 平台SUM公式 引用(普通数据行/列)
                int rvi = (startR - context.dataRow);
                int crvi = k;

                // Column totals mirror the row case along colHeaders. The header index is used
                // directly as the values column. That matches where cells are stored (startC + k -
                // dataCol) only when startC equals context.dataCol.
                int rStart = 0, rEnd = crvi;
                if (!cf.isGrandTotal()) {
                    // 小计
                    rEnd = crvi;
                    for (int m = crvi - 1; m >= 0; m--) {
                        CellRef3 cf2 = (CellRef3) this.colHeaders.get(m);
                        if (cf2.isSubtotal()) {
                            rStart = m + 1;
                            break;
                        }
                    }
                } else {
                    rEnd = this.colHeaders.size() - 1;
                }
                double d2 = 0;
                for (int r = rStart; r < rEnd; r++) {
                    CellRef3 cf2 = (CellRef3) this.colHeaders.get(r);
                    if (!cf2.isSubtotal()) {
                        d2 += this.values[rvi][r];
                    }
                }
                rawValue = FormulaHelper.numberOf(d2);
            } else if (hasCollapsedRow(cf, context.getColumnFields())) {
                // 当前这个列的总计 也有父列向子列展开
                SectionList deps = collectDependencies(cf, context.getColumnFields());
                if (deps.getCount() > 0 && forCol.size() > 0) {
                    hasErrors = true;
                    // Narrows forCol in place before it is evaluated.
                    filterByLevel(forCol, deps.get(0));
                    rawValue = evaluateWith(deps.get(0), deps, 0, f, forCol, evalCtx);
                    hasErrors = false;
                }
            } else {
                rawValue = layoutItem(null, null, forCol, true, f, k, cf, rowCI, evalCtx);
            }

            Expression2 rv = normalizeValue(rawValue);
            if (this.fixedPoint && f.getCalcMode() != 0) {
                rv = applyByType(f, rv, rowCI, cf, (startR - context.dataRow), (startC + k - context.dataCol));
            }
            Cell cell = createCell(startR, startC + k, rv);
            if (this.values != null && rv.isNumber() && !fixedPoint) {
                this.values[startR - context.dataRow][startC + k - context.dataCol] = ((Double) rv.getValue()).doubleValue();
            }

            CellStyle2 cs;
            if (!"".equals(f.getFormatPattern())) {
                if (cell == null) {
                    cell = grid.getCell(startR, startC + k, false);
                }
                cs = new CellStyle2(builder);
                CellFormatter.apply(f.getFormatPattern(), cs);
                cell.setStyle(cs);
            } else if (f.getFormatId() != 0) {
                if (cell == null) {
                    cell = grid.getCell(startR, startC + k, false);
                }
                cs = new CellStyle2(builder);
                cs.setFormatId(f.getFormatId());
                cell.setStyle(cs); // 默认格式
            }
            applyCellStyle(startR, startC + k, cell);
        }
    }

    /**
     * Keeps in place the candidates whose key at an entry's field index equals that entry's item
     * index, and returns the same list. Only the low 16 bits of fieldIndex select the key. A
     * resolver with no entries removes every candidate.
     */
    private ArrayList filterByLevel(ArrayList cached, CellReferenceResolver resolver) {
        EntryList snap = resolver.entries;
        int snapSize = snap.getCount();
        for (int i = 0; i < cached.size(); i++) {
            Candidate c = (Candidate) cached.get(i);
            boolean matched = false;
            for (int j = 0; j < snapSize && !matched; j++) {
                IndexList sv = snap.get(j).getIndices();
                int vc = sv.getCount();
                for (int k = 0; k < vc; k++) {
                    ItemIndex v = sv.get(k);
                    if (((Integer) c.keys[(v.fieldIndex & 0x0000FFFF)]).intValue() == v.itemIndex) {
                        matched = true;
                        break;
                    }
                }
            }
            if (!matched) {
                // Stepping i back revisits the element that shifted into slot i.
                cached.remove(i);
                i--;
            }
        }
        return cached;
    }

    /**
     * Copies the first colCount values of row r and files the copy, and r itself, under one path
     * key. Later writes to values leave the stored copy unchanged.
     */
    private void storeRow(int colCount, int r, CellRef3 ce, HashMap revertSnapshot, HashMap rowIndex) {
        // 只适合行
        int ci = ce.path[ce.depth];
        double[] d = new double[colCount];
        for (int i = 0; i < colCount; i++) {
            d[i] = this.values[r][i];
        }
        // The key joins the path up to depth with '#'. Path [2, 5, 1] at depth 2 gives "2#5#1", a
        // subtotal with variant 3 gives "2#5#1#v3", and depth 0 gives just the item, such as "2".
        String str = "";
        if (ce.depth > 0) {
            for (int i = 0; i < ce.depth; i++) {
                str = str + ce.path[i] + "#";
            }
            str = str + ci;
        } else {
            str = str + ci;
        }
        if (ce.isSubtotal() && ce.hasVariant()) {
            str = str + "#v" + ce.getVariant();
        }

        revertSnapshot.put(str, d);
        rowIndex.put(str, r);
    }

    /**
     * Returns the candidates whose keys agree with every entry of rowMap (key index to expected
     * item index). An empty rowMap matches every candidate. Keys and values must be Integer.
     */
    private ArrayList findMatchingRows(HashMap rowMap, AxisField rows) {
        int colCount = rows.candidates.size();
        ArrayList rowIndex = new ArrayList();
        for (int i = 0; i < colCount; i++) {
            Candidate c = (Candidate) rows.candidates.get(i);
            Object[] revert = c.keys;
            boolean match = true;
            for (Object key : rowMap.keySet()) {
                int keyIndex = (Integer) key;
                int expected = ((Integer) rowMap.get(keyIndex)).intValue();
                if (expected != ((Integer) revert[keyIndex]).intValue()) {
                    match = false;
                    break;
                }
            }
            if (match) {
                CollectionUtils.ListUtil.add(rowIndex, c);
            }
        }
        return rowIndex;
    }
}
