package app.layout2;

import app.core.IntList;
import app.core.IntRect;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The floating boxes that text of one container flows around, and the wrap shapes they leave in
 * the way of its lines. A page block ({@link BlockBox}, its border box) or a text layer
 * ({@link GroupLayer}, its link cache) owns one; the line layout asks it for the free segments of
 * a line band, and the element walker registers the boxes it lays out.
 *
 * <p>Boxes are first queued (register) and then applied (flush), which records their outer
 * shapes; an applied change leaves the cache dirty until refresh rebuilds the shapes from the
 * boxes. Columns of the owner that must be laid out again around the floats are queued with add
 * and handed on with commit.
 */
final class LineCache {
    private final CompositeLayoutEntity root;
    private final ArrayList<LayoutBox2> boxes = new ArrayList<LayoutBox2>();
    private final ArrayList<LayoutBox2> queue = new ArrayList<LayoutBox2>();
    private final ArrayList<Shape4> shapes = new ArrayList<Shape4>();
    private final ArrayList<ChartItem> shapeOwners = new ArrayList<ChartItem>();
    private final ArrayList<LayoutEntity> staleColumns = new ArrayList<LayoutEntity>();
    private LayoutBox2 pendingEntry;
    private GroupLayer next;
    private int firstIndex;
    private boolean dirty;

    LineCache(CompositeLayoutEntity root) {
        this.root = root;
    }

    /**
     * A read-only view of one of the cache's lists, by index.
     */
    static final class EntryList<T> implements Iterable<T> {
        private final ArrayList<T> items;

        EntryList(ArrayList<T> items) {
            this.items = items;
        }

        final int getCount() {
            return this.items.size();
        }

        final T get(int index) {
            return this.items.get(index);
        }

        final T getItem(int index) {
            return this.items.get(index);
        }

        @Override
        public final Iterator<T> iterator() {
            return java.util.Collections.unmodifiableList(this.items).iterator();
        }
    }

    /** The block or layer whose lines flow around the boxes. */
    final CompositeLayoutEntity getRoot() {
        return this.root;
    }

    /**
     * An empty line has nothing to wrap: no spans, or spans that all carry tag 0.
     */
    static boolean isEmptyLine(LayoutRun run) {
        return run.getFirstChild() == null || run.isEmptyPrefix();
    }

    /**
     * A row without spans is left where its layout state placed it.
     */
    static boolean isSkippable(LayoutRun row) {
        return row.getFirstChild() == null;
    }

    /**
     * Registers an anchored box at once with the border box of the block that holds block.
     */
    static void attach(BlockNode2 block, LayoutBox2 box) {
        ((BlockBox) block.getParent()).getBorderBox(true).attachItem(box, true);
    }

    /** The applied boxes, in the order they were applied. */
    final EntryList<LayoutBox2> getLines() {
        return new EntryList<LayoutBox2>(this.boxes);
    }

    /** The applied boxes (as getLines), read by index from getFirstIndex or up to getLastIndex. */
    final EntryList<LayoutBox2> getEntries() {
        return new EntryList<LayoutBox2>(this.boxes);
    }

    /** The index of the first box placed in the current container (see setCurrent). */
    final int getFirstIndex() {
        return this.firstIndex;
    }

    final int getLastIndex() {
        return this.boxes.size() - 1;
    }

    /**
     * Makes owner the container now being laid out: the boxes before the first one placed in it
     * belong to earlier containers and are skipped from getFirstIndex on.
     */
    final void setCurrent(CompositeLayoutEntity owner) {
        int index = 0;
        while (index < this.boxes.size() && this.boxes.get(index).getContainer() != owner) {
            index++;
        }
        this.firstIndex = index;
    }

    /** The columns (child entities) of the owner, first to last. */
    final EntryList<LayoutEntity> getColumns() {
        ArrayList<LayoutEntity> columns = new ArrayList<LayoutEntity>();
        for (LayoutEntity child = this.root.getFirstChild(); child != null; child = child.getNextSibling()) {
            columns.add(child);
        }
        return new EntryList<LayoutEntity>(columns);
    }

    /**
     * Queues a column to be laid out again around the floats; with relayout the cache is also
     * marked dirty at once.
     */
    final void add(LayoutEntity column, boolean relayout) {
        if (column != null && !this.staleColumns.contains(column)) {
            this.staleColumns.add(column);
        }
        if (relayout) {
            this.dirty = true;
        }
    }

    /**
     * Hands on the queued columns: they are laid out again from the first one on (or from the
     * given column when it is queued). Returns how many columns were handed on.
     */
    final int commit(LayoutEntity from) {
        int start = from == null ? 0 : Math.max(0, this.staleColumns.indexOf(from));
        int count = this.staleColumns.size() - start;
        if (count > 0) {
            this.dirty = true;
        }
        this.staleColumns.clear();
        return count;
    }

    /** Forgets every box, shape and queued column; the cache starts empty. */
    final void clear() {
        this.boxes.clear();
        this.queue.clear();
        this.shapes.clear();
        this.shapeOwners.clear();
        this.staleColumns.clear();
        this.pendingEntry = null;
        this.firstIndex = 0;
        this.dirty = false;
    }

    /**
     * Queues a box to be applied by the next flush; with relayout the box is marked dirty so it is
     * laid out again.
     */
    final void register(LayoutBox2 box, boolean relayout) {
        if (!this.queue.contains(box)) {
            this.queue.add(box);
        }
        if (relayout) {
            box.markDirty();
        }
    }

    /**
     * The span left the text: the boxes laid out for it and their shapes are dropped.
     */
    final void register(Span span) {
        for (int i = this.boxes.size() - 1; i >= 0; i--) {
            LayoutBox2 box = this.boxes.get(i);
            if (box.getSource() == span || box.getNode() == span) {
                this.boxes.remove(i);
                this.removeShapeOf(box.getFloatBox());
                this.dirty = true;
            }
        }
        for (int i = this.queue.size() - 1; i >= 0; i--) {
            if (this.queue.get(i).getSource() == span || this.queue.get(i).getNode() == span) {
                this.queue.remove(i);
            }
        }
    }

    /** Applies a box at once: it joins the boxes and its outer shape the wrap shapes. */
    final void attachItem(LayoutBox2 box, boolean markDirty) {
        this.queue.remove(box);
        if (!this.boxes.contains(box)) {
            this.boxes.add(box);
        }
        this.putShape(box.getOuterShape(true), box.getFloatBox());
        if (markDirty) {
            this.dirty = true;
        }
    }

    final boolean contains(LayoutBox2 box) {
        return this.boxes.contains(box) || this.queue.contains(box);
    }

    /** The number of boxes queued and not applied yet. */
    final int pendingCount() {
        return this.queue.size();
    }

    /** The queued boxes, not applied yet. */
    final java.util.List<LayoutBox2> getHead() {
        return java.util.Collections.unmodifiableList(this.queue);
    }

    /**
     * Applies the queued boxes. Returns how many were applied; with a group head, only the boxes
     * anchored in that group count.
     */
    final int flush(BlockNode2 groupHead) {
        int count = 0;
        ArrayList<LayoutBox2> applied = new ArrayList<LayoutBox2>(this.queue);
        for (LayoutBox2 box : applied) {
            this.attachItem(box, true);
            if (groupHead == null || isAnchoredIn(box, groupHead)) {
                count++;
            }
        }
        return count;
    }

    final void flush() {
        this.flush(null);
    }

    private static boolean isAnchoredIn(LayoutBox2 box, BlockNode2 groupHead) {
        LayoutEntity start = box.getStart();
        if (start == null) {
            return false;
        }
        LayoutEntity block = start.getAncestorWithFlag(2);
        return block instanceof BlockNode2 && ((BlockNode2) block).getGroupHead() == groupHead;
    }

    /** Drops the queued boxes without applying them. */
    final void discard() {
        this.queue.clear();
    }

    /**
     * Records the wrap shape of a float (owner may be null for a shape of its own). Returns false
     * when the same shape is already recorded for that float, so nothing changed.
     */
    final boolean addShape(Shape4 shape, ChartItem owner) {
        if (shape == null) {
            return false;
        }
        int index = owner == null ? -1 : this.shapeOwners.indexOf(owner);
        if (index < 0) {
            for (Shape4 known : this.shapes) {
                if (known.isSameShape(shape)) {
                    return false;
                }
            }
        } else if (this.shapes.get(index).isSameShape(shape)) {
            return false;
        }
        this.putShape(shape, owner);
        this.dirty = true;
        return true;
    }

    private void putShape(Shape4 shape, ChartItem owner) {
        if (shape == null) {
            return;
        }
        int index = owner == null ? -1 : this.shapeOwners.indexOf(owner);
        if (index >= 0) {
            this.shapes.set(index, shape);
        } else {
            this.shapes.add(shape);
            this.shapeOwners.add(owner);
        }
    }

    private void removeShapeOf(ChartItem owner) {
        int index = owner == null ? -1 : this.shapeOwners.indexOf(owner);
        if (index >= 0) {
            this.shapes.remove(index);
            this.shapeOwners.remove(index);
        }
    }

    /** The float now being placed; while set, its container waits for it. */
    final void setPending(LayoutBox2 entry) {
        this.pendingEntry = entry;
    }

    /**
     * A container is blocked while boxes placed in it are still queued, or while the float being
     * placed belongs to it.
     */
    final boolean isBlocked(CompositeLayoutEntity container) {
        if (this.pendingEntry != null && this.pendingEntry.getContainer() == container) {
            return true;
        }
        for (LayoutBox2 box : this.queue) {
            if (box.getContainer() == container) {
                return true;
            }
        }
        return false;
    }

    /** True when no wrap shape stands in the way of the lines. */
    final boolean isEmpty() {
        return this.shapes.isEmpty() && this.queue.isEmpty();
    }

    /** True when no box has been applied to the border. */
    final boolean isBorderEmpty() {
        return this.boxes.isEmpty();
    }

    final boolean isDirty() {
        return this.dirty;
    }

    /** Rebuilds the wrap shapes from the applied boxes' current outer shapes. */
    final void refresh() {
        this.shapes.clear();
        this.shapeOwners.clear();
        for (LayoutBox2 box : this.boxes) {
            this.putShape(box.getOuterShape(true), box.getFloatBox());
        }
        this.dirty = false;
    }

    /**
     * Links the cache to the layer that continues its owner; from then on it is closed and the
     * lines that do not fit go on there.
     */
    final void setNext(GroupLayer next) {
        this.next = next;
    }

    final boolean isClosed() {
        return this.next != null;
    }

    /** The bottom of the owner's area: rows that end below it do not fit. */
    final int getLimit() {
        return this.root.getBottom();
    }

    /** How far the floats reach below the owner's top (0 without floats). */
    final int getLineHeight() {
        int bottom = this.root.getY();
        for (Shape4 shape : this.shapes) {
            bottom = Math.max(bottom, shape.getBottom());
        }
        return bottom - this.root.getY();
    }

    /**
     * The tops and bottoms of the wrap shapes strictly between top and bottom, ascending: the
     * places where the free width of a line can change.
     */
    final IntList getBoundaries(int top, int bottom) {
        IntList result = new IntList();
        for (Shape4 shape : this.shapes) {
            addBoundary(result, shape.getTop(), top, bottom);
            addBoundary(result, shape.getBottom(), top, bottom);
        }
        result.sort();
        return result;
    }

    private static void addBoundary(IntList list, int value, int top, int bottom) {
        if (value > top && value < bottom && !list.contains(value)) {
            list.add(value);
        }
    }

    /**
     * The free horizontal intervals of band (no lower than maxY): the band's width less the
     * shapes that reach into it. The list's offset is the band's top.
     */
    final OffsetList2 findIntervals(IntRect band, int maxY) {
        int bottom = Math.min(band.getBottom(), maxY);
        return new OffsetList2(this.freeSegments(band.getX(), band.getRight(), band.getY(), bottom), band.getY());
    }

    /**
     * The free segments of a line band. The band's outer part runs from outerTop for outerHeight,
     * its text part from innerTop for innerHeight; shapes that reach into the text part above
     * depth (from the band's top) cut the segments. The group ends where the first shape in the
     * outer part begins or ends, or at the band's bottom.
     */
    final LineGroup createGroup(IntRect band, int outerTop, int outerHeight, int innerTop, int innerHeight, int depth) {
        LineGroup group = new LineGroup(band, band.getHeight());
        int innerBottom = Math.min(innerTop + Math.max(1, innerHeight), band.getY() + depth + 1);
        ArrayList<Interval> segments = this.freeSegments(band.getX(), band.getRight(), innerTop, Math.max(innerTop + 1, innerBottom));
        group.getSegments().clear();
        group.getSegments().addAll(segments);
        int end = band.getBottom();
        int outerBottom = outerTop + outerHeight;
        for (Shape4 shape : this.shapes) {
            if (shape.getTop() > outerTop && shape.getTop() < outerBottom) {
                end = Math.min(end, shape.getTop());
            }
            if (shape.getBottom() > outerTop && shape.getBottom() < outerBottom && shape.getTop() <= outerTop) {
                end = Math.min(end, shape.getBottom());
            }
        }
        group.setBaseline(end);
        return group;
    }

    private ArrayList<Interval> freeSegments(int left, int right, int top, int bottom) {
        ArrayList<Interval> free = new ArrayList<Interval>();
        free.add(new Interval(left, right));
        for (Shape4 shape : this.shapes) {
            if (shape.getBottom() <= top || shape.getTop() >= bottom) {
                continue;
            }
            ArrayList<Interval> cut = new ArrayList<Interval>();
            for (Interval segment : free) {
                int lower = segment.getLower();
                int end = segment.getEnd();
                if (shape.getRight() <= lower || shape.getLeft() >= end) {
                    cut.add(segment);
                    continue;
                }
                if (shape.getLeft() > lower) {
                    cut.add(new Interval(lower, shape.getLeft()));
                }
                if (shape.getRight() < end) {
                    cut.add(new Interval(shape.getRight(), end));
                }
            }
            free = cut;
        }
        return free;
    }
}
