/*
 * Applies a table's style to its rows, cells, cell paragraphs and runs in one traversal. process
 * stores the table, refreshes its grid and walks it with this visitor. The table visit resolves
 * the style's base sets and fills a slot array with the conditional sets found along the
 * base-style chain. Each row and cell visit then updates position flags that applyConditional
 * reads to layer the matching sets onto a fresh property set. Each styled node gets the merged
 * set, keeps its previous properties as the source, and is recorded in modifiedNodes so
 * restoreNodes can later replace its properties with resolved writable copies.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.MathUtil;
import java.util.ArrayList;
import java.util.Iterator;

final class LayoutHandler extends NodeVisitor9 {
    /**
     * Cell keys that survive restoreNodes: their values are read before the resolved copy replaces
     * the properties, then written back when non-null.
     */
    private static int[] CELL_KEPT_KEYS = {3900, 3010};
    /**
     * Row keys that survive restoreNodes in the same way.
     */
    private static int[] ROW_KEPT_KEYS = {5105, 4260};
    /**
     * Length of styleSlots; slot indexes are the conditional type ids 0 to 13 used by copySet and
     * getStyleSet.
     */
    private static int STYLE_SLOT_COUNT = 14;
    /**
     * Position of the current cell in its row; reset to 0 at each row start and advanced after
     * each cell.
     */
    private int cellIndex;
    private boolean inFirstColumn;
    private boolean inLastColumn;
    private boolean firstOfColumnBand;
    private boolean lastOfColumnBand;
    private boolean insideRange;
    private DocumentContext3 context;
    private ParseContext inheritedContext;
    private ParseContext ownContext;
    private ShapeProps cellProps;
    private DocumentProperties boxProps;
    private RunSource runProps;
    /**
     * Conditional sets of the table style indexed by type id. A slot is null when neither the
     * style nor any of its base styles defines that type.
     */
    private StyleSet2[] styleSlots;
    /**
     * Band sizes come from the inherited table properties; a size of 0 keeps that banding off in
     * applyLookFlags.
     */
    private int rowBandSize;
    private int columnBandSize;
    private boolean useFirstRow;
    private boolean useLastRow;
    private boolean useFirstColumn;
    private boolean useLastColumn;
    private boolean useRowBands;
    private boolean useColumnBands;
    /**
     * Set when the first row reports isDescendantOfRoot and the style has a first-row set;
     * getBandedRowIndex then counts rows from bandStartRow.
     */
    private boolean excludeFirstRow;
    private boolean useTopLeftCell;
    private boolean useTopRightCell;
    private boolean useBottomLeftCell;
    private boolean useBottomRightCell;
    /**
     * Zero-based index of the current row, advanced after each row is visited.
     */
    private int rowIndex;
    private boolean inFirstRow;
    private boolean inLastRow;
    private boolean firstOfRowBand;
    private boolean lastOfRowBand;
    /**
     * One past the index of the latest first row. Banded row indexes count from here, so after one
     * header row the first body row gets index 0.
     */
    private int bandStartRow = 1;
    /**
     * Becomes true at the first row that is not a first row; after that, no later row counts as a
     * first row, even one marked as a header.
     */
    private boolean headerEnded = false;
    /** Property kinds of a conditional set that applyConditional copies. */
    private static final int ROW_PROPS = 0;
    private static final int CELL_PROPS = 1;
    private static final int PARAGRAPH_PROPS = 2;
    private static final int RUN_PROPS = 3;
    /**
     * Every node whose properties were replaced during the walk, in visit order; restoreNodes
     * reads the list and then clears it.
     */
    private ArrayList<Node2> modifiedNodes = new ArrayList<>();

    /**
     * Builds the run properties for a text run and hands them, together with the run, to
     * MergeUtil.mergeTextStyle before installing them on the run.
     */
    private void applyRunStyle(TextRun2 run) {
        // Copied from the document's run defaults and cleared straight away; the table style's run
        // set and the matching conditional run sets are then written into it.
        RunSource style = (RunSource) run.getDocument().getStyleCollection().getRunProps().copyResolved();
        style.clear();
        this.runProps.copyAllInto(style);
        this.applyConditional(style, RUN_PROPS);
        // Before the merges, the run keeps a resolved copy of its current properties as their
        // source.
        run.getRunProps().setSource((CellProperties) run.getRunProps().copyResolved());
        // Recorded so that restoreNodes can later swap in a writable resolved copy.
        Lists.addAndGetIndex(this.modifiedNodes, run);
        int mergeFlags;
        // Inside a type 13 field the flags are 68, which is 64 with bit 4 added.
        if (this.insideRange) {
            mergeFlags = 68;
        } else {
            mergeFlags = 64;
        }
        // Bit 8 is added only when the run's properties have no linked style; the linked-style
        // merge below always passes it.
        if (!run.getRunProps().hasLinkedStyle()) {
            mergeFlags |= 8;
        }
        MergeUtil.mergeTextStyle(run, style, mergeFlags);
        // When the built set has a linked style, that style's revision properties are merged too,
        // then copied onto the run's current properties, and their ignored entries are removed.
        if (style.hasLinkedStyle()) {
            RunSource linked = (RunSource) style.getRevisionInfo().getRevisionProperties();
            MergeUtil.mergeTextStyle(run, linked, mergeFlags | 8);
            linked.copyAllTo(run.getRunProps());
            linked.removeIgnored();
        }
        // Installed last, so every step above still works on the run's previous property set.
        run.setRunProps(style);
    }

    // True when the index is the last one of its band of the given size.
    private static boolean isLastInBand(int index, int bandSize) {
        // Rounds index down to the start of its band and adds bandSize - 1. With size 2, index 3
        // gives 2 + 1 = 3 (true), while index 2 gives 3 (false). Callers pass a positive bandSize.
        return ((index / bandSize) * bandSize) + bandSize - 1 == index;
    }

    // True when the index is the first one of its band of the given size.
    private static boolean isFirstInBand(int index, int bandSize) {
        // With size 3, index 6 gives 6 (true) and index 7 gives 6 (false). Integer division rounds
        // -1 up to 0, so a negative index is never a band start.
        return ((index / bandSize) * bandSize) == index;
    }

    /**
     * values[i] holds the value stored under keys[i], or null where props has none.
     */
    private static Object[] saveValues(CellProperties props, int[] keys) {
        Object[] values = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = props.get(keys[i]);
        }
        return values;
    }

    /**
     * Applies the same layering as applyRunStyle to the run formatting of a cell paragraph, merged
     * with MergeUtil.mergeBlockStyle. The paragraph is not added to modifiedNodes here, because
     * applyBoxStyle has already added it.
     */
    private void applyBoxRunStyle(StyledBox box) {
        RunSource style = (RunSource) box.getDocument().getStyleCollection().getRunProps().copyResolved();
        style.clear();
        this.runProps.copyAllInto(style);
        this.applyConditional(style, RUN_PROPS);
        box.getStyleProps().setSource((CellProperties) box.getStyleProps().copyResolved());
        // 72 is 64 with bit 8 added; it is used when the paragraph's style properties have no
        // linked style, as for runs.
        MergeUtil.mergeBlockStyle(box, style, !box.getStyleProps().hasLinkedStyle() ? 72 : 64);
        if (style.hasLinkedStyle()) {
            RunSource linked = (RunSource) style.getRevisionInfo().getRevisionProperties();
            MergeUtil.mergeBlockStyle(box, linked, 72);
            linked.copyAllTo(box.getStyleProps());
            linked.removeIgnored();
        }
        box.setStyleProps(style);
    }

    /**
     * Builds the paragraph properties of a cell paragraph: the table style's paragraph set first,
     * then the matching conditional paragraph sets; the old properties become the source.
     */
    private void applyBoxStyle(StyledBox box) {
        DocumentProperties props = new DocumentProperties();
        this.boxProps.copyAllInto(props);
        this.applyConditional(props, PARAGRAPH_PROPS);
        box.getProps().setSource((CellProperties) box.getProps().copyResolved());
        Lists.addAndGetIndex(this.modifiedNodes, box);
        // The paragraph's own formatting (flags 0: no style) goes on top of the table style's.
        box.createStyleWithFlags(0).copyAllInto(props);
        box.setProps(props);
    }

    /**
     * With first-column formatting on, the first cell gets -1, so column banding counts from the
     * second cell. isInBandArea treats a negative index as outside the bands.
     */
    private int getCellColumnIndex() {
        if (this.useFirstColumn) {
            return this.cellIndex - 1;
        }
        return this.cellIndex;
    }

    /**
     * Without first-row handling, the plain row index is used; otherwise rows count from
     * bandStartRow, which gives header rows a negative index. Example: one header row sets
     * bandStartRow to 1, and row 3 then gets banded index 2.
     */
    private int getBandedRowIndex() {
        if (!this.useFirstRow && !this.excludeFirstRow) {
            return this.rowIndex;
        }
        return this.rowIndex - this.bandStartRow;
    }

    private static void restoreValues(CellProperties props, Object[] values, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            int key = keys[i];
            Object value = values[i];
            // Null entries are skipped, so a key that had no value before the swap stays absent
            // instead of being written as null.
            if (value != null) {
                props.setValue2(key, value);
            }
        }
    }

    /**
     * Turns the table's look bits into the use flags: 32 first row, 64 last row, 128 first column,
     * 256 last column, 512 row bands, 1024 column bands. Banding also needs a positive band size,
     * and each corner needs both its row bit and its column bit. The method must run after
     * styleSlots and the band sizes are set.
     */
    private void applyLookFlags(int lookFlags) {
        this.useFirstRow = (lookFlags & 32) != 0;
        this.useLastRow = (lookFlags & 64) != 0;
        this.useFirstColumn = (lookFlags & 128) != 0;
        this.useLastColumn = (lookFlags & 256) != 0;
        this.useRowBands = (lookFlags & 512) != 0 && this.rowBandSize > 0;
        this.useColumnBands = (lookFlags & 1024) != 0 && this.columnBandSize > 0;
        this.useTopLeftCell = this.useFirstRow && this.useFirstColumn;
        this.useTopRightCell = this.useFirstRow && this.useLastColumn;
        this.useBottomLeftCell = this.useLastRow && this.useFirstColumn;
        this.useBottomRightCell = this.useLastRow && this.useLastColumn;
        // Word 2002 table style rules (w:useWord2002TableStyleRules, compat key 48) skip the
        // top-left cell.
        if (this.context.getDocument().getRangeSet().compatibility.getOption48()) {
            this.useTopLeftCell = false;
        }
        // The corner flags were taken from the look bits above, so clearing an edge flag here when
        // its slot is empty leaves the corners unchanged.
        this.useFirstRow &= this.styleSlots[1] != null;
        this.useLastRow &= this.styleSlots[3] != null;
        this.useFirstColumn &= this.styleSlots[2] != null;
        this.useLastColumn &= this.styleSlots[4] != null;
    }

    @Override
    public final int visitDocumentContextBefore(DocumentContext3 table) {
        // Returns 1 for any table other than the one passed to process, and 0 once the style is
        // set up.
        if (table != this.context) {
            return 1;
        }
        // Header tracking is reset only for the handled table, so a nested table that this
        // handler skips leaves the outer table's header and band state as it was.
        this.bandStartRow = 1;
        this.headerEnded = false;
        LayoutNode field = table.getFirstRow();
        // A table with no rows, or whose style does not resolve to a table style, is left
        // unstyled.
        if (field == null) {
            return 1;
        }
        // The style is looked up by the first row's style index, with 11 passed to
        // getStyleOrDefault; a result that is not a TableStyleNode counts as missing.
        TableStyleNode tableStyle = Casts.cast(field.getDocument().getStyleCollection().getStyleOrDefault(field.getData().getStyleIndex(), 11), TableStyleNode.class);
        if (tableStyle == null) {
            return 1;
        }
        // These are the style's base sets. Every row, cell and paragraph starts from a copy of
        // them, and applyConditional layers onto that copy.
        this.inheritedContext = tableStyle.buildInheritedProps();
        this.ownContext = tableStyle.buildOwnProps();
        this.cellProps = tableStyle.buildParaProps();
        this.boxProps = tableStyle.getParagraphProps();
        this.runProps = tableStyle.getRunProps();
        // Gathers each conditional type id defined on the style or any base style, each id once,
        // walking up until a base is not a table style.
        ArrayList typeIds = new ArrayList();
        TableStyleNode current = tableStyle;
        while (current != null) {
            Iterator<StyleSet2> it = current.getStyleOverrides().values().iterator();
            while (it.hasNext()) {
                StyleSet2 slot = it.next();
                if (!typeIds.contains(slot.getTypeId())) {
                    Lists.addAndGetIndex(typeIds, slot.getTypeId());
                }
            }
            current = Casts.cast(current.getBaseStyle(), TableStyleNode.class);
        }
        // A new array for each table; every slot is filled from the style's resolveOverride for
        // that id. Ids found nowhere in the chain stay null, and copySet skips them.
        this.styleSlots = new StyleSet2[STYLE_SLOT_COUNT];
        Iterator idIterator = typeIds.iterator();
        while (idIterator.hasNext()) {
            int typeId = ((Integer) idIterator.next()).intValue();
            this.styleSlots[typeId] = tableStyle.resolveOverride(typeId);
        }
        // The band sizes must be read before applyLookFlags, which needs them to turn banding on.
        this.rowBandSize = this.inheritedContext.getRowBandSize();
        this.columnBandSize = this.inheritedContext.getColumnBandSize();
        this.excludeFirstRow = field.isDescendantOfRoot() && this.styleSlots[1] != null;
        applyLookFlags(field.getData().getLookFlags());
        // Row counting starts again for the handled table.
        this.rowIndex = 0;
        return 0;
    }

    final boolean isInFirstRow() {
        return this.inFirstRow;
    }

    final boolean isInLastRow() {
        return this.inLastRow;
    }

    final void process(DocumentContext3 table) {
        // The table must be stored before accept, because the table visit compares against it.
        this.context = table;
        // The grid is brought up to date first: column banding counts its columns.
        table.updateGrid();
        table.accept(this);
    }

    @Override
    public final int visitPropertyElementAfter(PropertyElement element) {
        // Advances the column position after each cell, so the next cell's column index is one
        // higher.
        this.cellIndex++;
        return 0;
    }

    @Override
    public final int visitPropertyElementBefore(PropertyElement element) {
        this.inFirstColumn = element.isFirstChild();
        this.inLastColumn = element.isLastChild();
        // The band flags are only refreshed while column banding is on; otherwise they keep their
        // earlier values.
        if (this.useColumnBands) {
            this.firstOfColumnBand = isFirstInBand(getCellColumnIndex(), this.columnBandSize);
            this.lastOfColumnBand = isLastInBand(getCellColumnIndex(), this.columnBandSize);
        }
        ShapeProps props = new ShapeProps();
        this.cellProps.copyAllInto(props);
        this.applyConditional(props, CELL_PROPS);
        element.getProperties().copyAllInto(props);
        // The old properties, resolved, are kept as the source before the merged set replaces
        // them.
        props.setSource((CellProperties) element.getProperties().copyResolved());
        Lists.addAndGetIndex(this.modifiedNodes, element);
        element.setProperties(props);
        return 0;
    }

    final int getColumnBandStyleType() {
        // Even band numbers give type 8 and odd ones type 6. Example: band size 1 with
        // first-column formatting on; the second cell has column index 0, band 0, type 8, and the
        // third has index 1, type 6.
        if (MathUtil.isEven(getCellColumnIndex() / this.columnBandSize)) {
            return 8;
        }
        return 6;
    }

    final int getRowBandStyleType() {
        // Even band numbers give type 7 and odd ones type 5. With band size 2, banded rows 0 and 1
        // get type 7 and rows 2 and 3 get type 5.
        if (MathUtil.isEven(getBandedRowIndex() / this.rowBandSize)) {
            return 7;
        }
        return 5;
    }

    final int getColumnBandSize() {
        return this.columnBandSize;
    }

    @Override
    public final int visitFlaggedShapeBefore(FlaggedShape rangeEnd) {
        // Only fields of type 13 (TOC) affect insideRange, which applyRunStyle uses to pick its
        // flags; this is the field's end.
        if (rangeEnd.getKind() == 13) {
            this.insideRange = false;
        }
        return super.visitFlaggedShapeBefore(rangeEnd);
    }

    final int getRowBandSize() {
        return this.rowBandSize;
    }

    final boolean isLastOfColumnBand() {
        return this.lastOfColumnBand;
    }

    @Override
    public final int visitGroupNode(GroupNode2 rangeStart) {
        // The start of a field of type 13 (TOC).
        if (rangeStart.getKind() == 13) {
            this.insideRange = true;
        }
        return super.visitGroupNode(rangeStart);
    }

    final boolean isFirstOfColumnBand() {
        return this.firstOfColumnBand;
    }

    final boolean isLastOfRowBand() {
        return this.lastOfRowBand;
    }

    final boolean isFirstOfRowBand() {
        return this.firstOfRowBand;
    }

    final boolean isInLastColumn() {
        return this.inLastColumn;
    }

    final boolean isInFirstColumn() {
        return this.inFirstColumn;
    }

    final boolean appliesBottomRightCell() {
        return this.useBottomRightCell && this.inLastRow && this.inLastColumn;
    }

    final boolean appliesBottomLeftCell() {
        return this.useBottomLeftCell && this.inLastRow && this.inFirstColumn;
    }

    final boolean appliesTopRightCell() {
        return this.useTopRightCell && this.inFirstRow && this.inLastColumn;
    }

    final boolean appliesTopLeftCell() {
        return this.useTopLeftCell && this.inFirstRow && this.inFirstColumn;
    }

    final boolean appliesColumnBand() {
        // Cells that take first- or last-column formatting get no column band.
        return this.useColumnBands && !appliesFirstColumn() && !appliesLastColumn();
    }

    final boolean appliesRowBand() {
        return this.useRowBands && !appliesFirstRow() && !appliesLastRow();
    }

    final boolean appliesLastRow() {
        return this.useLastRow && this.inLastRow;
    }

    final boolean appliesFirstRow() {
        return this.useFirstRow && this.inFirstRow;
    }

    @Override
    public final int visitStyledBoxBefore(StyledBox box) {
        // Only paragraphs that stand in a cell (parent node type 7) are styled; all others return 1.
        if (box.getParentNode() == null || box.getParentNode().getNodeType() != 7) {
            return 1;
        }
        // Paragraph properties go on first, then the paragraph's run properties; both read the
        // same row and column flags.
        applyBoxStyle(box);
        applyBoxRunStyle(box);
        return 0;
    }

    final boolean appliesLastColumn() {
        return this.useLastColumn && this.inLastColumn;
    }

    @Override
    public final int visitLayoutNodeAfter(LayoutNode row) {
        // Rows are counted after each visit, so inside visitLayoutNodeBefore rowIndex is the
        // zero-based index of the row being visited.
        this.rowIndex++;
        return 0;
    }

    final boolean appliesFirstColumn() {
        return this.useFirstColumn && this.inFirstColumn;
    }

    @Override
    public final int visitLayoutNodeBefore(LayoutNode row) {
        // A row counts as first only while no other row has been seen: it must be a header or
        // report isRootChild. Example: two header rows and then a body row make rows 0 and 1 first
        // rows, and headerEnded stays true from row 2 on.
        this.inFirstRow = !this.headerEnded && (row.isHeader() || row.isRootChild());
        this.inLastRow = row.isRootFlagged();
        boolean firstRow = this.inFirstRow;
        if (!firstRow) {
            this.headerEnded = true;
        }
        // Each first row moves the band start past itself, so after header rows 0 and 1,
        // bandStartRow is 2 and row 2 gets banded index 0.
        if (firstRow) {
            this.bandStartRow = this.rowIndex + 1;
        }
        if (this.useRowBands) {
            this.firstOfRowBand = isFirstInBand(getBandedRowIndex(), this.rowBandSize);
            this.lastOfRowBand = isLastInBand(getBandedRowIndex(), this.rowBandSize);
        }
        // Column state is reset per row, because the cell visits count from it.
        this.cellIndex = 0;
        this.inFirstColumn = false;
        this.inLastColumn = false;
        ParseContext rowProps = new ParseContext();
        this.inheritedContext.copyAllInto(rowProps);
        this.ownContext.copyAllInto(rowProps);
        this.applyConditional(rowProps, ROW_PROPS);
        // Key 4520 is removed after the conditional sets and before the row's own data, so only
        // the row itself can supply it.
        rowProps.removeAttribute(4520);
        row.getData().copyAllInto(rowProps);
        rowProps.setSource((CellProperties) row.getData().copyResolved());
        Lists.addAndGetIndex(this.modifiedNodes, row);
        row.setData(rowProps);
        return 0;
    }

    // Puts a writable copy of each changed node's properties back, keeping the listed keys.
    final void restoreNodes() {
        // Node types 6, 7, 8 and 21 are the row, cell, paragraph and run nodes that the visit
        // methods record; any other type is passed over.
        for (Node2 node : this.modifiedNodes) {
            switch (node.getNodeType()) {
                case 6: {
                    LayoutNode row = (LayoutNode) node;
                    ParseContext rowProps = (ParseContext) row.getData().asWritable().copyResolved();
                    // The kept keys are read from the current properties before setData replaces
                    // them, then written onto the new ones.
                    Object[] saved = saveValues(row.getData(), ROW_KEPT_KEYS);
                    row.setData(rowProps);
                    restoreValues(row.getData(), saved, ROW_KEPT_KEYS);
                    break;
                }
                case 7: {
                    PropertyElement element = (PropertyElement) node;
                    ShapeProps props = (ShapeProps) element.getProperties().asWritable().copyResolved();
                    Object[] saved = saveValues(element.getProperties(), CELL_KEPT_KEYS);
                    element.setProperties(props);
                    restoreValues(element.getProperties(), saved, CELL_KEPT_KEYS);
                    break;
                }
                case 8: {
                    StyledBox box = (StyledBox) node;
                    box.setProps((DocumentProperties) box.getProps().asWritable().copyResolved());
                    box.setStyleProps((RunSource) box.getStyleProps().asWritable().copyResolved());
                    break;
                }
                case 21: {
                    TextRun2 run = (TextRun2) node;
                    run.setRunProps((RunSource) run.getRunProps().asWritable().copyResolved());
                    break;
                }
                default:
                    break;
            }
        }
        // Clearing means a second call does nothing until a later walk records nodes again.
        this.modifiedNodes.clear();
    }

    @Override
    public final int visitTextRun(TextRun2 run) {
        // Every run reached by the walk is styled; unlike paragraphs, runs are not filtered by
        // their parent's type.
        applyRunStyle(run);
        return 0;
    }

    /**
     * Copies the conditional sets of the table style that apply at the current row and cell into
     * target, in Word's priority order so a later set wins: whole table, column bands, row bands,
     * first and last column, first and last row, then the corner cells. kind picks which
     * properties of each set are copied (row, cell, paragraph or run).
     */
    private void applyConditional(PropertySet4 target, int kind) {
        copySet(0, target, kind);
        if (this.useColumnBands && this.isInBandArea(false)) {
            copySet(getColumnBandStyleType(), target, kind);
        }
        if (this.useRowBands && this.isInBandArea(true)) {
            copySet(getRowBandStyleType(), target, kind);
        }
        if (this.useFirstColumn && this.inFirstColumn) {
            copySet(2, target, kind);
        }
        if (this.useLastColumn && this.inLastColumn) {
            copySet(4, target, kind);
        }
        if (this.useFirstRow && this.inFirstRow) {
            copySet(1, target, kind);
        }
        if (this.useLastRow && this.inLastRow) {
            copySet(3, target, kind);
        }
        if (this.inFirstRow && this.inFirstColumn && this.useTopLeftCell) {
            copySet(9, target, kind);
        }
        if (this.inFirstRow && this.inLastColumn && this.useTopRightCell) {
            copySet(10, target, kind);
        }
        if (this.inLastRow && this.inFirstColumn && this.useBottomLeftCell) {
            copySet(11, target, kind);
        }
        if (this.inLastRow && this.inLastColumn && this.useBottomRightCell) {
            copySet(12, target, kind);
        }
    }

    /**
     * Band formatting skips the header and total rows (row bands) and the first and last columns
     * when those have their own formatting (column bands), as the banded index counts past them.
     */
    private boolean isInBandArea(boolean rows) {
        if (rows) {
            return !(this.useFirstRow && this.inFirstRow) && !(this.useLastRow && this.inLastRow)
                    && getBandedRowIndex() >= 0;
        }
        return !(this.useFirstColumn && this.inFirstColumn) && !(this.useLastColumn && this.inLastColumn)
                && getCellColumnIndex() >= 0;
    }

    /**
     * Copies the requested kind of properties from one conditional set into target. A null slot or
     * a type of 14 or more does nothing.
     */
    private void copySet(int type, PropertySet4 target, int kind) {
        StyleSet2 set = type < STYLE_SLOT_COUNT ? this.styleSlots[type] : null;
        if (set == null) {
            return;
        }
        switch (kind) {
            case ROW_PROPS:
                // The first and then the second parse context are copied, so on shared keys the
                // second one's values win.
                if (set.hasFirstParseContext()) {
                    set.getFirstParseContext().copyAllInto(target);
                }
                if (set.hasSecondParseContext()) {
                    set.getSecondParseContext().copyAllInto(target);
                }
                break;
            case CELL_PROPS:
                if (set.hasShapeProps()) {
                    set.getShapeProps().copyAllInto(target);
                }
                break;
            case PARAGRAPH_PROPS:
                if (set.hasDocumentProps()) {
                    set.getDocumentProps().copyAllInto(target);
                }
                break;
            // RUN_PROPS and any other kind fall through to the set's run properties.
            default:
                if (set.hasStyleProps()) {
                    set.getStyleProps().copyAllInto(target);
                }
                break;
        }
    }

    /**
     * The conditional formatting of the table style for an override type (0 whole table, 1 first
     * row, ... 12 bottom-right cell), or null when the style has none of that type.
     */
    final StyleSet2 getStyleSet(int type) {
        return type >= 0 && type < STYLE_SLOT_COUNT ? this.styleSlots[type] : null;
    }

    final StyleSet2 getStyleSlot(int type) {
        // Unlike getStyleSet, this indexes the array directly, so type must be 0 to 13 and a table
        // must already have been set up.
        return this.styleSlots[type];
    }
}
