/*
 * Treats several Grid children as one grid laid end to end along the offset axis, keeping in
 * cumulativeEnds the running end offset of each child. Offset-based calls (withBounds, valueAt,
 * subset, withOffsets) binary-search cumulativeEnds to pick a child and shift the offset into that
 * child's local range. Walking is driven by isEmptyRange, isInside and nextMatch, which share
 * current, currentDoc, currentPos, sameDoc and the matched bits. Row and offset bounds are
 * computed lazily by computeBounds on the first bounds query and cached. reversed and withFormat
 * build a copy holding reversed children and the same walk state.
 */
package app.layout;

import java.util.Arrays;

/**
 * Joins several cursors one after another; cumulativeEnds holds the running
 * total of their lengths.
 */
class ConcatSpans extends AbstractMatrixView {
    private final Grid[] spans;
    private final Operand term;
    private final int slop;
    private final int dimension;
    private final int totalLength;
    /**
     * Entry i is the summed length of children 0..i, so child lengths 3, 4 and 2 give [3, 7, 9];
     * the array is shared, not copied, with reversed copies.
     */
    private final int[] cumulativeEnds;
    /**
     * One bit per child; a set bit excludes that child from matching in the current row until the
     * bits are rebuilt.
     */
    private final Bits matched;
    /**
     * current is the child being walked (-1 once exhausted), currentDoc the row, and currentPos
     * the position local to that child.
     */
    private int current, currentDoc = -1, currentPos = -1;
    private boolean initialized = false, sameDoc;
    /**
     * Cached by computeBounds; minDoc and maxDoc stay -1 when no child contributes.
     */
    private int minDoc = -1, maxDoc = -1, startOffset = -1, endOffset = -1;


    ConcatSpans(Grid[] spans, Operand term, int slop) {
        this.spans = spans;
        this.term = term;
        this.slop = slop;
        // The row count comes from the first child, so at least one child is required.
        this.dimension = spans[0].depth();
        this.cumulativeEnds = new int[spans.length];
        int length = 0;
        for (int i = 0; i < spans.length; i++) {
            length+= spans[i].length2();
            cumulativeEnds[i]= length;
        }
        this.totalLength = length;
        this.matched = Bits.create(spans.length);
    }

    /**
     * Each child is reversed, and matched gets a fresh bit set filled from the source so the two
     * objects never share bits.
     */
    private ConcatSpans(ConcatSpans startSpans) {
        this.spans = new Grid[startSpans.spans.length];
        for (int i = 0; i < spans.length; i++)
            spans[i] = startSpans.spans[i].reversed();
        this.term = startSpans.term;
        this.slop = startSpans.slop;
        this.dimension = startSpans.dimension;
        this.totalLength = startSpans.totalLength;
        this.cumulativeEnds = startSpans.cumulativeEnds;
        this.matched = Bits.create(spans.length);
        startSpans.matched.copyTo(0, matched, 0, spans.length);
        this.current = startSpans.current;
        this.sameDoc = startSpans.sameDoc;
        this.currentDoc = startSpans.currentDoc;
        this.currentPos = startSpans.currentPos;
        this.initialized = startSpans.initialized;
        this.minDoc = startSpans.minDoc;
        this.maxDoc = startSpans.maxDoc;
        this.startOffset = startSpans.startOffset;
        this.endOffset = startSpans.endOffset;
    }

    /**
     * On a non-matching snapshot, currentPos is set to 0 and currentDoc is kept. The assignment
     * evaluates to 0, so this branch always returns true.
     */
    private boolean matchesCurrent() {
        Grid cursor = spans[current];
        if (!cursor.snapshot().isEqualTo(term)) {
            sameDoc = false;
            return (currentPos=0) >= 0;
        }
        // Fails when this child was already matched in this row or when its stride is not the row
        // being walked.
        if (matched.getBit(current) || currentDoc != cursor.stride())
            return false;
        sameDoc = true;
        currentPos = cursor.limit();
        return true;
    }

    /**
     * Sets initialized first, so later bounds queries reuse the cached values.
     */
    private void computeBounds() {
        initialized = true;
        minDoc = dimension;
        for (int i = 0; i < spans.length; i++) {
            Grid cursor = spans[i];
            // A child with a negative endValue counts only if its snapshot differs from term, and
            // then spans every row and its whole offset range.
            if (cursor.endValue() < 0) {
                if (!cursor.snapshot().isEqualTo(term)) {
                    minDoc = 0;
                    maxDoc = dimension - 1;
                    if (startOffset < 0)
                        startOffset = i > 0 ? cumulativeEnds[i - 1] : 0;
                    endOffset = cumulativeEnds[i] - 1;
                }
            } else {
                if (startOffset < 0)
                    startOffset = cursor.offset() + (i > 0 ? cumulativeEnds[i - 1] : 0);
                endOffset = cursor.width() + (i > 0 ? cumulativeEnds[i - 1] : 0);
                minDoc = Math.min(minDoc, cursor.maxValue());
                maxDoc = Math.max(maxDoc, cursor.endValue());
            }
        }
        // minDoc starts at dimension as a sentinel, so an unchanged value means no child lowered
        // it.
        if (minDoc == dimension)
            minDoc = -1;
    }

    /**
     * Steps to the next child, wrapping to child 0 of the next row past the last child, and gives
     * up with current set to -1 once currentDoc reaches dimension. The first candidate is tested
     * before the loop so that a match on the first step returns at once.
     */
    private boolean nextMatch() {
        if (++current >= spans.length) {
            if (++currentDoc >= dimension) {
                current = -1;
                return false;
            }
            current = 0;
        }
        if (matchesCurrent())
            return true;
        do {
            if (++current == spans.length) {
                if (++currentDoc >= dimension) {
                    current = -1;
                    return false;
                }
                current = 0;
            }
        } while (!matchesCurrent());
        return true;

    }
    @Override
    public boolean isClosed() {
        return dimension < 2;
    }

    @Override
    public int depth() {
        return dimension;
    }

    @Override
    public boolean isFrozen() {
        return false;
    }

    @Override
    public int firstIndex() {
        if (!initialized)
            computeBounds();
        // Flattens row and offset with dimension as the row step, e.g. minDoc 2, dimension 4,
        // startOffset 5 gives 13.
        return maxDoc < 0 ? -1 : minDoc * dimension + startOffset;
    }

    @Override
    public boolean isReversed() {
        return initialized;
    }

    @Override
    public int height() {
        return dimension * totalLength;
    }

    @Override
    public int stride() {
        return currentDoc;
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public Grid withBounds(int start, int stride, int first, int last) {
        if (start < cumulativeEnds[0]) {
            return spans[0].withBounds(start, stride, first, last);
        }
        // For ends [3, 7, 9], start 5 is missing and returns -2, which selects child 1 at local
        // offset 5 - 3 = 2; start 7 is found at 1, so child 2 begins at local 0.
        int index = Arrays.binarySearch(cumulativeEnds, start);
        if (index < 0)
            return spans[-index - 1].withBounds(start - cumulativeEnds[-index - 2], stride, first, last);
        return spans[index + 1].withBounds(0, stride, first, last);
    }

    @Override
    public int lastIndex() {
        if (!initialized)
            computeBounds();
        return maxDoc < 0 ? -1 : maxDoc * dimension + endOffset;
    }

    @Override
    public Grid withOffsets(int origin, int firstOffset, int length, int spacing) {
        // Finds the child holding firstOffset and rebases it, delegates when the whole range fits
        // inside that child, and otherwise joins the tail of the first child, any whole middle
        // children and the head of the last child. For ends [3, 7, 9], firstOffset 2 and length 6:
        // first is 0, end is 8, and the search for 8 gives child 2, so the pieces have lengths 1,
        // 4 and 1.
        if (dimension == 1)
            return this;
        int first;
        if (firstOffset < cumulativeEnds[0])
            first = 0;
        else {
            int index = Arrays.binarySearch(cumulativeEnds, firstOffset);
            if (index < 0) {
                first = -index - 1;
                firstOffset -= cumulativeEnds[first - 1];
            } else {
                first = index + 1;
                firstOffset = 0;
            }
        }
        int end = firstOffset + length;
        if (end <= spans[first].length2())
            return spans[first].withOffsets(origin, firstOffset, length, spacing);

        int next = first + 1;
        int index = Arrays.binarySearch(cumulativeEnds, next, cumulativeEnds.length,
                (first != 0 ? cumulativeEnds[first - 1] : 0) + end);
        if (index < 0)
            index = -index - 1;
        Grid[] newSpans = new Grid[index - first + 1];
        newSpans[0] = spans[first].withOffsets(origin, firstOffset, spans[first].length2() - firstOffset, spacing);
        newSpans[newSpans.length - 1] = spans[index].withOffsets(origin, 0,
                (first != 0 ? firstOffset + cumulativeEnds[first - 1] : firstOffset) + length - cumulativeEnds[index - 1], spacing);
        if (next < index) {
            for (; next < index; next++)
                newSpans[next - first] = spans[next].withOffsets(origin, 0, spans[next].length2(), spacing);
        }
        // The new object gets spacing as its slop, not this object's slop.
        return new ConcatSpans(newSpans, term, spacing);
    }

    @Override
    public int maxValue() {
        if (!initialized)
            computeBounds();
        return minDoc;
    }

    @Override
    public int endValue() {
        if (!initialized)
            computeBounds();
        return maxDoc;
    }

    @Override
    public boolean isPacked() {
        for (int i = 0; i < spans.length; i++) {
            if (spans[i] != null && !spans[i].isPacked())
                return true;
        }
        return false;
    }

    @Override
    public int size() {
        return slop;
    }

    @Override
    public Grid childAt(int index) {
        // Applies childAt to each child and keeps term and slop; a single-row grid returns itself.
        if (dimension == 1)
            return this;
        Grid[] newSpans = new Grid[spans.length];
        for (int i = 0; i < newSpans.length; i++)
            newSpans[i] = spans[i].childAt(index);
        return new ConcatSpans(newSpans, term, slop);
    }

    @Override
    public int width() {
        if (!initialized)
            computeBounds();
        return endOffset;
    }

    @Override
    public Operand values() {
        // Returns the child's own values only while the walk sits exactly on the child's limit in
        // the child's row; otherwise it returns the child's snapshot.
        Grid cursor = spans[current];
        if (currentPos == cursor.limit() && currentDoc == cursor.stride())
            return cursor.values();
        return cursor.snapshot();
    }

    @Override
    public Grid copy() {
        Grid[] newSpans = new Grid[spans.length];
        // Fills slot i from spans[length - 1 - i], so the copy holds the copied children in
        // reverse order.
        for (int i = newSpans.length - 1; i > -1; i--)
            newSpans[i] = spans[spans.length - i -1].copy();
        return new ConcatSpans(newSpans, term, slop);
    }

    @Override
    public Grid reversed() {
        return new ConcatSpans(this);
    }

    @Override
    public Operand valueAt(int index, int offset) {
        if (offset < cumulativeEnds[0])
            return spans[0].valueAt(index, offset);
        int cursorIndex = Arrays.binarySearch(cumulativeEnds, offset);
        if (cursorIndex < 0)
            return spans[-cursorIndex - 1].valueAt(index, offset - cumulativeEnds[-cursorIndex - 2]);
        return spans[cursorIndex + 1].valueAt(index, 0);
    }

    @Override
    public void setFlag(boolean flag) {
        for (int i = 0; i < spans.length; i++) {
            if (spans[i] != null)
                spans[i].setFlag(flag);
        }
    }

    @Override
    public Operand snapshot() {
        return term;
    }

    @Override
    public Grid subset(int start) {
        if (start < cumulativeEnds[0])
            return spans[0].subset(start);
        int index = Arrays.binarySearch(cumulativeEnds, start);
        if (index < 0)
            return spans[-index - 1].subset(start - cumulativeEnds[-index - 2]);
        return spans[index + 1].subset(0);
    }

    @Override
    public Operand asArray() {
        return term;
    }

    @Override
    public boolean isInside(int doc, int pos) {
        // Fast path when already on this row: pos equal to the current global limit succeeds at
        // once, and one past it advances through isEmptyRange.
        if (current > -1 && doc == currentDoc) {
            if (pos == limit())
                return true;
            if (pos == limit() + 1)
                return isEmptyRange();
        }
        // An exact hit on an end offset belongs to the next child, so the found index is
        // incremented; with ends [3, 7, 9], pos 7 picks child 2 and pos 5 picks child 1.
        int index = Arrays.binarySearch(cumulativeEnds, pos);
        if (index < 0)
            index = -index - 1;
        else
            index++;
        current = index;
        if (index > 0) {
            pos-= cumulativeEnds[index - 1];
            // Children before the target are probed at row doc + 1, position 0, and marked matched
            // when that probe fails.
            for (int i = 0; i < index; i++)
                matched.setBit(i, !spans[i].isInside(doc + 1, 0));
        }
        Grid cursor = spans[index];
        // Only a positive local pos probes the target child itself.
        if (pos > 0)
            matched.setBit(index, !cursor.isInside(doc, pos));
        int next = index + 1;
        if (next < spans.length)
            for (; next < spans.length; next++)
                matched.setBit(next, !spans[next].isInside(doc + 1, 0));
        // Three outcomes follow: a snapshot different from term lands at the requested pos, a
        // usable child in this row takes its own limit, and anything else searches forward.
        if (!cursor.snapshot().isEqualTo(term)) {
            sameDoc = false;
            currentDoc = doc;
            currentPos = pos;
            return true;
        }
        if (!matched.getBit(index) && cursor.stride() == doc) {
            sameDoc = true;
            currentDoc = doc;
            currentPos = cursor.limit();
            return true;
        }
        return nextMatch();
    }

    @Override
    public boolean isSorted() {
        for (int i = 0; i < spans.length; i++) {
            if (spans[i] != null && !spans[i].isSorted())
                return true;
        }
        return false;
    }

    @Override
    public boolean hasIndex(int i) {
        // Splits a flat index with dimension as the step, e.g. i 13 with dimension 4 checks row 3,
        // position 1.
        return isInside(i / dimension, i % dimension);
    }

    @Override
    public boolean isValid() {
        for (Grid span : spans) {
            // True as soon as any child is valid.
            if (span.isValid())
                return true;
        }
        return false;
    }

    @Override
    public void reset() {
        // A negative currentPos makes the next isEmptyRange rebuild the walk from the start.
        currentPos = -1;
    }

    @Override
    public boolean isFlipped() {
        // True only when every non-null child is flipped.
        for (int i = 0; i < spans.length; i++) {
            if (spans[i] != null && !spans[i].isFlipped())
                return false;
        }
        return true;
    }

    @Override
    public Grid withFormat(EvalContext fr) {
        // Ignores fr and returns the same reversed copy as reversed().
        return new ConcatSpans(this);
    }

    @Override
    public int length2() {
        return totalLength;
    }

    @Override
    public Grid withContext(EvalContext fr) {
        // newSpans is allocated only when the first child actually changes, with the unchanged
        // earlier children copied in; if none changes, this object is returned.
        Grid[] newSpans = null;
        for (int i = 0; i < spans.length; i++) {
            if (spans[i] != null) {
                Grid z = spans[i];
                Grid c;
                c = z.withContext(fr);
                if (c != z) {
                    if (newSpans == null) {
                        newSpans = new Grid[spans.length];
                        if (i > 0)
                            System.arraycopy(spans, 0, newSpans, 0, i);
                    }
                    newSpans[i] = c;
                } else if (newSpans != null)
                    newSpans[i] = c;
            }
        }
        return newSpans == null ? this : new ConcatSpans(newSpans, term, slop);
    }

    @Override
    public int offset() {
        if (!initialized)
            computeBounds();
        return startOffset;
    }

    @Override
    public boolean isEmptyRange() {
        // A currentPos below 0 marks a reset. Every child is reset, matched is rebuilt and the
        // search restarts from the first child of row 0.
        if (currentPos < 0) {
            for (int i = 0; i < spans.length; i++) {
                spans[i].reset();
                matched.setBit(i, !spans[i].isEmptyRange());
            }
            current = -1;
            currentDoc = 0;
            return nextMatch();
        }
        // current is -1 once the walk has run past the last row.
        if (current < 0)
            return false;
        Grid cursor = spans[current];
        // When the snapshot differs from term, the walk steps one position at a time through the
        // child, marking the child matched if it fails to advance while the position sits on its
        // limit.
        if (!sameDoc) {
            if (!matched.getBit(current) && currentPos == cursor.limit()) {
                if (!cursor.isEmptyRange())
                    matched.setBit(current, true);
            }
            if (++currentPos < cursor.length2())
                return true;
        } else if (!cursor.isEmptyRange())
            matched.setBit(current, true);
        else if (cursor.stride() == currentDoc) {
            currentPos = cursor.limit();
            return true;
        }
        return nextMatch();
    }

    @Override
    public int limit() {
        // Converts the child-local position to a global offset, e.g. current 2 and currentPos 1
        // with ends [3, 7, 9] give 8.
        return current == 0 ? currentPos : cumulativeEnds[current - 1] + currentPos;
    }
}
