/*
 * Places a paragraph row into the horizontal segments left free by a line cache, moving it down
 * until it fits. layoutParagraph picks the cache, measures the row and builds LineGroup plans
 * through buildLineGroup. layoutLines then walks the plan's segments, forward or, for reversed
 * rows, backward, giving each continuation row an x and a width and laying it out through the
 * shared ListFixer. The remaining helpers compute start and end offsets, break tests and outline
 * levels. layoutNode and lineCache are set at the start of layoutParagraph and read by toBounds,
 * hasCache and buildLineGroup, so those must only run after that.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.IntRect;
import app.core.PointPacker;

final class LineLayout3 {

    /**
     * Row being laid out; set at the start of each layoutParagraph call.
     */
    private LayoutRun layoutNode;
    /**
     * Cache that supplies the free segments; its source depends on whether the row is top-level.
     */
    private LineCache lineCache;
    /**
     * Shared layout pass, run once per placed row in layoutLines and once at the start of
     * layoutParagraph.
     */
    private ListFixer layoutState = new ListFixer();

    // Maximum height of the rows from this one up to the first row of its group (at least 1).
    private static int maxLineHeight(LayoutRun node) {
        CompositeLayoutEntity head = node.findFirstInGroup();
        int maxHeight = Math.max(head.getHeight(), 1);

        // The head's height is already counted, so the walk stops before it; head must be
        // reachable from node through getNextNode.
        for (; node != head; node = (LayoutRun) node.getNextNode())
            maxHeight = Math.max(maxHeight, node.getHeight());

        return maxHeight;
    }

    // In fixed mode, true if the first span after the line's trailing 5121-aligned spans is wider than the line.
    private static boolean needsHyphenBreak(LayoutRun node) {
        if (!node.getLayoutContext().isFixedMode())
            return false;

        Span last = NodeCursor.prevSibling((Span) node.getLastChild());

        if (last.getFontAlign() != 5121)
            return false;

        Span sib;

        // Walks back over consecutive spans aligned 5121; running out of spans returns false.
        while (true) {
            last = NodeCursor.prevSibling((Span) last.next());

            if (last == null)
                return false;

            if (last.getFontAlign() != 5121) {
                sib = last;

                // If the span found isn't span-like, the width test uses the node after it
                // instead.
                if (!last.isSpanLike())
                    sib = (Span) sib.getNextNode();
                break;
            }
        }

        return sib.getWidth() > node.getWidth();
    }

    // True if the line ends in a 12803 span that is too wide in fixed mode, or whose neighbour is span-like and in another row.
    private static boolean needsSpaceBreak(LayoutRun node) {
        Span last = NodeCursor.prevSibling((Span) node.getLastChild());

        if (last.getTagCode() != 12803)
            return false;

        Span sib = NodeCursor.prevSibling((Span) last.next());

        if (sib == null)
            return false;

        boolean differentParent = (LayoutRun) last.getParent() != (LayoutRun) sib.getParent();
        boolean flag = sib.isSpanLike();

        // The fixed-mode width test comes first, so a too-wide last span returns true even when
        // both spans share a parent.
        if (node.getLayoutContext().isFixedMode() && last.getWidth() > node.getWidth())
            return true;

        return differentParent && flag;
    }

    // True if line layout stops after this row.
    private static boolean isEndOfLine(LayoutRun node) {
        // For tag code 21514 only fixed mode decides; any other tag is tested against the
        // private-use class.
        return ((Span) node.getFirstChild()).getTagCode() == 21514
            ? node.getLayoutContext().isFixedMode()
            : CharClassifier2.isPrivateUseClass(((Span) node.getFirstChild()).getTagCode());
    }

    // Skips collapsible spans starting at the row's run and returns the first one that isn't.
    private static Span findLastElement(LayoutRun node) {
        Span last = node.findRunOfType(true, true);

        while (last.isCollapsible())
            last = NodeCursor.prevSibling((Span) last.next());

        last.getParent();

        return last;
    }

    // True if the row may be placed regardless of the space left in its segment.
    private static boolean canBreakAfter(LayoutRun node) {
        // Fixed mode never allows placement without space.
        if (node.getLayoutContext().isFixedMode())
            return false;

        if (node.isLastOnPage()
            && node.findRunOfType(true, true).isInlineLike()
            && node.getLayoutContext().getFlagBits() != 0)
            return true;

        if (CharClassifier2.isPrivateUseClass(node.findRunOfType(true, true).getTagCode()))
            return true;

        // From here on only the first row on a page can qualify.
        if (!node.isFirstOnPage())
            return false;

        Span trailing = node.findTrailingRun();

        if (CharClassifier2.isPrivateUseClass(trailing.getTagCode())
            && trailing.getTagCode() != 21514)
            trailing.getTagCode();

        // True when the last non-collapsible run is the trailing run, or a single-child run, not a
        // 25604 frame with content, that sits just before it.
        Span runWithEnd = findLastElement(node);

        if (runWithEnd == trailing)
            return true;

        if (runWithEnd.getChildCount() > 1)
            return false;

        if (runWithEnd.getTagCode() == 25604
            && ((LayoutNode6) runWithEnd).getWrapper2().hasContent())
            return false;

        return NodeCursor.prevSibling((Span) runWithEnd.next()) == trailing;
    }

    // True if the run reaches past its block's limit.
    private static boolean overflowsTab(LayoutNode6 tab) {
        // Refreshing first makes getY and getLayoutHeight reflect the current layout.
        tab.refreshLayout();

        LayoutRun row = (LayoutRun) tab.getParent();

        if (row.getParent().getNodeType() != 2)
            return false;

        // The block's left limit minus the parent's Y is the bound that the tab's bottom edge, Y
        // plus layout height, is compared with.
        int topLimit = ((BlockBox) row
            .getAncestorWithFlag(1))
            .computeLeftLimit(false)
            - row.getParent().getY();

        return tab.getY() + tab.getLayoutHeight() > topLimit;
    }

    // Starting horizontal offset of a paragraph line.
    private static int computeStartOffset(LayoutRun row, int offset) {
        // A special-lead row uses its stored start value and ignores the segment.
        if (row.isSpecialLead())
            return row.getStartValue();

        int leading = LayoutPositioner.getTrailingSpace(row)
            + row.getParent().getRightPadding();

        // Example: right padding 10, trailing space 4, offset 6 is not above the padding, so the
        // result is leading 14; with offset 30 a reversed row in normal mode gets max(30, 14) =
        // 30, a non-reversed one goes through computeIndent.
        boolean positive = offset > row.getParent().getRightPadding();

        return positive
            ? (row.isReversed()
                ? (row.getLayoutContext().isSpecialMode()
                    ? offset
                    : Math.max(offset, leading))
                : computeIndent(row, offset, row.getParent().getRightPadding()))
            : leading;
    }

    // Ending horizontal offset of a paragraph line.
    private static int computeEndOffset(LayoutRun row, int offset) {
        int width = row.getParent().getWidthAfterLeftPadding();
        int adjusted = width - LayoutPositioner.getLeadingSpace(row);

        // A segment ending exactly at the parent's width yields the full width less the leading
        // space.
        boolean positive = offset != width;

        if (!positive)
            return adjusted;

        boolean special = row.getLayoutContext().isSpecialMode();

        if (special)
            adjusted = offset;

        if (row.isReversed()) {
            int right = row.getParent().getLeftPadding();
            int indent = computeIndent(row, row.getParent().getWidth() - offset, right);
            adjusted = row.getParent().getWidth() - indent;
        }

        // The result never exceeds the segment end: width 500, leading 20 and offset 400 in
        // normal, non-reversed mode give min(480, 400) = 400.
        return Math.min(adjusted, offset);
    }

    // Moves a flowing row just past the cache limit when it extends beyond it.
    private void trimTrailingSpace(LayoutRun row, int offset) {
        if (row.getLayoutContext().isFixedMode())
            return;

        if (row.getParent().getNodeType() != 2)
            return;

        // limitX is the cache limit in the parent's coordinates; rows ending at or before it are
        // left alone.
        int limitX = this.lineCache.getLimit() - row.getParent().getY();
        boolean skip = offset <= limitX;

        if (skip)
            return;

        boolean flowing = DisplayModeResolver.isFlowContent(row, true);

        if (!flowing)
            return;

        boolean emoji = CharClassifier2.hasEmojiVariant(row.findRunOfType(true, true).getTagCode());

        if (emoji)
            return;

        // Non-flow rows and emoji-variant runs keep their place; any other row is moved to one
        // past the limit.
        row.setY(limitX + 1);
    }

    // Convert a packed (x, y) offset into an absolute layout rectangle.
    private IntRect toBounds(long packed) {
        // The low 32 bits carry x and the high 32 bits carry y; a negative inner width is clamped
        // to 0 and the height is always 1073741823.
        int x = (int) packed + this.layoutNode.getParent().getRightPadding();
        int y = (int) (packed >> 32) + this.layoutNode.getParent().getTopPadding();
        int sz = Math.max(0, this.layoutNode.getParent().getInnerWidth());

        return new IntRect(x, y, sz, 1073741823);
    }

    // True if a line cache exists, has entries and isn't closed.
    private boolean hasCache() {
        return this.lineCache != null
            && this.lineCache.getEntries().getCount() != 0
            && !this.lineCache.isClosed();
    }

    // Lays out the rows across the group's segments; returns the tallest row height, or -1 if no row was placed.
    private int layoutLines(LineGroup source, LayoutRun row, boolean canTrimNewLine) {
        LayoutRun node = row;
        int spacing = LayoutPositioner.getTotalSpacing(row);

        // fits is true when the inner width is not positive, which lets a row be placed even in a
        // segment with no positive width.
        int innerWidth = row.getParent().getInnerWidth() - spacing;
        boolean fits = innerWidth <= 0;
        int end;

        if (row.isReversed())
            end = -1;
        else
            end = source.getSegments().size();

        // Reversed rows walk segments from last to first and stop at -1; others go from 0 to size.
        int step = row.isReversed() ? -1 : 1;
        int j = row.isReversed() ? source.getSegments().size() - 1 : 0;

        int offY = 0;

        while ((node != null) && (j != end)) {
            Interval seg = (Interval) source.getSegments().get(j);

            int offX = computeStartOffset(node, seg.getLower());

            boolean canBreak = canBreakAfter(node);
            boolean allowNewFlag = source.getSegments().size() == 1
                && !node.getLayoutContext().isFixedMode();
            // A row is forced into a segment when it may break regardless of space, or when the
            // group has one segment outside fixed mode.
            boolean placed = canBreak || allowNewFlag;
            boolean hasSpace = offX < seg.getEnd();

            // Collapsed only when no space is left, the row may break and the group has a single
            // part.
            node.setCollapsed(!hasSpace && canBreak && source.getPartCount() == 1);

            int rawEndX = seg.getEnd();
            rawEndX = computeEndOffset(node, rawEndX);

            int width = rawEndX - offX;
            boolean canShrink = placed || (hasSpace && (width > 0 || fits));

            boolean shrunk = canShrink
                && tryShrinkLine(node, offX, width, innerWidth, source,
                    j, placed);

            // A row is placed only when tryShrinkLine reports no overflow; it stays locked while
            // the shared ListFixer lays it out.
            if (canShrink && !shrunk) {
                node.setLocked(true);

                // A non-positive width becomes 1, and reversed rows start at the smaller of the
                // computed end and the segment end.
                if (width <= 0) {
                    offX = node.isReversed() ? Math.min(rawEndX, seg.getEnd()) : offX;
                    width = 1;
                }

                node.setX(offX);
                node.setWidth(width);

                // Fixed mode passes 0 to the layout pass; otherwise the segment's lower bound.
                int offY2 = node.getLayoutContext().isFixedMode() ? 0 : seg.getLower();

                node.setY(source.getTopOffset());
                node.getY();
                row.getY();

                node.setInnerOffset(row.getInnerOffset());

                this.layoutState.run(node, offY2);
                node.setLocked(false);
                node.isAttached();

                // When trimming is allowed and the row needs a break, it is disabled and the same
                // row is tried again in the next segment; otherwise the walk moves to the next row
                // and stops after an end-of-line row.
                if (canTrimNewLine
                    && (isBreakable((Span) node.getFirstChild())
                    || needsSpaceBreak(node)
                    || needsHyphenBreak(node)))
                    node.setEnabled(false);
                else {
                    boolean broke = isEndOfLine(node);

                    node = (LayoutRun) node.getNextNode();

                    if (broke)
                        break;
                }
            }

            j += step;
        }

        // No row advanced, so -1 tells the caller nothing was placed.
        if (row == node)
            return -1;

        int maxInner = 0;

        // Returns the tallest placed row; each placed row is first moved down by its gap to the
        // largest inner offset, so offsets 3 and 7 move the first row down by 4.
        for (LayoutRun trace = row; trace != node; trace = (LayoutRun) trace.getNextNode()) {
            offY = Math.max(offY, trace.getHeight());
            maxInner = Math.max(maxInner, trace.getInnerOffset());
        }

        while (row != node) {
            row.setY(row.getY() + (maxInner - row.getInnerOffset()));
            row = (LayoutRun) row.getNextNode();
        }

        return offY;
    }

    // Starting or ending horizontal offset of a paragraph line.
    private static int computeIndent(LayoutRun row, int offset, int padding) {
        int width = ((ContainerBox) row.getOwnerBox()).computeContentWidth();
        int indent = ((ContainerBox) row.getOwnerBox()).computeMarginWidth();
        // flag marks a negative margin; neg holds its magnitude and is added in place of the
        // margin in that case.
        int flag = indent < 0 ? 1 : 0;
        int neg = -indent;
        boolean special = row.getLayoutContext().isSpecialMode();
        boolean anchored = ((TextStyle2) ((ContainerBox) row.getOwnerBox()).getTextStyle())
            .hasBoxValue();

        int result;

        if (special)
            result = offset;
        else
            result = padding;

        // Example for a first visible run in normal mode: width 20, margin 5, padding 10, offset
        // 12 gives max(12, 30) = 30, plus margin 5 = 35.
        if (row.isFirstVisibleRun()) {
            if (special) {
                if (anchored)
                    result = offset + width;
            } else if (flag == 0 || row.getLayoutContext().isFixedMode())
                result = Math.max(offset, result + width);
            else
                result = offset + width;

            if (flag == 0)
                result += indent;
        } else if (!special) {
            result += width;

            if (flag != 0)
                result = result + neg;

            result = Math.max(offset, result);
        } else if (anchored) {
            result = result + width;

            if (flag != 0)
                result += neg;
        }

        return result;
    }

    // Generate a line group for the paragraph from the parameters and the cached line data.
    private LineGroup buildLineGroup(int startOffset, int limit, int mid, long offset, IntRect result) {
        // The low 32 bits of offset move x back; without a usable cache the plain rectangle is
        // returned.
        int x = (int) offset;
        IntRect ef = new IntRect(result.getX() - x, startOffset, result.getWidth(), limit);

        if (!hasCache())
            return new LineGroup(ef, limit);

        // A non-zero offset moves the rectangle into page coordinates before the cache is queried,
        // and the group is shifted back at the end.
        if (!PointPacker.isZero(offset))
            ef = new IntRect(ef.getX() + x, ef.getY() + (int) (offset >> 32),
                ef.getWidth(), ef.getHeight());

        int baseline = this.layoutNode.getMetrics().getBaseSpacing();
        int startSpace = this.layoutNode.getMetrics().getExtraSpace();
        int extraTop = ef.getY();
        int innerEf = ef.getHeight();
        boolean fixed = this.layoutNode.getLayoutContext().isFixedMode();

        // In fixed mode a positive extra space, less the bottom margin, shortens the outer height,
        // never below 1.
        if (fixed && startSpace > 0) {
            startSpace -= this.layoutNode.getMetrics().marginBottom;
            innerEf = Math.max(1, limit - startSpace);
        }

        int innerY = ef.getY();
        int innerEf2 = ef.getHeight() - startSpace;

        if (!fixed) {
            innerY = innerY + baseline;
            innerEf2 = innerEf2 - baseline;
        }

        // A one-unit height skips the baseline and extra-space adjustments.
        if (limit == 1) {
            innerY = ef.getY();
            innerEf2 = limit;
        }

        LineGroup cached = this.lineCache.createGroup(ef, extraTop, innerEf, innerY, innerEf2, mid);

        // For heights under 1000 a probe 1000 high is built; if its end reaches the probe's
        // bottom, that end becomes the real group's baseline.
        if (limit < 1000) {
            IntRect probe = new IntRect(ef.getX(), ef.getY(),
                ef.getWidth(), 1000);

            LineGroup pc2 = this.lineCache.createGroup(probe, extraTop, 1000, extraTop, 1000, 999);

            if (pc2.getEndValue() == probe.getBottom())
                cached.setBaseline(pc2.getEndValue());
        }

        if (!PointPacker.isZero(offset))
            cached.shift(-x, -(int) (offset >> 32));

        return cached;
    }

    // Sets the row's outline level from the space left in its segment, unless the row sits at the edge or on a frame that is neither break-before nor keep-next.
    private static void applyLineWidth(LayoutRun row, int offset, LineGroup group, int mid) {
        // The segment at index mid decides whether the row sits at the parent's edge.
        Interval seg = (Interval) group.getSegments().get(mid);
        boolean atEdge = row.getParent().getNodeType() == 2
            && row.isReversed() ? seg.getLower() == 0
            : seg.getEnd() == row.getParent().getWidth();
        row.getParent();
        Span bullet = row.findRunOfType(true, true);

        boolean frame = bullet.getTagCode() == 25604;

        // A 25604 frame skips only when it is neither break-before, which no-split cancels on
        // top-level rows, nor keep-next; overflowing its block cancels both.
        if (frame) {
            LayoutNode6 tab = (LayoutNode6) bullet;

            tab.refreshLayout();

            boolean skipBreak = overflowsTab(tab);

            boolean breakBefore = tab.getWrapper2().isBreakBefore()
                && (!row.isTopLevelRow()
                    || !tab.getWrapper2().isNoSplit()) && !skipBreak;

            boolean hasCaption = tab.getWrapper2().isKeepNext() && !skipBreak;

            frame = !breakBefore && !hasCaption;
        }

        boolean pb = atEdge || frame;

        if (pb)
            return;

        // The outline level is the space left in the segment; the final segment of a nested row
        // gets 9 points more, and values at or below 0 become 1.
        int offY = row.isReversed()
            ? computeEndOffset(row, seg.getEnd()) - seg.getLower()
            : seg.getEnd() - offset;

        boolean last = row.isReversed()
            ? mid == 0
            : mid == group.getSegments().size() - 1;

        if (last && !row.isTopLevelRow())
            offY += CoordinateCodec.toPoints(9.0);

        row.setOutlineLevel(offY > 0 ? offY : 1);
    }

    // True unless the group is a single segment of the given width.
    private static boolean hasMultipleLines(LineGroup g, int width) {
        // Example: one segment from 0 to 500 with width 500 gives false.
        return g.getSegments().size() != 1
            || (((Interval) g.getSegments().get(0)).getEnd() - ((Interval) g.getSegments().get(0)).getLower()) != width;
    }

    // True if the row's first run is wider than the space; when ok is set it applies the line width instead and returns false.
    private static boolean tryShrinkLine(LayoutRun row, int offset, int lineWidth, int integerWidth, LineGroup node, int index, boolean ok) {
        // Only fitting groups whose row starts with a 9217 or 25604 run are tested.
        if (!node.isFitting())
            return false;

        Span bullet = row.findRunOfType(true, true);

        if (bullet.getTagCode() != 9217
            && bullet.getTagCode() != 25604)
            return false;

        int startWidth = bullet.getStartWithOffset(0);

        // Fixed mode also caps the limit at the inner width.
        int limit = row.getLayoutContext().isFixedMode() ? Math.min(lineWidth, integerWidth) : lineWidth;

        row.getLayoutContext();

        boolean overflow = startWidth > limit;

        // With ok set, an overflow sets the outline level and the row is still placed.
        if (overflow && ok) {
            applyLineWidth(row, offset, node, index);
            return false;
        }

        return overflow;
    }

    // True if the line group of the following row, placed just above this one, would not be a single full-width segment.
    private boolean fitsPreviousLine(LayoutRun row, long xy, IntRect shape) {
        if (row.isLastChild() || row.getNextNode() == null)
            return false;

        LayoutRun next = (LayoutRun) row.getNextNode();

        // Applies only when the next row's trailing run has tag 21513.
        if (next.findTrailingRun().getTagCode() != 21513)
            return false;

        int lineHeight = maxLineHeight((LayoutRun) row.getNextNode());

        // The probe spans lineHeight units ending at this row's Y.
        LineGroup group = buildLineGroup(
            row.getY() - lineHeight, lineHeight,
            lineHeight - 1, xy, shape);

        return hasMultipleLines(group, shape.getWidth());
    }

    // True if the span and the one before it are renderable and not collapsible, and the span doesn't end in a dash.
    private static boolean isBreakable(Span node) {
        if (!CharClassifier2.isRenderable(node.getTagCode()))
            return false;

        if (node.isInlineLike())
            return false;

        if (node.isMarginCollapsible())
            return false;

        // Text must be non-empty; a trailing hyphen, en dash or em dash prevents the break.
        char last = node.getText().charAt(node.getText().length() - 1);

        if (last == '-' || last == '–' || last == '—')
            return false;

        if (node.getTagCode() == 9752)
            return false;

        Span sib = NodeCursor.prevSibling((Span) node.next());

        if (!CharClassifier2.isRenderable(sib.getTagCode()))
            return false;

        return !sib.isMarginCollapsible();
    }

    // Lays out the row, retrying with taller lines or lower offsets until it fits.
    final void layoutParagraph(LayoutRun row) {
        this.layoutNode = row;

        // Top-level rows use their layer's link cache; others use the border box of the nearest
        // ancestor with flag 1.
        this.lineCache = this.layoutNode.isTopLevelRow()
            ? ((GroupLayer) this.layoutNode.getParent())
                .getOrCreateLinkCache(false)
            : ((BlockBox) this.layoutNode
                .getAncestorWithFlag(1))
                .getBorderBox(false);

        this.layoutNode.setCollapsed(false);
        this.layoutNode.setLastOnLine(false);

        // The initial pass with Integer.MIN_VALUE must run before isAttached is checked.
        this.layoutState.run(this.layoutNode, Integer.MIN_VALUE);

        if (!this.layoutNode.isAttached())
            return;

        // The current Y is kept as the override offset before any move.
        this.layoutNode.setOverrideOffset(this.layoutNode.getY());

        if (LineCache.isSkippable(row))
            return;

        long pageOffset = this.layoutNode.isTopLevelRow()
            ? 0L
            : this.layoutNode.getParent().getPageOffset();

        IntRect shape = toBounds(pageOffset);

        if (shape.getWidth() <= 0)
            return;

        int startOffset = this.layoutNode.getY();
        int lineHeight = this.layoutNode.getHeight();

        lineHeight = lineHeight <= 0 ? 1 : lineHeight;

        boolean spaceAfter = row.needsSpaceAfter();
        // With space needed after, a height of 1 is used throughout and taller results never force
        // a retry.
        int rowHeight = spaceAfter ? 1 : lineHeight;

        int mid = rowHeight - 1;

        LineGroup plan = buildLineGroup(
            startOffset, rowHeight, mid,
            pageOffset, shape);

        // A single full-width segment means nothing intrudes, so the current position stands.
        if (!hasMultipleLines(plan, shape.getWidth()))
            return;

        boolean startOfPara = plan.getSegments().size() == 0;

        // When set, the search starts at the end of a fitting group instead of at the current
        // position.
        boolean useLast = fitsPreviousLine(this.layoutNode, pageOffset, shape);

        startOffset = useLast ? plan.getEndValue() : startOffset;

        boolean offsetSaved = false;

        while (true) {
            int current = rowHeight;
            boolean fitted = false;
            LineGroup group;

            mid = 0;

            // Tries the plan; a taller reported height retries with that height, and a failed fit
            // detaches the children and advances mid to the group's max value until mid reaches
            // current.
            do {
                group = buildLineGroup(
                    startOffset, current, mid, pageOffset, shape);

                if (useLast && group.isFitting()) {
                    startOffset = group.getEndValue();
                } else {
                    boolean split = hasMultipleLines(group,
                        shape.getWidth())
                        && (group.getSegments().size() > 1
                            || group.hasOverflow() || this.layoutNode
                            .getLayoutContext().isFixedMode());

                    int offY = layoutLines(group, this.layoutNode, split);

                    if (offY > current && !spaceAfter) {
                        group.getSegments().size();
                        current = offY;
                        fitted = false;
                    } else {
                        // Fits when rows were placed and the tallest is within the group's max
                        // value, or space-after applies.
                        fitted = offY >= 0
                            && (offY <= group.getMaxValue() || spaceAfter);

                        if (fitted)
                            trimTrailingSpace(this.layoutNode, startOffset + offY);
                        else {
                            this.layoutNode.setOutlineLevel(0);

                            // In fixed mode the override offset is saved once; otherwise whenever
                            // the group has segments.
                            boolean once = this.layoutNode.getLayoutContext()
                                .isFixedMode()
                                ? !offsetSaved
                                : group.getSegments().size() > 0;

                            if (once) {
                                this.layoutNode.setOverrideOffset(startOffset);
                                offsetSaved = true;
                            }
                        }
                    }

                    if (!fitted)
                        this.layoutNode.detachChildren();

                    mid = group.getMaxValue();
                }
            } while (mid < current && !fitted);

            if (fitted)
                break;

            // No fit at this position, so the row moves down to the group's end.
            this.layoutNode.setLastOnLine(true);

            boolean flag = !group.hasOverflow()
                && this.layoutNode.getLayoutContext().isFixedMode();

            boolean flag2 = group.getSegments().size() <= 1 || flag;
            int newTop = group.getEndValue();

            // With several segments, outside fixed mode without overflow, the move is rounded up
            // to whole line heights: start 100, end 130, height 20 gives delta 30, multiplier 2,
            // new top 140.
            if (!flag2) {
                int delta = newTop - startOffset;
                int multiplier = delta / lineHeight;
                boolean rem = delta % lineHeight == 0;

                multiplier = rem ? multiplier : multiplier + 1;
                newTop = startOffset + multiplier * lineHeight;
            }

            // Reaching 1073741823 stops the search, and the row is enabled afterwards.
            if (newTop >= 1073741823) {
                startOffset = newTop;
                break;
            }

            startOffset = newTop;
        }

        if (startOffset >= 1073741823)
            this.layoutNode.setEnabled(true);

        // A paragraph start whose first plan had no segments, with space-after outside fixed mode
        // and a run of tag 21858, gets height 1.
        if (startOfPara && spaceAfter
            && !row.getLayoutContext().isFixedMode()) {
            Span run = row.findRunOfType(true, true);

            if (run.getTagCode() == 21858)
                row.setHeight(1);
        }
    }

}
