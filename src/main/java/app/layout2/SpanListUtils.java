/*
 * Keeps a BlockBox's float surfaces and its border LineCache in step with its layout boxes; the
 * top surface comes from getTopBox and the bottom one from ensureBottomBox. processChain is the
 * main entry. It climbs out of type-16 group parents, applying each group's first float and
 * clearing its secondary list. It then hands the box to syncLinkedItems for a type-2 parent or to
 * updateMarkedItem for a type-1024 parent. Both find surface entries through findNeighborItem and
 * findSuccessor, which step an index over entries grouped by owner while walking backward with
 * findParentContext. linkItems resets and re-lays out the entries another column owns, bottom
 * surface first.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import java.util.ArrayList;

final class SpanListUtils {
    static void pruneIfNeeded(BlockNode2 blockNode) {
        // Only a node placed in a block box has surfaces to prune.
        if (blockNode.getParent() == null) return;
        if (blockNode.isLocked()) return;
        // Nothing to prune when the parent box's top and bottom surfaces hold no entries between
        // them.
        if (((BlockBox) blockNode.getParent()).getTopBox(true).getCount() + ((BlockBox) blockNode.getParent()).ensureBottomBox(true).getCount() <= 0) return;
        // Refreshes the border without flushing it.
        SpanListUtils.updateFlagState(blockNode, false);
    }

    /**
     * Steps one box backward: the previous node if any, otherwise the last child of the preceding
     * group in the run; null when neither exists or the parent is not a BlockNode2.
     */
    private static ChartItem findParentContext(ChartItem box) {
        ChartItem parentBox = (ChartItem) box.getPreviousNode();
        if (parentBox != null) return parentBox;
        BlockNode2 blockNode = Casts.cast((NodeWalker) box.getParent(), BlockNode2.class);
        if (blockNode == null) return null;
        // The climb goes on from the last box of the group before this one.
        BlockNode2 previous = blockNode.findNextInRun(true);
        return previous != null ? (ChartItem) previous.getLastChild() : null;
    }

    private static LayoutBox2 findFirstItem(ChartItem box) {
        GroupLayer container = (GroupLayer) box.getParent();
        // An empty primary list has no first item; otherwise the search starts at index 0 from the
        // group's last child.
        if (container.getPrimaryList().getCount() == 0) return null;
        return SpanListUtils.findSuccessor((ChartItem) container.getLastChild(), box, 0, container.getPrimaryList());
    }

    /**
     * Applies the first top entry, empties the bottom surface and refreshes the border, touching
     * each surface only when it has entries.
     */
    static void clearAllLists(BlockBox blockBox) {
        if (blockBox.getTopBox(true).getCount() > 0) {
            blockBox.getTopBox(true).getAt(0).applyFloat();
        }
        if (blockBox.ensureBottomBox(true).getCount() > 0) {
            blockBox.ensureBottomBox(true).clear();
        }
        blockBox.getBorderBox(true).refresh();
    }

    private static LayoutBox2 findNeighborItem(ChartItem box, boolean top) {
        BlockBox blockBox = box.getSectionAncestor();
        // A style info already aligned to the requested side is returned without any search.
        if (box.getStyleInfo() != null && box.getStyleInfo().isFloatAligned() == top) return box.getStyleInfo();
        FloatSurface surface = top ? blockBox.getTopBox(true) : blockBox.ensureBottomBox(true);
        int type = ((NodeWalker) box.getParent()).getNodeType();
        // Only type-2 and type-1024 parents are searched, and other types give null. A type-1024
        // parent starts the search at its own index in the surface and from its last child.
        if (type != 2) {
            if (type != 1024) return null;
            ColumnItem item = (ColumnItem) box.getParent();
            int itemIndex = surface.indexOf(item);
            ChartItem itemStart = (ChartItem) item.getLastChild();
            return SpanListUtils.findSuccessor(itemStart, box, itemIndex, surface);
        }
        // A type-2 parent starts from the surface's last index and from the last child of the
        // block box's last BlockNode2.
        int lastIndex = surface.getLastIndex();
        ChartItem rootBox = (ChartItem) ((BlockNode2) blockBox.getLastChild()).getLastChild();
        return SpanListUtils.findSuccessor(rootBox, box, lastIndex, surface);
    }

    static void flushItem(ChartItem box) {
        SpanListUtils.processChain(box, false);
    }

    private static void updateMarkedItem(ChartItem box, boolean force) {
        ColumnItem item = Casts.cast((NodeWalker) box.getParent(), ColumnItem.class);
        if (item == null) return;
        BlockBox blockBox = item.getSectionAncestor();
        // In inline mode the top entry is looked up directly for the item; otherwise it is
        // searched from the box.
        LayoutBox2 marked = blockBox.getLayoutContext().isInlineMode() ? blockBox.getTopBox(true).findFor(item) : SpanListUtils.findNeighborItem(box, true);
        LayoutBox2 lastTop = blockBox.getTopBox(true).getLast();
        // Both last entries are read before any relayout, so the fallbacks below use the surfaces
        // as they were when the call started.
        LayoutBox2 lastBottom = blockBox.ensureBottomBox(true).getLast();
        // Relayout happens when forced or when a top entry was found.
        boolean relayout = force || marked != null;
        if (relayout) {
            // The limits are computed before the item's coordinates are reset to Integer.MIN_VALUE
            // and are then passed to updateLimits.
            int rightLimit = blockBox.computeRightLimit(false);
            int leftLimit = blockBox.computeLeftLimit(false);
            item.setX(Integer.MIN_VALUE);
            item.setY(Integer.MIN_VALUE);
            blockBox.updateLimits(rightLimit, leftLimit);
            if (lastTop != null || lastBottom != null) {
                blockBox.getBorderBox(true).refresh();
            }
            // Without a found entry, the last top entry is applied instead, when there is one.
            if (marked == null) {
                marked = lastTop;
            }
            if (marked != null) {
                marked.applyFloat();
            }
        }
        LayoutBox2 bottom = blockBox.ensureBottomBox(true).findFor(item);
        // The bottom entry for the item wins; without one, a relayout falls back to the bottom
        // surface's last entry and no relayout sets null.
        LayoutBox2 entry = bottom != null || !relayout ? bottom : lastBottom;
        blockBox.ensureBottomBox(true).setEntry(entry);
    }

    private static void updateFlagState(BlockNode2 blockNode, boolean flush) {
        LineCache border = ((BlockBox) blockNode.getParent()).getBorderBox(true);
        // Acts only outside inline mode, on a dirty border whose head is empty; syncLinkedItems
        // asks for a flush and pruneIfNeeded does not.
        if (!blockNode.getLayoutContext().isInlineMode() && border.isDirty() && border.getHead().isEmpty()) {
            if (flush) {
                border.flush();
            }
            border.refresh();
        }
    }

    private static void syncLinkedItems(ChartItem box, boolean force) {
        BlockNode2 blockNode = Casts.cast((NodeWalker) box.getParent(), BlockNode2.class);
        if (blockNode == null) return;
        LayoutBox2 topItem = SpanListUtils.findNeighborItem(box, true);
        LayoutBox2 bottomItem = SpanListUtils.findNeighborItem(box, false);
        // Without force, a box with neither a top nor a bottom neighbour leaves everything
        // untouched; otherwise the bottom entry is set even when null.
        if (!force && topItem == null && bottomItem == null) return;
        SpanListUtils.updateFlagState(blockNode, true);
        if (topItem != null) {
            topItem.applyFloat();
        }
        ((BlockBox) blockNode.getParent()).ensureBottomBox(true).setEntry(bottomItem);
    }

    /**
     * Walks backward from box with findParentContext until it reaches target, starting at entry
     * index. Whenever the walk meets the current entry's owner, the index skips every following
     * entry with that owner, so entries owned A, A, B from index 0 move to index 2. Null if index
     * is out of range, the surface runs out, the new owner's parent handler differs from target's,
     * the walk ends, or it leaves the starting block box. If box is already target, entry index is
     * returned.
     */
    private static LayoutBox2 findSuccessor(ChartItem box, ChartItem target, int index, FloatSurface surface) {
        LayoutBox2 result = null;
        if (index < 0) return result;
        if (surface.getCount() <= index) return result;
        LayoutBox2 item = surface.getAt(index);
        LayoutEntity owner = item.getOwnerBox();
        BlockBox blockBox = box.getSectionAncestor();
        while (box != target) {
            if (box == owner) {
                ++index;
                while (index < surface.getCount()) {
                    item = surface.getAt(index);
                    if (item.getOwnerBox() != owner) {
                        owner = item.getOwnerBox();
                        break;
                    }
                    ++index;
                }
                if (index >= surface.getCount()) return result;
                if (owner.getParentHandler() != target.getParentHandler()) return result;
            }
            if ((box = SpanListUtils.findParentContext(box)) == null) return result;
            if (box.getSectionAncestor() != blockBox) return result;
        }
        return item;
    }

    static void processChain(ChartItem box, boolean force) {
        // Climbs through type-16 parents: each GroupLayer's first item is applied, its secondary
        // list is cleared, and the climb continues from the group's parent Paragraph.
        while (((NodeWalker) box.getParent()).getNodeType() == 16) {
            LayoutBox2 first = SpanListUtils.findFirstItem(box);
            if (first != null) {
                first.applyFloat();
            }
            GroupLayer container = (GroupLayer) box.getParent();
            container.getSecondaryList().clear();
            box = (Paragraph) container.getParent();
        }
        // Type-1024 parents go to updateMarkedItem and type-2 parents to syncLinkedItems; any
        // other type does nothing.
        int type = box.getParent().getNodeType();
        if (type != 2) {
            if (type != 1024) return;
            SpanListUtils.updateMarkedItem(box, force);
            return;
        }
        SpanListUtils.syncLinkedItems(box, force);
    }

    /**
     * The bottom surface is handled before the top one, and a null other changes nothing.
     */
    static void linkItems(FloatSide item, FloatSide other) {
        SpanListUtils.updateSide(item, other, false);
        SpanListUtils.updateSide(item, other, true);
    }

    private static void updateSide(FloatSide item, FloatSide other, boolean top) {
        if (other == null) return;
        ColumnLayout2 otherColumn = other.getStoryLayout();
        ColumnLayout2 column = item.getStoryLayout();
        BlockBox blockBox = item.getSectionAncestor();
        FloatSurface surface = top ? blockBox.getTopBox(true) : blockBox.ensureBottomBox(true);
        LineCache border = blockBox.getBorderBox(true);
        ArrayList<LayoutBox2> pending = top ? new ArrayList<>() : null;
        boolean matched = false;
        // matched latches: it turns true at an entry owned by other's column that passes the kind
        // test, then stays true for the rest of the surface. The test takes inline entries when
        // item's column is special, replaced entries when other's column is, and otherwise
        // replaced or floating ones.
        for (LayoutBox2 entry : surface) {
            if (!matched && entry.getStart().getParentHandler() == otherColumn) {
                if (column.isSpecialKind()) {
                    matched = entry.isInline();
                } else if (otherColumn.isSpecialKind()) {
                    matched = entry.isReplaced();
                } else {
                    matched = entry.isReplaced() || entry.getStyle().isFloating();
                }
            }
            // Root entries are always selected; other entries are selected only after the latch
            // and only when owned by other's column, and each selected entry is reset.
            if (entry.isRoot() || (matched && entry.getStart().getParentHandler() == otherColumn)) {
                if (top) {
                    // On the top surface, clean entries with an inner shape are attached to the
                    // border before the reset, and non-root entries are kept for a second pass.
                    if (entry.hasInnerShape() && !entry.isDirty()) {
                        border.attachItem(entry, true);
                    }
                    if (!entry.isRoot()) {
                        Lists.addAndGetIndex(pending, entry);
                    }
                }
                entry.resetState();
            }
        }
        // After the border's pending entry is cleared, each kept top entry lays out its shape
        // again, only once the whole surface has been reset.
        if (!top) return;
        border.setPending(null);
        for (LayoutBox2 entry : pending) {
            entry.layoutShape();
        }
    }
}
