/*
 * Keeps a linked list of child layout nodes in step with a chain of source ranges, one child per
 * range. Each child is the column that its range creates with getOrCreateColumn(true).
 * applyPositions first brings the list into step through syncRanges. It then writes packed width
 * and height pairs into the children in order, marking changed children and this box dirty, and
 * finally lays the children out. A ShapeSizeUpdater is created lazily as this node's context and
 * walks the elements of one child range.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.FloatPacker;

final class FieldRangeSync extends ContainerRenderer {
    private LayoutNode6 sourceRange;
    private final RangeList delegate = new RangeList();

    FieldRangeSync(LayoutNode6 source) {
        super(source.getRoot());
        this.sourceRange = source;
    }

    /**
     * Walks the source chain and the child list side by side. A source range with no matching
     * child gets its column appended, existing children are kept as they are, and children past
     * the end of the chain are removed. Example: three ranges and one child add two children; one
     * range and three children remove the last two.
     */
    private void syncRanges() {
        LayoutNode6 current = this.sourceRange;
        ContextualNode newRange = (ContextualNode) getFirstChild();
        if (newRange == null) {
            // With an empty list the first range's column becomes the first child, so the loop
            // below always starts on a node.
            getDelegate().addChild(null, null, current.getOrCreateColumn(true), false);
            newRange = (ContextualNode) getFirstChild();
        }
        current.getOrCreateColumn(true);
        while (true) {
            if (current.getNextSibling2() != null && newRange.getNextNode() == null) {
                getDelegate().addChild(newRange, null, current.getNextSibling2().getOrCreateColumn(true), false);
            } else if (current.getNextSibling2() == null) {
                break;
            }
            current.getNextSibling2().getOrCreateColumn(true);
            LayoutNode6 nextRange = current.getNextSibling2();
            current = nextRange;
            newRange = (ContextualNode) newRange.getNextNode();
        }
        // removeChild also marks each removed node for layout.
        while (newRange.getNextNode() != null) {
            getDelegate().removeChild(newRange.getNextNode());
        }
    }

    @Override
    final int getLayoutKind() {
        return 5;
    }

    @Override
    final LayoutEntity getLastChild() {
        return getDelegate() == null ? null : getDelegate().getLastChild();
    }

    @Override
    final boolean isPassThrough() {
        return false;
    }

    @Override
    final LayoutEntity getFirstChild() {
        return getDelegate() == null ? null : getDelegate().getFirstChild();
    }

    @Override
    final CompositeLayoutEntity layoutNode(LayoutEntity node) {
        // Children come only from the source chain, so this path always throws.
        throw new IllegalStateException();
    }

    @Override
    final void removeNode(LayoutEntity node) {
        getDelegate().detachChild(node);
    }

    @Override
    final Action2 getContext() {
        // Created once and reused on later calls.
        if (super.getContext() == null) {
            super.setContext(new ShapeSizeUpdater(this));
        }
        return super.getContext();
    }

    final FieldRangeSync splitRange(LayoutNode6 r) {
        // Calls createLayoutBox first with false, then with true, and links this node to the box
        // that the second call returns.
        r.createLayoutBox(false);
        FieldRangeSync node = r.createLayoutBox(true);
        ObjectLinker.linkAll(this, node);
        return node;
    }

    final LayoutNode6 getSourceRange() {
        return this.sourceRange;
    }

    final void applyPositions(long[] positions) {
        syncRanges();
        LayoutEntity span = getDelegate().getFirstChild();
        int i = 0;
        // Stops at whichever runs out first; extra positions or extra children are left alone.
        while (i < positions.length && span != null) {
            // The low 32 bits carry the width as float bits, the packed high part the height.
            int width = CoordinateCodec.fromFloat(Float.intBitsToFloat((int) positions[i]));
            int height = CoordinateCodec.fromFloat(FloatPacker.highFloat(positions[i]));
            // Children whose size is unchanged are neither touched nor invalidated.
            if (!(width == span.getWidth() && height == span.getHeight())) {
                span.setWidth(width);
                span.setHeight(height);
                span.invalidate(5);
                // A span changed size: this box needs a new layout pass.
                markDirty();
            }
            i++;
            span = span.getNextNode();
        }
        layoutChildren(null);
    }

    final void appendNode(LayoutEntity node) {
        getDelegate().appendNode(node);
    }

    /** The column ranges this node lays out, kept in step with the source range chain. */
    final RangeList getDelegate() {
        return this.delegate;
    }

    /**
     * The children of a FieldRangeSync: a chain of layout nodes linked through their next and
     * previous node links.
     */
    static final class RangeList {
        private LayoutEntity first;
        private LayoutEntity last;

        final LayoutEntity getFirstChild() {
            return this.first;
        }

        final LayoutEntity getLastChild() {
            return this.last;
        }

        /**
         * Inserts child after the given node (at the front when after is null). before, when
         * given, must be the node that follows; with invalidate the child is marked for layout.
         */
        final void addChild(LayoutEntity after, LayoutEntity before, LayoutEntity child, boolean invalidate) {
            // Example: A is followed by B, and after = A. The child goes between A and B, while
            // passing before = C instead throws, since C does not follow A.
            LayoutEntity next = after == null ? this.first : after.getNextNode();
            if (before != null && next != before) {
                throw new IllegalStateException("The node to insert before does not follow the node to insert after.");
            }
            child.setPreviousNode(after);
            child.setNextNode(next);
            if (after == null) {
                this.first = child;
            } else {
                after.setNextNode(child);
            }
            if (next == null) {
                this.last = child;
            } else {
                next.setPreviousNode(child);
            }
            if (invalidate) {
                child.invalidate(1);
            }
        }

        final void appendNode(LayoutEntity node) {
            addChild(this.last, null, node, false);
        }

        /** Unlinks the node and marks it for layout again. */
        final void removeChild(LayoutEntity node) {
            detachChild(node);
            node.invalidate(1);
        }

        /** Unlinks the node from the chain. */
        final void detachChild(LayoutEntity node) {
            // Expects the node to be in this list; first and last are updated when it sits at
            // either end.
            LayoutEntity previous = node.getPreviousNode();
            LayoutEntity next = node.getNextNode();
            if (previous == null) {
                this.first = next;
            } else {
                previous.setNextNode(next);
            }
            if (next == null) {
                this.last = previous;
            } else {
                next.setPreviousNode(previous);
            }
            // Both links are cleared so the node can be added again.
            node.setNextNode(null);
            node.setPreviousNode(null);
        }
    }

    private static final class ShapeSizeUpdater extends Action2 {
        ShapeSizeUpdater(FieldRangeSync parent) {
            super(parent);
        }

        @Override
        final void perform(LayoutEntity node) {
            ContextualNode range = (ContextualNode) node;
            LayoutEntity.show(range);
            ElementWalker iter = new ElementWalker();
            // The last child, which has no next node, is walked to the fixed bound 1073741823;
            // every other child stops at its height.
            int endCp = range.getNextNode() == null ? 1073741823 : range.getHeight();
            iter.start(range, endCp, true, false);
            range.setEnabled(true);
            LayoutEntity.hide(range);
        }
    }
}
