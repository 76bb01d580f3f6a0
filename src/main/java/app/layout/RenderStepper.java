/*
 * Evaluates formula blocks by reusing nodes built from reference cells. Cells in row startRow give
 * one node per column in nodes, and the cell at column baseIndex of each row gives currentNode.
 * createNode computes such a cell's operand once, and containsMatch collects the sub-operands that
 * depend on the walkers' tracked cells, which each build recomputes; range nodes also re-evaluate
 * dependent blocks through markDirty and finalizeNode, keeping first states in listeners.
 * TraceVisitor drives a pass over the area, drawing each formula cell, while built values are
 * published to the render context's table under firstKey and secondKey, which calculate puts back
 * as it found it.
 */
package app.layout;

import app.text.codec.ArrayUtils;
import java.util.ArrayList;
import java.util.HashMap;

class RenderStepper extends RenderBase
{
    // Recursively marks dependents; slot 0 of each entry holds the generation stamp to avoid revisiting.
    void markDirty(long key, HashMap map)
    {
        // The key packs a sheet index and an element number, decoded here to find the block.
        Sheet sheet = this.context.workbook.get(
                ArrayValue2.getSheetIndex(key));
        ArrayValue2 block = sheet.getData().chunk.get(ArrayValue2.getElementNumber(key));
        // Only the first visit records a snapshot, so listeners keeps the state from before any
        // marking; calculate later writes these back.
        if (!listeners.containsKey(key))
        {
            listeners.put(key, new StateSnapshot(block));
        }
        // State 3 is set on every visit, even where recursion stops below.
        block.setState((byte)3);
        Object entry = map.get(key);
        // Marker entries have no dependent list, so recursion ends here.
        if (entry == DependencyTracker.EMPTY_MARK || entry == DependencyTracker.SHARED_MARK)
        {
            return;
        }
        long[] values = (long[])entry;
        // The stamp check stops a second visit within one pass, which also ends cycles. For
        // example, {255, a, b} seen with generation 256 is stamped 256, then a and b are marked.
        if (values[0] != generation)
        {
            values[0] = generation;
            for (int i = 1; i < values.length; ++i)
            {
                markDirty(values[i], map);
            }
        }
    }

    RenderStepper(TextFrame frame, EvalContext evalContext)
    {
        super(frame, evalContext);
        // One slot per column up to the cursor's maximum column, each starting as defaultNode so
        // unset columns build to EmptyValue3.
        nodes = new Node[evalContext.cells.getSheet().getContext().createCursor().getMaxColumn() + 1];
        ArrayUtils.fillObjects(nodes, 0, nodes.length, defaultNode);
        currentNode = defaultNode;
        // A tracker's holder, map and walker exist only when its flag is set; otherwise they stay
        // null.
        if (trackFirst)
        {
            primaryHolder = new ArgCache();
            primaryMap = new HashMap();
            primaryWalker = new DependencyTracker(evalContext.sheetIndex, frame.primaryStart, frame.primaryEnd, context, primaryMap);
        }
        else
        {
            primaryHolder = null;
            primaryMap = null;
            primaryWalker = null;
        }
        if (trackSecond)
        {
            secondaryHolder = new ArgCache();
            secondaryMap = new HashMap();
            secondaryWalker = new DependencyTracker(evalContext.sheetIndex, frame.secondaryStart, frame.secondaryEnd, context, secondaryMap);
        }
        else
        {
            secondaryHolder = null;
            secondaryMap = null;
            secondaryWalker = null;
        }
        listeners = new HashMap();
        cursor = new TraceVisitor();
    }

    /**
     * Re-evaluates the block for key in a fresh EvalContext copied from the current one, moved to
     * the block's sheet when that differs; keys marked EMPTY_MARK are skipped.
     */
    void finalizeNode(long key, HashMap map)
    {
        if (map.get(key) == DependencyTracker.EMPTY_MARK)
        {
            return;
        }
        Sheet sheet = this.context.workbook.get(
                ArrayValue2.getSheetIndex(key));
        ArrayValue2 block = sheet.getData().chunk.get(ArrayValue2.getElementNumber(key));
        EvalContext frContext = new EvalContext(this.context);
        if (frContext.sheet != sheet)
        {
            frContext.setSheet(sheet);
        }
        block.evaluate(frContext);
    }

    private Node createNode(int row, CellValue3 cell)
    {
        // Only type 5 lookups carry a ArrayValue2 to analyse. Other types become constant
        // leaves.
        if (cell.type == 5)
        {
            EvalContext outerContext = this.context;
            // The block is computed in a child context; each walker points at it for the search
            // and back at the outer context afterwards, and this.context is restored before the
            // key is built.
            this.context = new EvalContext(outerContext);
            ArrayValue2 block = (ArrayValue2)cell.value;
            this.context.enter(block);
            Operand operand = block.compute(this.context, true);
            ArrayList list = new ArrayList(8);
            long[] primary = null;
            if (trackFirst)
            {
                primaryWalker.clearStack();
                primaryWalker.setFrame(this.context);
                if (containsMatch(operand, primaryHolder, list, 0, primaryWalker))
                {
                    primary = primaryWalker.drainBase();
                }
                primaryWalker.setFrame(outerContext);
            }
            long[] secondary = null;
            if (trackSecond)
            {
                secondaryWalker.clearStack();
                secondaryWalker.setFrame(this.context);
                // Passing list.size() as the depth makes detachNode skip operands the primary
                // search already listed; with two listed, it checks list[0] and list[1] before
                // adding.
                if (containsMatch(operand, secondaryHolder, list, list.size(), secondaryWalker))
                {
                    secondary = secondaryWalker.drainBase();
                }
                secondaryWalker.setFrame(outerContext);
            }
            this.context = outerContext;
            // With nothing collected no part changes between builds, so the value is computed once
            // here.
            if (list.size() < 1)
            {
                return new LeafNode(operand.inverse(this.context));
            }
            // ArrayNode.build stores each result in the table under this key for the cell.
            long key = Cell.toKey(this.context.sheetIndex, row, cell.index);
            Operand[] exprs = new Operand[list.size()];
            for (int i = 0; i < exprs.length; ++i)
            {
                exprs[i] = (Operand)list.get(i);
            }
            // Both searches matching give DualRangeNode, one gives the matching single-range node,
            // neither gives ArrayNode.
            if (primary != null)
            {
                if (secondary != null)
                {
                    return new DualRangeNode(operand, key, exprs, primary, secondary);
                }
                return new PrimaryRangeNode(operand, key, exprs, primary);
            }
            if (secondary != null)
            {
                return new SecondaryRangeNode(operand, key, exprs, secondary);
            }
            return new ArrayNode(operand, key, exprs);
        }
        return new LeafNode(ArgumentHelper.fromTypeCode(cell.type, cell.value));
    }

    /**
     * Makes the node of the cell at column baseIndex in p's row the currentNode; with trackRows or
     * trackSecond its built value goes to secondaryHolder and the table under secondKey. A row
     * without that cell falls back to defaultNode and EmptyValue3.
     */
    void updateNode(ChunkReader p)
    {
        int i = p.indexOf(baseIndex);
        if (i > -1)
        {
            CellValue3 cell = p.cellAt(i, new CellValue3(), 5);
            Node node = currentNode = createNode(p.getIndex(), cell);
            if (trackRows || trackSecond)
            {
                secondaryHolder.value = node.build(this);
                context.renderContext.putTable(secondKey, secondaryHolder.value);
            }
        }
        else
        {
            currentNode = defaultNode;
            if (trackRows || trackSecond)
            {
                EmptyValue3 empty = EmptyValue3.INSTANCE;
                secondaryHolder.value = empty;
                context.renderContext.putTable(secondKey, empty);
            }
        }
    }

    /**
     * An operand carrying storage has it cleared and is added without a search; otherwise it is
     * added unless it is among the first nestingDepth entries. At depth 0 it always goes to
     * ListUtil.add.
     */
    void detachNode(Operand operand, ArrayList list, int nestingDepth)
    {
        boolean found = false;
        if (nestingDepth > 0)
        {
            Object args = operand.getStorage();
            if (args != null)
            {
                operand.setStorage(null);
            }
            else
            {
                for (int i = 0; i < nestingDepth; ++i)
                {
                    if ((Operand)list.get(i) == operand)
                    {
                        found = true;
                        break;
                    }
                }
            }
        }
        if (!found)
        {
            ListUtil.add(list, operand);
        }
    }

    /**
     * Walks an operand tree by its size() code: 11 a range, 13 an operator with one or two
     * operands, 15 a call. Returns true when the subtree depends on the walker's cells, listing
     * such operands through detachNode; an unmatched operand gets setSigned(false).
     */
    boolean containsMatch(Operand operand, ArgCache holder, ArrayList list, int nestingDepth, SelectorMatcher walker)
    {
        switch (operand.size())
        {
            case 11:
            {
                RangeValue range = (RangeValue)operand;
                Reference bounds = range.getBounds();
                TreeNode2 externalSheet = bounds.getExternalSheet();
                // A single-cell reference to exactly the walker's cell on this sheet gets the
                // holder as storage and returns true unlisted, so its enclosing operator or call
                // is what gets listed.
                if (bounds.isSingleCell()
                        && (externalSheet == null || externalSheet == context.defaultRef)
                        && bounds.getRow() == walker.getType()
                        && bounds.getColumn() == walker.getKind())
                {
                    operand.setStorage(holder);
                    return true;
                }
                if (walker.matchCursor(bounds))
                {
                    detachNode(operand, list, nestingDepth);
                    return true;
                }
                break;
            }
            case 13:
            {
                if (((BaseNode)operand).isEmptyElement())
                {
                    boolean needsRecalc = containsMatch(((OperatorNode)operand).getOperand(), holder, list, nestingDepth, walker);
                    if (needsRecalc)
                    {
                        detachNode(operand, list, nestingDepth);
                        return true;
                    }
                }
                else
                {
                    CompositePath binary = (CompositePath)operand;
                    boolean needsRecalc = containsMatch(binary.getLeft(), holder, list, nestingDepth, walker);
                    // |= walks the right side even after the left matched, so every matching
                    // reference below is handled.
                    needsRecalc |= containsMatch(binary.getRight(), holder, list, nestingDepth, walker);
                    if (needsRecalc)
                    {
                        detachNode(operand, list, nestingDepth);
                        return true;
                    }
                }
                break;
            }
            case 15:
            {
                ArrayReference call = (ArrayReference)operand;
                Operand[] args = call.getArgs();
                if (args != null)
                {
                    boolean needsRecalc = false;
                    // No early exit: each argument is walked so all matching references get their
                    // holder or list entry.
                    for (Operand arg : args)
                    {
                        if (containsMatch(arg, holder, list, nestingDepth, walker))
                        {
                            needsRecalc = true;
                        }
                    }
                    if (needsRecalc)
                    {
                        detachNode(operand, list, nestingDepth);
                        return true;
                    }
                }
                int funcId = call.getFunc().getId();
                // Calls with these ids are listed even without a matching argument, so they are
                // recomputed on every build.
                if (funcId == 63
                        || funcId == 74
                        || funcId == 464)
                {
                    detachNode(operand, list, nestingDepth);
                    return true;
                }
                break;
            }
        }
        // An operand already among the first nestingDepth entries still counts as a match.
        if (nestingDepth > 0)
        {
            for (int i = 0; i < nestingDepth; ++i)
            {
                if ((Operand)list.get(i) == operand)
                {
                    return true;
                }
            }
        }
        operand.setSigned(false);
        return false;
    }

    /**
     * Evaluates one block and leaves the table as it was: entries are copied first, then
     * afterwards the table is cleared and refilled, or switched off if it was off at the start. A
     * call made during an evaluation works in a child context and restores context and
     * currentNode.
     */
    @Override
    void calculate(ArrayValue2 block)
    {
        RenderContext renderContext = this.context.renderContext;
        boolean savedTable = renderContext.hasTable;
        Object[] keys = null;
        Object[] values = null;
        if (savedTable)
        {
            HashMap map = renderContext.transTable.entries;
            int len = map.size();
            keys = new Object[len];
            values = new Object[len];
            int i = 0;
            // Copies are needed because putTable calls during evaluation write into this same map.
            for (Object key : map.keySet())
            {
                keys[i] = key;
                values[i] = map.get(key);
                ++i;
            }
        }
        if (inEvaluation)
        {
            EvalContext outerContext = this.context;
            Node currentNode = this.currentNode;
            this.context = new EvalContext(outerContext);
            // The new cursor continues from the old one's position, and currentRow and currentCol
            // name that cell, the one where TraceVisitor.matches returns true.
            if (pendingLoop)
            {
                pendingLoop = false;
                cursor = new TraceVisitor(cursor);
                currentRow = cursor.lastIndex;
                currentCol = cursor.lastValue;
                this.context.cells.visitCells(this.area, this.area.lastRow, this.area.lastColumn, cursor, true, true);
            }
            else
            {
                renderNode(block);
                --depthCounter;
            }
            this.context = outerContext;
            this.currentNode = currentNode;
        }
        else if (pendingLoop)
        {
            // The visited range is widened by one row above and one column to the left of the
            // area.
            CellRange b = CellRange.copyOf(this.area);
            --b.firstColumn;
            --b.firstRow;
            this.context.cells.visitCells(b, b.firstRow, b.firstColumn, cursor, false, false);
            // After the visit every block marked by markDirty gets back its first recorded state.
            for (Object key : listeners.keySet())
            {
                long blockKey = (Long)key;
                StateSnapshot snapshot = (StateSnapshot)listeners.get(key);
                Sheet sheet = this.context.workbook.get(
                        ArrayValue2.getSheetIndex(blockKey));
                ArrayValue2 savedBlock = sheet.getData().chunk.get(
                        ArrayValue2.getElementNumber(blockKey));
                snapshot.saveTo(savedBlock);
            }
        }
        else
        {
            // inEvaluation is set only around this render, so calculate calls made while rendering
            // take the nested path.
            inEvaluation = true;
            renderNode(block);
            inEvaluation = false;
            --depthCounter;
        }
        // Read again because the evaluation may have replaced this.context.
        renderContext = this.context.renderContext;
        if (renderContext.hasTable)
        {
            renderContext.transTable.entries.clear();
            renderContext = this.context.renderContext;
            if (keys == null)
            {
                renderContext.hasTable = false;
            }
            else
            {
                HashMap map = renderContext.transTable.entries;
                for (int i = 0; i < keys.length; ++i)
                {
                    map.put(keys[i], values[i]);
                }
            }
        }
    }

    /**
     * Starting from 255, each call gives a fresh stamp, so markDirty walks every entry again.
     */
    void nextGeneration()
    {
        ++generation;
    }

    /**
     * The row node is rebuilt only when cursor last saw another row; otherwise the held secondary
     * value is published again before drawing.
     */
    void renderNode(ArrayValue2 block)
    {
        if (cursor.lastIndex != block.row)
        {
            ChunkReader p = context.cells.getRow(block.row).reader;
            updateNode(p);
        }
        else if (trackRows || trackSecond)
        {
            context.renderContext.putTable(secondKey, secondaryHolder.value);
        }
        drawNode(block);
    }

    /**
     * With trackRows the column node fills the primary slot and nodes[0] gives the result; with
     * trackFirst the column node fills the primary slot and the row's currentNode gives the
     * result; otherwise the column node itself does. The column value is published under firstKey
     * before the result node is built.
     */
    void drawNode(ArrayValue2 block)
    {
        Node node;
        if (trackRows)
        {
            // block.column must be at least columnLabels. For example, with columnLabels 2, column 5
            // reads nodes[3].
            node = nodes[block.column - baseIndex];
            primaryHolder.value = node.build(this);
            context.renderContext.putTable(firstKey, primaryHolder.value);
            node = nodes[0];
        }
        else if (trackFirst)
        {
            context.currentRow = block.row;
            node = nodes[block.column - baseIndex];
            primaryHolder.value = node.build(this);
            context.renderContext.putTable(firstKey, primaryHolder.value);
            node = currentNode;
        }
        else
        {
            // The column index is taken from the narrowed short value.
            context.currentColumn = (short)(block.column);
            node = nodes[context.currentColumn - baseIndex];
        }
        block.storeResult(node.build(this), context);
        --depthCounter;
    }

    private TraceVisitor cursor;
    private final HashMap listeners;
    private final ArgCache primaryHolder;
    private final HashMap primaryMap;
    private final DependencyTracker primaryWalker;
    private final ArgCache secondaryHolder;
    private final HashMap secondaryMap;
    private final DependencyTracker secondaryWalker;
    private final Node defaultNode = new LeafNode(EmptyValue3.INSTANCE);
    private Node currentNode;
    private final Node[] nodes;
    private long generation = 255L;

    /**
     * Holds the operand computed for a reference cell; build returns the value used for the
     * current block.
     */
    private abstract class Node
    {
        protected Node(Operand operand)
        {
            target = operand;
        }

        abstract boolean isLeaf();

        abstract Operand build(RenderStepper stepper);

        protected final Operand target;
    }

    private class LeafNode extends Node
    {
        LeafNode(Operand operand)
        {
            super(operand);
        }

        @Override
        boolean isLeaf()
        {
            return true;
        }

        @Override
        Operand build(RenderStepper stepper)
        {
            return target;
        }
    }

    private class ArrayNode extends Node
    {
        ArrayNode(Operand operand, long key, Operand[] exprs)
        {
            super(operand);
            this.key = key;
            children = exprs;
        }

        @Override
        boolean isLeaf()
        {
            return false;
        }

        @Override
        Operand build(RenderStepper stepper)
        {
            // Storage attached to collected operands is cleared so they are recomputed; prepare
            // then refreshes dependent blocks before target is evaluated and stored under key.
            if (children != null)
            {
                for (Operand child : children)
                {
                    child.setStorage(null);
                }
            }
            prepare(stepper);
            Operand result = target.inverse(stepper.context);
            stepper.context.renderContext.putTable(key, result);
            return result;
        }

        protected void prepare(RenderStepper stepper)
        {
        }

        protected final long key;
        protected final Operand[] children;
    }

    private class PrimaryRangeNode extends ArrayNode
    {
        PrimaryRangeNode(Operand operand, long key, Operand[] exprs, long[] primaryRanges)
        {
            super(operand, key, exprs);
            this.primaryRanges = primaryRanges;
        }

        /**
         * Marks every block reachable from the primary ranges, then re-evaluates each range block,
         * advancing the stamp before each phase.
         */
        @Override
        protected void prepare(RenderStepper stepper)
        {
            stepper.nextGeneration();
            for (long key : primaryRanges)
            {
                stepper.markDirty(key, stepper.primaryMap);
            }
            stepper.nextGeneration();
            for (long key : primaryRanges)
            {
                stepper.finalizeNode(key, stepper.primaryMap);
            }
        }

        private final long[] primaryRanges;
    }

    private class SecondaryRangeNode extends ArrayNode
    {
        SecondaryRangeNode(Operand operand, long key, Operand[] exprs, long[] secondaryRanges)
        {
            super(operand, key, exprs);
            this.secondaryRanges = secondaryRanges;
        }

        @Override
        protected void prepare(RenderStepper stepper)
        {
            stepper.nextGeneration();
            for (long key : secondaryRanges)
            {
                stepper.markDirty(key, stepper.secondaryMap);
            }
            stepper.nextGeneration();
            for (long key : secondaryRanges)
            {
                stepper.finalizeNode(key, stepper.secondaryMap);
            }
        }

        private final long[] secondaryRanges;
    }

    private class DualRangeNode extends ArrayNode
    {
        DualRangeNode(Operand operand, long key, Operand[] exprs, long[] primaryRanges, long[] secondaryRanges)
        {
            super(operand, key, exprs);
            this.primaryRanges = primaryRanges;
            this.secondaryRanges = secondaryRanges;
        }

        @Override
        protected void prepare(RenderStepper stepper)
        {
            // Both maps are marked before any re-evaluation, so a block reached from either range
            // is already marked when finalizeNode runs.
            stepper.nextGeneration();
            for (long key : primaryRanges)
            {
                stepper.markDirty(key, stepper.primaryMap);
            }
            for (long key : secondaryRanges)
            {
                stepper.markDirty(key, stepper.secondaryMap);
            }
            stepper.nextGeneration();
            for (long key : primaryRanges)
            {
                stepper.finalizeNode(key, stepper.primaryMap);
            }
            for (long key : secondaryRanges)
            {
                stepper.finalizeNode(key, stepper.secondaryMap);
            }
        }

        private final long secondaryRanges[], primaryRanges[];
    }

    /**
     * Matcher for one pass over the area. The first cell decides the mode: the cell at startRow
     * and baseIndex fills nodes[0] under trackRows. While on startRow it fills column nodes; on
     * each new row currentNode is set and each other formula cell is drawn. With usePending set,
     * formula cells take nodes[0]'s value instead.
     */
    private class TraceVisitor implements RowMatcher
    {
        private TraceVisitor()
        {
            // Starting at startRow means the first row is not seen as a row change.
            lastIndex = startRow;
        }

        /**
         * Copies progress and flags so a nested visit continues where the parent stopped.
         */
        private TraceVisitor(TraceVisitor parent)
        {
            lastIndex = parent.lastIndex;
            lastValue = parent.lastValue;
            stable = parent.stable;
            matching = parent.matching;
        }

        @Override
        public boolean matches(ChunkReader p, int i)
        {
            CellValue3 cell = p.cellAt(i, scratch, 5);
            int row = p.getIndex();
            lastValue = cell.index;
            if (row == currentRow && lastValue == currentCol)
            {
                return true;
            }
            // stable holds only for the first cell and is cleared on every path below.
            if (stable)
            {
                if (row != startRow)
                {
                    stable = false;
                    matching = false;
                    if (trackRows)
                    {
                        usePending = true;
                    }
                }
                else if (lastValue != baseIndex)
                {
                    stable = false;
                    if (trackRows)
                    {
                        usePending = true;
                    }
                }
                if (stable)
                {
                    if (trackRows)
                    {
                        nodes[0] = createNode(row, cell);
                        // A leaf returns the same value for every cell, so usePending then stores
                        // it into all later formula cells.
                        usePending = nodes[0].isLeaf();
                    }
                    stable = false;
                    return false;
                }
            }
            if (usePending)
            {
                if (cell.type == 5)
                {
                    ArrayValue2 block = (ArrayValue2)cell.value;
                    block.storeResult(nodes[0].build(RenderStepper.this),
                            context);
                }
                return false;
            }
            // Each startRow cell builds its column's node; the first later row ends this phase.
            if (matching)
            {
                if (row == startRow)
                {
                    nodes[lastValue - baseIndex] = createNode(row, cell);
                    return false;
                }
                matching = false;
            }
            if (row != lastIndex)
            {
                lastIndex = row;
                // A cell at baseIndex supplies the row's node directly; otherwise updateNode looks
                // the cell up, and a currentRow of -1 uses defaultNode.
                if (lastValue == baseIndex)
                {
                    currentNode = createNode(row, cell);
                    if (trackRows || trackSecond)
                    {
                        secondaryHolder.value = currentNode.build(RenderStepper.this);
                        context.renderContext.putTable(secondKey, secondaryHolder.value);
                    }
                    return false;
                }
                if (currentRow > -1)
                {
                    updateNode(p);
                }
                else
                {
                    currentNode = defaultNode;
                    if (trackRows || trackSecond)
                    {
                        EmptyValue3 empty = EmptyValue3.INSTANCE;
                        secondaryHolder.value = empty;
                        context.renderContext.putTable(secondKey, empty);
                    }
                }
            }
            // Non-formula cells and cells at baseIndex are not drawn.
            if (cell.type != 5
                    || lastValue == baseIndex)
            {
                return false;
            }
            drawNode((ArrayValue2)cell.value);
            return false;
        }

        int lastIndex;
        int lastValue;
        private final CellValue3 scratch = new CellValue3();
        private boolean stable = true;
        private boolean matching = true;
    }
}
