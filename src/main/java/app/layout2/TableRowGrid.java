/*
 * Builds a row's column layout, from either a laid-out box or a parsed row. The layout is a
 * leading segment, an ordered list of cell segments, a trailing segment and a running column
 * total. The first constructor takes one segment per laid-out cell. The second folds horizontally
 * merged cells into the segment that starts them, and records whether a continued cell carried its
 * own positive width. Two grids are equal when their edge segments, totals and segments match in
 * order, so rows with the same column structure compare and hash alike. After construction, only
 * resizeFirstSegment and setTotalSize change the total.
 */
package app.layout2;

import app.core.Lists;
import app.core.ObjectUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * A table row as an ordered list of cell segments, together with the row's
 * total size and whether merged cells were found while reading it.
 */
final class TableRowGrid {
    /**
     * Cell segments in row order; getSegments hands out this same list, so changes made through it
     * also change equals and hashCode.
     */
    private ArrayList<CellSpec> segments = new ArrayList<>();
    private CellSpec firstSegment;
    /**
     * Sum of column spans: the leading segment's span plus each cell's contribution; the trailing
     * segment's span is never added.
     */
    private int totalSize;
    private CellSpec lastSegment;
    /**
     * Taken from the trailing segment's width at the end of either constructor; it is not part of
     * equality.
     */
    private PreferredWidth fillType;
    /**
     * Only the second constructor can set this, when a merge continuation has an explicit positive
     * width; the first always leaves it false.
     */
    private boolean merged;

    TableRowGrid(LayoutBox box) {
        Objects.requireNonNull(box, "row");
        // The box form has no leading columns, so the total starts at 0 and rests wholly on the
        // cell offsets.
        this.firstSegment = new CellSpec(0, PreferredWidth.AUTO);
        this.totalSize = 0;
        // The row's width after (key 4260, kept as the layout row's indent).
        int width = box.getStyle().getIndent();
        // A zero indent means no width was given, so the trailing segment uses AUTO instead of
        // converting 0 twips.
        if (width == 0) {
            this.lastSegment = new CellSpec(box.getEndPos(), PreferredWidth.AUTO);
        } else {
            PreferredWidth preferredWidth = PreferredWidth.fromTwips(width);
            this.lastSegment = new CellSpec(box.getEndPos(), preferredWidth);
        }

        // Walks the cells until null or an end marker. Each cell must be a LayoutNode5 and its
        // properties a TextProperties2, or the casts throw ClassCastException. A cell's offset is
        // the number of grid columns it spans.
        for(LayoutNode5 iterable = (LayoutNode5) box.getFirst(); iterable != null && !iterable.isAtEnd(); iterable = (LayoutNode5) iterable.getNext()) {
            int offset = iterable.getStartOffset();
            // Example: cells with offsets 1, 2 and 1 give a total of 4.
            this.totalSize += offset;
            TextProperties2 widthRun = (TextProperties2)iterable.getProperties();
            CellSpec segment = new CellSpec(offset, widthRun.getFill(), cellMetrics(iterable));
            // The italic flag of the cell's properties decides whether the segment is marked as a
            // header.
            segment.setHeader(widthRun.isItalic());
            Lists.addAndGetIndex(this.segments, segment);
        }

        this.fillType = this.lastSegment.getWidth();
        this.merged = false;
    }

    /** The measured size of a laid-out cell: its cached width. */
    private static Dimensions4 cellMetrics(LayoutNode5 cell) {
        Dimensions4 metrics = new Dimensions4();
        metrics.setWidth(cell.getCachedWidth());
        return metrics;
    }

    /**
     * Builds segments from parsed row data; alternate selects the original width-before value
     * instead of the current one.
     */
    TableRowGrid(LayoutNode row, boolean alternate) {
        Objects.requireNonNull(row, "row");
        ParseContext data = row.getData();
        int firstWidth;
        if (alternate) {
            firstWidth = data.getOriginalWidthBefore();
        } else {
            firstWidth = data.getWidthBefore();
        }

        // Only a positive width-before is converted from twips; zero or negative falls back to
        // AUTO.
        PreferredWidth firstPreferredWidth = firstWidth > 0 ? PreferredWidth.fromTwips(firstWidth) : PreferredWidth.AUTO;
        this.firstSegment = new CellSpec(data.getGridBefore(), firstPreferredWidth);
        // The total starts at the leading span and each cell's id is added below; gridBefore 1
        // with cell ids 2, 1 and 3 gives 7.
        this.totalSize = this.firstSegment.getColSpan();
        int lastWidth = data.getWidthAfter();
        if (lastWidth == 0) {
            this.lastSegment = new CellSpec(data.getGridAfter(), PreferredWidth.AUTO);
        } else {
            PreferredWidth lastPreferredWidth = PreferredWidth.fromTwips(lastWidth);
            this.lastSegment = new CellSpec(data.getGridAfter(), lastPreferredWidth);
        }

        // Segment of the most recent merge start; continuations extend it until a plain cell
        // resets it to null.
        CellSpec mergeStart = null;
        boolean bandMerged = false;
        Iterator<PropertyElement> cellIterator = row.getStyles().iterator();

        while(cellIterator.hasNext()) {
            PropertyElement cell = cellIterator.next();
            ShapeProps properties = cell.getProperties();
            if (properties.getId() <= 0) {
                properties.getStyleA();
            }

            this.totalSize += properties.getId();
            // 0 is a plain cell, 1 starts a horizontal merge and 2 continues one; any other value
            // aborts the row with an exception.
            switch (properties.getStyleA()) {
                case 0:
                    Lists.addAndGetIndex(this.segments, new CellSpec(cell));
                    mergeStart = null;
                    break;
                case 1:
                    // Kept in mergeStart so that later continuations widen it instead of adding
                    // segments.
                    mergeStart = new CellSpec(cell);
                    Lists.addAndGetIndex(this.segments, mergeStart);
                    break;
                case 2:
                    if (mergeStart != null) {
                        // Example: a start followed by continuations with ids 2 and 1 ends as one
                        // segment whose span grew by 3, while the total still counts every cell.
                        mergeStart.setColSpan(mergeStart.getColSpan() + properties.getId());
                        bandMerged |= !properties.getFill().isAuto() && properties.getFill().hasPositiveValue();
                    } else {
                        // A continuation with no start before it becomes its own segment, so its
                        // columns are not lost.
                        Lists.addAndGetIndex(this.segments, new CellSpec(cell));
                    }
                    break;
                default:
                    throw new IllegalStateException("Unexpected cell merge type.");
            }
        }

        this.fillType = this.lastSegment.getWidth();
        this.merged = bandMerged;
    }

    /**
     * Compares the edges, the total, the segment count, then each segment pairwise in order;
     * fillType and merged are ignored.
     */
    private boolean matchesStructure(TableRowGrid other) {
        if (!ObjectUtils.equalsNullSafe(this.firstSegment, other.firstSegment)) {
            return false;
        } else if (!ObjectUtils.equalsNullSafe(this.lastSegment, other.lastSegment)) {
            return false;
        } else if (this.totalSize != other.totalSize) {
            return false;
        } else if (this.segments.size() != other.segments.size()) {
            return false;
        } else {
            for(int i = 0; i < this.segments.size(); ++i) {
                if (!ObjectUtils.equalsNullSafe(this.segments.get(i), other.segments.get(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    final boolean isMerged() {
        return this.merged;
    }

    final ArrayList<CellSpec> getSegments() {
        return this.segments;
    }

    final int getTotalSize() {
        return this.totalSize;
    }

    final PreferredWidth getFillType() {
        return this.fillType;
    }

    final CellSpec getLastSegment() {
        return this.lastSegment;
    }

    @Override
    public final boolean equals(Object other) {
        if (ObjectUtils.isSameObject(null, other)) {
            return false;
        } else if (ObjectUtils.isSameObject(this, other)) {
            return true;
        } else if (other.getClass() != this.getClass()) {
            return false;
        } else {
            return this.matchesStructure((TableRowGrid)other);
        }
    }

    final CellSpec getFirstSegment() {
        return this.firstSegment;
    }

    /**
     * Replaces the total outright; the segments are not adjusted.
     */
    final void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public final int hashCode() {
        // Hashes the leading segment, the trailing segment and each cell segment by multiplying by
        // 397 and XOR-ing; the total is left out, which still agrees with equals because every
        // hashed field is compared there.
        int code = this.firstSegment != null ? this.firstSegment.hashCode() : 0;
        if (this.lastSegment != null) {
            code = code * 397 ^ this.lastSegment.hashCode();
        }

        for(CellSpec segment : this.segments) {
            code = code * 397 ^ segment.hashCode();
        }

        return code;
    }

    /**
     * Keeps the total in step with the span change; span 2 resized to 5 adds 3.
     */
    final void resizeFirstSegment(int newSpan) {
        int colSpan = this.firstSegment.getColSpan();
        this.firstSegment.setColSpan(newSpan);
        this.totalSize += newSpan - colSpan;
    }
}
