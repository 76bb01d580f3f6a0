/*
 * Accumulates the vertical extents of one line from the spans placed on it. layoutLine walks
 * backwards from a span through its preceding siblings, sorting each by tag code into placed
 * spans, an anchor candidate, a fallback, inline items and a trailing item. It then feeds the
 * chosen spans into updateExtents and updateMaxHeight. Those methods track the first, widest-right
 * and widest-left spans and recompute leftBound and rightBound from them. The margin, border and
 * padding fields are set outside this code and are summed by the span getters into the line's
 * total height.
 */
package app.layout2;

import app.core.Lists;
import app.core.Casts;
import java.util.ArrayList;
import java.util.Iterator;

final class LineAlignmentState implements Cloneable {
    /**
     * Derived from the widest-right span's maximum content width plus its alignment offset, and
     * never negative.
     */
    int leftBound;
    /**
     * Derived from the widest-left span's minimum content width minus its alignment offset, and
     * never negative.
     */
    int rightBound;
    int maxHeight;
    int marginTop;
    int borderTop;
    int paddingTop;
    int marginBottom;
    int borderBottom;
    int paddingBottom;
    int marginRight;
    private Span firstItem;
    private Span maxRightItem;
    private Span maxLeftItem;
    /**
     * Once a float block has been placed, reset does not clear this flag, so only later float
     * blocks or spans larger than the current bounds are added.
     */
    private boolean floatSeen;

    /**
     * Object.clone gives a shallow copy: the int fields are copied, and the Span references are
     * shared with the original.
     */
    private Object cloneState() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void updateMaxHeight(Span span) {
        if (span.getIntrinsicWidth() > this.maxHeight) {
            this.maxHeight = span.getIntrinsicWidth();
        }

    }

    /**
     * The first span sets all three tracked spans and gets zero offsets, so the bounds become its
     * own content widths. A later span replaces firstItem when its maxWidth plus minWidth is
     * larger, and the offsets below are measured against that updated first item. For example,
     * with line mode 0, a first item of maxWidth 10 and a span of maxWidth 6 give an offset of 4.
     */
    private void updateExtents(Span span) {
        int rightOffset = 0;
        int leftOffset = 0;
        if (this.firstItem == null) {
            this.firstItem = span;
            this.maxLeftItem = span;
            this.maxRightItem = span;
        } else {
            if (span.getMaxWidth() + span.getMinWidth() > this.getFirstOffset() + this.getFirstWidth()) {
                this.firstItem = span;
            }

            leftOffset = this.getAlignOffset(span);
            rightOffset = this.getAlignOffset(this.maxRightItem);
            int currentLeftOffset = this.getAlignOffset(this.maxLeftItem);
            // The span becomes the widest-right span when its shifted maximum content width
            // exceeds the current one; the right offset then follows it.
            if (span.getMaxContentWidth() + leftOffset > this.getRightLimit() + rightOffset) {
                this.maxRightItem = span;
                rightOffset = leftOffset;
            }

            // Otherwise the left offset stays with the existing widest-left span, so rightBound is
            // recomputed from that span.
            if (span.getMinContentWidth2() - leftOffset > this.getLeftLimit() - currentLeftOffset) {
                this.maxLeftItem = span;
            } else {
                leftOffset = currentLeftOffset;
            }
        }

        this.leftBound = Math.max(this.getRightLimit() + rightOffset, 0);
        this.rightBound = Math.max(this.getLeftLimit() - leftOffset, 0);
    }

    /**
     * Extents are updated before the height. updateMaxHeight keeps the largest intrinsic width
     * seen.
     */
    private void addItem(Span span) {
        this.updateExtents(span);
        this.updateMaxHeight(span);
    }

    private void placeFloat(Span span) {
        // A span is taken when its float status matches floatSeen, or when its two content widths
        // together exceed the current bounds. The first float block clears everything collected so
        // far before it is added.
        if (this.floatSeen == span.isFloatBlock2()
                || span.getMaxContentWidth() + span.getMinContentWidth2() > this.leftBound + this.rightBound) {
            if (span.isFloatBlock2() && !this.floatSeen) {
                this.reset();
                this.floatSeen = true;
            }

            this.addItem(span);
        }

    }

    /**
     * True only when the span has the wrap flag and a next sibling, its previous sibling is not
     * the table context's first child, and the next sibling is a field of kind 57.
     */
    private static boolean isAfterFloat(Span span) {
        if (span.hasWrapFlag() && span.getNextSibling() != null) {
            if (span.getPreviousSibling() == span.getTableContext().getFirstChild()) {
                return false;
            } else {
                FieldNode field = Casts.castOrNull((Span) span.getNextSibling(), FieldNode.class);
                return field != null && field.getFieldKind() == 57;
            }
        } else {
            return false;
        }
    }

    /**
     * Only a field of kind 70 changes the side: the field that is its own separator node sets it
     * to true, and the field that is its own primary node sets it to false. Anything else keeps
     * the incoming value.
     */
    private static boolean resolveFloatSide(Span span, boolean floatSide) {
        FieldNode field = Casts.castOrNull(span, FieldNode.class);
        if (field != null && field.getFieldKind() == 70) {
            if (field.getSeparatorNode() == field) {
                floatSide = true;
            } else if (field.getPrimaryNode() == field) {
                floatSide = false;
            }
        }

        return floatSide;
    }

    private int getLeftLimit() {
        return this.maxLeftItem == null ? 0 : this.maxLeftItem.getMinContentWidth2();
    }

    private int getRightLimit() {
        return this.maxRightItem == null ? 0 : this.maxRightItem.getMaxContentWidth();
    }

    private int getFirstWidth() {
        return this.firstItem == null ? 0 : this.firstItem.getMinWidth();
    }

    private int getFirstOffset() {
        return this.firstItem == null ? 0 : this.firstItem.getMaxWidth();
    }

    /**
     * Margins, borders, padding and floatSeen are left untouched.
     */
    private void reset() {
        this.leftBound = 0;
        this.rightBound = 0;
        this.maxHeight = 0;
        this.firstItem = null;
        this.maxLeftItem = null;
        this.maxRightItem = null;
    }

    static int computeTabOffset(Span span) {
        ((TextStyle2) ((ContainerBox) span.getLayoutRun().getContainer()).getStyle()).resolve();

        // With line mode 0, ascent 800 and height 1000, the adjusted result is -800 + 600 = -200.
        // With line mode 1 and line height 1200, the result is 600 - 400 = 200, or 500 when
        // adjusted. Both use integer arithmetic.
        LayoutRun run = span.getLayoutRun();
        ContainerBox container = (ContainerBox) run.getContainer();
        TextStyle2 style = (TextStyle2) container.getStyle();
        // Word 2013 layout (compatibility mode 15 and up) shifts the tab by a share of the line height.
        boolean adjusted = span.getDocument().getSettings().getFormatOptions().isStrict();
        int lineMode = style.getLineMode();
        int height = style.getHeight();
        int ascent = span.getDocument().getFontInfo().getRoundedAscent();
        int lineHeight = span.getDocument().getLineHeight();
        switch(lineMode) {
            case 0:
                return adjusted ? -ascent + (int)((float)height * 0.6F) : -ascent;
            case 1:
                int centered = lineHeight / 2 - ascent / 2;
                return adjusted ? centered + (int)((float)height * 0.3F) : centered;
            case 2:
            default:
                return 0;
            case 3:
                return lineHeight / 2;
        }
    }

    final int getOuterWidth() {
        return this.marginTop + this.getInnerWidth() + this.marginRight;
    }

    /**
     * Shifts a span to line up with the first item by line mode. In mode 0 the shift is the
     * difference in maxWidth, in mode 1 half the maxWidth difference less half the minWidth
     * difference, and in mode 3 half the minWidth difference; every other mode gives 0.
     */
    final int getAlignOffset(Span span) {
        TextStyle2 style = (TextStyle2) ((ContainerBox) span.getLayoutRun().getContainer()).getStyle();
        switch (style.getLineMode()) {
            case 0:
                return this.getFirstOffset() - span.getMaxWidth();
            case 1:
                return (this.getFirstOffset() - span.getMaxWidth()) / 2 - (this.getFirstWidth() - span.getMinWidth()) / 2;
            case 2:
            default:
                return 0;
            case 3:
                return (span.getMinWidth() - this.getFirstWidth()) / 2;
        }
    }

    /**
     * A null span does nothing. Because the walk goes backwards, anchor and trailing end up as the
     * earliest qualifying siblings, and items are collected from nearest to farthest.
     */
    final void layoutLine(Span span) {
        if (span != null) {
            ArrayList items = new ArrayList();
            Span fallback = null;
            Span anchor = null;
            Span candidate = null;
            Span trailing = null;
            boolean floatSide = false;
            boolean hasWidth = false;
            boolean candidateSeen = false;
            Span current = span;

            // walks back through the preceding siblings
            for (; current != null; current = (Span) current.getPreviousSibling()) {
                switch (current.getTagCode()) {
                    case 0:
                        floatSide = resolveFloatSide(current, floatSide);
                        break;
                    case 9216:
                    case 9217:
                    case 9238:
                    case 9244:
                    case 9245:
                    case 9747:
                    case 11284:
                    case 11285:
                        boolean skipped = false;
                        if (floatSide) {
                            // On the float side, tags 9238 and 9747 are skipped and may only
                            // become the candidate.
                            skipped = current.getTagCode() == 9238 || current.getTagCode() == 9747;
                        }

                        if (!skipped) {
                            if (current.getFontAlign() != 5121 && !current.isHidden()) {
                                anchor = current;
                            }

                            // Spans after a float, and spans with alignment 5121 in line mode 0,
                            // become the anchor but are not placed.
                            boolean notPlaced = isAfterFloat(current)
                                    || current.getFontAlign() == 5121
                                    && ((TextStyle2) ((ContainerBox) current.getLayoutRun().getContainer()).getStyle()).getLineMode() == 0;
                            if (!notPlaced) {
                                this.placeFloat(current);
                            }
                        } else if (anchor == null && !candidateSeen) {
                            candidate = current;
                        }
                        break;
                    case 10754:
                    case 10768:
                    case 10769:
                    case 10770:
                    case 10782:
                    case 12803: {
                        // In this group only tag 10769 on the float side is placed; the others can
                        // only become the candidate.
                        boolean placed = floatSide && current.getTagCode() == 10769;
                        if (placed) {
                            this.placeFloat(current);
                            anchor = current;
                        } else if (anchor == null && !candidateSeen) {
                            candidate = current;
                        }
                        break;
                    }
                    case 21513:
                    case 21514:
                    case 21515:
                    case 21537:
                    case 21577:
                    case 21586:
                    case 21595:
                    case 21639:
                    case 21779:
                    case 21788:
                    case 21857:
                    case 21858:
                    case 21859:
                    case 21860:
                    case 21861:
                        // An unsuppressed (not hidden) break drops any candidate and becomes the fallback, but
                        // only before an anchor or a frozen candidate exists.
                        if (anchor == null && !candidateSeen && !current.isHidden()) {
                            candidate = null;
                            fallback = current;
                        }
                        break;
                    case 25604:
                        // An inline object (wrap type 0) takes a place on the line; a floating one does not.
                        if (!current.getLayoutFont().getLayout().hasDropCap()) {
                            // Reaching an object freezes the candidate: a candidate found before
                            // it is kept, and none can be set afterwards.
                            candidateSeen = candidate != null;
                            if (current.getFontAlign() == 5121) {
                                trailing = current;
                                continue;
                            }

                            if (current.getLayoutHeight() > 0) {
                                Lists.add(items, (LayoutNode6) current);
                                if (hasWidth || current.getIntrinsicWidth() > 0) {
                                    hasWidth = true;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // With no anchor, the candidate is preferred over the fallback. It is placed fully
            // when there are no inline items, contributes only its height when no item has width,
            // and is otherwise ignored.
            if (anchor == null) {
                anchor = candidate != null ? candidate : fallback;
                if (anchor != null) {
                    if (items.size() == 0) {
                        this.placeFloat(anchor);
                    } else if (!hasWidth) {
                        this.updateMaxHeight(anchor);
                    }
                }
            }

            Iterator iterator = items.iterator();

            while (iterator.hasNext()) {
                LayoutNode6 item = (LayoutNode6) iterator.next();
                this.addItem(item);
            }

            // The trailing span is added after all items, so it is measured against the first item
            // they set.
            if (trailing != null) {
                this.addItem(trailing);
            }

        }
    }

    final LineAlignmentState copy() {
        return (LineAlignmentState) this.cloneState();
    }

    /**
     * Adds the bottom border and bottom margin to the start span.
     */
    final int getRightSpan() {
        return this.getStartSpan() + this.borderBottom + this.marginBottom;
    }

    /**
     * The top margin and right margin are not part of this sum; getOuterWidth adds them.
     */
    final int getInnerWidth() {
        return this.paddingTop + this.borderTop + this.marginBottom + this.borderBottom + this.paddingBottom;
    }

    /**
     * Uses marginRight as the bottom-side margin, not marginBottom.
     */
    final int getEndSpan() {
        return this.borderBottom + this.paddingBottom + this.marginRight;
    }

    final int getStartSpan() {
        return this.marginTop + this.borderTop + this.paddingTop;
    }

    /** The whole height of the line: the space above, the content extents and the space below. */
    final int getTotalHeight() {
        return this.getStartSpan() + this.leftBound + this.rightBound + this.getEndSpan();
    }

    /** Same as {@link #getTotalHeight()}. */
    final int getTotal() {
        return this.getTotalHeight();
    }

    /** The space kept above the content (see {@link #getStartSpan()}). */
    final int getBaseSpacing() {
        return this.getStartSpan();
    }

    /** The space kept below the content (see {@link #getEndSpan()}). */
    final int getExtraSpace() {
        return this.getEndSpan();
    }
}
