/*
 * Lays out and visits the comment balloons that belong to one block box. The items come from the
 * root's forward and backward link maps, keyed by this node. layoutItems sorts the forward items
 * and measures each one at full height. It then shortens lines from the last one backwards until
 * the total fits between the box's limits, and places the lines in order along the balloon area.
 * The side of that area follows the default locale's writing direction, read once at construction.
 * accept walks the box's sides, shapes and lines to a visitor, each group opened by its own
 * marker.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.IntRect;
import app.core.Lists;
import app.core.MapUtils;
import app.core.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class ObjectLayout
extends DetailEvent {
    /**
     * In this class only hasFrame reads it.
     */
    Document owner;
    private boolean rtl;
    /**
     * getLayoutHelper computes it once from the node and reuses it after that; nothing in this
     * class clears it.
     */
    private BorderFrame cachedLayout;
    /** The view transform of the page while comment balloons are shown (OverlayRenderer); null until set. */
    private app.core.FloatMatrix transform;

    final app.core.FloatMatrix getTransform() {
        return this.transform;
    }

    final void setTransform(app.core.FloatMatrix transform) {
        this.transform = transform;
    }


    ObjectLayout(Document owner, LayoutEntity node) {
        super(node);
        this.owner = owner;
        // Read only once, so changing the default locale afterwards does not move this layout's
        // balloons.
        this.rtl = isRightToLeftLocale();
    }

    /**
     * True when the default locale writes right to left (Arabic, Persian, Hebrew, Urdu and the
     * like): the balloon area then stands on the left of the page.
     */
    private static boolean isRightToLeftLocale() {
        // Only the language code is compared and the region is ignored; Java's older codes for
        // Hebrew and Yiddish are listed next to the current ones.
        String language = java.util.Locale.getDefault().getLanguage();
        switch (language) {
            case "ar":
            case "fa":
            case "he":
            case "iw":
            case "ur":
            case "yi":
            case "ji":
            case "ps":
            case "sd":
            case "ug":
            case "dv":
            case "ckb":
                return true;
            default:
                return false;
        }
    }

    /** A comment anchored to a commented range (it has a range start). */
    private static boolean isAnchored(SpanComment comment) {
        return comment.getParentSpan2() != null;
    }

    /**
     * Start of the balloon area. In right-to-left it is the right padding minus textSize and
     * pageWidth; otherwise it is the left padding plus textSize. For example, left padding 1000
     * and textSize 200 give 1200.
     */
    private int availableWidth() {
        if (this.rtl) {
            return ((BlockBox)this.node).getRightPadding() - PositionedItem.textSize - PositionedItem.pageWidth;
        }
        return ((BlockBox)this.node).getLeftPadding() + PositionedItem.textSize;
    }

    /**
     * True in primary mode when the source has entries, or in secondary mode when the source count
     * is exactly 1. hasItems uses this so that a layout without items still counts.
     */
    private boolean needsSpacing() {
        MarkupSource sourceData = this.node.getData().getSourceData();
        boolean hasEntries = sourceData.getEntries().size() != 0;
        if (this.node.getData().isPrimaryMode() && hasEntries) {
            return true;
        }
        return this.node.getData().isSecondaryMode() && sourceData.getCount() == 1;
    }

    /**
     * Backward-linked items of this node, with a freshly built empty list as the fallback.
     */
    private ArrayList<PositionedItem> getTrailingItems() {
        return MapUtils.mapGetOrDefault(this.node.getRoot().getBackwardLinks(), this.node, new ArrayList<>());
    }

    /**
     * Forward-linked items of this node; layoutItems sorts, measures and places these.
     */
    private ArrayList<PositionedItem> getLeadingItems() {
        return MapUtils.mapGetOrDefault(this.node.getRoot().getForwardLinks(), this.node, new ArrayList<>());
    }

    /**
     * Shortens a line to fit targetHeight by walking its runs. At the first run whose bottom
     * (offset + height + border) passes the target, the line ends after the previous run and
     * resumes at this one. For example, runs of height 100 at offsets 0, 100 and 200, border 10,
     * target 250: the state becomes the third run and the height becomes 210. If the very first
     * run overflows, it is kept whole, and the state moves to the run after it, or null.
     */
    private static void trimLine(PositionedItem positionedItem, int targetHeight) {
        RunIterator runIterator;
        // A line already within the target is left alone.
        if (positionedItem.getHeight() <= targetHeight) {
            return;
        }
        int end = -1;
        runIterator = new RunIterator(positionedItem);
        while (runIterator.advance()) {
            CompositeLayoutEntity currentElement = runIterator.getCurrent();
            int currentTarget = runIterator.getOffset() + currentElement.getHeight() + positionedItem.getBorderWidth();
            if (currentTarget > targetHeight) {
                if (end == -1) {
                    if (runIterator.advance()) {
                        positionedItem.setLayoutState(runIterator.getCurrent());
                    } else {
                        positionedItem.setLayoutState(null);
                    }
                    positionedItem.setHeight(currentTarget);
                    return;
                }
                positionedItem.setLayoutState(currentElement);
                positionedItem.setHeight(end + positionedItem.getBorderWidth());
                return;
            }
            end = runIterator.getOffset() + currentElement.getHeight();
        }
    }

    /**
     * accept calls this before each group, so the visitor gets a kind count followed by a new
     * block.
     */
    private static void writeMarker(NodeVisitor6 visitor, int kind) {
        visitor.visitCount(kind);
        visitor.beginBlock();
    }

    /**
     * Splits a surface's boxes into two lists. Boxes whose start's parent handler supports floats
     * go to anchored and the others to inline; boxes of type 25604 are skipped. A null surface
     * adds nothing.
     */
    private static void collectShapes(ArrayList<LayoutBox2> anchored, ArrayList<LayoutBox2> inline, FloatSurface rootSegment) {
        if (rootSegment != null) {
            for (LayoutBox2 lineInfo : rootSegment) {
                if (lineInfo.getType() == 25604) continue;
                if (lineInfo.getStart().getParentHandler().supportsFloats()) {
                    Lists.addAndGetIndex(anchored, lineInfo);
                    continue;
                }
                lineInfo.getStart().getParentHandler();
                Lists.addAndGetIndex(inline, lineInfo);
            }
        }
    }

    /**
     * Sets each line's height to its last run's end position plus its border, and returns the sum;
     * fitLines takes that sum as its starting total.
     */
    private static int stretchLines(ArrayList<PositionedItem> lines) {
        int totalHeight = 0;
        Iterator<PositionedItem> iterator = lines.iterator();
        while (iterator.hasNext()) {
            RunIterator runIterator;
            PositionedItem lineInfo = iterator.next();
            runIterator = new RunIterator(lineInfo);
            runIterator.advanceToEnd();
            lineInfo.setHeight(runIterator.endPosition() + lineInfo.getBorderWidth());
            totalHeight += lineInfo.getHeight();
        }
        return totalHeight;
    }

    /**
     * Runs the walker over every line and sets a provisional height, the walker offset plus the
     * border; stretchLines then sets the height again from the run positions.
     */
    private static void measureLines(ArrayList<PositionedItem> lines) {
        ElementWalker renderer = new ElementWalker();
        Iterator<PositionedItem> iterator = lines.iterator();
        while (iterator.hasNext()) {
            PositionedItem lineInfo = iterator.next();
            renderer.start(lineInfo, 0x3FFFFFFF, true, false);
            lineInfo.setHeight(renderer.getOffset() + lineInfo.getBorderWidth());
        }
    }

    /**
     * Takes shapes from both the top box and the bottom box, then sorts each list with
     * NodeOrderComparator before accept visits it.
     */
    private void collectAll(ArrayList<LayoutBox2> anchored, ArrayList<LayoutBox2> inline) {
        ObjectLayout.collectShapes(anchored, inline, ((BlockBox)this.node).getTopBox(false));
        ObjectLayout.collectShapes(anchored, inline, ((BlockBox)this.node).ensureBottomBox(false));
        NodeOrderComparator.sortByOrder(anchored);
        NodeOrderComparator.sortByOrder(inline);
    }

    /**
     * Works from the last line backwards while the total exceeds availableHeight. slice is each
     * line's even share of the space, and only lines taller than slice are trimmed. The step is
     * the smaller cut of two: down to slice, or just enough to remove the overflow. For example,
     * available 300 and heights 50, 200, 150 (total 400, slice 100): the last line goes to 100
     * (total 350), then the middle one goes to 150 (total 300), and the loop stops.
     */
    private static int fitLines(ArrayList<PositionedItem> lines, int totalHeight, int availableHeight) {
        if (lines != null) {
            lines.size();
        }
        int slice = availableHeight / lines.size();
        int index = lines.size() - 1;
        while (index >= 0 && totalHeight > availableHeight) {
            PositionedItem position = lines.get(index);
            int height = position.getHeight();
            if (height > slice) {
                int step = Math.max(slice - height, availableHeight - totalHeight);
                ObjectLayout.trimLine(position, height + step);
            }
            // Adds the real change, which can be smaller than the step because trimLine cuts only
            // at run boundaries and keeps an oversized first run.
            totalHeight += position.getHeight() - height;
            --index;
        }
        return totalHeight;
    }

    /**
     * setX receives the stacking position and setY receives the fixed startX. Each line goes at
     * the later of its own page offset and the end of the previous line. If the remaining length
     * would pass maxX, the line is pulled back, but never before the previous end. For example,
     * say lineGap is 50, maxX is 1000, two lines are 250 each and remaining is 550: the first
     * line, at offset 600, moves back to 450. The second line, at offset 700, goes at 750 and ends
     * at 1000.
     */
    private static void positionLines(ArrayList<PositionedItem> lines, int startX, int remainingHeight, int maxX) {
        int x = 0;
        int index = 0;
        while (index < lines.size()) {
            PositionedItem lineInfo = lines.get(index);
            int currentX = Math.max(lineInfo.getPageOffset2(), x);
            int proposedX = currentX + remainingHeight;
            if (proposedX > maxX) {
                currentX = Math.max(currentX - (proposedX - maxX), x);
            }
            int segmentWidth = lineInfo.getHeight() + PositionedItem.lineGap;
            remainingHeight -= segmentWidth;
            x = currentX + segmentWidth;
            lineInfo.setX(currentX);
            lineInfo.setY(startX);
            ++index;
        }
    }

    /**
     * Fixed cross position shared by every line: availableWidth plus padding in right-to-left,
     * otherwise plus lineHeight.
     */
    private int getStartX() {
        int x = this.availableWidth();
        x += this.isRtl() ? PositionedItem.padding : PositionedItem.lineHeight;
        return x;
    }

    final boolean isRtl() {
        return this.rtl;
    }

    /**
     * The balloon area starts at availableWidth, is pageWidth wide and spans the node's full
     * height.
     */
    final Rectangle createBounds() {
        return CoordinateCodec.toRectangle(new IntRect(this.availableWidth(), 0, PositionedItem.pageWidth, this.node.getHeight()));
    }

    final boolean hasFrame() {
        return this.owner.getFrameShape() != null;
    }

    /**
     * Needs source entries and also at least one forward-linked item.
     */
    final boolean hasLeadingItems() {
        ObjectLayout objectLayout = this;
        return (objectLayout.node.getData().getSourceData().getEntries().size() == 0 ? false : true) && objectLayout.getLeadingItems() != null && objectLayout.getLeadingItems().size() > 0;
    }

    /**
     * A layout counts as having items when it has content, has leading items, or needs spacing.
     */
    final boolean hasItems() {
        return this.hasContent(false) || this.hasLeadingItems() || this.needsSpacing();
    }

    /**
     * There are n-1 gaps between n lines. The space between the box's right and left limits, minus
     * those gaps, is what the lines' own heights must fit into. positionLines then gets the fitted
     * total plus the gaps as the remaining length, with the left limit as the bound.
     */
    final void layoutItems() {
        if (!this.hasContent(true) && !this.hasLeadingItems()) {
            return;
        }
        ArrayList<PositionedItem> leadingItems = this.getLeadingItems();
        // Sorted in place before measuring, so fitLines trims the items that come last in
        // NodeComparator2 order first.
        Collections.sort(leadingItems, new NodeComparator2());
        ObjectLayout.measureLines(leadingItems);
        int totalHeight = ObjectLayout.stretchLines(leadingItems);
        int gaps = (leadingItems.size() - 1) * PositionedItem.lineGap;
        int availableHeight = ((BlockBox)this.node).computeLeftLimit(false) - ((BlockBox)this.node).computeRightLimit(false) - gaps;
        totalHeight = ObjectLayout.fitLines(leadingItems, totalHeight, availableHeight);
        ObjectLayout.positionLines(leadingItems, this.getStartX(), totalHeight + gaps, ((BlockBox)this.node).computeLeftLimit(false));
    }

    /**
     * Forward items that are anchored to a range are added only when hasLeadingItems holds;
     * unanchored ones only when hasContent(false) holds. Every backward-linked item is added after
     * them, as long as the outer check passes.
     */
    final Iterable<PathDrawable> getItems() {
        ArrayList<PathDrawable> drawables = new ArrayList<PathDrawable>();
        if (this.hasContent(false) || this.hasLeadingItems()) {
            Iterator<PositionedItem> iterator = this.getLeadingItems().iterator();
            while (iterator.hasNext()) {
                PositionedItem item = iterator.next();
                PathDrawable drawable = new PathDrawable(item);
                if (isAnchored(drawable.getShape()) && this.hasLeadingItems()) {
                    Lists.addAndGetIndex(drawables, drawable);
                }
                if (isAnchored(drawable.getShape()) || !this.hasContent(false)) continue;
                Lists.addAndGetIndex(drawables, drawable);
            }
            Iterator<PositionedItem> iterator2 = this.getTrailingItems().iterator();
            while (iterator2.hasNext()) {
                PositionedItem item = iterator2.next();
                Lists.addAndGetIndex(drawables, new PathDrawable(item));
            }
        }
        return drawables;
    }

    final BorderFrame getLayoutHelper() {
        if (this.cachedLayout == null) {
            this.cachedLayout = BoxBuilder.computeBounds((BlockBox)this.node);
        }
        return this.cachedLayout;
    }

    /**
     * Between leavePb and enterPb, each group follows its own marker: the left and right sides,
     * the inline shapes, the lines and the anchored shapes. The 0x200000 group visits nothing
     * itself and only calls refreshTopItems; a final marker closes the sequence. refreshLeftItems
     * runs before the sides are visited.
     */
    @Override
    final void accept(NodeVisitor6 visitor) {
        visitor.leavePb(this);
        ((BlockBox)this.node).refreshLeftItems();
        ObjectLayout.writeMarker(visitor, 0x80000);
        if (((BlockBox)this.node).getLeftSide() != null) {
            new BoundedShape(((BlockBox)this.node).getLeftSide(), (BlockBox)this.node).accept(visitor);
        }
        if (((BlockBox)this.node).getRightSide() != null) {
            new BoundedShape(((BlockBox)this.node).getRightSide(), (BlockBox)this.node).accept(visitor);
        }
        ObjectLayout.writeMarker(visitor, 0x100000);
        ArrayList<LayoutBox2> anchored = new ArrayList<LayoutBox2>();
        ArrayList<LayoutBox2> inline = new ArrayList<LayoutBox2>();
        this.collectAll(anchored, inline);
        DetailEvent.visitShapes(visitor, inline);
        ObjectLayout.writeMarker(visitor, 0x200000);
        ((BlockBox)this.node).refreshTopItems();
        ObjectLayout.writeMarker(visitor, 0x400000);
        for (BlockNode2 blockNode2 : ((BlockBox)this.node).collectLinesBetween(null, null)) {
            new SectionRange(blockNode2, 0L, 0).accept(visitor);
        }
        ObjectLayout.writeMarker(visitor, 0x800000);
        DetailEvent.visitShapes(visitor, anchored);
        ObjectLayout.writeMarker(visitor, 0x1000000);
        visitor.enterPb(this);
    }

    /**
     * The layout has no horizontal extent of its own; getLeft and getRight both return 0.
     */
    @Override
    final float getLeft() {
        return 0.0f;
    }

    @Override
    final float getRight() {
        return 0.0f;
    }

    /**
     * Always false when the source count is 0. Otherwise it is true with any forward item and,
     * unless checkLeading is set, also true with any backward item. For example, count 2, no
     * forward items and one backward item make hasContent(false) true and hasContent(true) false.
     */
    final boolean hasContent(boolean checkLeading) {
        this.node.getData();
        if (this.node.getData().getSourceData().getCount() == 0) {
            return false;
        }
        if (this.getLeadingItems().size() > 0) {
            return true;
        }
        if (checkLeading) {
            return false;
        }
        return this.getTrailingItems().size() > 0;
    }

    /**
     * textSize plus pageWidth, minus the padding on the balloon side, divided by 1000. For
     * example, 200 + 3000 - 1000 = 2200 gives 2.2.
     */
    final float getOffset() {
        int offset = PositionedItem.textSize + PositionedItem.pageWidth - (this.rtl ? ((BlockBox)this.node).getRightPadding() : ((BlockBox)this.node).getLeftPadding());
        return (float)offset / 1000.0f;
    }
}
