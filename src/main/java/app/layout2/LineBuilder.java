/*
 * Decides whether a table-like context can be laid out as merged lines and, if so, runs that
 * layout, storing the outcome as a ValueState on the context's properties. refreshLayout is the
 * entry point. canMergeLine screens the context through a chain of row and run checks, and only a
 * context with no state or a type 2 state reaches the constructor, which gathers row grids and
 * column deltas. layoutLines then drives a TableWidthSolver track by track, measures each track
 * with TrackMetrics, and passes the combined overflow and conflict outcome to the final
 * solver.layout call. A failed screen marks the state type 1, so later refreshLayout calls return
 * early while it stays 1.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.Casts;
import app.core.IntList;
import app.core.Lists;
import app.core.MathUtil;
import java.util.ArrayList;
import java.util.Iterator;

final class LineBuilder
{
    /**
     * Grids of rows that produced at least one segment; rows with none are dropped but still count
     * toward the merged flag.
     */
    private ArrayList<TableRowGrid> groups;
    /**
     * Column deltas, read from style property 5107 or from the existing ValueState depending on
     * the constructor's fromStyle flag.
     */
    private IntList mergedStyle;
    /**
     * True when a main document exists and its layout options are fixed; passed to the solver and
     * to each TrackMetrics.
     */
    private boolean verticalMode;
    /**
     * Result of computeAllowance; layoutLines lets the solver relayout only when this holds and no
     * conflict or overflow occurred.
     */
    private boolean needsRelayout;

    private LineBuilder(DocumentContext3 context, boolean fromStyle) {
        this.verticalMode = context.getMainDocument() != null && context.getMainDocument().getLayoutOptions().isFixed();
        this.groups = new ArrayList<>();
        boolean merged = false;
        for (LayoutNode row : context.getRows()) {
            TableRowGrid group = new TableRowGrid(row, fromStyle);
            // Taken from every row, before the segment filter below.
            merged |= group.isMerged();
            if (group.getSegments().size() > 0) {
                Lists.addAndGetIndex(this.groups, group);
            }
        }

        this.groups.size();
        IntList merged2 = new IntList();
        if (fromStyle) {
            DeltaList property = (DeltaList)context.getProperties().getValue(5107);
            if (property != null) {
                merged2.addAll(property.deltas);
            }
        }
        else {
            ValueState property2 = context.getProperties().getValueState();
            if (property2 != null) {
                if (property2.getType() != 2) {
                    context.isSecondary();
                }
                merged2.addAll(property2.getValues());
            }
        }

        this.mergedStyle = merged2;
        this.needsRelayout = computeAllowance(context, merged);
    }

    // Walks up through transparent nested contexts and returns the enclosing block, if any.
    private static StyledBox findAncestorBlock(DocumentContext3 context) {
        DocumentContext3 p1;
        ContentNode4 p2;
        // Each pass takes the first child of the first cell of the current context's first row. A
        // non-transparent context breaks out with p2 still pointing at that context, so the type 8
        // check below fails and null is returned.
        for (p1 = context, p2 = p1; p2 != null && p2.getNodeType() == 5; p2 = Casts.instanceOrNull(p1.getFirstRow().getFirstCell().getFirstChild(), ContentNode4.class)) {
            p1 = (DocumentContext3)p2;
            if (!p1.isTransparent()) {
                break;
            }
        }

        if (p2 != null && p2.getNodeType() == 8) {
            return (StyledBox)p2;
        }
        return null;
    }

    static boolean isIgnorable(DocumentContext3 context) {
        // Under a parent of node type 19 the context is never ignorable. Otherwise a primary
        // context with an auto or zero format always is, and any other context is ignorable unless
        // its enclosing block starts with a flat shape.
        boolean result = context.getParentNode().getNodeType() != 19;
        if (result) {
            if (!context.isSecondary() && context.getFormat().isAutoOrZero()) {
                result = true;
            }
            else {
                StyledBox block = findAncestorBlock(context);
                result = (block != null && isFirstChildFlat(block));
                result = !result;
            }
        }
        return result;
    }

    private void layoutLines(DocumentContext3 context) {
        context.getFirstRow().hasChildNodes();
        boolean allowRelayout = this.needsRelayout;
        // -1 means no column binding; otherwise the first row's grid-before count anchors the
        // solver.
        int column = context.isColumnBound() ? context.getFirstRow().getData().getGridBefore() : -1;
        TableWidthSolver solver = new TableWidthSolver(this.mergedStyle, this.groups, column, false, this.verticalMode);
        boolean forced = false;
        boolean overflow = false;
        // Overflow is sticky: once any run overflows, each later track gets a single layoutRun
        // with no relayout attempt, and the final layout receives the forced value.
        while (solver.startTrack()) {
            solver.solveLayout();
            do {
                overflow |= this.layoutRun(context, solver.currentTrack());
            }
            while (!overflow && solver.tryRelayout());
        }

        // The flag is true only when relayout is allowed, the solver found no conflict and nothing
        // overflowed; in every other case forced, which stays false, is passed.
        ValueState state = solver.layout(context, allowRelayout && !solver.hasConflict() && !overflow ? true : forced);
        context.getProperties().setValueState(state);
    }

    private static boolean hasPendingBreak(DocumentContext3 context) {
        LayoutNode current = context.getFirstRow();
        if (current == null) {
            return false;
        }
        else {
            boolean breakFound = false;
            TableStyleNode style = Casts.tryCast(context.getTableStyle(), TableStyleNode.class);
            if (style != null) {
                breakFound = style.getParaProps().hasBreak();
            }

            boolean header = current.isHeader();
            int index = current.getData().getGridBefore();

            PropertyElement template;
            for (LayoutNode row : context.getRows()) {
                // Every row must match the first row's header flag and grid-before count; any
                // mismatch counts as a pending break.
                if (header != row.isHeader() || index != row.getData().getGridBefore()) {
                    return true;
                }
                template = null;
                for (PropertyElement p : row) {
                    ShapeProps props = p.getProperties();
                    // A run without a positive id is accepted only as a mode 2 continuation of a
                    // merge opened by an earlier mode 1 run in the same row, since template is
                    // reset for each row.
                    if (props.getId() <= 0 && (props.getStyleG() != 2 || template == null)) {
                        return true;
                    }
                    // Mode 0 ends a merge, mode 1 starts one; other modes keep the current start.
                    switch (props.getStyleG()) {
                        case 0:
                            template = null;
                            break;
                        case 1:
                            template = p;
                    }
                    if (props.hasBreak()) {
                        breakFound = true;
                    }
                }
            }

            // Break flags, whether from the table style or from any run, matter only when the
            // first row is a header; for body rows the result is false.
            if (header) {
                return breakFound;
            } else {
                return false;
            }
        }
    }

    private static boolean hasChildRuns(DocumentContext3 context) {
        for (LayoutNode row : context.getRows()) {
            for (PropertyElement element : row) {
                // Returns on the first element found, so one run in any row is enough.
                return true;
            }
        }
        return false;
    }

    private static boolean containsSpecialRun(DocumentContext3 context) {
        if (context.getProperties().isTrackedChange() || context.isLocked()) {
            return true;
        } else {
            for (LayoutNode row : context.getRows()) {
                for (PropertyElement element : row) {
                    if (element.getProperties().getRevision() != null) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    static boolean hasNonZeroSpacing(DocumentContext3 context) {
        for (LayoutNode row : context.getRows()) {
            if (row.getData().getWidthBefore() == 0 && row.getData().getWidthAfter() == 0) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * A merge needs every check to pass: a Document whose load format is not 60, an ignorable
     * context, a type 2 state on the enclosing type 5 ancestor when the context is nested and
     * primary, no secondary context under compact layout, at least one run, no tracked, locked or
     * revised content, and no pending break.
     */
    private static boolean canMergeLine(DocumentContext3 context) {
        Document document = Casts.tryCast(context.getDocument(), Document.class);
        if (document == null) {
            return false;
        } else if (document.getLoadFormat() == 60) {
            return false;
        } else if (!isIgnorable(context)) {
            return false;
        } else {
            if (!context.isSecondary() && context.isNested()) {
                DocumentContext3 ancestor = (DocumentContext3) context.getAncestorOfType(5);
                ValueState state = ancestor.getProperties().getValueState();
                if (state == null || state.getType() != 2) {
                    return false;
                }
            }

            if (document.getLayoutOptions().isCompact() && context.isSecondary()) {
                return false;
            } else {
                if (!hasChildRuns(context)) {
                    return false;
                }
                return !containsSpecialRun(context) ? !hasPendingBreak(context) : false;
            }
        }
    }

    private static void setDefaultBreak(DocumentContext3 ctx) {
        if (ctx.getProperties().getValueState() == null) {
            ctx.getProperties().setValueState(new ValueState());
        }
        ctx.getProperties().getValueState().setType(1);
    }

    /**
     * Marks a context type 1 without running the merge screen.
     */
    static void initBreak(DocumentContext3 context) {
        setDefaultBreak(context);
    }

    /**
     * Merged cells that need numbering rule out relayout; otherwise relayout is allowed only when
     * every row has zero width before and after.
     */
    private static boolean computeAllowance(DocumentContext3 context, boolean merged) {
        if (merged && NumberingWriter.needsNumbering(context)) {
            return false;
        } else {
            return !hasNonZeroSpacing(context);
        }
    }

    static void refreshLayout(DocumentContext3 ctx, boolean fromStyle) {
        if (ctx.getFirstRow() == null) {
            return;
        }
        ValueState state = ctx.getProperties().getValueState();
        // A context that fails the screen gets a state of type 1, created if absent, and layout is
        // skipped.
        if (!canMergeLine(ctx)) {
            if (state == null) {
                state = new ValueState();
                ctx.getProperties().setValueState(state);
            }
            state.setType(1);
            return;
        }

        if (!ctx.getFirstRow().hasChildNodes()) {
            return;
        }

        // An existing state of any type other than 2 is left untouched; only a missing or type 2
        // state is rebuilt.
        if (state != null && state.getType() != 2) {
            return;
        }
        new LineBuilder(ctx, fromStyle).layoutLines(ctx);
    }

    private boolean layoutRun(DocumentContext3 context, ColumnSet target) {
        int spaceEnd = RangeCounter.getSpaceEnd(context);
        int textWidth = RangeCounter.getTextWidth(context, spaceEnd);
        int paraIndent = CoordinateCodec.decode(context.getIndent());
        int cellIndex = context.getFirstRow().getData().getGridBefore();
        int listIndent = 0;

        // Only a paginated, non-nested context gets a list indent, taken as the larger of the
        // first cell's indent and half its available width. For example, an indent of 100 and a
        // width of 300 give max(100, 150) = 150.
        if (!context.getOwnerNode().getLayoutOptions().isPaginated() || context.isNested()) {
            listIndent = 0;
        } else {
            PropertyElement tableProp = context.getFirstRow().getFirstCell();
            int avail = MathUtil.divide(RangeCounter.getAvailableWidth(tableProp), 2);
            listIndent = Math.max(RangeCounter.getIndent(tableProp), avail);
        }
        TrackMetrics sw = new TrackMetrics(target, this.verticalMode, textWidth, listIndent, context.getFormat(),
                paraIndent, cellIndex);
        sw.compute();
        // An overflow reported here ends relayout attempts in layoutLines.
        return sw.hasOverflow();
    }

    private static boolean isFirstChildFlat(StyledBox ctx) {
        // The first shape (node type 18) in the paragraph.
        ChartPart shape = Casts.instanceOrNull(ctx.getChild(18, 0, true), ChartPart.class);
        // A missing child, or one that is not a ChartPart, gives false.
        return shape != null && shape.isFlat();
    }
}
