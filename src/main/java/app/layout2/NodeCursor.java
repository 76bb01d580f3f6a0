/*
 * Moves a character position, kept in a ChunkIndex2, across a chain of Span nodes bounded by a
 * start span and an optional end span. Every step goes through walk, which skips hidden spans, so
 * the cursor only stands on spans in flow. advance and retreat move one character at a time and
 * cross to the next or previous visible span at a span edge. On an unset cursor they instead place
 * it at the first visible span from the start, or at the last one before the end bound. The static
 * helpers expose walk and a tab-stop search to callers that have no cursor.
 */
package app.layout2;

/**
 * 指针
 */
final class NodeCursor {
    // 起始指针
    private Span startNode;
    // 结束指针
    private Span endNode;
    // 引用
    private ChunkIndex2 spanRef;
    // 新标记对象
    private ChunkIndex2 spanSet;

    // 开始按开始于结束指针
    NodeCursor(Span nodeFirst, Span nodeLast) {
        this.spanSet = new ChunkIndex2();
        this.startNode = nodeFirst;
        this.endNode = nodeLast;
        // spanRef is derived from spanSet once, here, and getSpanRef returns it as is.
        this.spanRef = ChunkIndex2.derive(this.spanSet);
    }

    // 复制游标
    NodeCursor(NodeCursor srcCur) {
        this(srcCur.startNode, srcCur.endNode);
        // Takes over the source's span and offset, giving a cursor with its own ChunkIndex2 at the
        // same position.
        this.spanSet.set(srcCur.current(), srcCur.spanSet.getIndex());
    }

    /**
     * 检查是否有效
     */
    private void checkSpan() {
        if (this.spanSet.isNull()) {
            throw new IllegalStateException("Current span is not set.");
        }
    }

    private boolean initFromEnd() {
        if (this.endNode == null) {
            LayoutRun row = (LayoutRun) this.startNode.getLayoutRun();
            if (row != null) {
                row = (LayoutRun) this.startNode.getLayoutRun();
            }
        }
        Span node = this.endNode == null ? this.startNode.getTableContext().getLastItem() : this.endNode;
        // Places the cursor on the last visible span, walking back from the bound toward the start
        // span, and always reports success.
        this.spanSet.setToLast(walk(node, this.startNode, false, true));

        return true;
    }

    static Span nextSibling(Span n1) {
        return walk(n1, null, false, false);
    }

    static Span prevSibling(Span n1) {
        return walk(n1, null, true, false);
    }

    /**
     * The first span in flow from start on, following getNext; null when there is none.
     */
    static Span skipForward(Span start) {
        return walk(start, null, true, false);
    }

    /**
     * The first span in flow from start back, following getPrevious; null when there is none.
     */
    static Span skipBackward(Span start) {
        return walk(start, null, false, false);
    }

    static Span skipTo(Span n1, Span n2) {
        return walk(n1, null, true, true);
    }

    static Span seekForward(Span start, Span n1) {
        return walk(start, n1, false, false);
    }

    static Span seekBackward(Span start, Span n1) {
        return walk(start, n1, true, false);
    }

    /**
     * The first absolute position tab (TabStop2) from start on, following getNext; null when
     * there is none. Called with the first span of a line, it gives the line's first position
     * tab, the only one AlignmentInfo lets stay on a line it cannot reach.
     */
    static TabStop2 findTabStop(Span start) {
        for (Span n = start; n != null; n = (Span) n.getNext()) {
            if (n instanceof TabStop2) {
                return (TabStop2) n;
            }
        }

        return null;
    }

    /**
     * 树遍历,返回从起始节点起第一个在流中的节点,到极限则返回空
     * @param start 起始节点
     * @param limit 极限
     * @param forward 向后走
     */
    private static Span walk(Span start, Span limit, boolean forward, boolean base) {
        // Stops at the first span that is not hidden, which may be start or limit itself. Reaching
        // a hidden limit, or running off the chain, gives null. When base is set, each span
        // visited with non-zero extra spacing gets onLayoutDone first. Example: for spans A
        // (hidden) then B, a limit of A returns null, while a limit of B returns B.
        Span n = start;
        // 遍历直到空
        while (n != null) {
            if (base && n.getExtraSpacing() != 0) {
                n.onLayoutDone();
            }
            // 只计算在流中的
            if (!n.isHidden()) {
                break;
            }
            // 到极限则返回空
            if (n == limit)
                return null;

            n = (Span) (forward ? n.getNext() : n.getPrevious());
        }

        return n;
    }

    final char currentChar() {
        this.checkSpan();
        return this.spanSet.charAt();
    }

    final int currentOffset() {
        return this.spanSet.getIndex();
    }

    final boolean atRangeStart() {
        this.checkSpan();

        // The cursor is at the range start only at offset 0 of a span with no visible span before
        // it, back to the start span.
        if (this.spanSet.getIndex() != 0) {
            return false;
        } else if ((Span) this.current().getPrevious() == null) {
            return true;
        } else if (this.startNode == this.current()) {
            return true;
        } else {
            return walk((Span) this.current().getPrevious(), this.startNode, false, true) == null;
        }
    }

    final boolean atRangeEnd() {
        this.checkSpan();
        // Mirror of atRangeStart: the cursor is at the range end only at the end of a span with no
        // visible span after it, up to the end span.
        if (!this.spanSet.isAtEnd()) {
            return false;
        } else if ((Span) this.current().getNext() == null) {
            return true;
        } else if (this.endNode == this.current()) {
            return true;
        } else {
            return walk((Span) this.current().getNext(), this.endNode, true, true) == null;
        }
    }

    public final boolean advance() {
        if (this.spanSet.isNull()) {
            return this.resetSpan();
        } else if (this.atRangeEnd()) {
            return false;
        } else {
            // At a span's end the next position is on the following visible span; otherwise the
            // offset inside the span grows by one.
            if (this.spanSet.isAtEnd()) {
                Span n = walk((Span) this.current().getNext(), this.endNode, true, true);
                this.spanSet.moveTo(n);
            } else {
                this.spanSet.set(this.spanSet.getNode(), this.spanSet.getIndex() + 1);
            }

            return true;
        }
    }

    final boolean retreat() {
        if (this.spanSet.isNull()) {
            return this.initFromEnd();
        } else if (this.atRangeStart()) {
            return false;
        } else {
            // At offset 0 the cursor moves onto the last position of the previous visible span;
            // otherwise the offset drops by one.
            if (this.spanSet.getIndex() == 0) {
                this.spanSet.setToLast(walk((Span) this.current().getPrevious(), this.startNode, false, true));
                this.current();
            } else {
                this.spanSet.set(this.spanSet.getNode(), this.spanSet.getIndex() - 1);
            }

            return true;
        }
    }

    final boolean atEndOfRange() {
        // With no end span, the bound is the last item of the start span's table context, as in
        // initFromEnd.
        Span boundEnd = this.endNode == null ? this.startNode.getTableContext().getLastItem() : this.endNode;
        return InlineLayout.sameGroup(boundEnd, this.current());
    }

    final ChunkIndex2 getSpanRef() {
        return this.spanRef;
    }

    final boolean moveToNext() {
        if (this.spanSet.isNull()) {
            return false;
        } else {
            // Stepping stops at the end span itself: there the cursor is unset and false is
            // returned.
            boolean success = this.current() != this.endNode;
            if (success) {
                this.moveTo((Span) this.current().getNext());
            } else {
                this.spanSet.reset();
            }

            return success;
        }
    }

    final boolean resetSpan() {
        Span n = walk(this.startNode, this.endNode, true, true);
        this.spanSet.moveTo(n);
        return true;
    }

    final int spanLength() {
        return this.spanSet.getLength();
    }

    final boolean atSpanEnd() {
        return this.spanSet.isAtEnd();
    }

    final boolean spanEmpty() {
        return this.spanSet.isNull();
    }

    /** True when the cursor stands on a span (it is set, see {@link #spanEmpty()}). */
    final boolean isInRange() {
        return !this.spanSet.isNull();
    }

    /** True at the end of the current span: a node boundary (same as {@link #atSpanEnd()}). */
    final boolean isAtBoundary() {
        return this.spanSet.isAtEnd();
    }

    final Span current() {
        this.spanSet.getNode().getTagCode();
        this.spanSet.getNode().isBlockTag();
        return this.spanSet.getNode();
    }

    final boolean setCurrent(Span n) {
        // Unlike moveTo, setCurrent places the cursor at the last position of the span it finds
        // (setToLast).
        Span n2 = walk(n, this.endNode, true, true);
        this.spanSet.setToLast(n2);
        return true;
    }

    final boolean moveTo(Span n) {
        Span n2 = walk(n, this.endNode, true, true);
        this.spanSet.moveTo(n2);
        return true;
    }

    final boolean seekSpan(ChunkIndex2 range) {
        return this.advanceBy(range.getNode(), range.getIndex());
    }

    final boolean advanceBy(Span n, int pos) {
        boolean success = this.moveTo(n);

        // Each advance moves one position from where moveTo placed the cursor, crossing spans as
        // needed. The loop stops at the first false, for example at the range end.
        for(int i = 0; success && i < pos; ++i) {
            success = this.advance();
        }

        return success;
    }
}
