/*
 * Horizontal layout arithmetic for paragraphs in text blocks: x positions, widths and extents
 * taken over chains of child GroupLayer nodes. Positions pass through computeLayoutPosition. It
 * first measures the content from column widths, then calls positionWithMargins when the paragraph
 * or its container has a fixed width, and computeStartOffset otherwise. Both of those branch on
 * alignment 1 (centre), 2 (end) or any other value. Column sums come from resolveColumnWidths
 * through sumRange, which drops a given count of trailing columns. Child walks follow getNextNode
 * until null or an end marker. Every method is static and there are no fields, so no state carries
 * between calls.
 */
package app.layout2;

import app.core.Casts;
import app.core.Rectangle;
import app.core.ArrayAccessor;

final class LayoutMath {

    /**
     * Mirrors the offset mode inside the parent's content area by calling computeEndOffset with
     * the parent's left padding and its width minus its right padding. The result is where the
     * paragraph starts when it is measured from the other side.
     */
    static int resolveX(Paragraph paragraph, int mode) {
        return computeEndOffset(paragraph, mode, paragraph.getParent().getLeftPadding(), (paragraph.getParent().getWidth() - paragraph.getParent().getRightPadding()));
    }

    /**
     * lineX and lineEnd bound the line and contentSize is the width being placed. The pads below
     * are halves of inset sizes taken from the boundary nodes of the paragraph box and the block
     * box.
     */
    private static int positionWithMargins(Paragraph paragraph, int mode, int lineX, int lineEnd, int contentSize) {
        boolean widthSet = paragraph.getLayoutSpec().isWidthFixed();
        if (!widthSet) {
            ((TextBlockNode) ((LayoutBox) paragraph.getLayoutBox()).getContainer()).isWidthFixed();
        }

        TextBlockNode block = (TextBlockNode) ((LayoutBox) paragraph.getLayoutBox()).getContainer();
        LayoutBox paragraphBox = (LayoutBox) block.getFirst();
        LayoutBox blockBox = (LayoutBox) block.getLast();
        boolean blockIsRtl = block.getDirection().isRightToLeft();

        int blockLeftPad;
        int blockRightPad;
        int paragraphLeftPad;
        int paragraphRightPad;
        int paragraphRightMargin;

        {
            // Integer division truncates, so an inset of 7 gives a pad of 3. Side 1 and side 2 are
            // read from the paragraph box's first node, from the node before its last node, and
            // (side 2 only) from the block's last box.
            int leftPad = LayoutMath3.getInsetSize((LayoutNode5) paragraphBox.getFirst(), 1) / 2;
            int rightPad = LayoutMath3.getInsetSize((LayoutNode5) paragraphBox.getFirst(), 2) / 2;
            int blockLeftInset = LayoutMath3.getInsetSize((LayoutNode5) ((LayoutNode5) paragraphBox.getLast()).getPreviousNode(), 1) / 2;
            int blockRightInset = LayoutMath3.getInsetSize((LayoutNode5) ((LayoutNode5) paragraphBox.getLast()).getPreviousNode(), 2) / 2;
            int rightInset = LayoutMath3.getInsetSize((LayoutNode5) blockBox.getFirst(), 2) / 2;
            blockLeftPad = blockLeftInset;
            blockRightPad = blockRightInset;
            paragraphLeftPad = leftPad;
            paragraphRightPad = rightPad;
            paragraphRightMargin = rightInset;
        }

        int position;
        switch (mode) {
            case 1: {
                int centerPad = 0;
                // The centre shift is zero for the excluded kind or when the paragraph's own width
                // is not fixed. Otherwise it is half of (blockLeftPad + paragraphRightMargin) for
                // right-to-left blocks, and half of (paragraphLeftPad - blockRightPad) for
                // left-to-right ones.
                if (isExcludedKind(paragraph) || !widthSet) {
                    centerPad = 0;
                } else if (blockIsRtl) {
                    centerPad = (blockLeftPad + paragraphRightMargin) / 2;
                } else {
                    centerPad = (paragraphLeftPad - blockRightPad) / 2;
                }
                // Example: lineX 100, lineEnd 500 and content 200 give 100 + 300 / 2 = 250, before
                // the centre shift is added.
                position = (lineX + (lineEnd - lineX - contentSize) / 2) + centerPad;
                break;
            }
            case 2: {
                // End alignment puts the content flush with lineEnd. It is pulled in by
                // blockRightPad only for left-to-right, non-excluded paragraphs with a fixed
                // width. Example: 500 - 200 - 10 = 290.
                int endPad = blockIsRtl || isExcludedKind(paragraph) || !widthSet
                        ? 0 : blockRightPad;
                position = lineEnd - contentSize - endPad;
                break;
            }
            default: {
                // Start alignment: right-to-left blocks add blockRightPad to the pad only for the
                // indented kinds, and left-to-right blocks use the paragraph's left pad instead.
                // The pad is then added to the box's view left and lineX.
                if (blockIsRtl) {
                    if (isIndentedKind(paragraph)) {
                        paragraphRightPad += blockRightPad;
                    }
                } else {
                    paragraphRightPad = paragraphLeftPad;
                }
                position = paragraphBox.getViewSettings().getLeft() + lineX + paragraphRightPad;
                break;
            }
        }

        // For left-to-right blocks under shouldClamp, the position never falls below the
        // paragraph's left pad, whichever alignment produced it.
        if (!blockIsRtl && shouldClamp(paragraph)) {
            position = Math.max(position, paragraphLeftPad);
        }

        return position;
    }

    /**
     * Takes the largest child extent in measuring mode, then raises it to the paragraph's minimum
     * width unless ignoresMinWidth says otherwise. Example: extent 80 with minimum 120 gives 120.
     */
    static int computeLeft(Paragraph paragraph, boolean forMeasure) {
        int spanResult = computeMaxChildExtent(paragraph, forMeasure, true);
        if (!ignoresMinWidth(paragraph)) {
            spanResult = Math.max(paragraph.getMinWidth(), spanResult);
        }
        return spanResult;
    }

    /**
     * The extent of the paragraph's children between its pads: the largest child target position,
     * taken as it stands (no measuring pass, no minimum width), so what cannot move on.
     */
    static int computeOverlapOffset(Paragraph paragraph, boolean forGuess) {
        // forMeasure is false, so computeMaxChildExtent never forces forGuess here and the
        // caller's value stands.
        return computeMaxChildExtent(paragraph, forGuess, false);
    }

    /**
     * Places the first paragraph of the block's first box. forRecursion is false, so the content
     * size is the block's whole column total even for spanned paragraphs.
     */
    static int computeChildOffset(TextBlockNode block, int align, int pageOffset, int lineIndex) {
        Paragraph firstChild = ((LayoutBox) block.getFirst()).firstAsBox();
        return computeLayoutPosition(firstChild, align, false, pageOffset, lineIndex);
    }

    /**
     * Uses the paragraph's own style alignment. forRecursion is true, so a spanned paragraph is
     * measured by its span sum rather than by the block total.
     */
    static int computeOuterOffset(Paragraph paragraph, int pageOffset, int lineIndex) {
        int align = ((LayoutBox) paragraph.getLayoutBox()).getStyle().getAlignment();
        return computeLayoutPosition(paragraph, align, true, pageOffset, lineIndex);
    }

    /**
     * result = pageOffset - (align - lineWidth) - width. Example: 970 - (100 - 50) - 200 = 720. A
     * negative result such as -30 becomes 0 only when shouldClamp holds; otherwise it is returned
     * as it is.
     */
    static int computeEndOffset(Paragraph paragraph, int align, int lineWidth, int pageOffset) {
        int result = pageOffset - (align - lineWidth) - paragraph.getWidth();
        if (shouldClamp(paragraph)) {
            result = Math.max(result, 0);
        }
        return result;
    }

    private static int computeStartOffset(Paragraph paragraph, int align, int lineX, int lineEnd, int contentSize) {
        paragraph.getLayoutSpec();
        LayoutBox paragraphBox = (LayoutBox) paragraph.getLayoutBox();
        boolean justified = ((LayoutBox) paragraph.getLayoutBox()).isJustified();
        TextProperties2 blockProps = (TextProperties2)
                ((LayoutNode5) ((GroupLayer) paragraph.getFirstChild()).getBlock()).getProperties();
        // blockLeftEdge starts as the raw side-1 style value of the first child, plus the box's
        // start padding and the start indent of that child's block. Only the end and leading-start
        // branches read it.
        int blockTopPad = ((LayoutBox) paragraph.getLayoutBox()).getStartPadding() + blockProps.getStartIndent();
        int blockLeftEdge = TableCellBox.resolveStyle(
                1, (GroupLayer) paragraph.getFirstChild()).getRawValue();
        blockLeftEdge += blockTopPad;

        int position;
        switch (align) {
            case 1: {
                // Centres the content in [lineX, lineEnd]. Example: (500 - 100 - 200) / 2 + 100 =
                // 200.
                position = (lineEnd - lineX - contentSize) / 2 + lineX;
                break;
            }
            case 2: {
                position = lineEnd - contentSize;
                // The indented kinds move the end position right by an edge. A justified,
                // non-leading box takes the start gap of its first node, while a justified leading
                // box keeps blockLeftEdge. A non-justified box takes its first node's start
                // indent.
                if (isIndentedKind(paragraph)) {
                    if (justified) {
                        if (!((LayoutBox) paragraph.getLayoutBox()).isLeading()) {
                            blockLeftEdge = LayoutMath3.getStartGap((LayoutNode5) paragraphBox.getFirst());
                        }
                    } else {
                        blockLeftEdge = ((TextProperties2) ((LayoutNode5) paragraphBox.getFirst()).getProperties()).getStartIndent();
                    }
                    position += blockLeftEdge;
                }
                break;
            }
            default: {
                LayoutBox textTop = (LayoutBox) ((TextBlockNode) paragraphBox.getTextBlockNode()).getFirst();
                position = textTop.getViewSettings().getLeft() + lineX;
                // A parent of node type 16 keeps the raw position. For other parents, a leading
                // box subtracts the larger of the half side-2 inset and either blockLeftEdge (when
                // justified) or the start indent. A non-leading box subtracts the start gap of
                // textTop's first node.
                if (paragraph.getParent().getNodeType() != 16) {
                    int inset;
                    if (paragraphBox.isLeading()) {
                        int rightInset = LayoutMath3.getInsetSize((LayoutNode5) paragraphBox.getFirst(), 2) / 2;
                        int leftInset = ((TextProperties2) ((LayoutNode5) paragraphBox.getFirst()).getProperties()).getStartIndent();
                        inset = justified ? Math.max(blockLeftEdge, rightInset) : Math.max(leftInset, rightInset);
                    } else {
                        inset = LayoutMath3.getStartGap((LayoutNode5) textTop.getFirst());
                    }
                    position -= inset;
                }
                break;
            }
        }
        return position;
    }

    private static int computeLayoutPosition(Paragraph paragraph, int align, boolean forRecursion, int pageOffset, int lineIndex) {
        ensureLayoutPrepared(paragraph);

        // A negative classification skips all measuring. The result is 0, or, under a parent of
        // node type 16, half the side-1 inset of the first node of the container's first box.
        int spanId = TreeUtil.classifyPart(paragraph);

        if (spanId < 0) {
            if (paragraph.getParent().getNodeType() == 16) {
                return LayoutMath3.getInsetSize(
                        (LayoutNode5) ((LayoutBox) ((TextBlockNode) ((LayoutBox) paragraph.getLayoutBox()).getContainer()).getFirst()).getFirst(), 1) / 2;
            }
            return 0;
        }

        int contentSize;
        // The span sum applies only on the recursive path; computeChildOffset always measures the
        // whole block.
        if (paragraph.getLayoutSpec().isSpanned() && forRecursion) {
            contentSize = computeSpanSum((LayoutBox) paragraph.getLayoutBox());
        } else {
            contentSize = computeTotalSize((TextBlockNode) ((LayoutBox) paragraph.getLayoutBox()).getContainer());
        }

        boolean hasWidth = paragraph.getLayoutSpec().isWidthFixed()
                || ((TextBlockNode) ((LayoutBox) paragraph.getLayoutBox()).getContainer()).isWidthFixed();

        if (hasWidth) {
            // pageOffset and lineIndex are passed on as the line's start and end (lineX and
            // lineEnd).
            return positionWithMargins(paragraph, align, pageOffset, lineIndex, contentSize);
        } else {
            return computeStartOffset(paragraph, align, pageOffset, lineIndex, contentSize);
        }
    }

    static int computeMaxChildExtent(Paragraph paragraph, boolean forGuess, boolean forMeasure) {
        // A measuring call on a paragraph without its own fixed width, inside a fixed-width owner
        // block, always uses guessed target positions.
        if (paragraph.getOwnerBlock().isWidthFixed() && !paragraph.getLayoutSpec().isWidthFixed() && forMeasure) {
            forGuess = true;
        }

        int maxValue = 0;
        GroupLayer box = (GroupLayer) paragraph.getFirstChild();
        // The walk stops at null or at the end marker. With no children, the result is 0, and
        // since the maximum starts at 0 it never goes negative.
        while (box != null && !box.isEndMarker()) {
            maxValue = Math.max(maxValue, LayoutMath3.getTargetPosition(box, forGuess));
            box = (GroupLayer) box.getNextNode();
        }
        return maxValue;
    }

    private static boolean ignoresMinWidth(Paragraph paragraph) {
        // The order of checks matters. A fixed style or a non-fixed container always ignores the
        // minimum, and a paragraph without a fixed width always respects it. A continuation
        // ignores it. Otherwise the result follows whether the previous box's paragraph is a
        // continuation, and the minimum is respected when there is no such paragraph.
        if (((LayoutBox) paragraph.getLayoutBox()).getStyle().isFixed()) {
            return true;
        }
        if (!paragraph.getLayoutSpec().isWidthFixed()) {
            return false;
        }
        if (!((TextBlockNode) ((LayoutBox) paragraph.getLayoutBox()).getContainer()).isWidthFixed()) {
            return true;
        }
        if (paragraph.isContinuation()) {
            return true;
        }
        LayoutBox parentBox = (LayoutBox) ((LayoutBox) paragraph.getLayoutBox()).getPrevious();
        if (parentBox == null || !parentBox.hasParagraph()) {
            return false;
        }
        Paragraph parentPara = parentBox.getParagraph();
        return parentPara.isContinuation();
    }

    private static boolean previousHasContent(Paragraph paragraph) {
        // The first box has no predecessor and reports false. Otherwise true as soon as any node
        // of the previous box has font slot 0 set.
        if (((LayoutBox) paragraph.getLayoutBox()).isFirst()) {
            return false;
        }
        LayoutBox prev = (LayoutBox) ((LayoutBox) paragraph.getLayoutBox()).getPrevious();
        LayoutNode5 node = (LayoutNode5) prev.getFirst();
        while (node != null) {
            if (((TextProperties2) node.getProperties()).getFontSettings().getSlot(0).isSet()) {
                return true;
            }
            node = (LayoutNode5) node.getNextNode();
        }
        return false;
    }

    private static int computeBaseWidth(Paragraph paragraph) {
        int spacing = paragraph.getContentWidth();
        ViewSettings viewSettings = ((LayoutBox) paragraph.getLayoutBox()).getStyle();
        // Size mode 0 makes the style size a minimum, and mode 1 replaces the content width with
        // the size less the left indent. Example: content 300 and size 250 give 300 in mode 0, and
        // 230 in mode 1 with indent 20. Other modes keep the content width.
        switch (viewSettings.getSizeMode()) {
            case 0: {
                spacing = Math.max(viewSettings.getSize(), spacing);
                break;
            }
            case 1: {
                spacing = viewSettings.getSize() - paragraph.getLeftIndent();
                break;
            }
            default: {
                viewSettings.getSizeMode();
                break;
            }
        }
        return spacing;
    }

    static int computeContentWidth(Paragraph paragraph) {
        int base = paragraph.getContentWidth();
        // ignoreSpaces is true, so overhang here is measured from each fragment's left indent plus
        // extent, not from getOffsetX.
        int effectiveSpacing = computeOverhang(paragraph, true);
        return Math.max(base, effectiveSpacing);
    }

    static int computeWidth(Paragraph paragraph) {
        paragraph.getLayoutBox();
        int candidate = computeBaseWidth(paragraph);
        // Only size mode 1 skips the overhang, so its width is exactly the style size less the
        // indent.
        if (((LayoutBox) paragraph.getLayoutBox()).getStyle().getSizeMode() != 1) {
            candidate = Math.max(candidate, computeOverhang(paragraph, true));
        }
        return candidate;
    }

    static int computeOuterWidth(Paragraph paragraph) {
        // The outer width adds the left indent and the right margin; computeExtendedWidth differs
        // only in adding getRightExtent instead.
        return computeWidth(paragraph) + paragraph.getLeftIndent() + paragraph.getRightMargin();
    }

    static int computeExtendedWidth(Paragraph paragraph) {
        return computeWidth(paragraph) + paragraph.getLeftIndent() + paragraph.getRightExtent();
    }

    static int computeMaxExtent(Paragraph paragraph) {
        GroupLayer containerBox = (GroupLayer) paragraph.getFirstChild();
        int maxShift = 0;

        for (; containerBox != null && !containerBox.isEndMarker(); containerBox = (GroupLayer) containerBox.getNextNode()) {
            // Counts only visible children with wrap mode 0 whose next fragment is absent or lies
            // under a different parent. The result is 0 when none qualify.
            if (!((LayoutNode5) containerBox.getBlock()).isHidden()
                    && ((LayoutNode5) containerBox.getBlock()).getWrapMode() == 0
                    && (containerBox.getNextFragment() == null
                    || containerBox.getNextFragment().getParent() != containerBox.getParent())) {
                maxShift = Math.max(maxShift, containerBox.getExtent());
            }
        }

        return maxShift;
    }

    static Rectangle computeInnerBounds(Paragraph paragraph) {
        ((LayoutBox) paragraph.getLayoutBox()).ensureMeasured();
        float width = paragraph.getWidth() / 1000.0F;
        float height = paragraph.getHeight() / 1000.0F;
        StyleSlots borders = ((LayoutBox) paragraph.getLayoutBox()).getStyle().getBorders();
        // Sides 1 and 2 each take half their slot width. Example: width 10000 becomes 10.0, and
        // side widths 2 and 2 give left 1 and inner width 8.
        float left = borders.getSlotWidth(1) / 2.0F;
        float innerWidth = width - (borders.getSlotWidth(2) / 2.0F + left);
        float shift;
        // Only a last line without an open end loses the full side-3 width, used both as the y
        // shift and as a cut from the height. Only a first line then loses the full side-0 width.
        if (paragraph.isLastLine() && !paragraph.hasOpenEnd()) {
            shift = borders.getSlotWidth(3);
            height -= shift;
        } else {
            shift = 0.0F;
        }
        float innerHeight = paragraph.isFirstLine() ? height - borders.getSlotWidth(0) : height;
        return new Rectangle(left, shift, innerWidth, innerHeight);
    }

    private static boolean isExcludedKind(Paragraph paragraph) {
        // Compares only the direct parent's node type; hasExcludedAncestor looks further through
        // findByType.
        return paragraph.getParent().getNodeType() == 2048;
    }

    private static boolean hasExcludedAncestor(Paragraph paragraph) {
        return paragraph.findByType(2048) != null;
    }

    private static boolean isIndentedKind(Paragraph paragraph) {
        int flags = paragraph.getParent().getNodeType();
        // These parent types take the indent adjustments in the end-aligned and start-aligned
        // branches.
        return flags == 2 || flags == 1024 || flags == 16384;
    }

    static int computeTotalSize(TextBlockNode textBlockNode) {
        // Sums every column width, with nothing cut off the end.
        return sumRange(textBlockNode.resolveColumnWidths(), 0, 0);
    }

    static int computeAlignmentOffset(Paragraph paragraph) {
        paragraph.isPositioned();

        TextBlockNode block = (TextBlockNode) ((LayoutBox) paragraph.getLayoutBox()).getContainer();
        // A spanned block carries the width its columns have beyond this paragraph's spans.
        // Example: a total of 600 with a span sum of 400 leaves 200.
        boolean spanned = block.getSpec().isSpanned();

        int rightShift = 0;
        int blockExtra;
        if (spanned) {
            blockExtra = computeTotalSize(block) - computeSpanSum((LayoutBox) paragraph.getLayoutBox());
        } else {
            blockExtra = 0;
        }

        int alignment = ((LayoutBox) paragraph.getLayoutBox()).getStyle().getAlignment();
        switch (alignment) {
            // Centre alignment adds half the extra to the block's centre offset, so the 200
            // example adds 100.
            case 1: {
                int totalLeft = block.getCenterOffset();
                blockExtra /= 2;
                return totalLeft + blockExtra;
            }
            case 2: {
                // An indented kind with no anchor, or an anchor of type 21537, shifts the end
                // position by the paragraph's gap minus the block's gap. Justified boxes use start
                // gaps and others use start indents.
                if (isIndentedKind(paragraph)
                        && (paragraph.getAnchor() == null || paragraph.getAnchor().getType() == 21537)) {
                    int blockGap;
                    int paragraphGap;
                    if (((LayoutBox) paragraph.getLayoutBox()).isJustified()) {
                        blockGap = LayoutMath3.getStartGap((LayoutNode5) ((LayoutBox) block.getFirst()).getFirst());
                        paragraphGap = LayoutMath3.getStartGap((LayoutNode5) ((LayoutBox) paragraph.getLayoutBox()).getFirst());
                    } else {
                        blockGap = ((TextProperties2) ((LayoutNode5) ((LayoutBox) block.getFirst()).getFirst()).getProperties()).getStartIndent();
                        paragraphGap = ((TextProperties2) ((LayoutNode5) ((GroupLayer) paragraph.getFirstChild()).getBlock()).getProperties()).getStartIndent();
                    }
                    rightShift = paragraphGap - blockGap;
                }
                return block.getEndOffset() + rightShift + blockExtra;
            }
            // Start alignment returns the block's default offset alone, without the span extra.
            default: {
                return block.getDefaultOffset();
            }
        }
    }

    private static boolean ensureLayoutPrepared(Paragraph paragraph) {
        paragraph.getLayoutBox();
        paragraph.getParent();
        paragraph.getWidth();
        return true;
    }

    /**
     * computeX mirrors these paragraphs through resolveX.
     */
    static boolean isUnanchoredLeading(Paragraph paragraph) {
        return paragraph.getAnchor() == null && ((LayoutBox) paragraph.getLayoutBox()).isLeading();
    }

    /**
     * Only types 2 and 16384 can be rotated. A 16384 frame without a child block of type 2 counts
     * as not rotated. The text is rotated when the story of the block lays its text out
     * vertically (text direction 1 or 4).
     */
    static boolean isRotatedText(Paragraph paragraph) {
        CompositeLayoutEntity fontContext = paragraph.getParent();
        int fontFlags = fontContext.getNodeType();
        LayoutEntity block = null;
        if (fontFlags == 2) {
            block = fontContext;
        } else if (fontFlags == 16384) {
            // The loop stops at the first child of node type 2; later children are not examined.
            for (LayoutEntity child = fontContext.getFirstChild(); child != null && block == null; child = child.getNextNode()) {
                if (child.getNodeType() == 2) {
                    block = child;
                }
            }
        }
        if (block == null) {
            return false;
        }
        // tryCast gives null when the container is not a TextColumnLayout, and that case counts as
        // not rotated.
        TextColumnLayout story = Casts.tryCast(block.getContainer(), TextColumnLayout.class);
        if (story == null) {
            return false;
        }
        int direction = ((ParagraphProperties4) story.getStyle()).getTextDirectionValue();
        return direction == 1 || direction == 4;
    }

    static int computeMinIndent(LayoutBox layoutBox) {
        // The first box gives 0. Otherwise the result is the smallest indent level among this box
        // and every box after it, and the walk stops early once it reaches 0. Example: levels 3,
        // then 2 and 4, give 2.
        if (layoutBox.isFirst()) {
            return 0;
        }
        int residual = layoutBox.getIndentLevel();
        LayoutBox arg = (LayoutBox) layoutBox.getNext();
        while (arg != null && residual != 0) {
            residual = Math.min(residual, arg.getIndentLevel());
            arg = (LayoutBox) arg.getNext();
        }
        return residual;
    }

    private static boolean shouldClamp(Paragraph paragraph) {
        // Only paragraphs with a fixed width are clamped. Among them, a leading box in column 0
        // always is, and the others only when their text is rotated.
        if (!paragraph.getLayoutSpec().isWidthFixed()) {
            return false;
        }
        LayoutBox parentBox = (LayoutBox) paragraph.getLayoutBox();

        if (parentBox.isLeading() && ((LayoutBox) paragraph.getLayoutBox()).getColumnIndex() == 0) {
            return true;
        }

        return isRotatedText(paragraph);
    }

    static int computeX(Paragraph paragraph) {
        ensureLayoutPrepared(paragraph);
        TextBlockNode block = (TextBlockNode) ((LayoutBox) paragraph.getLayoutBox()).getContainer();

        int result;

        // A positioned paragraph takes its outer offset inside the parent's content area. That
        // offset is mirrored when the paragraph is unanchored and leading.
        if (paragraph.isPositioned()) {
            result = computeOuterOffset(paragraph, paragraph.getParent().getLeftPadding(), (paragraph.getParent().getWidth() - paragraph.getParent().getRightPadding()));
            if (isUnanchoredLeading(paragraph)) {
                result = resolveX(paragraph, result);
            }
        } else {
            boolean isRealListItem = paragraph.getLayoutSpec().isWidthFixed()
                    && paragraph.getAnchor() == null
                    && !hasExcludedAncestor(paragraph);

            // A fixed-width, unanchored paragraph without an excluded ancestor lines up with the
            // first paragraph of its container's first box. A leading box ends on that paragraph's
            // right edge, and any other box starts at its left edge.
            if (isRealListItem) {
                Paragraph innerPara = ((LayoutBox) ((TextBlockNode) ((LayoutBox) paragraph.getLayoutBox()).getContainer()).getFirst()).firstAsBox();

                if (((LayoutBox) paragraph.getLayoutBox()).isLeading()) {
                    result = innerPara.getRightEdge() - paragraph.getWidth();
                } else {
                    result = innerPara.getLeftEdge();
                }
            } else {
                int listOffset = computeAlignmentOffset(paragraph);
                int listPad;

                // The last line uses the block's separate last-line offset; all other lines share
                // getLineOffset.
                if (paragraph.isLastLine()) {
                    listPad = block.getLastLineOffset();
                } else {
                    listPad = block.getLineOffset();
                }

                if (!isUnanchoredLeading(paragraph)) {
                    result = listPad + listOffset;
                } else {
                    result = resolveX(paragraph, listPad + listOffset);
                }
            }
        }

        return result;
    }

    static int computeSpanSum(LayoutBox layoutBox) {
        // Sums the widths from the start span, leaving the end span's count of trailing columns
        // out. Example: [100, 200, 300, 400] with start 1 and end 1 gives 500.
        int[] spans = ((TextBlockNode) layoutBox.getTextBlockNode()).resolveColumnWidths();
        int start = layoutBox.getStartSpan();
        int clipTop = layoutBox.getEndSpan();
        return sumRange(spans, start, clipTop);
    }

    static int computeSpanSumFromRoot(LayoutBox layoutBox) {
        // Sums from column 0 and drops as many trailing columns as the minimum indent. Example:
        // [100, 200, 300] with indent 1 gives 300.
        int lsv = computeMinIndent(layoutBox);
        int[] spans = ((TextBlockNode) layoutBox.getTextBlockNode()).resolveColumnWidths();
        int clipTop = 0;
        return sumRange(spans, clipTop, lsv);
    }

    static int sumRange(int[] spans, int start, int clipTop) {
        // The range is start up to spans.length - clipTop, with the end excluded. An empty range,
        // or a clip of at least the length, gives 0. Example: [5, 7, 9] with start 0 and clip 1
        // gives 12.
        int end = spans.length - clipTop;
        int sum = 0;
        while (start < end) {
            sum += spans[start];
            start++;
        }
        return sum;
    }

    static int getIntrinsicWidth(LayoutBox layoutBox) {
        return ((LayoutNode5) layoutBox.getLast()).getIntrinsicWidth();
    }

    static int computeMaxPosition(Paragraph paragraph, int maxWidth) {
        paragraph.isFirstLine();
        // The room is the given width less the paragraph's horizontal insets.
        int contentSize = maxWidth - paragraph.getHorizontalInsets();
        // anchored paragraphs are not limited by the available width
        if (paragraph.getAnchor() != null) {
            // The large value keeps any later min with contentSize from ever choosing it.
            contentSize = 0x3FFFFFFF;
        }

        ViewSettings vs = ((LayoutBox) paragraph.getLayoutBox()).getStyle();

        switch (vs.getSizeMode()) {
            // Mode 1 returns the style size. For a paragraph without a fixed width, a size beyond
            // the room is cut to the room, plus the overflow allowance when the previous box has
            // content. Example: size 500, room 400 and allowance 20 give 420, or 400 without
            // content.
            case 1: {
                int viewportWidth = vs.getSize();
                if (!paragraph.getLayoutSpec().isWidthFixed() && viewportWidth > contentSize) {
                    if (previousHasContent(paragraph)) {
                        viewportWidth = contentSize + paragraph.getOverflowAllowance();
                    } else {
                        viewportWidth = contentSize;
                    }
                }
                return viewportWidth;
            }
            default: {
                // Other modes take the left indent plus the content width. Mode 0 also tries the
                // indent plus the style size, capped at the room unless the width is both fixed
                // and locked. Example: indent 10, width 100, size 300 and room 200 give max(110,
                // 200) = 200.
                int defaultLayout = paragraph.getLeftIndent() + computeContentWidth(paragraph);
                if (vs.getSizeMode() == 0) {
                    int fixedLayout = paragraph.getLeftIndent() + vs.getSize();
                    if (!paragraph.getLayoutSpec().isWidthFixed() || !paragraph.isWidthLocked()) {
                        fixedLayout = Math.min(contentSize, fixedLayout);
                    }
                    defaultLayout = Math.max(defaultLayout, fixedLayout);
                }
                return defaultLayout;
            }
        }
    }

    static int computeOverhang(Paragraph paragraph, boolean ignoreSpaces) {
        int effectiveSpaceLeft = 0;
        GroupLayer cb = (GroupLayer) paragraph.getFirstChild();
        while (cb != null && !cb.isEndMarker()) {
            // Only visible children with wrap mode 3 count. collectBounds fills the two holders,
            // and the first one, dc, is the fragment measured.
            if (((LayoutNode5) cb.getBlock()).getWrapMode() == 3 && !((LayoutNode5) cb.getBlock()).isHidden()) {
                ArrayAccessor previous = new ArrayAccessor<>(null);
                ArrayAccessor wrapper = new ArrayAccessor<>(null);
                LayoutUtil.collectBounds(cb, previous, wrapper);
                GroupLayer dc = (GroupLayer) previous.get();
                GroupLayer last = (GroupLayer) wrapper.get();
                last.getParent();
                last.getParent();
                dc.getParent();

                int x;
                if (ignoreSpaces) {
                    // The cast needs dc's parent to be a Paragraph. With ignoreSpaces, x is that
                    // paragraph's left indent plus dc's extent; otherwise x is
                    // LayoutMath3.getOffsetX(dc).
                    x = ((Paragraph) dc.getParent()).getLeftIndent() + dc.getExtent();
                } else {
                    x = LayoutMath3.getOffsetX(dc);
                }

                int rightSpace = paragraph.getX() - ((Paragraph) dc.getParent()).getX();

                // Example: position 10, x 150, paragraph x values 300 and 200 (rightSpace 100) and
                // left indent 20 give 40. The result is the largest over all qualifying children
                // and never below 0.
                effectiveSpaceLeft = Math.max(effectiveSpaceLeft, dc.getPosition() + x - rightSpace - paragraph.getLeftIndent());
            }

            cb = (GroupLayer) cb.getNextNode();
        }

        return effectiveSpaceLeft;
    }

    /**
     * The inner box of the row part, inside half the borders (see computeInnerBounds), where its
     * shading is drawn.
     */
    static Rectangle getContentRect(Paragraph paragraph) {
        return computeInnerBounds(paragraph);
    }

    /**
     * The extent the row part cannot go below: that of its tallest visible cell part (see
     * computeMaxExtent).
     */
    static int computeMinExtent(Paragraph paragraph) {
        return computeMaxExtent(paragraph);
    }

    /**
     * The left edge of the row part within the free interval [start, end] of its line, as its row
     * aligns it (style alignment 1 centre, 2 right, else left); a row wider than the interval
     * starts at its start.
     */
    static int computeLeftIn(Paragraph paragraph, int start, int end) {
        // A row at least as wide as the interval starts at start. Example: [0, 500], width 200 and
        // alignment 1 give room 300 and a left edge of 150.
        int room = end - start - paragraph.getWidth();
        if (room <= 0) {
            return start;
        }
        int alignment = ((LayoutBox) paragraph.getLayoutBox()).getStyle().getAlignment();
        return start + (alignment == 1 ? room / 2 : alignment == 2 ? room : 0);
    }

    /** The mirror of a left offset within [start, end] for a right-to-left row: where its end stands. */
    static int computeOuterEndIn(Paragraph paragraph, int offset, int start, int end) {
        // Example: offset 50 in [0, 500] with width 200 gives 500 - 50 - 200 = 250.
        return end - (offset - start) - paragraph.getWidth();
    }

    /** The outer offset of the row part within its container's content width (computeOuterOffset). */
    static int computeOuterStartIn(Paragraph paragraph) {
        CompositeLayoutEntity container = paragraph.getParent();
        // The content width runs from the container's left padding to its width minus its right
        // padding.
        return computeOuterOffset(paragraph, container.getLeftPadding(), container.getWidth() - container.getRightPadding());
    }
}
