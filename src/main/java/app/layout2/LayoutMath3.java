/*
 * Static geometry helpers for GroupLayer owners inside a Paragraph and their LayoutNode5 blocks,
 * used to size and place cells and their content. Side widths come from a node's font-setting
 * slots through getInsetSize (1 left, 2 right, 3 top, as buildRectInternal reads them), plus the
 * box offset, which is added once more at trailing or leading edges. getStartGap and getEndGap
 * feed buildBounds, and buildRectInternal gives the inner rectangle that buildRect widens by half
 * borders and spacing. Integer values become rectangles through CoordinateCodec or by dividing by
 * 1000.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.IntRect;
import app.core.Rectangle;

final class LayoutMath3 {

    /**
     * A spacer or a box without an offset gets 0. Otherwise the result is twice the offset plus
     * one more offset per trailing or leading edge, so offset 10 with both edges gives 40.
     */
    static int spacingBefore(LayoutNode5 node) {
        if (!((LayoutBox)node.getBox()).hasOffset()) {
            return 0;
        }
        if (node.isSpacer()) {
            return 0;
        }
        final int offset = ((LayoutBox)node.getBox()).getOffset();
        int spacing = offset * 2;
        if (node.isTrailingEdge()) {
            spacing += offset;
        }
        if (node.isLeadingEdge()) {
            spacing += offset;
        }
        return spacing;
    }

    /**
     * Left and right gaps come from the layout block. The height is getSpanWidth less the
     * paragraph's bottom inset and top offset, and negative sizes clamp to 0.
     */
    static Rectangle buildBounds(final GroupLayer owner) {
        final int topInset = ((Paragraph)owner.getParent()).getTopOffset();
        final int leftInset = getStartGap((LayoutNode5)owner.getLayoutBlock());
        final int rightInset = getEndGap((LayoutNode5)owner.getLayoutBlock());
        final int availableWidth = Math.max(0, owner.getWidth() - leftInset - rightInset);
        final int availableHeight = Math.max(0, getSpanWidth(owner) - ((Paragraph)owner.getParent()).getBottomInset() - topInset);
        final IntRect rect = new IntRect(leftInset, topInset, availableWidth, availableHeight);
        return CoordinateCodec.toRectangle(rect);
    }

    /**
     * Position type 1 sums heights over the merged chain; any other type uses the parent
     * paragraph's height.
     */
    static int getSpan(final GroupLayer owner) {
        if (((LayoutNode5)owner.getLayoutBlock()).getPositionType() != 1) {
            return ((Paragraph)owner.getParent()).getHeight();
        }
        return sumLeadingSpans(owner);
    }

    /**
     * Walks up from the owner's paragraph through its parent layouts, advancing along the merge
     * chain whenever the node's box differs from the paragraph's box. The walk stops when the
     * chain ends, when no further paragraph exists, or when a paragraph is not displayed.
     */
    static int sumLeadingSpans(final GroupLayer owner) {
        LayoutNode5 layoutNode = LayoutUtil.findMatching((LayoutNode5)owner.getLayoutBlock(), (LayoutBox)((Paragraph)owner.getParent()).getBox());
        layoutNode.getBox();
        ((Paragraph)owner.getParent()).getBox();
        Paragraph current = (Paragraph)owner.getParent();
        int totalHeight = 0;
        int previousDelta = 0;
        while (current != null) {
            if (layoutNode.getBox() != current.getBox()) {
                layoutNode = layoutNode.getNextInMerge();
            }
            if (layoutNode == null) {
                break;
            }
            if (!current.isDisplayed()) {
                break;
            }
            final int nodeHeight = LayoutMath.computeMaxExtent(current);
            totalHeight += nodeHeight;
            // A paragraph whose box has an offset adds the previous such paragraph's trailing gap
            // and keeps its own for the next one. For example, heights 100 and 80 with gaps of 5
            // give 185, since the last gap is never added.
            if (((LayoutBox)current.getBox()).hasOffset()) {
                totalHeight += previousDelta;
                previousDelta = current.getTrailingGap();
            }
            current = Casts.castTo(current.getParentLayout(), Paragraph.class);
        }
        return totalHeight;
    }

    /**
     * Half the difference of the left and right inset slots, truncated toward zero: 30 and 10 give
     * 10.
     */
    private static int halfDiff(final LayoutNode5 node) {
        return (getInsetSize(node, 1) - getInsetSize(node, 2)) / 2;
    }

    /**
     * Makes the same choice as getSpan, but the unmerged case uses the paragraph's maximum extent
     * instead of its height.
     */
    static int getSpanWidth(final GroupLayer owner) {
        owner.getParent();
        owner.getParent();
        if (((LayoutNode5)owner.getLayoutBlock()).getPositionType() != 1) {
            return LayoutMath.computeMaxExtent((Paragraph)owner.getParent());
        }
        return sumLeadingSpans(owner);
    }

    /**
     * A spacer takes half of its peer's right inset when laid out left to right, and 0 otherwise.
     */
    static int getStartGap(final LayoutNode5 node) {
        if (node.isSpacer()) {
            final LayoutNode5 delegate = (LayoutNode5)node.getPeerNode();
            if (delegate != null && !node.isRightToLeft()) {
                return getInsetSize(delegate, 2) / 2;
            }
            return 0;
        }
        else {
            final int minInset = getInsetSize(node, 1);
            final int baseStart = ((TextProperties2)node.getProps()).getLeftMargin();
            // In a filled box the left margin, left inset and offset are added. At a trailing edge
            // the offset doubles, and half the slot 1 width minus that doubled offset replaces the
            // inset when larger. For example, margin 100, offset 5, inset 8 and slot width 40 give
            // 100 + max(20 - 10, 8) + 10 = 120.
            if (((LayoutBox)node.getBox()).isFilled()) {
                int offset = ((LayoutBox)node.getBox()).getOffset();
                if (node.isTrailingEdge()) {
                    offset *= 2;
                    final int slotWidth = (int) (((LayoutBox)node.getBox()).getStyle().getBoxInfo().getSlot(1).getWidth() / 2);
                    return baseStart + Math.max(slotWidth - offset, minInset) + offset;
                }
                return baseStart + minInset + offset;
            }
            else {
                // An unfilled box takes the larger of half the left inset and the left margin,
                // with halfDiff added to the margin when right to left.
                int resolved = Math.max(minInset / 2, node.isRightToLeft() ? (baseStart + halfDiff(node)) : baseStart);
                return resolved;
            }
        }
    }

    static int getEndGap(final LayoutNode5 node) {
        // Mirrors the start gap: a spacer takes half its peer's left inset, but only when right to
        // left.
        if (node.isSpacer()) {
            final LayoutNode5 delegate = (LayoutNode5)node.getPeerNode();
            if (delegate != null && node.isRightToLeft()) {
                return getInsetSize(delegate, 1) / 2;
            }
            return 0;
        }
        else {
            final int spanGap = getInsetSize(node, 2);
            if (((LayoutBox)node.getBox()).isFilled()) {
                final int baseEnd = ((TextProperties2)node.getProps()).getRightMargin();
                final int offset = ((LayoutBox)node.getBox()).getOffset();
                // A filled box adds the right margin, right inset and offset, doubling the offset
                // at a leading edge. For example, margin 50, inset 6 and offset 5 give 61, or 66
                // at a leading edge.
                return baseEnd + spanGap + (node.isLeadingEdge() ? (offset * 2) : offset);
            }
            // An unfilled box splits one total between both sides. The total is the larger of the
            // summed margins and half the summed insets, and the end gap is that total less the
            // start gap, so the two gaps always add up to it.
            final int available = Math.max(((TextProperties2)node.getProps()).getRightMargin() + ((TextProperties2)node.getProps()).getLeftMargin(), (getInsetSize(node, 1) + spanGap) / 2);
            return available - getStartGap(node);
        }
    }

    /**
     * A node with no next node gives 0. Otherwise sums the container's resolved widths for
     * getStartOffset columns from the cumulative start, stopping at the last column. For example,
     * widths 100, 200 and 300 with start 1 and span 3 give 500.
     */
    static int sumCellValues(final LayoutNode5 node) {
        if (node.getNextNode() == null) {
            return 0;
        }
        node.getBox();
        ((LayoutBox)node.getBox()).getContainer();
        ((LayoutBox)node.getBox()).getContainer();
        final TextBlockNode group = (TextBlockNode)((LayoutBox)node.getBox()).getContainer();
        final int[] columnWidths = group.resolveColumnWidths();
        final int columnStart = node.getCumulativeStart();
        final int cellSpan = node.getStartOffset();
        int total = 0;
        for (int offset = 0; offset < cellSpan; ++offset) {
            final int index = columnStart + offset;
            if (index >= columnWidths.length) {
                break;
            }
            total += columnWidths[index];
        }
        return total;
    }

    /** The cell's rectangle (buildRect) placed at the cell's position in its row part. */
    static Rectangle getCellRect(final GroupLayer owner) {
        // The owner's X and Y are divided by 1000 before they are added to the rectangle's corner.
        final Rectangle rect = buildRect(owner);
        return new Rectangle(rect.getX() + owner.getX() / 1000.0f, rect.getY() + owner.getY() / 1000.0f, rect.getWidth(), rect.getHeight());
    }

    static Rectangle buildRect(final GroupLayer owner) {
        final Paragraph paragraph = (Paragraph)owner.getParent();
        Rectangle rect;
        // In a filled box the inner rectangle is widened. The top moves by the full top border
        // width and each side by half its border width, and a side with no styled border also gets
        // the box spacing.
        if (((LayoutBox)paragraph.getBox()).isFilled()) {
            final StyleSlots slots = ((TextProperties2)((LayoutNode5)owner.getLayoutBlock()).getProps()).getFontSettings();
            final Rectangle inner = buildRectInternal(owner, false);
            final LineFormat topData = TableCellBox.buildCellDraw(owner, 3);
            float before = -topData.getEffectiveWidth();
            final LineFormat startData = TableCellBox.buildCellDraw(owner, 1);
            float start = -startData.getEffectiveWidth() / 2.0f;
            final LineFormat endData = TableCellBox.buildCellDraw(owner, 2);
            float end = endData.getEffectiveWidth() / 2.0f;
            final float spacing = ((LayoutBox)((LayoutNode5)owner.getLayoutBlock()).getBox()).getOffset() / 1000.0f;
            if (!startData.isStyled()) {
                start -= spacing;
                // At a trailing edge an unstyled start side takes a second spacing plus half the
                // slot 1 border width. That slot is then cleared when the box style's slot 5 is
                // set.
                if (((LayoutNode5)owner.getLayoutBlock()).isTrailingEdge()) {
                    start = start - spacing - LineFormat.computeEffectiveWidth(slots.getSlot(1).getStyle(), slots.getSlot(1).getWidth()) / 2.0f;
                    if (((LayoutBox)((LayoutNode5)owner.getLayoutBlock()).getBox()).getStyle().getBoxInfo().getSlot(5).isSet()) {
                        slots.getSlot(1).clear();
                    }
                }
            }
            if (!endData.isStyled()) {
                end += spacing;
                if (((LayoutNode5)owner.getLayoutBlock()).isLeadingEdge()) {
                    end = end + spacing + LineFormat.computeEffectiveWidth(slots.getSlot(2).getStyle(), slots.getSlot(2).getWidth()) / 2.0f;
                }
            }
            // The top gets the spacing only outside fixed layout, and gets it twice for a
            // separated, non-empty paragraph.
            if (!topData.isStyled() && !owner.isFixedLayout()) {
                before -= spacing;
                if (paragraph.isSeparated() && !paragraph.isEmptyLine()) {
                    before -= spacing;
                }
            }
            final LineFormat borderInfo = TableCellBox.buildCellDraw(owner, 0);
            final boolean positioned = ((LayoutNode5)owner.getLayoutBlock()).getPositionType() != 0 && !owner.requiresReflow();
            float after = spacing;
            // The bottom keeps the spacing, doubled when the paragraph has trailing spacing, only
            // for an unpositioned cell with no styled bottom border and no vertical clip.
            // Otherwise the bottom gets nothing.
            if (!positioned && !borderInfo.isStyled() && !TableCellBox.needsVerticalClip(owner)) {
                if (paragraph.hasTrailingSpacing()) {
                    after += spacing;
                }
            }
            else {
                after = 0.0f;
            }
            rect = new Rectangle(inner.getLeft() + owner.getLeftPadding() / 1000.0f + start, inner.getTop() + owner.getTopPadding() / 1000.0f + before, inner.getRight() - start + end, inner.getBottom() - before + after);
        }
        else {
            // An unfilled box uses the owner's full width and the paragraph height less its
            // trailing gap.
            int height = paragraph.getHeight();
            if (paragraph.hasTrailingSpacing()) {
                height -= paragraph.getTrailingGap();
            }
            rect = CoordinateCodec.toRectangle(new IntRect(0, 0, owner.getWidth(), height));
        }
        return rect;
    }

    static int resolveTrailingPadding(final LayoutNode5 node) {
        // A primary node computes the padding from its own box; any other node reads the value
        // stored on its peer.
        if (node.isPrimary()) {
            return getTrailingPadding((LayoutBox)node.getBox());
        }
        return ((LayoutNode5)node.getPeerNode()).getTrailingPadding();
    }

    static int getTopLimit(final GroupLayer owner) {
        // Inactive or empty owners give 0. Otherwise the result is the larger of the overhang and
        // the start node's bottom less the cell's leading and trailing space.
        if (owner.isInactive() || owner.isEmpty()) {
            return 0;
        }
        final LayoutEntity positionedNode = owner.getStartNode(null);
        int limit = 0;
        if (positionedNode != null) {
            final LayoutNode5 cell = (LayoutNode5) owner.getLayoutBlock();
            limit = positionedNode.getBottom() - cell.getLeadingSpace() - cell.getTrailingSpace();
        }
        return Math.max(limit, owner.computeOverhang());
    }

    static int getTargetPosition(final GroupLayer owner, final boolean flag) {
        owner.getLayoutBlock();
        ((LayoutNode5)owner.getLayoutBlock()).getBox();
        final LayoutBox box = (LayoutBox)((LayoutNode5)owner.getLayoutBlock()).getBox();
        // Size mode 1 returns the style size plus the paragraph's base offset without looking at
        // the children.
        if (box.getStyle().getSizeMode() == 1) {
            return box.getStyle().getSize() + ((Paragraph)owner.getParent()).getBaseOffset();
        }
        int position = 0;
        if (!owner.isEmpty() && !owner.isInactive() && ((LayoutNode5)owner.getLayoutBlock()).getPositionType() == 0) {
            // Node type 32 is handled as a run whose height is the position. For an anchored,
            // linked last run with the context disabled and flag false, the position becomes the
            // bottom of the run where a backward walk reaches a first child or a first on page.
            if (owner.getLastChild().getNodeType() == 32) {
                position = owner.getLastChild().getHeight();
                if (!flag && !owner.getContext().isEnabled() && owner.getSettings().isAnchored()) {
                    LayoutRun run = (LayoutRun)owner.getLastChild();
                    if (run.isLinked()) {
                        for (; run != null && !run.isFirstChild() && !run.isFirstOnPage(); run = (LayoutRun)run.getPreviousNode()) {}
                        position = run.getBottom();
                    }
                }
            }
            else {
                final Paragraph node = (Paragraph)owner.getLastChild();
                // Other last children are paragraphs, and flag picks the bottom edge over the top
                // edge. An anchored, spanned paragraph is shifted by its parent box's first
                // paragraph edge less the owner's base offset.
                if (flag) {
                    position = node.getBottomEdge();
                }
                else {
                    position = node.getTopEdge();
                }
                final LayoutBox parentBox = (LayoutBox)((LayoutBox)node.getBox()).getParentBox();
                if (node.getSettings().isAnchored() && ((LayoutBox)node.getBox()).isSpanned() && parentBox != null) {
                    final Paragraph first = (Paragraph)parentBox.getFirstChild();
                    final int anchor = flag ? first.getBottomEdge() : first.getTopEdge();
                    position = anchor - ((Paragraph)owner.getParent()).getBaseOffset() + position;
                }
            }
        }
        // With flag false, size mode 0 makes the style size a minimum, and the parent's top and
        // base offsets are then added. For example, position 40, size 60 and offsets 10 and 5 give
        // 75.
        return (!flag && box.getStyle().getSizeMode() == 0 ? Math.max(position, box.getStyle().getSize()) : position) + (((Paragraph)owner.getParent()).getTopOffset() + ((Paragraph)owner.getParent()).getBaseOffset());
    }

    /**
     * Width of a border slot of the given properties (side 1 start, 2 end); missing properties or
     * slot read as 0.
     */
    static int getBorderWidth(final ParagraphProperties4 props, final int side) {
        if (props == null || props.getBorders().getSlot(side) == null) {
            return 0;
        }
        return (int) props.getBorders().getSlot(side).getWidth();
    }

    static int getInsetSize(final LayoutNode5 box, final int slot) {
        // Spacers report only slot 1, and missing properties, font settings or slot read as 0.
        if (box.isSpacer() && 1 != slot) {
            return 0;
        }
        final TextProperties2 layoutProps = (TextProperties2)box.getProps();
        if (layoutProps == null || layoutProps.getFontSettings() == null || layoutProps.getFontSettings().getSlot(slot) == null) {
            return 0;
        }
        return (int) layoutProps.getFontSettings().getSlot(slot).getWidth();
    }

    /**
     * Zero when the border mode is nonzero in a compact layout (cells get no end gap), or when the
     * start position is 0.
     * Otherwise the bound passed to sumRange is the column count less the start position: five
     * columns and start 2 give 3.
     */
    private static int getTrailingPadding(final LayoutBox layout) {
        if (layout.getStyle().getBorderMode() != 0 && layout.getContext().isCompact()) {
            return 0;
        }
        final int index = layout.getStartPos();
        if (index == 0) {
            return 0;
        }
        final TextBlockNode group = (TextBlockNode)layout.getTextBlock();
        final int widths[] = group.resolveColumnWidths();
        return LayoutMath.sumRange(widths, 0, widths.length - index);
    }

    /**
     * skipClip is true only when called through buildTextRect. Then a positioned owner's height
     * sums the heights of consecutive sibling groups whose paragraphs share the same owner. The
     * last of those paragraphs supplies the bottom adjustment.
     */
    private static Rectangle buildRectInternal(final GroupLayer owner, final boolean skipClip) {
        owner.getLayoutBlock();
        final int leftInset = getInsetSize((LayoutNode5)owner.getLayoutBlock(), 1);
        final int rightInset = getInsetSize((LayoutNode5)owner.getLayoutBlock(), 2);
        final int topInset = getInsetSize((LayoutNode5)owner.getLayoutBlock(), 3);
        final Paragraph paragraph = (Paragraph)owner.getParent();
        int height;
        Paragraph targetParagraph;
        if (((LayoutNode5)owner.getLayoutBlock()).getPositionType() != 0 && skipClip) {
            if (owner.isMirrored()) {
                GroupLayer sibling = LayoutUtil.nextSibling(owner);
                // A mirrored owner first skips ahead to the next sibling whose parent is the same
                // paragraph, and counts from there.
                while ((Paragraph)sibling.getParent() != paragraph) {
                    sibling = LayoutUtil.nextSibling(sibling);
                }
                height = 0;
                targetParagraph = paragraph;
                while (sibling != null && ((Paragraph)sibling.getParent()).getOwner() == targetParagraph.getOwner()) {
                    targetParagraph = (Paragraph)sibling.getParent();
                    height += targetParagraph.getHeight();
                    sibling = LayoutUtil.nextSibling(sibling);
                }
            }
            else {
                targetParagraph = paragraph;
                height = 0;
                for (GroupLayer sibling = owner; sibling != null && ((Paragraph) sibling.getParent()).getOwner() == targetParagraph.getOwner(); sibling = LayoutUtil.nextSibling(sibling)) {
                    targetParagraph = (Paragraph)sibling.getParent();
                    height += targetParagraph.getHeight();
                }
            }
        }
        else {
            height = paragraph.getHeight();
            targetParagraph = paragraph;
        }
        int left = 0;
        int top = 0;
        int width = 0;
        if (((LayoutBox)paragraph.getBox()).isFilled()) {
            final int offset = ((LayoutBox)paragraph.getBox()).getOffset();
            // A filled box moves right by the offset plus the left inset, and its width loses both
            // offsets and both insets. For example, width 1000, offset 10 and insets 20 and 30
            // give left 30 and width 930.
            left = offset + leftInset;
            width = owner.getWidth() - offset * 2 - (leftInset + rightInset);
            // Trailing and leading edges each lose another offset plus half of how far the side's
            // resolved border width exceeds its inset, with that half never below 0.
            if (((LayoutNode5)owner.getLayoutBlock()).isTrailingEdge()) {
                int halfWidth = Math.max(0, (int) (TableCellBox.resolveStyle(1, owner).getWidth() - leftInset) / 2);
                left += offset + halfWidth;
                width -= offset + halfWidth;
            }
            if (((LayoutNode5)owner.getLayoutBlock()).isLeadingEdge()) {
                int halfWidth = Math.max(0, (int) (TableCellBox.resolveStyle(2, owner).getWidth() - rightInset) / 2);
                width -= offset + halfWidth;
            }
            if (!owner.isFixedLayout()) {
                top = paragraph.getTopOffset() - ((TextProperties2)((LayoutNode5)owner.getLayoutBlock()).getProps()).getTopMargin();
                height -= top;
            }
            // The last paragraph's full height less its bottom inset is removed for text
            // rectangles, unpositioned or reflowing owners, and paragraphs with trailing spacing.
            if (skipClip || ((LayoutNode5)owner.getLayoutBlock()).getPositionType() == 0 || owner.requiresReflow() || ((Paragraph)owner.getParent()).hasTrailingSpacing()) {
                height -= (targetParagraph.getFullHeight() - targetParagraph.getBottomInset());
            }
        }
        else {
            // An unfilled box uses half the left inset and half the inset sum, the full top inset,
            // and drops the trailing gap.
            left = leftInset / 2;
            top = topInset;
            height -= top;
            width = owner.getWidth() - (leftInset + rightInset) / 2;
            if (targetParagraph.hasTrailingSpacing()) {
                height -= targetParagraph.getTrailingGap();
            }
        }
        // Sizes driven negative by large insets clamp to 0 before conversion.
        if (width < 0) {
            width = 0;
        }
        if (height < 0) {
            height = 0;
        }
        return CoordinateCodec.toRectangle(new IntRect(left, top, width, height));
    }

    static Rectangle buildTextRect(final GroupLayer owner) {
        return buildRectInternal(owner, true);
    }

    static int getOffsetX(final GroupLayer owner) {
        // Starts at the paragraph's top offset, then adds the last run's height or the last
        // paragraph's top edge less its base offset.
        int offsetX = ((Paragraph)owner.getParent()).getTopOffset();
        if (owner.isEmpty()) {
            return offsetX;
        }
        final int nodeType = owner.getLastChild().getNodeType();
        final LayoutEntity last = owner.getLastChild();
        if (nodeType == 32) {
            offsetX += last.getHeight();
        }
        else {
            final Paragraph lastPara = (Paragraph)last;
            offsetX += lastPara.getTopEdge() - lastPara.getBaseOffset();
        }
        return offsetX;
    }
}
