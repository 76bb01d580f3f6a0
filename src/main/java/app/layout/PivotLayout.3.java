package app.layout;

import app.layout.util.core.CollectionUtils;
import app.layout.util.core.IntParser;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

class PivotLayout {
    static boolean labelsAssigned;
    Region options;
    private ArrayList bodyEntries;
    ArrayList rowHeaders;
    int[][] colOrder;
    int[][] colIndex;
    ArrayList entries;
    boolean compact;
    boolean autoFill;
    boolean clipped;
    int mode = 0;
    int firstRowLevel = 0;
    private boolean building = false;
    private boolean[] hiddenCols = null;
    private boolean dirty = false;
    private boolean ready = false;
    private int repeatCount = 1;
    int currentRowMember = 0;
    int rowOffset = 0;
    int colCount = 0;
    int colDims = 0;
    int cellTotal = 0;
    private String caption = "(blank)";
    private String corner = "";
    private String colLabel = "";
    private String colLabel2 = "";
    private String blankLabel = "";
    private String errorLabel = "";
    private boolean expanded = false;
    boolean autoFit2 = false;
    boolean inSecondPass = false;
    private Snapshot baseSnapshot = null;
    private Snapshot colCache = null;
    PivotCell activeCell = null;
    private double[][] values = null;
    private int cellIndex = 0;
    PivotModel context;
    PivotCell mainCell;
    PivotRowSet rowSet;
    PivotSource source;
    PivotEngine engine;

    /**
     * Orders Options nodes by their index, reversed when not ascending.
     */
    private class RowComparator implements Comparator {
        private boolean ascending;

        public RowComparator(boolean asc) {
            ascending = asc;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            if (obj1 instanceof Options && obj2 instanceof Options) {
                return ascending
                        ? IntParser.compare(((Options) obj1).index,
                                ((Options) obj2).index)
                        : IntParser.compare(((Options) obj2).index,
                                ((Options) obj1).index);
            }
            return ascending ? 1 : -1;
        }
    }

    /**
     * Holds totals for a lookup: the map goes from path level to a HashMap of path keys to
     * double[] totals, and values holds the grand-total arrays by value index. The second
     * constructor map is not stored.
     */
    private class Snapshot {
        private HashMap map;
        private double[][] values;

        Snapshot(HashMap mapValue, HashMap other, double[][] valuesIn) {
            map = mapValue;
            this.values = valuesIn;
        }

        HashMap getMap() {
            return map;
        }

        double[][] getValues() {
            return values;
        }
    }

    // value relative to the base item of the base field, on the row or column axis
    private Operand cellValue(Operand value,
            PivotField field, DataRecord rec, DataRecord rec2,
            int index, int slot) {
        double num = value.isBlank() ? 0
                : asNumber(value);
        int fieldId = field.getBaseField();
        int memberId = field.getBaseItem();
        PivotField target = context.getSourceFields().get(fieldId);
        int pos = target.getPosition();
        int kind = target.axis;
        if (kind != 1 && kind != 2) {
            return EmptyValue.MISSING;
        }
        String prefix = "";
        int idx = -1;
        double den;
        double ratio;
        if (kind == 1) {
            if (rec.isGrandTotal()) {
                return EmptyValue3.INSTANCE;
            }
            int[] path = rec.path;
            // If the row already holds the base item, the ratio is 1.0 and no lookup is done.
            if (path[pos] != memberId) {
                // The key joins path members with '#' up to the first 32767 entry. idx ends as the
                // index of the last member joined, which selects the per-level map. For example,
                // path {3,5,32767} with pos 1 and base item 7 gives prefix "3#7#", key "3#7" and
                // idx 1.
                for (int j = 0; j < path.length; j++) {
                    int v = path[j];
                    if (v == 32767) {
                        break;
                    }
                    idx++;
                    prefix += j == pos
                            ? memberId + "#"
                            : v + "#";
                }
                String key = prefix.substring(0,
                        prefix.length() - 1 + 0);
                // With several data fields, subtotal rows are stored per data field, so the value
                // index is appended to the key.
                if (colDims > 1 && rec.isSubtotal()
                        && context.getValuesField().axis == 1) {
                    key += "#v" + rec.getValueIndex();
                }
                HashMap map = (HashMap) baseSnapshot
                        .getMap().get(idx);
                // Check order matters: a missing key gives MISSING before a blank value is turned
                // into INVALID, and a zero denominator gives EmptyValue3 rather than a division.
                if (map.get(key) == null) {
                    return EmptyValue.MISSING;
                }
                if (value instanceof EmptyValue3) {
                    return EmptyValue.INVALID;
                }
                // The row axis reads the denominator at slot, while the column branch below reads
                // it at index.
                den = ((double[]) map.get(key))[slot];
                if (den == 0) {
                    return EmptyValue3.INSTANCE;
                }
                ratio = num / den;
            } else {
                if (value instanceof EmptyValue3) {
                    return EmptyValue3.INSTANCE;
                }
                ratio = 1.0;
            }
        } else {
            if (rec2.isGrandTotal()) {
                return EmptyValue3.INSTANCE;
            }
            int[] path = rec2.path;
            if (path[pos] != memberId) {
                for (int j = 0; j < path.length; j++) {
                    int v = path[j];
                    if (v == 32767) {
                        break;
                    }
                    idx++;
                    if (j == pos) {
                        prefix += memberId + "#";
                    } else {
                        prefix += v + "#";
                    }
                }
                String key = prefix.substring(0,
                        prefix.length() - 1 + 0);
                if (colDims > 1 && rec2.isSubtotal()
                        && context.getValuesField().axis == 2) {
                    key += "#v" + rec2.getValueIndex();
                }
                HashMap map = (HashMap) colCache
                        .getMap().get(idx);
                if (map.get(key) == null) {
                    return EmptyValue.MISSING;
                }
                if (value instanceof EmptyValue3) {
                    return EmptyValue.INVALID;
                }
                den = ((double[]) map.get(key))[index];
                if (den == 0) {
                    return EmptyValue3.INSTANCE;
                }
                ratio = num / den;
            } else {
                if (value instanceof EmptyValue3) {
                    return EmptyValue3.INSTANCE;
                }
                ratio = 1.0;
            }
        }
        return ArgumentHelper.numberOf(ratio);
    }

    /**
     * Sort child nodes by the value of a data field
     */
    private void sortRowsByValue(Options node,
            HeaderList headers, int index, EvalContext2 ctx) {
        PivotField field = headers.get(index);
        int axis = field.getSortFieldIndex();
        if (axis >= colDims || axis < 0) {
            return;
        }
        HashMap map = collectStyleIndexes(field);
        PivotField axisPivot = context.getDataFields()
                .get(axis);
        Accumulator acc = new Accumulator(
                true, field.isDescending());
        int size = node.children.size();
        for (int i = 0; i < size; i++) {
            Options child = (Options) node.children.get(i);
            int axisIndex;
            // In the second pass child.index points into rowHeaders, and currentRowMember must be
            // set before layoutItem evaluates the child.
            if (inSecondPass) {
                currentRowMember = ((DataRecord) rowHeaders
                        .get(child.index)).path[0];
                axisIndex = child.index;
            } else {
                axisIndex = i;
            }
            ArrayList children = child.rows;
            if (map.size() > 0) {
                children = findMatchingRows(
                        map, child);
            }
            Object value = normalizeValue(layoutItem(
                    child.item, null,
                    children, true, axisPivot,
                    axisIndex, null, null, ctx))
                            .evaluate(ctx);
            // A null result sorts as 0.0 so every child still gets a place in the order.
            if (value == null) {
                value = 0.0;
            }
            acc.add(value, i);
        }
        // sortedIndexes gives positions into the old children list, added in that order to a new
        // list.
        int[] order = acc.sortedIndexes();
        ArrayList sorted = new ArrayList();
        int length = order.length;
        for (int i = 0; i < length; i++) {
            CollectionUtils.ListUtil.add(sorted,
                    node.children.get(order[i]));
        }
        node.children = sorted;
    }

    // value of a row as a share of its parent group total
    private Operand percentOfTotal(Operand value,
            DataRecord rec, int index) {
        double num;
        if (value.isBlank()) {
            num = 0.0;
        } else {
            num = asNumber(value);
        }
        int dims = colDims;
        String prefix = "";
        int failed = 0;
        double den;
        // With several data fields and the values field on axis 1, keys keep their trailing '#'
        // and end in "v" plus the value index.
        if (dims > 1
                && context.getValuesField().axis == 1) {
            int pos = context.getValuesField().getPosition();
            int[] path = rec.path;
            int depth = rec.depth;
            if (depth > 0) {
                // Depth is lowered by one once it reaches the values field's position. For
                // example, path {4,9}, depth 2, pos 1 and value index 0 give depth 1 and key
                // "4#v0" in the level-0 map.
                if (depth >= pos) {
                    depth--;
                }
                for (int j = 0; j < depth; j++) {
                    prefix += path[j] + "#";
                }
                String key = prefix + "v"
                        + rec.getValueIndex();
                double[] arr = (double[]) ((HashMap) baseSnapshot
                        .getMap().get(depth - 1))
                        .get(key);
                if (arr[index] != 0) {
                    den = arr[index];
                    num /= den;
                } else {
                    failed = 1;
                }
            } else {
                // At depth 0 the denominator is the grand total for this value index.
                double[] arr = baseSnapshot.getValues()[rec
                        .getValueIndex()];
                if (arr[index] != 0) {
                    den = arr[index];
                    num /= den;
                } else {
                    failed = 1;
                }
            }
        } else {
            int[] path = rec.path;
            int depth = rec.depth;
            // Plain depth-0 rows take their depth from the non-data row fields before the last one
            // whose path entry is not 65534.
            if (depth == 0 && !rec.isSubtotal() && !rec.isGrandTotal()) {
                for (int j = 0; j < rowOffset
                        - 1; j++) {
                    if (!context.getRowFields()
                            .get(j).isDataField()
                            && path[j] != 65534) {
                        depth++;
                    }
                }
            }
            if (depth > 0) {
                for (int j = 0; j < depth; j++) {
                    prefix += path[j] + "#";
                }
                String key = prefix.substring(0,
                        prefix.length() - 1 + 0);
                double[] arr = (double[]) ((HashMap) baseSnapshot
                        .getMap()
                        .get(depth - 1)).get(key);
                if (arr[index] != 0) {
                    den = arr[index];
                    num /= den;
                } else {
                    failed = 1;
                }
            } else {
                double[] arr = baseSnapshot.getValues()[0];
                if (arr[index] != 0) {
                    den = arr[index];
                    num /= den;
                } else {
                    failed = 1;
                }
            }
        }
        if (failed != 0) {
            return EmptyValue3.INSTANCE;
        }
        return ArgumentHelper.numberOf(num);
    }

    /**
     * Builds node's children for the field at headers[index] from node.rows, then recurses level
     * by level. keepEmpty keeps items with no rows, and skipFilter gives every item the parent's
     * rows unfiltered.
     */
    private void buildTree(Options node,
            HeaderList headers, int index, boolean keepEmpty,
            boolean skipFilter, boolean clearLeaves, EvalContext2 ctx) {
        PivotField field = headers.get(index);
        Choice0List choices = field.getItems();
        int count = choices.getCount();
        int[] order;
        if (field.isSorted()) {
            // Runs once per process, because labelsAssigned is static.
            if (!labelsAssigned) {
                assignLabelsPlaceholder();
                labelsAssigned = true;
            }
            // A fixed item order applies only to sorted fields with no sort-by-value field. Axis 1
            // uses colIndex and other axes use colOrder, and a missing table means natural item
            // order.
            if (field.getSortFieldIndex() == -1) {
                if (headers.getAxis() == 1) {
                    order = colIndex != null
                            ? colIndex[index]
                            : null;
                } else {
                    order = colOrder != null
                            ? colOrder[index]
                            : null;
                }
            } else {
                order = null;
            }
        } else {
            order = null;
        }
        ColumnInfo info = field.columnInfo;
        int hasInfo = (info != null
                && info.key != null)
                        ? 1
                        : 0;
        int hasOrder = order != null ? 1 : 0;
        int depth = field.source.getColumn();
        ArrayList matches = new ArrayList();
        ArrayList children = node.rows;
        if (children == null) {
            return;
        }
        int size = children.size();
        boolean[] visited = new boolean[size];
        // cellIndex is reset for every node built.
        cellIndex = 0;
        boolean large = false;
        // More than 50000 rows with items over 80% of the row count switches collectGroups to its
        // large mode, unless filtering is skipped.
        if (!skipFilter && size > 50000
                && count > size * 0.8) {
            large = true;
        }
        HashMap map = collectGroups(
                depth, matches, children, size,
                large);
        for (int k = 0; k < count; k++) {
            // Reports progress every 1000 items so long item lists do not stall feedback.
            if (k > 0 && k % 1000 == 0) {
                engine.progress.step();
            }
            Attribute attr;
            if (hasOrder != 0) {
                attr = choices.get(order[k]);
            } else {
                attr = choices.get(k);
            }
            if (attr.isExcluded()) {
                continue;
            } else if (skipFilter || (field.keepHiddenItems
                    && attr.isHidden())) {
                Options node2 = new Options();
                CollectionUtils.ListUtil.add(
                        node.children, node2);
                node2.item = attr;
                if (hasOrder != 0) {
                    node2.index = order[k];
                } else {
                    node2.index = k;
                }
                node2.rows = node.rows;
                continue;
            } else {
                if (hasInfo != 0) {
                    ColumnInfo colInfo = field.columnInfo;
                    int keyIdx = colInfo.key.column;
                    // Rows are gathered through the column's key for every candidate and merged.
                    // An item whose candidates leave no unvisited rows gets no child.
                    if (keyIdx != -1) {
                        ArrayList cand;
                        ArrayList subs = colInfo.links;
                        if (subs == null
                                || subs.size() == 0) {
                            cand = collectMatches(
                                    attr.getKey(),
                                    field, attr,
                                    keyIdx);
                        } else if (field.columnInfo.links != null) {
                            cand = matchingColumns(
                                    attr.getKey(), field,
                                    attr);
                        } else {
                            cand = null;
                        }
                        new ArrayList();
                        ArrayList merged = new ArrayList();
                        int candCount = cand.size();
                        for (int m = 0; m < candCount; m++) {
                            if (keyIdx >= 0) {
                                ArrayList taken = takeUnvisited(
                                        matches, keyIdx,
                                        (Integer) cand.get(m),
                                        visited);
                                if (taken.size() != 0) {
                                    CollectionUtils.ListUtil.addAll(
                                            merged, taken);
                                }
                            }
                        }
                        if (merged.size() == 0) {
                            continue;
                        }
                        Options node2 = new Options();
                        CollectionUtils.ListUtil.add(
                                node.children, node2);
                        node2.item = attr;
                        int pos = attr.getIndex();
                        if (hasOrder != 0) {
                            pos = order[pos];
                        }
                        node2.index = pos;
                        node2.rows = merged;
                        continue;
                    }
                }
                if (depth >= 0) {
                    int colInfoIdx = attr.getKey();
                    ArrayList cand;
                    if (map != null) {
                        cand = (ArrayList) map.get(colInfoIdx);
                        if (cand == null) {
                            cand = new ArrayList();
                        }
                    } else {
                        cand = takeUnvisited(
                                matches, depth,
                                colInfoIdx, visited);
                    }
                    Options node2;
                    int m;
                    // An item with no rows only gets a child when keepEmpty is set, and its index
                    // follows the same order mapping as others.
                    if (cand.size() == 0) {
                        if (!keepEmpty) {
                            continue;
                        }
                        node2 = new Options();
                        CollectionUtils.ListUtil.add(
                                node.children, node2);
                        node2.item = attr;
                        if (hasOrder == 0) {
                            node2.index = k;
                        } else {
                            m = order[k];
                            node2.index = m;
                        }
                    } else {
                        node2 = new Options();
                        CollectionUtils.ListUtil.add(
                                node.children, node2);
                        node2.item = attr;
                        if (hasOrder == 0) {
                            node2.index = k;
                        } else {
                            m = order[k];
                            node2.index = m;
                        }
                    }
                    node2.rows = cand;
                }
            }
        }
        // Rules are applied only when autoFit2 is false, as decided at the end of initFromModel.
        if (!autoFit2) {
            applyRules(node, ctx,
                    field);
        }
        int nodeCount = node.children.size();
        // Nodes built through column info are re-sorted by index, but only for an ascending sort.
        if (hasInfo != 0 && field.isSorted()
                && !field.isDescending()) {
            Collections.sort(node.children,
                    new RowComparator(
                            !field.isDescending()));
        }
        int levelCount = headers.getCount();
        for (int k = 0; k < nodeCount; k++) {
            Options child = (Options) node.children
                    .get(k);
            // Collapsed children and children without rows are not expanded further.
            if (child.item.isCollapsed()
                    || child.rows == null) {
                continue;
            }
            int nextLevel = index + 1;
            if (nextLevel != levelCount) {
                PivotField next = headers.get(nextLevel);
                buildTree(child, headers,
                        nextLevel,
                        next.showsEmptyItems(),
                        next.skipsFilter(),
                        clearLeaves, ctx);
            }
        }
        // Clearing happens after recursion, so excluded children were still built before their
        // rows are dropped.
        if (clearLeaves) {
            for (int k = 0; k < nodeCount; k++) {
                Options child = (Options) node.children
                        .get(k);
                if (child.item.isExcluded()) {
                    child.rows = null;
                }
            }
        }
    }

    /**
     * Reads layout settings and field counts and derives the layout flags. The early return for a
     * layout with no fields skips everything after buildRegion.
     */
    private void initFromModel() {
        KeyValue kv = engine.getSettings().getPivotOptions();
        caption = kv.getCaption();
        corner = kv.getCorner();
        colLabel = kv.getColumnLabel();
        colLabel2 = kv.getColumnLabel2();
        blankLabel = kv.getBlankLabel();
        String rowLabel = kv.getGrandTotalLabel();
        // The grand total label is stored only when it differs from "Grand Total".
        if (!"Grand Total".equals(rowLabel)) {
            context.setGrandTotalLabel(rowLabel);
        }
        errorLabel = kv.getErrorLabel();
        rowOffset = context.getRowFields().getCount();
        colCount = context.getColumnFields().getCount();
        colDims = context.getDataFields().getCount();
        cellTotal = context.getPageFields().getCount();

        // Fields per line is capped at the page field count, and 0 means all on one line. For
        // example, 5 page fields at 2 per line give perCol 2 and rem 1, so 3 rows by 2 columns
        // when the order is 0, and the reverse otherwise.
        context.setPageFieldsPerLine(Math.min(cellTotal,
                context.getPageFieldsPerLine()));

        if (cellTotal > 0) {
            if (context.getPageFieldsPerLine() == 0) {
                context.setPageFieldsPerLine(cellTotal);
            }
            int rem = 0;
            if (cellTotal % context
                    .getPageFieldsPerLine() != 0) {
                rem = 1;
            }
            int perCol = cellTotal
                    / context.getPageFieldsPerLine();
            if (context.getPageFieldOrder() == 0) {
                context.pageRows = perCol + rem;
                context.pageColumns = context
                        .getPageFieldsPerLine();
            } else {
                context.pageColumns = perCol + rem;
                context.pageRows = context
                        .getPageFieldsPerLine();
            }
        }

        options = buildRegion();

        if (colCount == 0 && rowOffset == 0
                && colDims == 0) {
            autoFill = true;
            compact = true;
            return;
        }
        clipped = true;
        if (colDims != 0
                || context.showsEmptyGrid()) {
            clipped = true;
        } else {
            clipped = false;
        }
        int cols;
        // Compact is off only outside report layout 1, with exactly one column field that is the
        // values field, more than one data field, and values shown in rows.
        if (context.getReportLayout() != 1 && (cols = colCount) != 0 && cols == 1
                && colDims > 1
                && context.getValuesField() == context
                        .getColumnFields().get(0)
                && context.valuesInRows) {
            compact = false;
        } else {
            compact = true;
        }
        PivotField p = context.activeField;
        if (p != null) {
            mode = p.axis;
            firstRowLevel = p.getPosition();
        }
        AbstractPart item = context.ownerPart;
        if (item != null) {
            AbstractItemList table = item.items;
            // Hidden items are checked only when the owner part has items: dirty marks row fields
            // and ready marks column fields, each stopping at the first hit.
            if (table != null && table.getCount() != 0) {
                for (int i = 0; i < rowOffset; i++) {
                    PivotField field = context.getRowFields().get(i);
                    int count = field.getItems().getCount();
                    for (int j = 0; j < count; j++) {
                        if (field.getItems().get(j).isHidden()) {
                            dirty = true;
                            break;
                        }
                    }
                    if (dirty) {
                        break;
                    }
                }
                for (int i = 0; i < colCount; i++) {
                    PivotField field = context.getColumnFields().get(i);
                    int count = field.getItems().getCount();
                    for (int j = 0; j < count; j++) {
                        if (field.getItems().get(j).isHidden()) {
                            ready = true;
                            break;
                        }
                    }
                    if (ready) {
                        break;
                    }
                }
                building = true;
            }
        }
        // repeatCount starts at 1 and gains one per row field except the last. Stacked data fields
        // are skipped unless they skip filtering, and fields that skip filtering are also skipped
        // in a compact outline layout.
        for (int i = 0; i < rowOffset; i++) {
            PivotField field = context.getRowFields().get(i);
            if ((field.isDataField() && field.isStacked())
                    || field.skipsFilter()) {
                if (!field.skipsFilter()) {
                    continue;
                }
                if (context.compactLayout
                        && context.outlineLayout) {
                    continue;
                }
            }
            if (i != rowOffset - 1) {
                repeatCount++;
            }
        }
        // A headerless interactive layout with no row fields and no data or no column fields
        // repeats nothing.
        if (!context.showsHeaders()
                && rowOffset == 0
                && engine.isInteractive()
                && (repeatCount == 1)
                && (colDims == 0
                        || colCount == 0)) {
            repeatCount = 0;
        }
        expanded = buildFlag1();
        if (!buildFlag2()) {
            buildFlag3();
        }
        // Computed last, after the build flags, and read by buildTree to decide on applyRules.
        autoFit2 = needsRecalc();
    }

}
