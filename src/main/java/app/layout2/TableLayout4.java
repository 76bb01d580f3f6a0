/*
 * Computes column widths for a table. Each column entry gets a lower width (span) and an upper
 * width (maxSpan) from the single-column segments in its column; segments spanning several columns
 * then widen the columns they cover, and the totals become spanCount (read by getHeight) and
 * columnCount (read by getWidth). layout runs computePreferredWidths, distributeSpareWidth and
 * computeTableSize in that order, each reading fields the previous one wrote. layoutWithSpans adds
 * assignSpans, which hands the result to ColumnWidthDistributor and writes each segment's spanned
 * width into its rowIndex. All state lives in the TableLayout and its LayoutCounters entries.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Collections;

final class TableLayout4 {
    private TableLayout table;

    TableLayout4(TextBlockNode block) {
        table = new TableLayout(block);
    }

    /**
     * Resets each column's working values from the results of computePreferredWidths (border from
     * defaultBorder, cellIndex from span, gridStart from maxSpan), so the spanning pass always
     * starts from the single-column widths.
     */
    private static void copyBaseSizes(TableLayout layout) {
        for (int i = 0, count = layout.getCellCount(); i < count; ++i) {
            LayoutCounters cell = layout.getCell(i);
            cell.border = cell.defaultBorder;
            cell.cellIndex = cell.span;
            cell.gridStart = cell.maxSpan;
        }
    }

    /**
     * Needs computeTableSize to have run, since it passes spanCount and columnCount to
     * computeCellWidth. Each segment's rowIndex becomes the sum of columnIndex over its spanned
     * columns, capped at 31680.
     */
    private static void assignSpans(TableLayout layout) {
        int px = layout.computeCellWidth(layout.spanCount, layout.columnCount);
        new ColumnWidthDistributor().layoutColumns(layout, layout.fixedLayout, px);
        for (int y = 0; y < layout.getRowCount(); ++y) {
            for (int x = 0; x < layout.getCellCount(); ++x) {
                SortKey2 key = layout.getSegment(y, -x);
                if (key != null) {
                    key.rowIndex = Math.min(sumSpanWidth(layout, key), 31680);
                }
            }
        }
    }

    /**
     * spanCount becomes the sum of cellIndex, and columnCount the sum of gridStart but no less
     * than the width distributeSpareWidth left there. Both then grow by currentRow, and a positive
     * absolute preferred width raises spanCount and forces columnCount to match. Example: columns
     * (500, 1500) and (300, 800), base 2000 and currentRow 100 give spanCount 900 and columnCount
     * 2400; a preferred width of 3000 makes both 3000.
     */
    private static void computeTableSize(TableLayout layout) {
        int baseWidth = layout.columnCount;
        layout.columnCount = 0;
        layout.spanCount = 0;
        for (int i = 0; i < layout.getCellCount(); ++i) {
            LayoutCounters cell = layout.getCell(i);
            layout.spanCount += cell.cellIndex;
            layout.columnCount += cell.gridStart;
        }
        layout.columnCount = Math.max(layout.columnCount, baseWidth);
        int padTop = layout.currentRow;
        layout.spanCount += padTop;
        layout.columnCount += padTop;
        PreferredWidth pw = layout.preferredWidth;
        if (pw.isAbsolute() && pw.hasPositiveValue()) {
            layout.spanCount = Math.max(layout.spanCount, pw.getStoredValue());
            layout.columnCount = layout.spanCount;
        }
    }

    /**
     * Processes the multi-column segments in columnWidths in sorted order, each against the
     * columns from index to index + primaryKey. A percent segment may set per-column targets and
     * raises colIndex to the table width it needs. The segment's lower width (leftOffset) is
     * spread by expandColumns or expandRows, and for non-percent segments its upper width
     * (topOffset) is spread over gridStart. colIndex, capped at 31680, is left in columnCount as
     * the floor for computeTableSize.
     */
    private static void distributeSpareWidth(TableLayout layout) {
        copyBaseSizes(layout);
        Collections.sort(layout.columnWidths);
        int colIndex = 0;
        SpanAccumulator acc = new SpanAccumulator();
        for (int i = 0; i < layout.columnWidths.size(); i++) {
            SortKey2 key = layout.columnWidths.get(i);
            // A zero stored width is treated as AUTO for this segment from here on.
            if (key.alignment.getStoredValue() == 0) {
                key.alignment = PreferredWidth.AUTO;
            }
            int start = key.index;
            int end = start + key.primaryKey;
            initSpanAccumulator(layout, key, acc);
            if (key.alignment.isPercent()) {
                Cursor2 cursor = new Cursor2(colIndex);
                setRowTargetSize(layout, key, start, end, acc.topSpace, acc.targetSum, acc.noPercentCells, acc.fixedTotal, cursor);
                colIndex = cursor.getValue();
            }
            if (acc.noFixedCells) {
                expandColumns(layout, start, end, acc.minSum, acc.leftSpace, acc.percentTotal);
            }
            else if (acc.hasAutoCells) {
                expandRows(layout, start, end, acc.minSum, acc.targetSum, acc.leftSpace, acc.percentTotal);
            }

            if (key.alignment.isPercent()) {
                for (int j = start; j < end; ++j) {
                    layout.getCell(j).updateMaxSpan();
                }
            }
            else {
                // Extra upper width is shared in proportion to each column's gridStart, and each
                // column keeps at least its own. For example, 3000 over columns of 1200 and 800
                // (sum 2000) gives 1800, then 1200 from the remaining 1200.
                if (acc.topSpace > acc.targetSum) {
                    for (int j = start; acc.targetSum >= 0 && j < end; j++) {
                        LayoutCounters cell = layout.getCell(j);
                        int prop = cell.gridStart;
                        // With targetSum at 0, the whole remaining topSpace goes to this column.
                        int max = Math.max(prop, (int) (acc.targetSum != 0 ? (float) acc.topSpace * prop / acc.targetSum : acc.topSpace));
                        acc.topSpace -= max;
                        acc.targetSum -= cell.gridStart;
                        cell.gridStart = max;
                    }
                }
            }
        }

        layout.columnCount = Math.min(colIndex, 31680);
    }

    /**
     * Adds columnIndex over the segment's columns; a segment spanning one column or fewer reads
     * only its own column.
     */
    private static int sumSpanWidth(TableLayout layout, SortKey2 key) {
        if (1 >= key.primaryKey) {
            return layout.getCell(key.index).columnIndex;
        }

        int result = 0;
        for (int i = 0; i < key.primaryKey; i++) {
            LayoutCounters cell = layout.getCell(key.index + i);
            result += cell.columnIndex;
        }
        return result;
    }

    /**
     * For each column, scans the single-column segments of every row, skipping empty slots and
     * those with hasBorder. It sets span to the largest leftOffset and maxSpan to the largest
     * topOffset, both at least 20, and picks defaultBorder from the segments' preferred widths;
     * segments spanning more columns are only collected in columnWidths. Example: one segment with
     * leftOffset 300 and topOffset 900 gives span 300 and maxSpan 900.
     */
    private static void computePreferredWidths(TableLayout layout) {
        layout.columnWidths = new ArrayList<>();
        boolean allFixed = true;
        for (int i = 0; i < layout.getCellCount(); i++) {
            LayoutCounters cell = layout.getCell(i);
            SortKey2 maxWidthKey = null, spacingKey = null;
            for (int j = 0; j < layout.getRowCount(); j++) {
                SortKey2 key = layout.getSegment(j, -i);
                if (key == null || key.hasBorder) {
                    continue;
                }
                cell.span = Math.max(cell.span, 20);
                cell.maxSpan = Math.max(cell.maxSpan, 20);
                if (1 >= key.primaryKey) {
                    cell.span = Math.max(key.leftOffset, cell.span);
                    if (key.topOffset > cell.maxSpan) {
                        cell.maxSpan = key.topOffset;
                        maxWidthKey = key;
                    }
                    PreferredWidth pw = key.alignment;
                    // Preferred widths are clamped: values above 31680 become 31680 and values
                    // below 0 become AUTO.
                    if (pw.getStoredValue() > 31680) {
                        pw = PreferredWidth.fromTwips(31680);
                    }
                    if (pw.getStoredValue() < 0) {
                        pw = PreferredWidth.AUTO;
                    }
                    switch (pw.getType()) {
                        // Type 2 marks the layout as fixed and is kept when it is positive and
                        // either the current choice is not percent or this value is larger.
                        case 2:
                            layout.fixedLayout = true;
                            if (pw.getStoredValue() > 0 && (!cell.defaultBorder.isPercent() || pw.getStoredValue() > cell.defaultBorder.getStoredValue())) {
                                cell.defaultBorder = pw;
                            }
                            break;
                        // Type 3 counts only when the current choice is not percent. Its width is
                        // at least the larger of half indentX and marginLeft plus the larger of
                        // half indentY and marginTop. It replaces a non-absolute choice or a
                        // smaller one, and an equal one only for the segment that set maxSpan.
                        case 3:
                            if (pw.getStoredValue() > 0 && !cell.defaultBorder.isPercent()) {
                                int width = Math.max(pw.getStoredValue(), Math.max(key.indentX / 2, key.marginLeft) + Math.max(key.indentY / 2, key.marginTop));
                                if (!cell.defaultBorder.isAbsolute() || width > cell.defaultBorder.getStoredValue() || width == cell.defaultBorder.getStoredValue() && maxWidthKey == key) {
                                    spacingKey = key;
                                    cell.defaultBorder = PreferredWidth.fromTwips(width);
                                }
                            }
                            break;
                    }
                }
                else {
                    Lists.addAndGetIndex(layout.columnWidths, key);
                }
            }

            // An absolute width below maxSpan falls back to AUTO unless spacingKey and maxWidthKey
            // are the same segment (or both unset).
            if (cell.defaultBorder.isAbsolute() && cell.defaultBorder.getStoredValue() < cell.maxSpan && spacingKey != maxWidthKey) {
                cell.defaultBorder = PreferredWidth.AUTO;
            }

            cell.maxSpan = Math.max(cell.maxSpan, cell.span);

            if (cell.defaultBorder.isAbsolute() && cell.defaultBorder.getStoredValue() > cell.maxSpan) {
                cell.maxSpan = cell.defaultBorder.getStoredValue();
            }

            if (!cell.defaultBorder.isAbsolute() || cell.defaultBorder.getStoredValue() <= 0) {
                allFixed = false;
            }
        }

        // Upper widths are raised to the fixed widths only when every column has a positive
        // absolute width.
        if (allFixed) {
            for (int i = 0; i < layout.getCellCount(); ++i) {
                LayoutCounters cell = layout.getCell(i);
                int fixedWidth = (int) cell.defaultBorder.getValue();
                cell.maxSpan = Math.max(cell.maxSpan, fixedWidth);
                cell.maxSpan = Math.max(cell.maxSpan, cell.span);
            }
        }
    }

    /**
     * Called while acc.noFixedCells is set; initSpanAccumulator clears it for any covered column
     * that is not a positive type 3. If the lower width exceeds the combined minimum, each column
     * gets a share in proportion to its stored width, never less than its cellIndex. Example: 2000
     * over stored widths 600 and 400 with minimums 500 and 400 gives 1200, then 800.
     */
    private static void expandColumns(TableLayout layout, int start, int end, int minSum, int leftSpace, int percentTotal) {
        if (leftSpace > minSum) {
            for (int i = start;
                 percentTotal > 0 && i < end;
                 ++i) {
                LayoutCounters cell = layout.getCell(i);
                int width = Math.max(cell.cellIndex, cell.defaultBorder.getStoredValue() * leftSpace / percentTotal);
                percentTotal -= cell.defaultBorder.getStoredValue();
                leftSpace -= width;
                cell.cellIndex = width;
            }
        }
    }

    /**
     * Spreads the lower width when it exceeds the combined minimum. Absolute columns first take
     * their stored width, stopping once percentTotal exceeds the space left. The other columns
     * then share the rest in proportion to gridStart, each capped so later columns can still reach
     * their minimums. Example: with 1500 left, minSum 600 and targetSum 1200, a column with
     * minimum 300 and gridStart 800 gets 1000.
     */
    private static void expandRows(TableLayout layout, int start, int end, int minSum, int targetSum, int leftSpace, int percentTotal) {
        if (leftSpace > minSum) {
            //fixed first
            for (int i = start;
                 targetSum >= 0 && i < end;
                 ++i) {
                LayoutCounters cell = layout.getCell(i);
                if (!cell.defaultBorder.isAbsolute()) {
                    continue;
                }
                if (percentTotal > leftSpace) {
                    break;
                }
                int width = Math.max(cell.cellIndex, cell.defaultBorder.getStoredValue());
                percentTotal -= cell.defaultBorder.getStoredValue();
                minSum -= cell.cellIndex;
                targetSum -= cell.gridStart;
                leftSpace -= width;
                cell.cellIndex = width;
            }
            for (int i = start; i < end; ++i) {
                if (targetSum < 0 || minSum >= leftSpace) {
                    return;
                }
                LayoutCounters cell = layout.getCell(i);
                if (cell.defaultBorder.isAbsolute()) {
                    continue;
                }
                if (leftSpace < percentTotal) {
                    return;
                }
                float stretched = leftSpace;
                if (targetSum != 0) {
                    stretched = stretched * cell.gridStart / targetSum;
                }
                int width = Math.max(cell.cellIndex, (int) stretched);
                // Capping at cellIndex plus the current surplus keeps leftSpace from falling below
                // the minSum of the remaining columns.
                int adjusted = Math.min(cell.cellIndex + (leftSpace - minSum), width);
                targetSum -= cell.gridStart;
                minSum -= cell.cellIndex;
                leftSpace -= adjusted;
                cell.cellIndex = adjusted;
            }
        }
    }

    /**
     * Applies only when noPercentCells is false and the segment's value covers fixedTotal;
     * otherwise the segment's alignment falls back to AUTO. The cursor is raised to
     * ceil(max(targetSum, leftSpace) * 5000 / value), so 2000 and 2500 give 4000. The value minus
     * fixedTotal is split over the non-percent columns by gridStart, each getting a type-2 border,
     * or AUTO for a zero share; for example, 2000 over gridStart 600 and 400 gives 1200 and 800.
     */
    private static void setRowTargetSize(TableLayout layout, SortKey2 key, int start, int end, int leftSpace, int targetSum, boolean noPercentCells, int fixedTotal, Cursor2 cursor) {
        if (fixedTotal <= key.alignment.getStoredValue() && !noPercentCells) {
            cursor.setValue(Math.max(cursor.getValue(), (int) Math.ceil(Math.max(targetSum, leftSpace) * 100.0F * 50.0F / key.alignment.getStoredValue())));
            int width = key.alignment.getStoredValue();
            width -= fixedTotal;
            int percentSum = 0;
            for (int i = start;
                 i < end;
                 i++) {
                LayoutCounters cell = layout.getCell(i);
                if (!cell.border.isPercent()) {
                    percentSum += cell.gridStart;
                }
            }
            for (int i = start;
                 i < end && percentSum > 0;
                 i++) {
                LayoutCounters cell = layout.getCell(i);
                if (cell.border.isPercent()) {
                    continue;
                }
                int divisor = cell.gridStart;
                int nextWidth = (int) ((float) width * divisor / percentSum);
                percentSum -= cell.gridStart;
                width -= nextWidth;
                cell.border = nextWidth > 0 ? PreferredWidth.create(2, nextWidth) : PreferredWidth.AUTO;
            }
        }
        else {
            key.alignment = PreferredWidth.AUTO;
        }
    }

    /**
     * Sums the covered columns' cellIndex into minSum and gridStart into targetSum, and sorts them
     * by defaultBorder type. Type 2 adds to fixedTotal, a positive type 3 adds to percentTotal,
     * type 1 sets hasAutoCells, and other cases go through accumulateCell. Columns past the
     * table's end are not counted even if primaryKey reaches them.
     */
    private static void initSpanAccumulator(TableLayout layout, SortKey2 key, SpanAccumulator acc) {
        acc.reset();
        acc.leftSpace = key.leftOffset;
        acc.topSpace = key.topOffset;
        int cellCount = layout.getCellCount();
        int i = key.index;
        int remaining = key.primaryKey;
        int divisor = 0;

        while (i < cellCount && remaining > 0) {
            LayoutCounters cell = layout.getCell(i);
            switch (cell.defaultBorder.getType()) {
                case 2:
                    acc.noFixedCells = false;
                    acc.fixedTotal += cell.defaultBorder.getStoredValue();
                    break;
                case 1:
                    acc.hasAutoCells = true;
                    accumulateCell(cell, acc);
                    break;
                case 3:
                    if (cell.defaultBorder.hasPositiveValue()) {
                        acc.noPercentCells = false;
                        acc.percentTotal += cell.defaultBorder.getStoredValue();
                        break;
                    }
                default:
                    accumulateCell(cell, acc);
                    break;
            }

            --remaining;
            acc.minSum += cell.cellIndex;
            acc.targetSum += cell.gridStart;
            ++i;
            acc.leftSpace -= divisor;
            acc.topSpace -= divisor;
        }
    }

    /**
     * A column whose working border is not percent has it reset to AUTO and clears noPercentCells;
     * a percent border instead adds its stored value to fixedTotal.
     */
    private static void accumulateCell(LayoutCounters cell, SpanAccumulator acc) {
        if (!cell.border.isPercent()) {
            acc.noPercentCells = false;
            cell.border = PreferredWidth.AUTO;
        }
        else {
            acc.fixedTotal += cell.border.getStoredValue();
        }

        acc.noFixedCells = false;
    }

    final int getCellCount() {
        return this.table.getCellCount();
    }

    final int getWidth() {
        return this.table.columnCount;
    }

    final int getHeight() {
        return this.table.spanCount;
    }

    final LayoutCounters getRow(int index) {
        return this.table.getCell(index);
    }

    final void layout() {
        computePreferredWidths(table);
        distributeSpareWidth(table);
        computeTableSize(table);
    }

    final void layoutWithSpans() {
        computePreferredWidths(table);
        distributeSpareWidth(table);
        computeTableSize(table);
        assignSpans(table);
    }
}
