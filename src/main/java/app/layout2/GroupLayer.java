package app.layout2;

import java.util.ArrayList;
import app.core.Document;
import app.core.FloatMatrix;
import app.core.IntRect;
import app.core.Lists;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathSegments;
import app.core.Rectangle;
import app.core.ArrayAccessor;

/**
 * Layout node of type 16 whose element is a Paragraph. Its float lists and link cache are created
 * lazily.
 */
class GroupLayer extends NodeWalker {

    private FloatSurface primaryList;
    private FloatSurface secondaryList;
    private LineCache linkCache;
    private int depth;
    private int indent;
    private int flags;

    /**
     * Moves every child of the previous node into this one. includeAll is passed through to
     * removeChild.
     */
    private void syncChildren(boolean includeAll) {
        getBlock();
        for (LayoutEntity child : ((CompositeLayoutEntity)getPreviousNode()).getChildrenBetween(null, null)) {
            ((CompositeLayoutEntity)getPreviousNode()).removeChild(child, includeAll);
            appendChild(child);
        }
    }

    /**
     * Returns null while the list has not been created and create is false.
     */
    final FloatSurface getOrCreateSecondaryList(boolean create) {
        if (secondaryList == null && create) {
            secondaryList = new FloatSurface();
        }
        return secondaryList;
    }

    /**
     * Returns how far the lowest bottom edge reaches past origin, or 0 when there are no entries
     * or none reach past it. An empty region disables the intersection filter. For example,
     * bottoms at 40 and 55 with origin 50 give 5.
     */
    private static int computeMaxExtent(
            Iterable<LayoutBox2> entries,
            IntRect region,
            int origin) {
        if (entries == null) {
            return 0;
        }
        boolean filter = !region.isEmpty();
        int maxExtent = Integer.MIN_VALUE;
        for (LayoutBox2 entry : entries) {
            if (filter) {
                if (!entry.getOuterShape(true).containsRect(region)) {
                    continue;
                }
            }
            CompositeLayoutEntity bounds = entry.getContainer();
            // A float in a cell with vertical text measures along its inner shape.
            boolean isHorizontal = !(bounds instanceof GroupLayer) || !((LayoutNode5) ((GroupLayer) bounds).getLayoutBlock()).isVerticalText();
            maxExtent = Math.max(maxExtent,
                    (isHorizontal ? entry.getOuterShape(false) : entry.getInnerShape(false)).getBottom());
        }
        // With no matching entries maxExtent stays Integer.MIN_VALUE, so the result is 0.
        return (maxExtent > origin) ? (maxExtent - origin) : 0;
    }

    /**
     * Wraps the items in a new Options node, transformed by buildTransform applied to its current
     * matrix.
     */
    private Options buildTransformedList(ArrayList<Document> items) {
        Options transformEntry = new Options();
        transformEntry.setCurrent(buildTransform(transformEntry.getCurrent()));
        transformEntry.setChildren(items);
        return transformEntry;
    }

    /**
     * True only for position type 1 when the element lives in a different block.
     */
    public final boolean isMirrored() {
        return (((LayoutNode5)getBlock()).getPositionType() == (int)1) &&
                (getElement().getBlock() != getBlock().getParentNode());
    }

    @Override
    final boolean isRightToLeft() {
        return ((LayoutNode5)getBlock()).isRightToLeft();
    }

    @Override
    final void setSpan(int width) {
        // The content offset is cleared before each new span is stored.
        setIndent(0);
        super.setSpan(width);
    }

    /**
     * Position types 0 and 1 never count as having a flow direction.
     */
    final boolean hasFlowDirection() {
        int placement = ((LayoutNode5)getBlock()).getPositionType();
        return (placement != (int)0 && placement != (int)1) &&
                (getElement().isWrapped());
    }

    /**
     * Type 3 always needs a reflow. Type 2 needs one only while the element is detached. Every
     * other type never needs one.
     */
    final boolean requiresReflow() {
        boolean requiresReflow;
        switch (((LayoutNode5)getBlock()).getPositionType()) {
            case (int)2: {
                requiresReflow = getElement().isDetached();
                break;
            }
            case (int)3: {
                requiresReflow = true;
                break;
            }
            default: {
                requiresReflow = false;
                break;
            }
        }
        return requiresReflow;
    }

    final void recalcLayout(int borderRadius) {
        // For example, a radius of 100 with gaps of 5 and 10 gives 115.
        int adjustedShapeBounds = (borderRadius + getEndGap()) + getStartGap();
        boolean finalHeight;
        // A locked node, or one that already has this width, skips the extra layout pass.
        if ((getWidth() != adjustedShapeBounds) && (isLocked() != true)) {
            finalHeight = true;
        } else {
            finalHeight = false;
        }
        if (finalHeight) {
            // lay out once with the adjusted width, then restore the previous metrics
            int shapeStart = getWidth();
            setWidth(adjustedShapeBounds);
            int size = getX();
            invalidate(5);
            LayoutUtil.finishLayout(this, true);
            setWidth(shapeStart);
            setX(size);
        }
    }

    /**
     * The row part this cell part belongs to (its parent, node type 8).
     */
    final Paragraph getElement() {
        return (Paragraph) getParent();
    }

    final LineCache getLinkCache() {
        return getOrCreateLinkCache(true);
    }

    @Override
    final int getEndGap() {
        return LayoutMath3.getEndGap(((LayoutNode5)getBlock()));
    }

    final boolean isInactive() {
        getBlock();
        return ((LayoutNode5)getBlock()).isInactive();
    }

    /**
     * Returns the next node if it belongs to the same paragraph. Otherwise it searches the
     * following containers for a node of this paragraph, and returns null when none is found.
     */
    @Override
    final LayoutEntity getNextFragment() {
        getBlock();
        getElement();
        if (((GroupLayer)getNextNode()) != null &&
                ((Paragraph)((GroupLayer)getNextNode()).getElement()) == ((Paragraph)getElement())) {
            return (GroupLayer)getNextNode();
        } else if (((LayoutNode5)((LayoutNode5)getBlock()).getNextContainer()) != null) {
            ((LayoutNode5)getBlock()).getOwner();
            CellIterable container = (LayoutNode5)((LayoutNode5)getBlock()).getNextContainer();
            for (; container != null; container = container.getNext()) {
                LayoutEntity cursor = container.getFirstChild();
                // The scan of a container stops at the first node owned by a different block.
                // Nodes with no block are passed over.
                while (cursor != null &&
                        (cursor.getBlock() == container || cursor.getBlock() == null)) {
                    if (cursor.getParent() == ((Paragraph)getElement())) {
                        return cursor;
                    }
                    cursor = cursor.getNextNode();
                }
            }
        }
        return null;
    }

    @Override
    final int getBaseline() {
        return ((Paragraph)getElement()).getBaselineOffset();
    }

    /**
     * In right-to-left blocks the offset is replaced after the span and width are set, because
     * remainingWidth is computed from them.
     */
    final void applyLayoutMetrics(boolean skipOffsets) {
        int gap = LayoutMath3.getStartGap(((LayoutNode5)getBlock()));
        setX(gap);
        if (skipOffsets) {
            setWidth(((LayoutNode5)getBlock()).getCachedWidth());
        }
        setSpan(1073741823);
        if (isRightToLeft()) {
            setX(WidthCalculator.remainingWidth(this));
        }
    }

    final FloatSurface getOrCreatePrimaryList(boolean create) {
        if (primaryList == null && create) {
            primaryList = new FloatSurface();
        }
        return primaryList;
    }

    /**
     * Measures only the secondary list, without creating it, and counts from the top of the
     * region.
     */
    final int getOverhang(IntRect region) {
        return computeMaxExtent(FloatSurface.itemsOf(getOrCreateSecondaryList(false)), region, region.getY());
    }

    @Override
    final int getStartGap() {
        return LayoutMath3.getStartGap(((LayoutNode5)getBlock()));
    }

    /**
     * Mirror of getNextFragment walking backwards. Here a match also requires the node's block to
     * be the container itself.
     */
    @Override
    final LayoutEntity getPreviousFragment() {
        LayoutEntity node = null;
        getBlock();
        getElement();
        if (((GroupLayer)getPreviousNode()) != null &&
                ((Paragraph)((GroupLayer)getPreviousNode()).getElement()) == ((Paragraph)getElement())) {
            node = (GroupLayer)getPreviousNode();
        } else if (((LayoutNode5)((LayoutNode5)getBlock()).getPreviousContainer()) != null) {
            ((LayoutNode5)getBlock()).getOwner();
            CellIterable cellBlock = (LayoutNode5)((LayoutNode5)getBlock()).getPreviousContainer();
            outer:
            while (true) {
                if (cellBlock == null) {
                    break outer;
                }
                LayoutEntity linkEntry = cellBlock.getLastChild();
                while (true) {
                    if (linkEntry == null ||
                            (linkEntry.getBlock() != cellBlock && linkEntry.getBlock() != null)) {
                        break;
                    } else if (linkEntry.getBlock() == cellBlock && linkEntry.getParent() == getElement()) {
                        node = linkEntry;
                        break outer;
                    } else {
                        linkEntry = linkEntry.getPreviousNode();
                    }
                }
                cellBlock = cellBlock.getPrevious();
            }
        }
        return node;
    }

    /**
     * True for the part of the row's end node, which closes the row after its last cell.
     */
    final boolean isEndMarker() {
        return ((LayoutNode5)getBlock()).isAtEnd();
    }

    /**
     * True when the cell goes on from a part laid out earlier, on a previous page or column.
     */
    final boolean isContinuation() {
        return getPreviousFragment() != null;
    }

    /** True when the part holds no laid-out content. */
    final boolean isBlank() {
        return getFirstChild() == null;
    }

    /** The height the part takes (as {@link Paragraph#getExtent()}). */
    final int getExtent() {
        return getHeight();
    }

    /**
     * The start edge of the content across the lines: the cell's start gap (the left side of
     * {@link LayoutMath3#buildBounds(GroupLayer)}).
     */
    final int getInnerHeight() {
        return getStartGap();
    }

    /** The end edge of the content across the lines: the width less the end gap. */
    final int getTrailingOffset() {
        return getWidth() - getEndGap();
    }

    /** The top edge of the content: the row part's top offset. */
    final int getLeadingOffset() {
        return getElement().getTopOffset();
    }

    /**
     * Moves this cell part into the given row part, at its end; a part without a row is just
     * appended there.
     */
    final void attachTo(CompositeLayoutEntity row) {
        if (getParent() == row) {
            return;
        }
        if (getParent() != null) {
            getParent().moveChild(this, row);
        } else {
            row.appendChild(this);
        }
    }

    /** True when this cell part belongs to no row part. */
    final boolean isDetached() {
        return getParent() == null;
    }

    /** The row part that holds this cell part. */
    final CompositeLayoutEntity getOwnerNode() {
        return getParent();
    }

    /** The offset of the content within the cell, set from its vertical alignment. */
    final int getIndent() {
        return indent;
    }

    final void setIndent(int indent) {
        this.indent = indent;
    }

    final int getDepth() {
        return depth;
    }

    final void setDepth(int depth) {
        this.depth = depth;
    }

    final void removeFromParent() {
        getOwnerNode();
        getOwnerNode().removeChild(this, true);
    }

    /**
     * The input matrix is copied so the caller's matrix is left as it was. A null input starts
     * from a new matrix.
     */
    final FloatMatrix buildTransform(FloatMatrix input) {
        FloatMatrix matrix = (input == null) ? new FloatMatrix() : input.copy();
        Rectangle geom = LayoutMath3.buildBounds(this);
        switch (((TextProperties2)((LayoutNode5)getBlock()).getProperties()).getBorderWidth()) {
            // Border width 1 falls through to 5. Both rotate 90 degrees about the top-left corner
            // and shift by the width. Width 3 rotates -90 degrees and shifts by the height. Other
            // values leave the matrix untouched.
            case 1: {
            }
            case 5: {
                matrix.rotateAroundPivot(90.0f, PackedPoint.pack(geom.getX(), geom.getY()), 1);
                matrix.translate(geom.getWidth(), 0.0f, 1);
                break;
            }
            case 3: {
                matrix.rotateAroundPivot(-90.0f, PackedPoint.pack(geom.getX(), geom.getY()), 1);
                matrix.translate(0.0f, geom.getHeight(), 1);
                break;
            }
        }
        // The content offset of a centred or bottom-aligned cell (Paragraph.placeCells sets it).
        if (getIndent() != 0 && !((LayoutNode5) getBlock()).isVerticalText()) {
            matrix.translate(0.0f, getIndent() / 1000.0f, 1);
        }
        return matrix;
    }

    final void refreshFromLayout() {
        Paragraph container = ((Paragraph)getElement());
        setSpan(container.getSpan());
        if (requiresReflow()) {
            GroupLayer groupNode = LayoutUtil.findFirst(this);
            if (groupNode != null) {
                groupNode.setSpan(LayoutMath3.sumLeadingSpans(groupNode));
            }
        }
    }

    /**
     * Breaks this part at child: child and every later child of the part move to next, the part
     * of the cell on the following page or column, ahead of what next already holds.
     */
    final void breakAt(LayoutEntity child, GroupLayer next) {
        // Collected from the last child back to child; appending in that order keeps the flow
        // order, because each child is taken as next's first child once its following sibling is.
        for (LayoutEntity moved : getChildrenBetween(null, child.getPreviousSibling())) {
            removeChild(moved, false);
            next.appendChild(moved);
        }
    }

    /**
     * Brings the lines of the part up to date before they are read: the floats the lines flow
     * around are measured again when the link cache has changed.
     */
    final void ensureLines() {
        LineCache cache = getOrCreateLinkCache(false);
        if (cache != null && cache.isDirty()) {
            cache.refresh();
        }
    }

    /** Prepares the part before its content is painted: its lines are brought up to date. */
    final void prepare() {
        ensureLines();
    }

    /** The first part of the cell (on the first page or column it is laid out on). */
    final GroupLayer getOuterBox() {
        GroupLayer first = LayoutUtil.findFirst(this);
        return first != null ? first : this;
    }

    /** True for the last part of the cell: no part follows and no cell continues its merge. */
    final boolean isLast() {
        return getNextFragment() == null && ((LayoutNode5) getBlock()).getNextInMerge() == null;
    }

    /** The least height the part takes: the bottom of its content, floats included. */
    final int getMinExtent() {
        return LayoutMath3.getTopLimit(this);
    }

    final void syncChildrenFully() {
        syncChildren(true);
    }

    final void clearChildLinks() {
        syncChildren(false);
    }

    @Override
    final int getNodeType() {
        return 16;
    }

    /**
     * The part of the next cell of the row (the row's end node last) that stands in the same row
     * part, or null: the cells of a row part follow the model, so the row part's first child is
     * its first cell and its last child the end node (LayoutPass2.shiftChildren stops there).
     */
    @Override
    final LayoutEntity getNextSibling() {
        return findCellPart(true);
    }

    /** The part of the cell before this one in the same row part, or null. */
    @Override
    final LayoutEntity getPreviousSibling() {
        return findCellPart(false);
    }

    /** Walks the row's cells from this one's to the next (previous) cell with a part in this part's row part. */
    private LayoutEntity findCellPart(boolean next) {
        if (getParent() == null || getSession() == null) {
            return null;
        }
        for (CellIterable cell = next ? getSession().getNext() : getSession().getPrevious(); cell != null;
                cell = next ? cell.getNext() : cell.getPrevious()) {
            for (LayoutEntity part = cell.getFirstChild(); part != null && part.getSession() == cell; part = part.getNextNode()) {
                if (part.getParent() == getParent()) {
                    return part;
                }
            }
        }
        return null;
    }

    /**
     * 0 for inactive nodes, and for blocks that have a previous sibling.
     */
    @Override
    final int getTopOffset() {
        return (isInactive() || ((LayoutNode5)getBlock()).getPreviousInMerge() != null) ? 0 : LayoutMath3.getTopLimit(this);
    }

    /**
     * Only split paragraphs are affected. Each child is removed from both the paragraph and its
     * own block.
     */
    @Override
    final void detachChildren() {
        if (((Paragraph)getElement()) != null && ((Paragraph)getElement()).isSplit()) {
            CompositeLayoutEntity batch = ((Paragraph)getElement());
            for (LayoutEntity layoutState : ((Paragraph)getElement()).getChildrenBetween(null, null)) {
                batch.removeChild(layoutState, true);
                layoutState.getBlock().removeNode(layoutState);
            }
        }
    }

    @Override
    final LayoutNode5 getLayoutBlock() {
        return (LayoutNode5)getBlock();
    }

    final boolean isFixedLayout() {
        return ((TextProperties2)((LayoutNode5)getBlock()).getProperties()).isItalic() &&
                !((Paragraph)getElement()).isCollapsed();
    }

    @Override
    final int getSourceBaseline() {
        return getElement().getBaseline();
    }

    @Override
    final int getSpan() {
        // Integer.MIN_VALUE marks a span that has not been computed yet. The span is computed once
        // and then stored.
        if (super.getSpan() == Integer.MIN_VALUE) {
            super.setSpan(LayoutMath3.getSpan(this));
        }
        return super.getSpan();
    }

    final FloatSurface getPrimaryList() {
        return getOrCreatePrimaryList(true);
    }

    final FloatSurface getSecondaryList() {
        return getOrCreateSecondaryList(true);
    }

    /**
     * The copy starts without float lists or link cache, so it builds its own on first use.
     */
    @Override
    final LayoutEntity copy() {
        GroupLayer copy = (GroupLayer)super.copy();
        copy.primaryList = null;
        copy.secondaryList = null;
        copy.linkCache = null;
        return copy;
    }

    final LineCache getOrCreateLinkCache(boolean create) {
        if (linkCache == null && create) {
            linkCache = new LineCache(this);
        }
        return linkCache;
    }

    /**
     * Sets the given bits in this layer's flags (2048: the layer's box container was asked for).
     */
    final void addFlags(int bits) {
        this.flags |= bits;
    }

    /**
     * Measures the primary list without a region filter, counting from the paragraph's baseline
     * offset.
     */
    final int computeOverhang() {
        return computeMaxExtent(getOrCreatePrimaryList(false),
                IntRect.EMPTY, ((Paragraph)getElement()).getBaselineOffset());
    }

    /**
     * Built once and cached. An inactive node returns null and stores nothing, so the check is
     * repeated on every call.
     */
    @Override
    final Document getAps() {
        if (super.getAps() == null) {
            addFlags(2048);
            if (isInactive()) {
                return null;
            } else {
                boolean paintBackground = false;
                Options boxContainer = BoxBuilder.createRootLayer(this, false);
                // The background is painted only for position types 0 and 1.
                if (((LayoutNode5)getBlock()).getPositionType() == (int)0 ||
                        ((LayoutNode5)getBlock()).getPositionType() == (int)1) {
                    paintBackground = true;
                }
                if (!(isInactive()) && paintBackground) {
                    Rectangle bounds = LayoutMath3.buildTextRect(this);
                    boxContainer.setTransform(PathSegments.fromRect(bounds));
                    Options fill = boxContainer;
                    Painter fillRequest = new Painter(fill, getContext());
                    BorderDescriptor fillSettings = BoxBuilder.createTextStyle(((TextProperties2)((LayoutNode5)getBlock()).getProperties()).getBackground());
                    ShapeFillFactory.applyShading(bounds, fillSettings, fillRequest);
                }
                ArrayList shapeSink = BoxBuilder.collectPageItems(this);
                ArrayAccessor shadows = new ArrayAccessor<>(null);
                ArrayAccessor highlights = new ArrayAccessor<>(null);
                BoxBuilder.collectLayers(this, shadows, highlights);
                ArrayList shadowList = (ArrayList) shadows.getValue();
                ArrayList highlightList = (ArrayList) highlights.getValue();
                // The page items are merged only when the background was painted.
                if (paintBackground) {
                    Lists.addAllFrom(highlightList, shapeSink);
                }
                Lists.addAllFrom(highlightList, shadowList);
                // When the block has content, all collected layers are replaced by a single
                // transformed wrapper.
                if (((LayoutNode5)getBlock()).hasContent()) {
                    Options pair = buildTransformedList(highlightList);
                    highlightList.clear();
                    Lists.addAndGetIndex(highlightList, pair);
                }
                boxContainer.setChildren(highlightList);
                super.setAps(boxContainer);
            }
        }
        return super.getAps();
    }

}
