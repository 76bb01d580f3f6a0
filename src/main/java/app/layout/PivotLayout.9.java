package app.layout;

import app.layout.common.util.CollectionUtils;
import app.layout.common.util.IntParser;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

class PivotLayout {

    int mode = 0;
    private int cellIndex = 0;
    private int repeatCount = 1;
    /**
     * Pairs of level id and selected value for each row annotation
     */
    int[][] cellIndex2;
    int rowOffset = 0;
    int currentCol = 0;
    boolean hasErrors = false;
    int rowCount = 0;
    int colCount = 0;
    int colDims = 0;
    int cellTotal = 0;
    int firstRowLevel = 0;
    ArrayList rowHeaders;
    ArrayList colHeaders;
    boolean compact;
    AxisField ownerBox;
    private boolean[] active;
    private boolean[] hiddenCols = null;
    private boolean dirty = false;
    boolean autoFill;
    private boolean expanded = false;
    private boolean fixedPoint = false;
    boolean autoFit = false;
    boolean inSecondPass = false;
    private ArrayList cachedLines;
    ArrayList boxes;
    Sheet cursor = null;
    SheetModel context;
    Sheet bounds;
    SheetModel2 builder;
    CellFactory grid;
    Context2 engine;

    void runLayout(EvalContext fr) {
        ItemHolder2 holder = context.part.getItemHolder();
        if (holder == null || holder.items == null) {
            return;
        }
        this.cursor = context.getSheet();
        flushBounds();
        // The id pairs are taken once per run from the current row selections, before any layout
        // pass.
        cellIndex2 = this.collectIdPairs(-1);
        buildFilterMaps();
        layoutSpans(fr);
        layoutAxes(fr);
        // a second pass is run when the first one asked for it
        if (autoFit == true) {
            autoFit = false;
            inSecondPass = true;
            layoutSpans(fr);
            layoutAxes(fr);
            inSecondPass = false;
        }
        positionBoxes();
        // autoFill layouts skip formatting and cell layout entirely and only get borders.
        if (autoFill != true) {
            CrosstabFormatter formatter = new CrosstabFormatter(this);
            formatter.reset();
            formatter.applyFormats();
            assignLabels();
            layoutCells(fr);
            // When expanded, the state is saved and the cells are laid out again with fixedPoint
            // set for that pass only.
            if (expanded) {
                saveState();
                fixedPoint = true;
                layoutCells(fr);
                fixedPoint = false;
            }
            formatter.refreshAll();
            formatter.buildSpanMaps();
            context.rendered = true;
        } else {
            applyBorders();
        }
        cursor = null;
        // The overlay is added only when rendering is requested and the table spans fewer than
        // 20000 rows.
        if (context.shouldRender() == true && (context.bottom - context.top) < 20000) {
            Overlay overlay = new Overlay();
            overlay.setVisible(true);
            bounds.addOverlay(context.top, context.left, context.bottom, context.right, overlay);
        }
    }

    /**
     * Whether any section entry holds the given slot and value
     */
    boolean hasMatchingEntry(int index, int annoId) {
        boolean matches = false;
        SectionList list = context.part.sections;
        if (list != null && list.getCount() != 0) {
            int entries = list.getCount();
            for (int entry = 0; entry < entries; entry++) {
                CellTable lu = list.get(entry);
                AbstractItemList entries2 = lu.entries;
                if (entries2 != null) {
                    int entries2a = entries2.getCount();
                    for (int entry2 = 0; entry2 < entries2a; entry2++) {
                        PointList2 lu2 = lu.entries.get(entry2);
                        if (lu2.requireItems().getCount() != 0) {
                            int indexes = lu2.requireItems().getCount();
                            for (int indexIx = 0; indexIx < indexes; indexIx++) {
                                ItemIndex indexA = lu2.requireItems().get(indexIx);
                                // Only the low 16 bits of value and slot are compared. Any higher
                                // bits stored in an ItemIndex never affect the match.
                                if ((indexA.value & 0xffff) == annoId && (indexA.slot & 0xffff) == index) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return matches;
    }

    /**
     * Evaluates an entry of the pending sections against the rows matching it
     */
    Expression2 resolveChild(int indexx, EvalContext fr) {
        if (context.part.scope != null && context.part.pending != null) {
            // Once highWater has reached the number of pending sections, nothing is evaluated and
            // EMPTY is returned.
            if (context.part.highWater < context.part.pending.getCount()) {
                ArrayList savedScope = context.part.marks;
                SectionList oldSet = context.part.pending;
                int oldHighWater = context.part.highWater;
                // Only the last pending section (highWater == count - 1) aggregates directly.
                // Every earlier section recurses through its owner box's body.
                if (oldHighWater < oldSet.getCount() - 1) {
                    // not the last section yet: narrow the rows and evaluate the section body one level down
                    CellTable section = oldSet.get(oldHighWater);
                    int nextHighWater = oldHighWater + 1;
                    ArrayList scoped2 = new ArrayList();
                    PointList2 entry = section.entries.get(indexx);
                    for (int sx = 0; sx < savedScope.size(); sx++) {
                        Candidate row = (Candidate) savedScope.get(sx);
                        IndexList split = entry.requireItems();
                        int splitSize = split.getCount();
                        boolean ok = false;
                        for (int splitIndex = 0; splitIndex < splitSize; splitIndex++) {
                            ItemIndex annoTest = split.get(splitIndex);
                            // A row is kept when any one of the entry's item indexes matches, not
                            // all of them. The slot is masked to 16 bits to index row.values, but
                            // the value is compared in full. Every tested slot must hold an
                            // Integer, because unboxing a null value throws.
                            if (((Integer) row.values[annoTest.slot & 0xffff]).intValue() == annoTest.value) {
                                ok = true;
                                break;
                            }
                        }
                        if (ok) {
                            CollectionUtils.Lists.add(scoped2, row);
                        }
                    }
                    // Narrow the scope for the nested evaluation: advance highWater by one and
                    // swap in the filtered rows. Both are put back just after, so the caller sees
                    // its own section level and rows again. Each nested parseStream can descend
                    // one more section the same way.
                    context.part.highWater = nextHighWater;
                    context.part.marks = scoped2;
                    Expression2 result = parseStream(section.ownerBox, fr);
                    context.part.highWater = oldHighWater;
                    context.part.marks = savedScope;
                    return result;
                }
                PointList2 entry = oldSet.get(oldHighWater).entries.get(indexx);
                ArrayList scoped2 = new ArrayList();
                for (int sx = 0; sx < savedScope.size(); sx++) {
                    Candidate row = (Candidate) savedScope.get(sx);
                    IndexList split = entry.requireItems();
                    int splitSize = split.getCount();
                    boolean ok = false;
                    for (int splitIndex = 0; splitIndex < splitSize; splitIndex++) {
                        ItemIndex annoTest = split.get(splitIndex);
                        if (((Integer) row.values[annoTest.slot & 0xffff]).intValue() == annoTest.value) {
                            ok = true;
                            break;
                        }
                    }
                    if (ok) {
                        CollectionUtils.Lists.add(scoped2, row);
                    }
                }
                Annotation quick = context.annotations().get(context.part.scope.getIndex());
                int[] count = {0};
                boolean[] issues = {false};
                ArrayList list = ListUtil.select(
                        scoped2,
                        false,
                        quick,
                        active,
                        0,
                        context.part,
                        0,
                        null,
                        count,
                        issues);
                return Aggregator.aggregate(0, count[0], list, issues[0]);
            }
        }
        return EmptyValue3.EMPTY;
    }

    /**
     * Calculate a particular cell
     */
    Expression2 layoutItem(
            Choice tracerColumnOnly,
            Choice tracerRow,
            ArrayList perm,
            boolean preFiltered,
            Annotation quickDimension,
            int bodyColIndex,
            CellRef3 colCand2,
            CellRef3 rowCand2,
            EvalContext fr) {
        Expression2 result;
        // A repeated dimension with rows evaluates its column body instead of aggregating. The
        // grid cache is owned by this layout only for the duration of that evaluation, and
        // currentCol is set first so the body sees the right column.
        if (quickDimension.isRepeated() == true && perm.size() != 0) {
            this.grid.getCache().setOwner(this);
            this.currentCol = bodyColIndex;
            context.part.scope = quickDimension.level.column;
            result = parseStream(context.part.scope.body, fr);
            this.grid.getCache().setOwner(null);
        } else {
            int userDepth;
            // The row header's level takes precedence over the column header's level when it
            // differs from the dimension's level. If neither differs, the dimension's own level is
            // used, with the column header passed as the candidate.
            if (rowCand2 != null && rowCand2.hasLevel == true && rowCand2.level != quickDimension.getLevelIndex()) {
                userDepth = rowCand2.level;
                int[] count = {0};
                boolean[] issues = {false};
                ArrayList list = ListUtil.select(
                        perm,
                        preFiltered,
                        quickDimension,
                        active,
                        userDepth,
                        context.part,
                        bodyColIndex,
                        rowCand2,
                        count,
                        issues);
                boolean emptyContext = issues[0];
                Expression2 agg = Aggregator.aggregate(
                        rowCand2.level,
                        count[0],
                        list,
                        emptyContext);
                result = agg;
            } else if (colCand2 != null && colCand2.hasLevel == true && colCand2.level != quickDimension.getLevelIndex()) {
                userDepth = colCand2.level;
                int[] count = {0};
                boolean[] issues = {false};
                ArrayList list = ListUtil.select(
                        perm,
                        preFiltered,
                        quickDimension,
                        active,
                        userDepth,
                        context.part,
                        bodyColIndex,
                        colCand2,
                        count,
                        issues);
                boolean emptyContext = issues[0];
                Expression2 agg = Aggregator.aggregate(
                        colCand2.level,
                        count[0],
                        list,
                        emptyContext);
                result = agg;
            } else {
                int[] count = {0};
                boolean[] issues = {false};
                ArrayList list = ListUtil.select(
                        perm,
                        preFiltered,
                        quickDimension,
                        active,
                        quickDimension.getLevelIndex(),
                        context.part,
                        bodyColIndex,
                        colCand2,
                        count,
                        issues);
                boolean emptyContext = issues[0];
                Expression2 agg = Aggregator.aggregate(
                        quickDimension.getLevelIndex(),
                        count[0],
                        list,
                        emptyContext);
                result = agg;
            }
        }
        return result;
    }

    /**
     * Generate an array of id pairs for the row annotations with a valid
     * selection: the level id and the selected value. A negative count means
     * the pairs are counted first.
     */
    int[][] collectIdPairs(int dimensionLevel) {
        int index = dimensionLevel;
        if (index < 0) {
            index = 0;
            for (int rowIx = 0; rowIx < cellTotal; rowIx++) {
                Annotation quick = context.rowAnnotations().get(rowIx);
                if (quick.getSlotIndex() >= 0 && quick.getSlotIndex() < quick.getAttributes().getCount()) {
                    index++;
                }
            }
        }
        // Returns null rather than an empty array when no row annotation has a valid selection. An
        // explicit count of 0 gives null too.
        if (index == 0) {
            return null;
        }
        // A non-negative count must be at least the number of valid annotations, or filling the
        // array overruns it. Example: cellTotal 3 with slot indexes 0, -1 and 1 over 2 attributes
        // each gives two pairs when counted.
        int[][] result = new int[index][];
        index = 0;
        for (int rowIx = 0; rowIx < cellTotal; rowIx++) {
            Annotation quick = context.rowAnnotations().get(rowIx);
            if (quick.getSlotIndex() >= 0 && quick.getSlotIndex() < quick.getAttributes().getCount()) {
                Choice tracer = quick.getAttributes().get(quick.getSlotIndex());
                result[index] = new int[2];
                result[index][0] = quick.level.getId();
                result[index][1] = tracer.getValue();
                index++;
            }
        }
        return result;
    }

    /**
     * Parse and evaluate a body of a column or row
     */
    Expression2 parseStream(byte[] locations, EvalContext fr) {
        Expression2 result;
        if (locations == null) {
            result = EmptyValue3.EMPTY;
        } else {
            // The whole byte array is analyzed from offset 0 to its length. A null body yields
            // EMPTY.
            Node3 part = FrameAnalyzer.analyze(fr, locations, 0, locations.length);
            result = part.inverse(fr);
        }
        return result;
    }

    /**
     * Evaluate an entry of the current column for the current row and column headers
     */
    Expression2 layoutChild(
            int index,
            EvalContext fr) {
        Expression2 result = EmptyValue3.EMPTY;
        ColumnInfo columnBody = context.part.scope;
        if (columnBody != null && index < columnBody.entries.size()) {
            PointList2 entry = (PointList2) context.part.scope.entries.get(index);
            // entry.high holds an item index in its low 16 bits. An index past the item list
            // yields EMPTY.
            if ((entry.high & 0xffff) >= context.part.items.size()) {
                return result;
            }
            // Items at or beyond active.length are not aggregated. A linked item is evaluated in
            // place by swapping it in as the scope and restoring the previous scope afterward.
            if ((entry.high & 0xffff) >= active.length) {
                ColumnInfo fauxi = (ColumnInfo) context.part.items.get(entry.high & 0xffff);
                if (fauxi != null && fauxi.isLinked() == true) {
                    ColumnInfo saved = context.part.scope;
                    context.part.scope = fauxi;
                    result = parseStream(context.part.scope.body, fr);
                    context.part.scope = saved;
                    return result;
                }
            }

            ColumnInfo target = (ColumnInfo) context.part.items.get(entry.high & 0xffff);
            {
                // With only row headers the row at rowOffset drives the filter, prefiltered when
                // mode is 1. With only column headers the column at currentCol drives it,
                // prefiltered when mode is 2. With neither, the result stays EMPTY.
                if (rowHeaders == null || colHeaders == null) {
                    if (rowHeaders != null) {
                        if (rowOffset >= rowHeaders.size()) {
                            return result;
                        }
                        CellRef3 column1 = (CellRef3) rowHeaders.get(rowOffset);
                        ArrayList set1 = filterMatches(column1.rows, column1, mode
                                == 1, context.rowFirst());
                        if (set1 == null) {
                            return result;
                        }
                        Annotation quick = context.annotations().get(target.getIndex());
                        int[] cell = {0};
                        boolean[] issues = {false};
                        ArrayList list = ListUtil.select(
                                set1,
                                false,
                                quick,
                                active,
                                quick.getLevelIndex(),
                                context.part,
                                0,
                                null,
                                cell,
                                issues);
                        boolean emptyContext = issues[0];
                        Expression2 agg = Aggregator.aggregate(
                                quick.getLevelIndex(),
                                cell[0],
                                list,
                                emptyContext);
                        result = agg;
                    } else if (colHeaders != null) {
                        if (currentCol >= colHeaders.size()) {
                            return result;
                        }
                        CellRef3 column1 = (CellRef3) colHeaders.get(currentCol);
                        ArrayList set1 = filterMatches(column1.rows, column1, mode
                                == 2, context.columnAnnotations());
                        if (set1 == null) {
                            return result;
                        }
                        Annotation quick = context.annotations().get(target.getIndex());
                        int[] cell = {0};
                        boolean[] issues = {false};
                        ArrayList list = ListUtil.select(
                                set1,
                                false,
                                quick,
                                active,
                                quick.getLevelIndex(),
                                context.part,
                                0,
                                null,
                                cell,
                                issues);
                        boolean emptyContext = issues[0];
                        Expression2 agg = Aggregator.aggregate(
                                quick.getLevelIndex(),
                                cell[0],
                                list,
                                emptyContext);
                        result = agg;
                    }
                } else {
                    /*
                     * Intersection of the middle cell
                     */
                    if (rowOffset >= rowHeaders.size() || currentCol >= colHeaders.size()) {
                        // The intersection case returns null rather than EMPTY when either header
                        // index is past its list, unlike the one-axis cases.
                        return null;
                    }
                    CellRef3 column1 = (CellRef3) rowHeaders.get(rowOffset);
                    CellRef3 column2 = (CellRef3) colHeaders.get(currentCol);
                    ArrayList total2 = new ArrayList();
                    ArrayList list;
                    Annotation quick = context.annotations().get(entry.high & 0xffff);
                    // Annotations of kind 1 filter on the row header against the row source. All
                    // other annotations filter against the column source.
                    if (quick.kind == 1) {
                        list = filterMatches(column1.rows, column1, mode == 1, context.rowFirst());
                    } else {
                        list = filterMatches(column1.rows, column2, mode == 2, context.columnAnnotations());
                    }
                    if (list == null) {
                        return result;
                    }
                    quick = context.annotations().get(target.getIndex());
                    int[] cell = {0};
                    boolean[] issues = {false};
                    ArrayList list2 = ListUtil.select(
                            list,
                            false,
                            quick,
                            active,
                            quick.getLevelIndex(),
                            context.part,
                            0,
                            null,
                            cell,
                            issues);
                    boolean emptyContext = issues[0];
                    Expression2 agg = Aggregator.aggregate(
                            quick.getLevelIndex(),
                            cell[0],
                            list2,
                            emptyContext);
                    result = agg;
                }
            }
        }
        return result;
    }

    Object pickCandidate(ArrayList matches, boolean scanRows, CellRef3 colCand, CellRef3 rowCand) {
        return null;

    }

    /**
     * Keep the rows whose values match the selections of the given header
     */
    ArrayList filterMatches(ArrayList old, CellRef3 column, boolean preFiltered, ElementSource context2) {
        ArrayList result = new ArrayList();
        // A kind 14 header matches no rows at all. It yields a new empty list even when old is
        // null.
        if (column.kind == 14) {
            return result;
        }
        // A header with no selections returns the incoming list itself, not a copy. This test
        // comes before the null check, so a null old list is passed straight back here. That is
        // why callers test the result for null.
        if (column.isEmpty()) {
            return old;
        }
        if (old == null) {
            return result;
        }
        int size = old.size();
        for (int ix = 0; ix < size; ix++) {
            Candidate row = (Candidate) old.get(ix);
            int index = 0;
            // For a source in mode 2 the scan always starts at index 0. Otherwise it covers only
            // the header's own range, from startCol up to endCol exclusive.
            if (context2.getMode() == 2) {
                index = 0;
            } else {
                index = column.startCol;
            }
            boolean ok = true;

            for (; index < column.endCol; index++) {
                // When the rows were already filtered on the first row level, that level is not
                // checked again.
                if (preFiltered == true && index == firstRowLevel) {
                    continue;
                }
                Annotation quick = context2.get(index);
                // An annotation whose selected attribute index is out of range, or whose span is
                // negative, adds no constraint. A blank choice adds none either.
                if (column.indexes[index] < quick.getAttributes().getCount() && quick.getSpan() >= 0) {
                    Choice candidate2 = quick.getAttributes().get(column.indexes[index]);
                    if (!candidate2.isBlank()) {
                        ChartOptions cons2 = quick.style.options;

                        if (cons2 != null && quick.kind == 2) {
                            int matchMajor = cons2.minRow;
                            // With a minRow slot set on a kind 2 annotation, the row passes if its
                            // value at that slot equals the value of any of the header's rows. The
                            // exact-value check below is then skipped by the continue. A failed
                            // match clears ok without leaving the loop.
                            if (matchMajor != -1) {
                                // match on the given slot against any of the header's rows
                                boolean majorMatch = false;
                                int size2 = (column.rows == null) ? 0 : column.rows.size();
                                for (int scan = 0; scan < size2; scan++) {
                                    Candidate filterCan = (Candidate) column.rows.get(scan);
                                    // the scan stops at the first missing value
                                    if (row.values[matchMajor] == null || filterCan.values[matchMajor] == null) {
                                        break;
                                    }
                                    if (((Integer) row.values[matchMajor]).intValue() == ((Integer) filterCan.values[matchMajor]).intValue()) {
                                        majorMatch = true;
                                        break;
                                    }
                                }
                                if (!majorMatch) {
                                    ok = false;
                                }
                                continue;
                            }
                        }

                        // A missing value, or one differing from the selected choice, rejects the
                        // row at once.
                        if (row.values[quick.slot] == null || ((Integer) row.values[quick.slot]).intValue() != candidate2.getValue()) {
                            ok = false;
                            break;
                        }
                    }
                }

            }
            if (ok == true) {
                CollectionUtils.Lists.add(result, row);
            }
        }
        return result;
    }

    /**
     * From the x, y dimensions, plot the corners of the main grid
     */
    void positionBoxes() {
        int r2 = context.top;
        int c2 = context.left;
        if (autoFill == true) {
            // autoFill uses a fixed extent that depends only on right-to-left direction. The body
            // is a single cell one row and one column in from the corner.
            if (engine.isRtl() == false) {
                context.bottom = r2 + 13;
                context.right = c2 + 6;
            } else {
                context.bottom = r2 + 17;
                context.right = c2 + 2;
            }
            context.bodyTop = r2 + 1;
            context.bodyBottom = r2 + 1;
            context.bodyLeft = c2 + 1;
        } else {
            int nextRow = r2 + 1;
            int bodyRow;
            boolean optionsEnabled = builder.getOptions().isEnabled();
            if (optionsEnabled || context.getLayoutMode() != 1 || colCount != 0 || rowCount == 0 || colDims != 0) {
                boolean rowSpan = context.isStacked() && rowCount > 0 && (context.getGroup() == null || (context.getGroup() != null && context.getGroup().kind != 1));
                boolean topMax = colCount > 1 && context.isFlat();
                // A slot of -2 and a slot of 65534 are the same value in 16 bits (0xFFFE), so both
                // forms are tested.
                boolean rightEdge = colCount == 1 && context.columnAnnotations().get(0).slot != -2 && context.columnAnnotations().get(0).slot != 65534;
                boolean bottomEdge = colCount == 1 && (context.columnAnnotations().get(0).slot == -2 || context.columnAnnotations().get(0).slot == 65534) && !context.compactMode;
                if (rowSpan || topMax || rightEdge || bottomEdge) {
                    bodyRow = nextRow;
                } else {
                    bodyRow = r2;
                }
            } else {
                bodyRow = nextRow;
            }
            if (compact) {
                if (colDims == 0 && context.isLocked() == false) {
                    context.bottom = r2 + 13;
                    context.right = c2 + repeatCount + 5;
                    context.bodyTop = bodyRow;
                    context.bodyBottom = r2 + (colCount != 0 ? colCount : 1);
                    context.bodyLeft = c2 + repeatCount;
                } else {
                    if (context.isStacked() || rowCount != 0 || colCount != 1 || context.columnAnnotations().get(0).getSpan() >= 0) {
                        // The body shifts right by repeatCount in every case except a single
                        // unstacked column annotation with a negative span and no rows.
                        c2 += repeatCount;
                    }
                    context.bodyLeft = c2;

                    if (colCount == 0 && ((context.isStacked() == true || engine.isRtl() == false) && (context.getGroup() == null || (context.getGroup() != null && context.getGroup().kind != 1)))) {
                        context.bodyTop = bodyRow + 1;
                    } else {
                        context.bodyTop = bodyRow;
                        if (colCount == 0 && ((context.getGroup() == null && context.isStacked() == false) || ((context.getGroup() != null && context.getGroup().kind == 1) && (context.isStacked() == true || context.wide == true)))) {
                            context.bodyTop += 1;
                        }
                    }
                    if (colCount != 0) {
                        // The right edge follows the number of column items. Example: bodyLeft 4
                        // with 3 items gives right 6. With no items, colCount is used instead.
                        context.right = context.bodyLeft + context.columnItems.size() - 1;
                        if (context.columnItems.size() == 0) {
                            context.right = context.bodyLeft + colCount - 1;
                        }
                        if ((context.isFlat() && (colDims == 0 || colDims >= 2)) || context.hasFooter || colDims == 1) {
                            if (context.getGroup() != null && (context.getGroup() == null || context.getGroup().kind == 2 || context.isFlat() == false) && colCount <= 1 && context.isStacked() == false && (context.compactMode || context.isFlat() == false || colCount != 1 || (context.getGroup() == null || context.getGroup().kind != 2))) {
                                context.bodyBottom = r2 + colCount;
                            } else {
                                context.bodyBottom = r2 + colCount + 1;
                            }
                        } else {
                            context.bodyBottom = r2 + colCount;
                        }
                    } else {
                        if (colDims == 0 && context.isStacked()) {
                            context.right = context.bodyLeft + 6;
                        } else if (this.repeatCount != 0 && colDims == 0 && colCount == 0) {
                            context.right = context.bodyLeft - 1;
                        } else {
                            context.right = context.bodyLeft;
                        }
                        if ((context.isStacked() == true || (engine.getVersion() != 6 && engine.getVersion() != 8)) && (context.getGroup() == null || context.getGroup().kind != 1)) {
                            context.bodyBottom = bodyRow + 1;
                        } else {
                            context.bodyBottom = bodyRow;
                            if (colCount == 0 && ((context.getGroup() == null && context.isStacked() == false) || ((context.getGroup() != null && context.getGroup().kind == 1) && (context.isStacked() == true || context.wide == true)))) {
                                context.bodyBottom += 1;
                            }
                        }

                    }
                    if (rowCount != 0) {
                        // The bottom follows the number of row items. Example: bodyBottom 5 with 4
                        // items gives bottom 8.
                        context.bottom = context.bodyBottom + context.rowItems.size() - 1;
                    } else {
                        if (colDims == 0) {
                            context.bottom = context.bodyBottom + 13;
                        } else {
                            context.bottom = context.bodyBottom;
                        }
                    }
                }
            } else {
                if (colDims == 0 && context.isLocked() == false) {
                    context.bottom = r2 + 13;
                    context.bodyBottom = bodyRow;
                    context.bodyTop = bodyRow;
                    context.bodyLeft = c2 + repeatCount;
                    context.right = c2 + 5 + repeatCount;
                } else {
                    context.bodyLeft = c2 + repeatCount;
                    context.bodyTop = bodyRow;
                    context.right = context.bodyLeft + ((colDims != 0) ? colDims - 1 : 0);
                    context.bodyBottom = nextRow;
                    // Same rule in the non-compact form: with rows, the bottom is nextRow plus the
                    // row item count minus one.
                    context.bottom = (rowCount != 0) ? nextRow + context.rowItems.size() - 1 : nextRow;
                }
            }
        }
    }

    /**
     * Collect the unmarked rows whose value at the given index equals level,
     * marking them as taken
     */
    ArrayList takeUnvisited(ArrayList list, int index, int level, boolean[] marks) {
        ArrayList result = new ArrayList();
        int size = list.size();
        // cellIndex carries over between calls and only moves forward past the leading run of
        // marked rows. It assumes the same list and marks array across calls. Example: with marks
        // [T, T, F, T], scanning starts at 2 and cellIndex becomes 2.
        int start = cellIndex;
        while (start < size && marks[start] == true) {
            start++;
        }
        cellIndex = start;
        for (int ix = start; ix < size; ix++) {
            if (marks[ix] == true) {
                continue;
            }
            Candidate row = (Candidate) list.get(ix);
            // Rows with no value at the index are left unmarked, so a later call can still take
            // them. The marks array must be at least as long as the list.
            if (row.values[index] == null) {
                continue;
            }
            if (((Integer) row.values[index]).intValue() != level) {
                continue;
            }
            CollectionUtils.Lists.add(result, row);
            marks[ix] = true;
        }
        return result;
    }

    ArrayList pickFallback(ArrayList formerRows, CellRef3 critereonColumn, boolean scanRows, ElementSource context) {
        return null;
    }

    void relayout(EvalContext fr) {
        ItemHolder2 holder = context.part.getItemHolder();
        // Only a missing holder stops a relayout here; holder.items is not checked.
        if (holder == null) {
            return;
        }
        cellIndex2 = this.collectIdPairs(-1);
        buildFilterMaps();

        // Unlike runLayout, the need for a second pass is decided up front from needsRecalc.
        autoFit = needsRecalc();

        layoutSpans(fr);
        layoutAxes(fr);
        if (autoFit == true) {
            autoFit = false;
            inSecondPass = true;
            layoutSpans(fr);
            layoutAxes(fr);
            inSecondPass = false;
        }
        // The previous extents are captured before positionBoxes moves them, so ensureCellsCreated
        // can compare old and new corners.
        int oldBottom = context.bottom;
        int oldRight = context.right;
        positionBoxes();

        ensureCellsCreated(oldBottom, oldRight);

    }

    /**
     * Orders AxisField values by their order field, ascending when the flag is true.
     */
    private class RowComparator implements Comparator {

        private boolean ascending;

        public RowComparator(boolean desc) {
            this.ascending = desc;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            if (obj1 instanceof AxisField && obj2 instanceof AxisField) {
                if (ascending == true) {
                    int v1 = ((AxisField) obj1).order;
                    int v2 = ((AxisField) obj2).order;
                    return IntParser.compare(v1, v2);
                } else {
                    int v1 = ((AxisField) obj1).order;
                    int v2 = ((AxisField) obj2).order;
                    return IntParser.compare(v2, v1);
                }
            }
            return ascending ? 1 : -1;
        }
    }

    private class Snapshot {

        private HashMap map;
        private double[][] values;

        Snapshot(HashMap headers, HashMap active, double[][] values) {
            this.map = headers;
            this.values = values;
        }

        HashMap getMap() {
            return map;
        }

        double[][] getValues() {
            return values;
        }
    }
}
