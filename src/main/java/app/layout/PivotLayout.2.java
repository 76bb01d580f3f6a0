package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

import app.layout.common.util.StringUtil;
import app.layout.common.util.lists.ListUtil;

class PivotLayout {

    static boolean enabledFlag = false;
    int mode = 0;
    int firstRowLevel = 0;

    int[][] cellIndex2;

    boolean autoFill;

    private boolean[] hiddenRows = null;
    private boolean[] hiddenCols = null;

    CellStyle context;
    Context2 engine;
    Workbook2 builder;
    Document bounds;

    ArrayList rowHeaders;
    ArrayList colHeaders;
    Bounds dirtyRegion;
    private boolean dirty = false;
    private boolean ready = false;
    Grid grid;

    int rowOffset = 0;
    int currentCol = 0;
    int rowCount = 0;
    int colDims = 0;

    private String caption = "";
    private String colLabel = "";
    private String colLabel2 = "";
    private String corner = "";

    private String errorLabel = "";

    private boolean expanded = false;

    int[][] colOrder;
    int[][] colIndex;
    boolean autoFit = false;
    boolean inSecondPass = false;

    Options colField;
    ArrayList boxes;

    private Snapshot baseSnapshot = null;
    private Snapshot colCache = null;

    private double[][] values = null;

    /**
     * Pairs a map with a value matrix. computeShareOfTotal reads the map by depth minus one to
     * reach per-key column arrays, and reads the matrix by record index, or at 0.
     */
    private class Snapshot {
        private HashMap map;
        private double[][] values;

        Snapshot(HashMap map, HashMap indexMap, double[][] values) {
            this.map = map;
            this.values = values;
        }

        HashMap getMap() {
            return map;
        }

        double[][] getValues() {
            return values;
        }
    }

    /**
     * Maps the low 16 bits of each item's flags to a level index. Only lists with two or more
     * entries are scanned, so a single entry yields an empty map. Items whose low bits equal
     * 65534, and items with no ids, are skipped. The first id is remapped through colOrder for
     * axis type 2 or colIndex for axis type 1 when that table is set. Example: id 3 with table
     * {2,0,3,1} maps to 1. A later item with the same key overwrites an earlier one.
     */
    private HashMap collectStyleIndexes(Annotation p) {
        HashMap map = new HashMap();
        ItemSet items = p.items;
        if (items != null) {
            ItemList5 list = items.entries;
            int count = list.getCount();
            if (count > 1) {
                for (int i = 0; i < count; i++) {
                    AxisItem item = list.getItem(i);
                    if ((item.getFlags() & 65535) != 65534) {
                        if (item.ids != null && item.ids.size() > 0) {
                            Annotation p1 = context.getSheet().getAnnotation(item.getFlags() & 65535);
                            int axisType = p1.axisType;
                            int axisIndex = p1.getPosition();
                            int[] indexes = null;
                            int[][] indexes1;
                            if (axisType == 2 && (indexes1 = colOrder) != null) {
                                indexes = indexes1[axisIndex];
                            } else if (axisType == 1) {
                                int[][] colIdx = colIndex;
                                if (colIdx != null) {
                                    indexes = colIdx[axisIndex];
                                }
                            }
                            // The first id must be an Integer, and when a table applies it must be
                            // a valid position in that table.
                            int intValue = ((Integer) item.ids.get(0)).intValue();
                            if (indexes != null) {
                                intValue = indexes[intValue];
                            }
                            map.put(item.getFlags() & 65535, intValue);
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Copies column col of values into a fresh array of count rows, so later writes to values
     * leave the stored column unchanged. count must not exceed values.length. The key joins path
     * entries before depth, each followed by "#", then path[depth]. Example: path {4,7,2} at depth
     * 2 gives "4#7#2". A record that is both total and subtotal with index 1 gives "4#7#2#v1". A
     * repeated key overwrites the earlier column and column number.
     */
    private void storeRowValues(int count, int col, DataRecord rec, HashMap map, HashMap map1) {
        int last = rec.path[rec.depth];
        double[] column = new double[count];
        int k = 0;
        for (int r = 0; r < count; r++) {
            column[r] = values[r][col];
        }
        String prefix = "";
        StringBuilder builder;
        if (rec.depth > 0) {
            for (; k < rec.depth; k++) {
                prefix = new StringBuilder().append(prefix).append(rec.path[k]).append("#").toString();
            }
            builder = new StringBuilder();
        } else {
            builder = new StringBuilder();
        }
        String key = builder.append(prefix).append(last).toString();
        if (rec.isTotal() && rec.isSubtotal()) {
            key = new StringBuilder().append(key).append("#v").append(rec.getIndex()).toString();
        }
        map.put(key, column);
        map1.put(key, col);
    }

    /**
     * With check set, an existing non-zero indent or non-empty format text is kept and the indent
     * is left unchanged. Without check the indent is always set.
     */
    private static void applyIndent(int indent, Cell cell, boolean check) {
        if (check) {
            CellStyle2 style = cell.getStyle();
            int existing = style.getIndent();
            String text = style.getFormatText();
            if (existing != 0 || !StringUtil.isEmpty(text)) {
                return;
            }
        }
        cell.setIndentLevel(indent);
    }

    private void writeCell(Cell cell) {
        applyCellStyle(cell.getRow(), cell.getCol(), cell);
    }

    /**
     * Fill indexes -1 and 15 both count as unstyled.
     */
    private boolean isStyled(int row, int col) {
        int idx = grid.getFill(row, col);
        return idx != -1 && idx != 15;
    }

    /**
     * A null cell is ignored. row and col must lie within styleIndexes. The flags are set on the
     * style taken from the table before any copy is made. When the region style has flag 16384 and
     * is unlocked, a merged copy carries that region's format, only if non-empty, and its indent.
     * Otherwise the table style is used directly.
     */
    private void applyBaseStyle(Cell cell, int row, int col) {
        if (cell == null) {
            return;
        }
        CellStyle sheet = context;
        CellStyle2 style = sheet.styleTable.get(sheet.styleIndexes[row][col]);
        if (cell.getType() != 5) {
            style.setFlags(257);
        }
        CellStyle2 parentStyle = grid.getWorkbook().getStyle(cell.region.index);
        if (parentStyle.hasFlag(16384) && parentStyle.isUnlocked()) {
            CellStyle2 copy = new CellStyle2(builder);
            copy.mergeFrom(style, null);
            if (!StringUtil.isEmpty(parentStyle.getFormat())) {
                CellFormatter.apply(parentStyle.getFormat(), copy);
            }
            copy.setIndent(parentStyle.getIndent());
            cell.setStyle(copy);
        } else {
            cell.setStyle(style);
        }
    }

    /**
     * Scans path levels from size - 1 down to 0 and reports whether any of them is selected. Null
     * inputs or a fixed record give false. 32767 entries are not checked.
     */
    private boolean hasCollapsedRow(DataRecord rec, HeaderList headers) {
        if (rec != null && headers != null && !rec.fixed) {
            for (int i = rec.size - 1; i >= 0; i--) {
                int idx = rec.path[i];
                if (idx != 32767 && headers.getHeader(i).getLevels().get(idx).isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as the copy branch of applyBaseStyle, but the region format is applied even when it is
     * empty.
     */
    private void applyStyle(Cell cell, CellStyle2 style) {
        CellStyle2 parentStyle = grid.getWorkbook().getStyle(cell.region.index);
        if (parentStyle.hasFlag(16384) && parentStyle.isUnlocked()) {
            CellStyle2 copy = new CellStyle2(builder);
            copy.mergeFrom(style, null);
            CellFormatter.apply(parentStyle.getFormat(), copy);
            copy.setIndent(parentStyle.getIndent());
            cell.setStyle(copy);
        } else {
            cell.setStyle(style);
        }
    }

    /**
     * Running total along one axis. The operand, or 0 when it is closed, is increased by the
     * values of earlier rows (axis type 1) or earlier columns (axis type 2) whose path matches
     * this record's path at every position except the axis index. Example: rowIdx 5, index 1, path
     * {2,3}; earlier rows 1 and 3 with paths {2,0} and {2,1} match, so the result is own +
     * values[1][colIdx] + values[3][colIdx]. Only earlier positions are summed, so the first
     * matching row keeps its own value.
     */
    private Operand computeAggregate(Operand operand, Annotation p, DataRecord rowRec, DataRecord colRec, int rowIdx, int colIdx) {
        double total;
        if (operand.isClosed()) {
            total = 0.0d;
        } else {
            total = asNumber(operand);
        }
        int axisId = p.getAxisId();
        Annotation p1 = context.getSheet().getAnnotation(axisId);
        int axisType = p1.axisType;
        int index = p1.getIndex();
        // Other axis types give NOT_APPLICABLE. Leaf records, or a 32767 entry at the axis index,
        // give EMPTY_RESULT.
        if (axisType != 1 && axisType != 2) {
            return EmptyValue.NOT_APPLICABLE;
        }
        if (axisType == 1) {
            if (rowRec.isLeaf() || rowRec.path[index] == 32767) {
                return EmptyValue3.EMPTY_RESULT;
            }
            for (int i2 = rowIdx - 1; i2 >= 0; i2--) {
                DataRecord other = (DataRecord) rowHeaders.get(i2);
                int length = rowRec.path.length;
                boolean match = true;
                // Every earlier record's path must be at least as long as this one's. The loop
                // stops at the first mismatch.
                for (int i4 = 0; i4 < length; i4++) {
                    if (i4 != index && other.path[i4] != rowRec.path[i4]) {
                        match = false;
                    }
                    if (!match) {
                        break;
                    }
                }
                if (match) {
                    total += values[i2][colIdx];
                }
            }
        } else {
            if (colRec.isLeaf() || colRec.path[index] == 32767) {
                return EmptyValue3.EMPTY_RESULT;
            }
            for (int i2 = colIdx - 1; i2 >= 0; i2--) {
                DataRecord other = (DataRecord) colHeaders.get(i2);
                int length = colRec.path.length;
                boolean match = true;
                for (int i4 = 0; i4 < length; i4++) {
                    if (i4 != index && other.path[i4] != colRec.path[i4]) {
                        match = false;
                    }
                    if (!match) {
                        break;
                    }
                }
                if (match) {
                    total += values[rowIdx][i2];
                }
            }
        }
        return ArgumentHelper.numberOf(total);
    }

    /**
     * Divides the operand by a total read from colCache at rowIdx. A closed operand counts as 0.
     * When colDims exceeds 1 and the primary axis type is 2, the key ends in "v" plus the record
     * index. Otherwise the key is the path prefix without its final "#". Depth 0 reads colCache
     * values directly, at the record index or at row 0.
     */
    private Operand computeShareOfTotal(Operand operand, DataRecord rec, int rowIdx) {
        double total;
        if (operand.isClosed()) {
            total = 0.0d;
        } else {
            total = asNumber(operand);
        }
        int level = colDims;
        String key = "";
        boolean failed = false;
        double divisor;
        if (level > 1 && context.getPrimaryAxis().axisType == 2) {
            int index = context.getPrimaryAxis().getIndex();
            int[] path = rec.path;
            int depth = rec.depth;
            if (depth > 0) {
                if (depth >= index) {
                    // When the record sits at or beyond the primary axis position, depth drops by
                    // one so the key skips that axis. Example: path {4,7}, depth 2, axis index 1
                    // and record index 3 give depth 1 and the key "4#v3".
                    depth--;
                }
                for (int k = 0; k < depth; k++) {
                    key = new StringBuilder().append(key).append(path[k]).append("#").toString();
                }
                String fullKey = new StringBuilder().append(key).append("v").append(rec.getIndex()).toString();
                // colCache must already hold, under depth minus one, a map containing this key. A
                // missing entry fails here instead of returning an empty result.
                double[] column = (double[]) ((HashMap) colCache.getMap().get(depth - 1)).get(fullKey);
                // A zero divisor gives EMPTY_RESULT rather than a division, so no infinite or NaN
                // share is produced.
                if (column[rowIdx] != 0.0d) {
                    divisor = column[rowIdx];
                    total /= divisor;
                } else {
                    failed = true;
                }
            } else {
                double[] column = colCache.getValues()[rec.getIndex()];
                if (column[rowIdx] != 0.0d) {
                    divisor = column[rowIdx];
                    total /= divisor;
                } else {
                    failed = true;
                }
            }
        } else {
            int[] path = rec.path;
            int depth = rec.depth;
            if (depth > 0) {
                for (int k = 0; k < depth; k++) {
                    key = new StringBuilder().append(key).append(path[k]).append("#").toString();
                }
                // Drops the trailing "#" from the prefix. Example: path {4,7} at depth 2 builds
                // "4#7#", which becomes "4#7".
                String trimmed = key.substring(0, key.length() - 1 + 0);
                double[] column = (double[]) ((HashMap) colCache.getMap().get(depth - 1)).get(trimmed);
                if (column[rowIdx] != 0.0d) {
                    divisor = column[rowIdx];
                    total /= divisor;
                } else {
                    failed = true;
                }
            } else {
                double[] column = colCache.getValues()[0];
                if (column[rowIdx] != 0.0d) {
                    divisor = column[rowIdx];
                    total /= divisor;
                } else {
                    failed = true;
                }
            }
        }
        if (failed) {
            return EmptyValue3.EMPTY_RESULT;
        }
        return ArgumentHelper.numberOf(total);
    }

    /**
     * Reduces the chart to a single "Total" series. Its value range comes from the row bounds with
     * the bottom extended by one, and its category range spans from the row bounds to the column
     * bounds. Values are gathered only when colDims is non-zero, from rows whose kind is neither
     * 13 nor 14 and whose size equals rowCount.
     */
    private void fillTotalSection(ChartModel model, String text, EvalContext ctx) {
        if (model.getSeries().getCount() > 1) {
            model.getSeries().removeRange(1, model.getSeries().getCount() - 1);
        }
        Bounds rowBounds = context.getRowBounds();
        Bounds colBounds = context.getColumnBounds();
        String valueText = buildKey(true, text, rowBounds.left, rowBounds.top, rowBounds.bottom + 1, rowBounds.right);
        ChartSeries2 series;
        if (model.getSeries().getCount() < 1) {
            model.getSeries().addSeries(valueText, true);
            series = model.getSeries().get(0);
        } else {
            series = model.getSeries().get(0);
            series.setValueFormulaText(valueText);
        }
        series.setCategoryFormulaText(buildKey(true, text, rowBounds.left, colBounds.top, rowBounds.bottom, colBounds.right));
        series.setTitleText("Total");
        // One-slot array used as an out parameter; collectLabels fills labels[0] with the category
        // formula text.
        String[] labels = {null};
        series.getCategoryFormula().setValues(collectLabels(labels));
        String firstLabel = labels[0];
        series.getCategoryFormula().setFormulaText(firstLabel);
        if (colDims != 0) {
            ArrayList list = new ArrayList();
            for (int i = 0; i < rowHeaders.size(); i++) {
                DataRecord rec = (DataRecord) rowHeaders.get(i);
                int kind = rec.kind;
                if (kind != 14 && rec.size == rowCount && kind != 13) {
                    Annotation p = pickParam(rec, null);
                    // Only the first qualifying row sets the value formula text: its label, or
                    // else the name text for its label id.
                    if (StringUtil.isEmpty(series.getValueFormula().getFormulaText())) {
                        FormulaRef ref;
                        String refText;
                        if (!StringUtil.isEmpty(p.getLabel())) {
                            ref = series.getValueFormula();
                            refText = p.getLabel();
                            ref.setFormulaText(refText);
                        } else if (p.getLabelId() != 0) {
                            ref = series.getValueFormula();
                            refText = engine.getStrings().getNames().getText(p.getLabelId());
                            ref.setFormulaText(refText);
                        }
                    }
                    ArrayList list1 = filterMatches(rec.items, rec, mode == 1, context.getRowAnnotations());
                    if (p != null) {
                        // rowOffset is set to the current row before the item is laid out, and
                        // afterwards keeps the last qualifying row.
                        rowOffset = i;
                        ListUtil.add(list, normalizeValue(layoutItem(null, null, list1, true, p, 0, null, rec, ctx)).valueAt(ctx));
                    }
                }
            }
            series.getValueFormula().setValues(list);
        }
    }

    /**
     * Writes the header labels and styles for each row at rowBase + r. Kind 14 rows are only
     * styled across startCol..endCol. Subtotal and total rows get one combined label cell. Leaf
     * rows get a blank or error label. Detail rows get one cell per level from depth to size.
     * Cells past the label columns up to endCol always receive styleAt when it is non-null.
     */
    private void renderRows(int rowBase, int colBase) {
        int size = rowHeaders.size();
        for (int r = 0; r < size; r++) {
            DataRecord rec = (DataRecord) rowHeaders.get(r);
            if (rec.depth > 0) {
                for (int k = 0; k < rec.depth; k++) {
                    if (context.getRowAnnotations().getHeader(k).repeatLabels) {
                        int target = rowBase + r;
                        int src = target - 1;
                        // The row above was filled in the previous iteration, so repeated labels
                        // carry down the whole run. Nothing is copied into grid row 0.
                        if (src >= 0) {
                            Grid grid = this.grid;
                            int dst = colBase + k;
                            grid.getCell(target, dst, false).setValue(
                                    this.grid.getCell(src, dst, false).getValue());
                        }
                    }
                }
            }

            if (rec.kind == 14) {
                for (int col = context.startCol; col < context.endCol; col++) {
                    int row = rowBase + r;
                    CellStyle2 style = styleAt(row, col);
                    if (style != null) {
                        applyStyle(grid.getCell(row, col, false), style);
                    }
                }
            } else {
                int depth = rec.depth;
                if (rec.isSubtotal()) {
                    if (rec.isTotal()) {
                        if (rec.depth > 0) {
                            for (int k = 0; k < rec.depth; k++) {
                                int pos = k + colBase;
                                if (pos < context.endCol) {
                                    int row = rowBase + r;
                                    CellStyle2 style = styleAt(row, pos);
                                    if (style != null) {
                                        applyStyle(grid.getCell(row, pos, false), style);
                                    }
                                }
                            }
                        }
                        Attribute attr = context.getRowAnnotations().getHeader(depth).getLevels().get(rec.path[depth]);
                        Object value = labelOf(attr);
                        int level = countEligible(context.getRowAnnotations(), depth);
                        int pos = colBase + depth;
                        Grid gridRef = grid;
                        int row = rowBase + r;
                        // The label cell moves left by the number of eligible levels before depth,
                        // matching the shift used for detail rows.
                        Cell cell = gridRef.getCell(row, pos - level, false);
                        if (cell != null) {
                            CellStyle2 style = buildLabel(context.getRowAnnotations().getHeader(depth), attr);
                            if (value instanceof DateValue || !style.getFormat().equals("") || style.getIndent() != 0) {
                                cell.setValueObject(value);
                                cell.setCellStyle(style);
                                // The display text replaces the raw value, so dates and formatted
                                // numbers appear formatted in the combined label.
                                value = cell.getDisplay();
                            }
                            StringBuilder builder;
                            String text;
                            // Above firstRowLevel the label is followed by a space and the header
                            // text for the record's index. Otherwise it is followed by the
                            // record's own text.
                            if (rec.depth < firstRowLevel) {
                                int levelIdx = rec.getIndex();
                                builder = new StringBuilder();
                                builder.append(value);
                                builder.append(" ");
                                text = context.getHeaders().get(levelIdx).getText();
                            } else {
                                builder = new StringBuilder();
                                builder.append(value);
                                text = rec.toText(engine);
                            }
                            cell.setText(builder.append(text).toString());
                            writeCell(cell);
                        }
                        pos++;
                        if (pos < context.endCol) {
                            for (; pos < context.endCol; pos++) {
                                CellStyle2 style = styleAt(row, pos);
                                if (style != null) {
                                    applyStyle(grid.getCell(row, pos, false), style);
                                }
                            }
                        }
                    } else if (rec.isLeaf()) {
                        Cell cell;
                        if (colDims == 1) {
                            cell = grid.getCell(rowBase + r, colBase, false);
                            cell.setText(context.getBlankLabel());
                        } else {
                            int hIdx = rec.getRowIndex();
                            cell = grid.getCell(rowBase + r, colBase, false);
                            cell.setText(errorLabel + " " + context.getHeaders().get(hIdx).getText());
                        }
                        writeCell(cell);
                        int pos = colBase + 1;
                        if (pos < context.endCol) {
                            for (; pos < context.endCol; pos++) {
                                int row = rowBase + r;
                                CellStyle2 style = styleAt(row, pos);
                                if (style != null) {
                                    applyStyle(grid.getCell(row, pos, false), style);
                                }
                            }
                        }
                    } else {
                        if (rec.depth > 0) {
                            for (int k = 0; k < rec.depth; k++) {
                                int pos = k + colBase;
                                if (pos < context.endCol) {
                                    int row = rowBase + r;
                                    CellStyle2 style = styleAt(row, pos);
                                    if (style != null) {
                                        applyStyle(grid.getCell(row, pos, false), style);
                                    }
                                }
                            }
                        }
                        int g = rec.size;
                        if (g + colBase < context.endCol) {
                            for (int pos = g + colBase; pos < context.endCol; pos++) {
                                int row = rowBase + r;
                                CellStyle2 style = styleAt(row, pos);
                                if (style != null) {
                                    applyStyle(grid.getCell(row, pos, false), style);
                                }
                            }
                        }
                        for (int lvl = rec.depth; lvl < rec.size; lvl++) {
                            int pos = (colBase + lvl) - countEligible(context.getRowAnnotations(), lvl);
                            Cell cell;
                            if (lvl == firstRowLevel) {
                                int levelIdx = rec.getIndex();
                                // Levels at firstRowLevel whose index is not below colDims are
                                // left without a label.
                                if (levelIdx >= colDims) {
                                    continue;
                                }
                                cell = grid.getCell(rowBase + r, pos, false);
                                cell.setText(context.getHeaders().get(levelIdx).getText());
                            } else {
                                int idx = rec.path[lvl];
                                Attribute attr = context.getRowAnnotations().getHeader(lvl).getLevels().get(idx);
                                Object value = labelOf(attr);
                                cell = grid.getCell(rowBase + r, pos, false);
                                if (cell == null) {
                                    continue;
                                }
                                cell.setValueObject(value);
                                CellStyle2 style = buildLabel(context.getRowAnnotations().getHeader(lvl), attr);
                                if (value instanceof DateValue || !style.getFormat().equals("") || style.getIndent() != 0) {
                                    cell.setCellStyle(style);
                                }
                            }
                            writeCell(cell);
                        }
                    }
                } else if (rec.isTotal()) {
                    if (rec.depth > 0) {
                        for (int k = 0; k < rec.depth; k++) {
                            int pos = k + colBase;
                            if (pos < context.endCol) {
                                int row = rowBase + r;
                                CellStyle2 style = styleAt(row, pos);
                                if (style != null) {
                                    applyStyle(grid.getCell(row, pos, false), style);
                                }
                            }
                        }
                    }
                    Attribute attr = context.getRowAnnotations().getHeader(depth).getLevels().get(rec.path[depth]);
                    Object value = labelOf(attr);
                    int level = countEligible(context.getRowAnnotations(), depth);
                    int pos = colBase + depth;
                    Grid gridRef = grid;
                    int row = rowBase + r;
                    Cell cell = gridRef.getCell(row, pos - level, false);
                    if (cell != null) {
                        CellStyle2 style = buildLabel(context.getRowAnnotations().getHeader(depth), attr);
                        if (value instanceof DateValue || !style.getFormat().equals("") || style.getIndent() != 0) {
                            cell.setValueObject(value);
                            cell.setStyle(style);
                            value = cell.getDisplay();
                        }
                        cell.setText(value + rec.toText(engine));
                        writeCell(cell);
                    }
                    pos++;
                    if (pos < context.endCol) {
                        for (; pos < context.endCol; pos++) {
                            CellStyle2 style = styleAt(row, pos);
                            if (style != null) {
                                applyStyle(grid.getCell(row, pos, false), style);
                            }
                        }
                    }
                } else if (rec.isLeaf()) {
                    if (rec.depth > 0) {
                        for (int k = 0; k < rec.depth; k++) {
                            int pos = k + colBase;
                            if (pos < context.endCol) {
                                int row = rowBase + r;
                                CellStyle2 style = styleAt(row, pos);
                                if (style != null) {
                                    applyStyle(grid.getCell(row, pos, false), style);
                                }
                            }
                        }
                    }
                    Grid gridRef = grid;
                    int row = rowBase + r;
                    int col = depth + colBase;
                    Cell cell = gridRef.getCell(row, col, false);
                    CellStyle sheet = context;
                    TextFormat format = sheet.format;
                    String formatText;
                    if (format != null && (formatText = format.text) != null) {
                        cell.setText(formatText);
                    } else {
                        cell.setText(sheet.getBlankLabel());
                    }
                    writeCell(cell);
                    col++;
                    if (col < context.endCol) {
                        for (; col < context.endCol; col++) {
                            CellStyle2 style = styleAt(row, col);
                            if (style != null) {
                                applyStyle(grid.getCell(row, col, false), style);
                            }
                        }
                    }
                } else {
                    if (rec.depth > 0) {
                        for (int k = 0; k < rec.depth; k++) {
                            int pos = k + colBase;
                            if (pos < context.endCol) {
                                int row = rowBase + r;
                                CellStyle2 style = styleAt(row, pos);
                                if (style != null) {
                                    applyStyle(grid.getCell(row, pos, false), style);
                                }
                            }
                        }
                    }
                    int g = rec.size;
                    if (g + colBase < context.endCol) {
                        for (int pos = g + colBase; pos < context.endCol; pos++) {
                            int row = rowBase + r;
                            CellStyle2 style = styleAt(row, pos);
                            if (style != null) {
                                applyStyle(grid.getCell(row, pos, false), style);
                            }
                        }
                    }
                    for (int lvl = rec.depth; lvl < rec.size; lvl++) {
                        int idx = rec.path[lvl];
                        Attribute attr = context.getRowAnnotations().getHeader(lvl).getLevels().get(idx);
                        Object value = labelOf(attr);
                        int pos = (colBase + lvl) - countEligible(context.getRowAnnotations(), lvl);
                        Cell cell = grid.getCell(rowBase + r, pos, false);
                        cell.setValueObject(value);
                        CellStyle2 style = buildLabel(context.getRowAnnotations().getHeader(lvl), attr);
                        boolean isObject = value instanceof DateValue;
                        if (isObject || !style.getFormat().equals("") || style.getIndent() != 0) {
                            // A date value with no format and no indent gets alignment 14 before
                            // its style is applied.
                            if (isObject && style.getIndent() == 0 && style.getFormat().equals("")) {
                                style.setAlignment(14);
                            }
                            if (cell != null) {
                                cell.setCellStyle(style);
                            }
                        }
                        writeCell(cell);
                    }
                }
            }
        }
    }

    /**
     * With labels hidden the cell is only styled. For the first annotation, a fixed label or
     * forceLabels uses the caption override when present, else caption. Otherwise the name is
     * used, falling back to the default name when it is null or empty.
     */
    private void writeLabel(Annotation p, int i, Cell cell, boolean flag, boolean flag2) {
        if (!context.showLabels) {
            writeCell(cell);
            return;
        }
        String text;
        if (i == 0) {
            if (p.isFixedLabel() || context.forceLabels) {
                text = context.getCaptionOverride() != null ? context.getCaptionOverride() : caption;
            } else if (p.getName() == null || p.getName().length() <= 0) {
                text = p.getDefaultName();
            } else {
                text = p.getName();
            }
        } else if (p.getName() == null || p.getName().length() <= 0) {
            text = p.getDefaultName();
        } else {
            text = p.getName();
        }
        cell.setText(text);
        writeCell(cell);
    }

    /**
     * Evaluates every option and removes those whose operand has size 5 or whose value the end
     * marker skips. The candidates of a removed option are marked pruned. Options are matched by
     * name, so an option is kept when any option with the same name produced a kept value.
     */
    private void removeEmptyItems(Annotation p, Options options, BookmarkEnd end, EvalContext ctx) {
        HashMap map = new HashMap();
        int size = options.items.size();
        for (int i = 0; i < size; i++) {
            Options sub2 = (Options) options.items.get(i);
            Operand operand = normalizeValue(layoutItem(sub2.attribute, null, sub2.candidates, true, p, i, null, null, ctx));
            if (operand.size() != 5) {
                Object value = operand.valueAt(ctx);
                if (!end.isSkipped(value)) {
                    map.put(sub2.name, value);
                }
            }
        }
        for (int i = 0; i < options.items.size(); i++) {
            Options sub2 = (Options) options.items.get(i);
            if (!map.containsKey(sub2.name)) {
                ArrayList candidates = sub2.candidates;
                if (candidates != null) {
                    int size1 = candidates.size();
                    for (int i1 = 0; i1 < size1; i1++) {
                        ((Candidate) sub2.candidates.get(i1)).pruned = true;
                    }
                }
                // Stepping i back after a removal makes the next item, which has shifted into slot
                // i, get checked. The loop bound re-reads the size after each removal.
                options.items.remove(i);
                i--;
            }
        }
    }

    /**
     * Same pruning as removeEmptyItems, but an option survives only when the aggregator map has a
     * non-null value under its name.
     */
    private void pruneUnmatched(Annotation p, Options options, boolean flag, int i, EvalContext ctx) {
        Aggregator agg = new Aggregator(flag, i);
        int size = options.items.size();
        for (int i1 = 0; i1 < size; i1++) {
            // In the second pass rowOffset takes the first path entry of the matching row header,
            // so rowHeaders needs at least as many entries as there are options.
            if (inSecondPass) {
                rowOffset = ((DataRecord) rowHeaders.get(i1)).path[0];
            }
            Options sub2 = (Options) options.items.get(i1);
            agg.add(normalizeValue(layoutItem(sub2.attribute, null, sub2.candidates, true, p, i1, null, null, ctx)).valueAt(ctx), sub2.name);
        }
        HashMap map = agg.getMap();
        for (int i1 = 0; i1 < options.items.size(); i1++) {
            Options sub2 = (Options) options.items.get(i1);
            if (map.get(sub2.name) == null) {
                ArrayList candidates = sub2.candidates;
                if (candidates != null) {
                    int size1 = candidates.size();
                    for (int i2 = 0; i2 < size1; i2++) {
                        ((Candidate) sub2.candidates.get(i2)).pruned = true;
                    }
                }
                // Step back so the item that shifted into slot i1 is not skipped.
                options.items.remove(i1);
                i1--;
            }
        }
    }

}
