/*
 * Positions a paragraph inside the free horizontal intervals that a line cache reports for its
 * container. In floating mode it moves the whole chain from the top-level anchor paragraph. The
 * constructor captures bounds, insets, base offsets and the floating flag. layoutInternal checks
 * the preconditions and runs layoutFlow. layoutFlow repeatedly calls layoutFragment for the
 * intervals at a trial y and layoutLine to accept one, advancing y until it stops moving or passes
 * maxPosition. The result is applied by shiftBox as one delta. The interval, offsets and
 * maxPosition fields are state shared across these calls.
 */
package app.layout2;

import app.core.Casts;
import app.core.IntList;
import app.core.PointPacker;
import app.core.IntRect;

/**
 * Places a paragraph within the free intervals of its text block, line by line.
 */
final class InlineLayoutContext {

    private Paragraph paragraph;
    /**
     * The top-level paragraph reached through getParentLayout when floating, otherwise the
     * paragraph itself; cursor and alignment decisions read from it.
     */
    private Paragraph anchor;
    /**
     * The interval currently tested by layoutLine; fitsWithin, measureWidth and the span helpers
     * read it, so they are only meaningful inside that loop.
     */
    private Interval interval;
    /**
     * The range a floating paragraph's interval must lie within; it stays EMPTY when not floating
     * and is then never tested.
     */
    private Interval allowed;
    /**
     * The result of the last layoutFragment call; layoutLine walks its items and takes its offset
     * as the next y to try.
     */
    private OffsetList2 offsets;
    private int leftBound;
    private int rightBound;
    private int innerStart;
    private int innerEnd;
    /**
     * Start indent of the first leaf, plus border insets when present; fitsWithin2 subtracts it
     * before comparing.
     */
    private int startOffset;
    /**
     * The x that shiftBox measures its horizontal delta from.
     */
    private int baseOffset;
    private int totalSize;
    /**
     * Extra top lead, applied only when the anchor is numbered 0.
     */
    private int extraLead;
    /**
     * Equals anchor.getY() - extraLead, because computeExtentOffset adds back the
     * anchor-to-paragraph distance. Example: anchor y 100 and lead 20 give 80. shiftBox measures
     * dy from this value.
     */
    private int extent;
    /**
     * Lowest y allowed. In a block context it is the parent height, otherwise a large constant.
     * layoutBestEnd lowers it as candidates fail, and the change persists.
     */
    private int maxPosition;
    private boolean floating;

    InlineLayoutContext(Paragraph paragraph) {

        this.paragraph = paragraph;
        totalSize = LayoutMath.computeTotalSize(getTextBlock());
        // The usable horizontal range runs from the parent's left padding to its width minus its
        // right padding. Example: width 500 with paddings 10 and 20 gives [10, 480].
        leftBound = paragraph.getParent().getLeftPadding();
        rightBound = paragraph.getParent().getWidth() - paragraph.getParent().getRightPadding();
        LayoutBox layoutWrapper = (LayoutBox) getTextBlock().getBox();
        int bracket1 = LayoutMath3.getInsetSize((LayoutNode5) layoutWrapper.getFirst(), 1);
        int right = LayoutMath3.getInsetSize((LayoutNode5) layoutWrapper.getLastLeaf(), 2);
        int endInset = LayoutMath3.getInsetSize((LayoutNode5) layoutWrapper.getFirst(), 2);

        // Floating needs both an anchor and a parent of node type 2; every other case takes the
        // inline branch below.
        floating = paragraph.getAnchor() != null
            && isBlockContext();

        if (floating) {
            Paragraph q;

            // Climbs getParentLayout until a top-level paragraph is reached; that paragraph
            // becomes the anchor.
            for (q = paragraph; !q.isTopLevel(); ) {
                q = (Paragraph) q.getParentLayout();
            }

            anchor = q;
            startOffset = 0;
            // Half of each inset, negated with integer division; adding it to the start widens the
            // allowed range outward.
            innerStart = -(bracket1 / 2);
            innerEnd = -(right / 2);
            // A right-to-left anchor aligns the block to its right edge. Example: x 100, width 300
            // and totalSize 120 give a = 280 and b = 400.
            int a = (!anchor.isRightToLeft())
                ? anchor.getX()
                : anchor.getX() + anchor.getWidth() - totalSize;
            int b = a + totalSize;
            baseOffset = a;
            // The widened range is clamped to the parent bounds. Example: innerStart -5, innerEnd
            // -4 and bounds [10, 480] turn 280..400 into 275..404.
            a = Math.max((a + innerStart), leftBound);
            b = Math.min((b - innerEnd), rightBound);
            allowed = new Interval(a, b);
        } else {
            anchor = paragraph;
            innerStart = LayoutMath3.getStartGap((LayoutNode5) ((LayoutBox) getTextBlock().getBox()).getFirst());
            innerEnd = LayoutMath3.getEndGap((LayoutNode5) this.paragraph.getLayoutBox().getLastLeaf());
            startOffset = ((TextProperties2) this.paragraph.getLayoutBox().getFirst().getProperties()).getStartIndent();

            if (this.paragraph.getLayoutBox().hasBorders()) {
                // With borders, the start offset also reserves the start inset on both sides plus
                // the end inset.
                startOffset += LayoutMath3.getInsetSize((LayoutNode5) paragraph.getLayoutBox().getFirst(), 1) * 2 + endInset;
            }

            baseOffset = paragraph.getX();
            allowed = Interval.EMPTY;
        }

        extraLead = (anchor.getNumber() == 0 ? getTextBlock().getIndent() : 0);
        // This works out to anchor.getY() - extraLead; see the extent field.
        extent = paragraph.getY() - computeExtentOffset();
        // Outside a block context the height is effectively unbounded, so the overflow checks in
        // layoutFlow never fire.
        maxPosition = isBlockContext() ? this.paragraph.getParent().getHeight() : 1073741823;
    }

    /**
     * Block contexts query the section ancestor's border box; other parents are treated as
     * GroupLayer and use its link cache. Either may return null, which layoutInternal treats as
     * nothing to lay out.
     */
    private LineCache getLineCache() {

        CompositeLayoutEntity layoutWrapper = paragraph.getParent();

        return isBlockContext()
            ? ((BlockNode2) layoutWrapper).getSectionAncestor().getBorderBox(false)
            : ((GroupLayer) layoutWrapper).getOrCreateLinkCache(false);
    }

    /**
     * Used when the anchor has a marker. It writes the line x into the cursor and returns whether
     * the current interval fits. On success it records the interval as the text block's bounds.
     */
    private boolean placeCursor(Cursor2 cursor) {

        Paragraph current = anchor;
        boolean flag = true;
        // The needed end. Example: width 200, indent 5 (getWidthTotal 10), innerStart 3 and
        // innerEnd 2 give 200 + 10 - 5 = 205.
        int endPos = getBaseOffset() + getWidthTotal() - (innerStart + innerEnd);

        if (floating) {
            flag = fitsWithin(endPos);

            int offset = LayoutMath.computeLeftIn(current, interval.getStart(), interval.getEnd());
            // Right-to-left floating text is placed so its end lines up with the anchor's outer
            // end, minus the block size.
            cursor.setValue(
                paragraph.isRightToLeft()
                    ? LayoutMath.computeOuterEndIn(current, offset, interval.getStart(), interval.getEnd()) + current.getWidth() - totalSize
                    : offset);

        } else if (current.isRightToLeft()) {
            // Right-to-left inline text takes its x from measureWidth and is fit-tested against
            // that x plus the base width.
            cursor.setValue(measureWidth());
            flag = fitsWithin2(cursor.getValue() + getBaseOffset());
        } else {
            flag = fitsWithin(endPos);
            // With alignment 2 and a split at the end, the interval is also rejected when the
            // first leaf's end indent exceeds the last leaf's start indent.
            boolean dropOut = ((LayoutBox) current.getLayoutBox()).getStyle().getAlignment() == 2 && current.isSplitAtEnd();

            if (flag && dropOut) {
                LayoutNode5 content = (LayoutNode5) ((LayoutBox) current.getLayoutBox()).getFirst();
                LayoutNode5 limit = ((LayoutBox) current.getLayoutBox()).getLastLeaf();

                if (((TextProperties2) content.getProperties()).getEndIndent() > ((TextProperties2) limit.getProperties()).getStartIndent()) {
                    flag = false;
                }
            }

            cursor.setValue(LayoutMath.computeLeftIn(current, interval.getStart(), interval.getEnd()));
        }

        if (flag) {
            getTextBlock().setBounds(interval.getStart(), interval.getEnd());
        }

        return flag;
    }

    /**
     * Only a successful placement records its line start; floating placement also stores it as the
     * anchor start.
     */
    private void markCommitted(boolean flag, int b) {
        if (!flag) {
            return;
        }

        getTextBlock().setLineStart(b);

        if (floating) {
            anchor.hasMarker();
            getTextBlock().setAnchorStart(b);
        }
    }

    /**
     * True means layoutLine walks the intervals from last to first. Right-to-left flips unless
     * floating with an alignment other than 0. Left-to-right flips only when floating with
     * alignment 2.
     */
    private boolean needsFlip(boolean topRight, int i) {
        boolean matches = topRight
                    ? i == 0
                    : i == 2;

        return topRight
            ? !floating || matches
            : floating && matches;
    }

    /**
     * Places text that has no marker. Left-to-right starts at the interval start and advances by
     * width. Right-to-left works back from rightBound.
     */
    private boolean advanceCursor(int width, Cursor2 s) {
        boolean flag;
        Paragraph current = anchor;
        int b = getBaseOffset();
        int b_span;
        int upBound;

        if (!current.isRightToLeft()) {
            b_span = interval.getStart();
            s.setValue(b_span + width);
            flag = fitsWithin(b + width - innerEnd);
        } else {
            // Example: rightBound 480, width 30 and span 50 give upBound 500, and the cursor
            // becomes 500 minus the base width.
            b_span = Math.max(getTextBlock().getIndent(), getEndRemaining());
            upBound = rightBound - width + b_span;
            flag = fitsWithin2(upBound);
            s.setValue(upBound - b);
        }

        markCommitted(flag, b_span);
        return flag;
    }

    /**
     * Queries a band of the parent's full width from yValue down height. In a block context the
     * query is moved by the parent position and the results are shifted back. Example: parent at
     * (40, 300) and y 20 query y 320; the results move by (-40, -300).
     */
    private OffsetList2 layoutFragment(int yValue, int height) {
        CompositeLayoutEntity layoutInfo = paragraph.getParent();
        long offset = getPackedOffset();
        int offsetX = (int) offset;
        int offsetY = (int) (offset >> 32);
        IntRect placeBox = new IntRect(layoutInfo.getLeftPadding() + offsetX, yValue + offsetY, layoutInfo.getWidth(), height);
        int maxY_local = maxPosition + offsetY;
        OffsetList2 list = getLineCache().findIntervals(placeBox, maxY_local);
        list.shiftAll(-offsetX, -offsetY);
        return list;
    }

    /**
     * Returns (x, y) packed with x in the low 32 bits. If no interval is accepted, y becomes
     * offsets.getOffset(), which tells layoutFlow to retry there, and x falls back to a default
     * start.
     */
    private long layoutLine(int position, int baseline) {
        int advance = !anchor.hasMarker()
            ? LayoutMath.computeX(anchor)
            : 0;
        int index = offsets.getItems().size() - 1;
        int last;
        int step;
        boolean placed = false;

        // Walk the intervals backwards or forwards depending on the alignment.
        if (needsFlip(anchor.isRightToLeft(), ((LayoutBox) anchor.getLayoutBox()).getStyle().getAlignment())) {
            last = 0;
            step = -1;
        } else {
            last = index;
            index = 0;
            step = 1;
        }

        // Without floating, last is set equal to index, so only the first interval in walk order
        // is tested.
        if (!floating && offsets.getItems().size() > 0) {
            last = index;
        }

        for (; index != last + step; index += step) {

            interval = (Interval) offsets.getItems().get(index);

            if (anchor.hasMarker()) {
                Cursor2 cursor = new Cursor2(position);
                placed = placeCursor(cursor);
                position = cursor.getValue();
            } else if (floating) {
                placed = allowed.contains(interval);
            } else {
                Cursor2 cursor = new Cursor2(position);
                placed = advanceCursor(advance, cursor);
                position = cursor.getValue();
            }

            if (placed) {
                break;
            }
        }

        // Fallback start: the base offset when floating, the outer start with full-width bounds
        // when there is a marker, otherwise the line start.
        if (!placed) {
            baseline = offsets.getOffset();

            if (floating) {
                position = baseOffset;
            } else if (anchor.hasMarker()) {
                position = LayoutMath.computeOuterStartIn(anchor);
                getTextBlock().setBounds(leftBound, rightBound);
            } else {
                // Continued paragraphs keep the text block's recorded line start; others restart
                // at leftBound.
                int start = (floating || paragraph.isContinued())
                    ? getTextBlock().getLineStart()
                    : leftBound;

                getTextBlock().setLineStart(start);
                position = paragraph.isRightToLeft()
                    ? LayoutMath.resolveX(paragraph, advance)
                    : start + advance;
            }
        }

        return PointPacker.pack(position, baseline);
    }

    /**
     * Moves every paragraph from the anchor down through getNestedPart by the same delta, stopping
     * after the paragraph itself. Without floating, the anchor is the paragraph, so only one node
     * moves. Example: baseOffset 100 and a new x of 130 give dx = 30.
     */
    private void shiftBox(int x_value, int y_value) {
        int dx = x_value - baseOffset;
        int dy = y_value - extent;

        boolean done;
        Paragraph node = anchor;

        do {
            done = (node == paragraph);
            node.setX(node.getX() + dx);
            node.setY(node.getY() + dy);
            node = Casts.as(node.getNestedPart(), Paragraph.class);
        } while (!done);
    }

    /**
     * Width being placed: the total text-block size when floating, otherwise the paragraph width.
     */
    private int getBaseOffset() {
        return floating
            ? totalSize
            : paragraph.getWidth();
    }

    /**
     * Room reserved for the indent on both sides. A floating block with alignment other than 0
     * reserves none.
     */
    private int getWidthTotal() {
        boolean dropOut = floating
            && ((LayoutBox) getTextBlock().getBox()).getStyle().getAlignment() != 0;

        return dropOut
            ? 0
            : getTextBlock().getIndent() * 2;
    }

    /**
     * Example: leftBound 10, interval start 60 and rightBound 480 give 480 - 50 = 430.
     */
    private int getOffsetLeftSpan() {
        return rightBound - getOffsetFromStart();
    }

    private int getOffsetFromStart() {
        return interval.getStart() - leftBound;
    }

    private int getEndRemaining() {
        return rightBound - interval.getEnd();
    }

    private boolean isBlockContext() {
        return paragraph.getParent().getNodeType() == 2;
    }

    /**
     * Distance from the anchor's top to this paragraph, plus the lead; it is 0 plus the lead when
     * the anchor is the paragraph.
     */
    private int computeExtentOffset() {
        return paragraph.getY() - anchor.getY() + extraLead;
    }

    /**
     * In a block context this packs the parent's (x, y), converting local coordinates to
     * line-cache coordinates; otherwise it is 0 for both halves.
     */
    private long getPackedOffset() {
        LayoutEntity node = paragraph.getParent();
        return isBlockContext()
            ? PointPacker.pack(node.getX(), node.getY())
            : 0;
    }

    /**
     * Right-to-left x per alignment. Alignment 0 uses the outer start plus the space after the
     * interval. Alignment 1 also adds the text block's size minus the span sum. Other alignments
     * add the offset from the start and double the end space.
     */
    private int measureWidth() {
        int width;
        switch (((LayoutBox) paragraph.getLayoutBox()).getStyle().getAlignment()) {
            case 0:
                width = LayoutMath.computeOuterStartIn(paragraph) + getEndRemaining();
                break;
            case 1:
                width = LayoutMath.computeEndOffset(paragraph, 1, interval.getStart(), interval.getEnd()) + getEndRemaining() * 2
                    + (LayoutMath.computeTotalSize(getTextBlock()) - LayoutMath.computeSpanSum((LayoutBox) paragraph.getLayoutBox()));
                break;
            default:
                ((LayoutBox) paragraph.getLayoutBox()).getStyle().getAlignment();
                width = LayoutMath.computeOuterStartIn(paragraph) + getOffsetFromStart() + getEndRemaining() * 2;
                break;
        }

        return width;
    }

    /**
     * Vertical offset that a candidate y plus this value must not pass. Normally it is the lead
     * plus the anchor's base offset. For a linked marker chain it sums the heights of the linked
     * paragraphs before this one and then adds the base offset of the first paragraph that is not
     * linked.
     */
    private int computeMarkerOffset() {
        int baseline = 0;
        int result = extraLead + anchor.getBaseOffset();

        if (anchor.hasMarker() && ((LayoutBox) anchor.getLayoutBox()).isLinked()) {
            Paragraph p = anchor;

            while (p != paragraph && ((LayoutBox) p.getLayoutBox()).isLinked()) {
                baseline += p.getHeight();
                p = (Paragraph) p.getNestedPart();
            }

            result = baseline + p.getBaseOffset();
            // The marker is reset once its chain has been measured.
            getTextBlock().resetMarker();
        }

        return result;
    }

    /**
     * Returns 1 when a marker paragraph meets a full text block and nothing moves; otherwise it
     * shifts the chain and returns 0.
     */
    private int layoutFlow() {

        // The height of the search band: spacing before the first leaf plus the
        // anchor-to-paragraph distance. The variable named height is the y being tried.
        int baseline = LayoutMath3.spacingBefore((LayoutNode5) ((LayoutBox) paragraph.getLayoutBox()).getFirst()) + computeExtentOffset();
        int height = extent;
        int position = baseOffset;
        boolean overflow = false;

        while ((offsets = layoutFragment(height, baseline)).getItems().size() > 0) {


            // A full text block aborts before any interval is examined.
            if (paragraph.hasMarker() && getTextBlock().isFull()) {
                paragraph.getParent();
                return 1;
            }

            long q = layoutLine(position, height);

            int oh = (int) (q >> 32);
            // layoutLine keeps the same y only when it placed the line; any other y is where to
            // look next.
            boolean fits = oh == height;
            position = (int) q;
            // Past maxPosition there is no room further down, so the loop stops.
            overflow = oh >= maxPosition;
            height = oh;

            if (fits || overflow) {
                break;
            }
        }

        if (floating) {
            // A floating chain that ends below maxPosition is refitted by layoutBestEnd. The
            // exception is a continued anchor in a block whose column layout alignment is 1 while
            // y is still above the limit.
            boolean inside = height + baseline <= maxPosition;
            boolean underlay = paragraph.getParent().getNodeType() == 2
                && ((ParagraphProperties4) ((TextColumnLayout) ((BlockNode2) paragraph.getParent())
                    .getColumnLayout()).getStyle()).getAlignment() == 1;
            boolean regularFlow = anchor.isContinued()
                && underlay
                && height < maxPosition;

            if (!inside && !regularFlow) {
                long q = layoutBestEnd(height);
                position = (int) q;
                height = (int) (q >> 32);
            }
        } else {
            // An overflowing, continued paragraph in a block that has a following node goes back
            // to extent, so shiftBox applies dy = 0.
            if (overflow && isBlockContext()) {
                BlockNode2 block = (BlockNode2) paragraph.getParent();

                if (paragraph.isContinued() && block.getNextNode() != null) {
                    height = extent;
                }
            }
        }

        shiftBox(position, height);
        return 0;
    }

    /**
     * Layout proceeds only with a parent, and then only for paragraphs not yet laid out unless the
     * parent is of node type 16.
     */
    private boolean canLayout() {
        return paragraph.getParent() != null
            && (!paragraph.isLaidOut()
                || paragraph.getParent().getNodeType() == 16);
    }

    private TextBlockNode getTextBlock() {
        return (TextBlockNode) ((LayoutBox) paragraph.getLayoutBox()).getOwner();
    }

    /**
     * Unsplit paragraphs need their full width inside the interval. Split ones compare the given
     * end against the interval length, and a zero-length interval never fits.
     */
    private boolean fitsWithin(int b) {
        return !paragraph.isSplitAtEnd()
            ? paragraph.getWidth() <= interval.getLength()
            : b <= interval.getLength()
                && interval.getLength() > 0;
    }

    /**
     * For split paragraphs this compares width minus startOffset with the span left after the
     * interval start.
     */
    private boolean fitsWithin2(int width) {
        return !paragraph.isSplitAtEnd()
            ? paragraph.getWidth() <= interval.getLength()
            : width - startOffset <= getOffsetLeftSpan();
    }

    /**
     * Picks a y between extent and preferredEnd, limited by maxPosition, using the cache's
     * boundaries as candidates. Example: extent 80 and parent y 300 query from 380; boundaries 420
     * and 450 become 120 and 150, giving [80, 120, 150, maxPos].
     */
    private long layoutBestEnd(int preferredEnd) {

        LineCache cache = getLineCache();
        long packed = getPackedOffset();
        int maxPos = Math.min(preferredEnd, maxPosition);
        int otherBaseline = baseOffset;
        int top = extent;
        int offset = (int) (packed >> 32);
        int bottom = top + offset;
        int newEnd = maxPos + offset;

        IntList boundaries = cache.getBoundaries(bottom, newEnd);

        // The boundaries are moved back into local coordinates; outside a block context the offset
        // is 0 and nothing changes.
        if (offset != 0) {
            for (int i = 0; i < boundaries.size(); i++) {
                boundaries.set(i, boundaries.get(i) - offset);
            }
        }

        int advance = computeExtentOffset() + paragraph.getHeight();
        int tabStop = computeMarkerOffset();

        // The top and the limit are added so the first and last candidates always exist.
        boundaries.insert(0, extent);
        boundaries.insert(boundaries.size(), maxPos);
        int count = boundaries.size();
        int ridx = count - 1;
        int q;

        // Try the candidate end positions from the lowest one upwards.
        do {
            q = boundaries.get(ridx);

            // Candidates whose marker offset would end past the limit are skipped.
            if (q + tabStop <= maxPosition) {
                // No free interval at this y ends the search with q unchanged.
                if ((offsets = layoutFragment(q, advance)).getItems().isEmpty()) {


                    break;
                }

                long result = layoutLine(otherBaseline, q);

                // A kept y means the line was placed, and its x is taken.
                if (q == (int) (result >> 32)) {
                    otherBaseline = (int) result;
                    break;
                }

                // A failed attempt lowers maxPosition to an earlier boundary. When count no longer
                // matches ridx, the same candidate is retried against that new limit.
                count--;
                maxPosition = boundaries.get(count);

                if (count != ridx) {
                    continue;
                }
            }

            ridx--;
        } while (ridx >= 0);

        // If nothing was placed, x stays baseOffset and y is the last candidate tried.
        return PointPacker.pack(otherBaseline, q);
    }

    final int layoutInternal() {

        // Marker paragraphs start with the full bounds; continued ones re-set their current line
        // start.
        if (paragraph.hasMarker()) {
            getTextBlock().setBounds(leftBound, rightBound);
        } else if (paragraph.isContinued()) {
            getTextBlock().setLineStart(getTextBlock().getLineStart());
        }

        // Returns 0 without moving anything when layout is not allowed or there is no line cache.
        if (!canLayout()) {
            return 0;
        }

        getTextBlock();
        LineCache lc = getLineCache();

        if (lc == null) {
            return 0;
        }

        return layoutFlow();
    }

    /**
     * This can be lower than the constructor's value after layoutBestEnd has run.
     */
    final int getMaxPosition() {
        return maxPosition;
    }
}
