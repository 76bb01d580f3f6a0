package app.layout2;

import app.core.CharClasses;
import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.FontMapper;
import app.core.ArrayAccessor;

final class LineBuilder2 {

    /** Layout run being broken into lines. */
    private LayoutRun context;

    /** Index handed to the tab stop layout. */
    private int lineIndex;

    /** Tab stop state for the current line. */
    private TabStopLayout tracker;

    /** Available width for the line, including any extra shift. */
    private int limit;

    /** Width accumulated so far on the line. */
    private int offset;

    /** Cursor over the nodes of the run. */
    private NodeCursor cursor;

    /** Whether the line end is settled, so no backtracking to a break position is needed. */
    private boolean done;

    /** Symbol element that still fits within the limit; backtracking stops there. */
    private SymbolElement pendingRun;

    /** Savable node from which a shifted second pass may start, or null. */
    private Span savedNode;

    /** Offset corresponding to savedNode position. */
    private int savedOffset;

    /** Set after a tab stop with alignment 3; cleared by most other nodes. */
    private boolean hasFloat;

    /** Break position remembered after a stretched fit; triggers another pass. */
    private ChunkIndex2 lastSpan;

    /** Whether the tab overflow width has already been added to the limit. */
    private boolean keepSpacing;

    /**
     * Creates a new LineBuilder2 for the given run.
     *
     * @param context the layout context
     * @param lineIndex the current line index
     */
    LineBuilder2(LayoutRun context, int lineIndex) {
        this.context = context;
        this.lineIndex = lineIndex;
        tracker = new TabStopLayout();
    }

    /**
     * Walk the inline-like nodes after the span, summing their widths.
     *
     * @param span the starting span
     * @param w receives the summed width
     * @return the first following node that is not inline-like, or null
     */
    private static Span skipWhitespace(Span span, Cursor2 w) {
        Span node = NodeCursor.prevSibling((Span) span.getNextNode());
        // The width is restarted at zero, so any earlier value in w is discarded.
        w.setValue(0);
        while (node != null && node.isInlineLike()) {
            w.setValue(w.getValue() + node.getWidth());
            node = NodeCursor.prevSibling((Span) node.getNextNode());
        }
        return node;
    }

    /**
     * Decide whether the line may end at the current node.
     *
     * @param kinsoku the kinsoku context, or null
     * @return {@code ADVANCE} if the line ends here, else {@code HOLD}
     */
    private Step decideBreak(KinsokuRules kinsoku) {
        int tagCode = cursor.current().getTagCode();
        if (tagCode == 12803) {
            done = true;
        } else if (cursor.current().isBlockTag()) {
            Span prev = NodeCursor.nextSibling((Span) cursor.current().getPrevNode());
            if (prev != null && prev.getTagCode() == 12803) {
                done = prev == NodeCursor.prevSibling((Span) context.getFirstNode());
            } else if (kinsoku == null || !kinsoku.checkTrailing(cursor)) {
                if (isInlineContext()) {
                    done = !cursor.current().isCollapsible();
                } else {
                    done = !(prev != null && prev.isBlockTag() && context.getState().isAutoSize());
                }
            }
        }
        if (hasFloatingChar(cursor.current())) {
            done = true;
        }
        // In float style, an inline-like node always ends the line. At the end of its span, the
        // cursor also steps onto a following private-use class node, which keeps that node on this
        // line.
        if (context.getState().isWrapped()
                && cursor.current().isInlineLike()) {
            done = true;
            if (cursor.atSpanEnd()
                    && CharClassifier2.isPrivateUseClass(
                            NodeCursor.prevSibling(
                                    (Span) cursor.current().getNextNode()).getTagCode())) {
                cursor.advance();
            }
            return Step.ADVANCE;
        }
        // hasFloat is set after a tab stop with alignment 3 and cleared in finishSpan.
        if (hasFloat && tracker.isFitsSpace()) {
            done = true;
        }
        return Step.HOLD;
    }

    /**
     * End the line before the current node when a shifted pass reaches it.
     *
     * @param deferred whether the node was deferred by the line flags
     * @param kinsoku the kinsoku context, or null
     * @return the step result
     */
    private Step tryCollapse(boolean deferred, KinsokuRules kinsoku) {
        int tagCode = cursor.current().getTagCode();
        if (tagCode == 12803) {
            cursor.retreat();
        } else if (deferred) {
            // skipLeadingRun moves the cursor. If the node after the run cannot start a line,
            // RETRY resumes from there instead of ending the line.
            Span last = skipLeadingRun(cursor);
            if (RunLayout.isSkippable(cursor.current())
                    && (kinsoku == null || !kinsoku.checkLeading(cursor))) {
                cursor.setCurrent(last);
            } else {
                return Step.RETRY;
            }
        } else {
            return Step.HOLD;
        }
        done = true;
        return Step.ADVANCE;
    }

    /**
     * Handle a node that does not fit, remembering savable break candidates.
     *
     * @param candidate whether the line flags mark a candidate
     * @param canWrap whether wrapping is allowed
     * @param end the end position after the current node
     * @return the step result
     */
    private Step tryWrap(boolean candidate, boolean canWrap, int end) {
        // Only the first savable node per pass is saved, and only with nonzero parent spacing. The
        // test uses the run width rather than limit, so the shift never changes it.
        boolean trackSaved = context.getParentSpacing() != 0 && savedNode == null && canWrap
                && end > context.getWidth();
        if (trackSaved && isSavable(cursor.current())) {
            // savedOffset is the offset at the start of the saved node.
            savedOffset = offset;
            savedNode = cursor.current();
        }
        if (candidate) {
            Cursor2 widthRef = new Cursor2(0);
            Span next = skipWhitespace(cursor.current(), widthRef);
            int skipped = widthRef.getValue();
            if (next != null && CharClassifier2.isPrivateUseClass(next.getTagCode()) && !next.isFixedLayout()) {
                cursor.setCurrent(next);
                done = true;
                return Step.ADVANCE;
            }
            if (trackSaved && next != null && isSavable(next)) {
                // The start of next is the current node's width plus the skipped inline-like run.
                // Example: offset 100, width 20 and 8 skipped give 128.
                savedOffset = offset + skipped + cursor.current().getWidth();
                savedNode = next;
            }
        }
        // Only a footnote node with no pending tab stop ends the line, at or before a 10754 node.
        if (!(cursor.current() instanceof FootnoteNode)
                || tracker.getTabStop() != null) {
            return Step.HOLD;
        }
        finishAtBreakFlag();
        return Step.ADVANCE;
    }

    /**
     * Step over the current node, adding its width or linking an operator.
     *
     * @param metricsChanged whether the node has font alignment 5121
     * @param placed whether the node was placed on the line
     * @param textOnly whether a text-only node was seen
     * @param deferred whether the node was deferred by the line flags
     * @return the step result
     */
    private Step finishSpan(boolean metricsChanged, boolean placed, boolean textOnly, boolean deferred) {
        // textOnly stays set for the rest of the pass, so after one text-only node nothing more is
        // stepped over here.
        if (textOnly) {
            return Step.HOLD;
        }
        // A node that neither fits nor is deferred is left for the overflow handling. Tag 10528 is
        // the exception and is always stepped over.
        if (!metricsChanged && !placed && !deferred && cursor.current().getTagCode() != 10528) {
            return Step.HOLD;
        }
        // hasFloat survives only nodes whose mask bits equal 1024.
        if (CharClassifier2.getMaskBits(cursor.current().getTagCode()) != 1024) {
            hasFloat = false;
        }
        // Operators add no width; they go to the story linker instead.
        Operator operator = Casts.castTo(cursor.current(), Operator.class);
        if (operator != null) {
            StoryLinker linker = context.getRoot().getLayoutWalker();
            linker.addNode(operator);
            linker.flush();
        } else {
            offset += cursor.current().getWidth();
        }
        cursor.moveTo((Span) cursor.current().getNextNode());
        return Step.RETRY;
    }

    /**
     * Choose the best layout from multiple break candidates.
     *
     * @param ifCandidate primary candidate
     * @param alternate alternate candidate, or null
     * @param fallback early break candidate, or null
     * @param context the layout context
     * @param tracker tab stop state
     * @param i shift value for candidate selection
     * @return the best candidate item
     */
    private static CharFormatKey chooseBest(
            CharFormatKey ifCandidate, CharFormatKey alternate, CharFormatKey fallback,
            LayoutRun context, TabStopLayout tracker, int i) {
        // Both flags are cleared first, so every path leaves them matching the returned candidate.
        context.setPendingFlag(0);
        context.setWrapped(false);
        // Parent spacing 2 always prefers the alternate and flags it with 2.
        if (context.getParentSpacing() == 2) {
            context.setPendingFlag(alternate != null ? 2 : 0);
            if (alternate != null) {
                return alternate;
            }
            return ifCandidate;
        }
        context.getParentSpacing();
        if (alternate == null && fallback == null) {
            context.setPendingFlag(0);
            context.setWrapped(ifCandidate.isItalic());
            return ifCandidate;
        }
        // An alternate at the same chunk as the primary wins without consulting SpanChooser.
        if (alternate != null && fallback == null
                && ifCandidate.getFont().isSameAs(alternate.getFont())) {
            context.setPendingFlag(1);
            context.setWrapped(alternate.isItalic());
            return alternate;
        }
        CharFormatKey best = SpanChooser.select(
                context, tracker, ifCandidate, alternate, fallback, i);
        if (best.sameAs(alternate)) {
            context.setPendingFlag(1);
        } else {
            // An italic choice that is not the alternate is flagged 1 but reported as not wrapped.
            if (best.isItalic()) {
                context.setPendingFlag(1);
                context.setWrapped(false);
                return best;
            }
            context.setPendingFlag(0);
        }
        context.setWrapped(best.isItalic());
        return best;
    }

    /**
     * Restore the cursor to a saved candidate position.
     */
    private void saveCandidate(int newOffset, Span node) {
        done = true;
        offset = newOffset;
        cursor.moveTo(node);
    }

    /**
     * Move the cursor backward to the appropriate word-break point.
     *
     * @param context the layout context
     * @param listItem the line-output cursor
     * @param kinsoku the kinsoku context, or null
     * @param keepSpacing whether the tab overflow width was added
     * @param stop symbol element at which backtracking stops
     */
    private static void moveBackToBreak(LayoutRun context,
            NodeCursor listItem, KinsokuRules kinsoku, boolean keepSpacing,
            SymbolElement stop) {
        StyleData styleData = context.getState();
        Span first = (Span) context.getFirstNode();
        // Scans with a copy; listItem moves only where a rule picks the end.
        NodeCursor series = new NodeCursor(listItem);
        Span indexNode = NodeCursor.seekBackward(first, listItem.current());
        if (!(context.findRunOfType(true, true) instanceof CharStyle)) {
            context.findRunOfType(true, true).getTagCode();
        }
        CharStyle savedPosition = null;
        if (context.findRunOfType(true, true).getTagCode() == 12803) {
            CharStyle run = Casts.castTo(context.findRunOfType(true, true), CharStyle.class);
            if (run.hasWrapFlag()) {
                savedPosition = run;
            }
        }
        // Every rule that picks a break returns. Reaching the first node at offset 0 leaves
        // listItem unchanged.
        while (true) {
            if (series.current().getFloatContext() != null) {
                RowLayout lineItem = series.current().getFloatContext();
                // A row that starts at the first node keeps the end where it is rather than
                // emptying the line.
                if (lineItem.getFirst() == indexNode) {
                    series.current();
                    return;
                }
                // Otherwise the scan jumps before the whole row, so a row is never split.
                series.moveTo(lineItem.getFirst());
                series.retreat();
                if (series.current().getFloatContext() != null) {
                    continue;
                }
            }
            // The wrapped 12803 run found above stops the backward walk. When the cursor stands on
            // it, the line ends after it and after a following separator or symbol class node.
            if (series.current() == savedPosition) {
                if (listItem.current() == savedPosition) {
                    listItem.current().setFlagSixteen(true);
                    listItem.advance();
                    if (listItem.atSpanEnd()
                            && (Span) listItem.current().getNextNode() != null
                            && (CharClassifier2.isSeparatorClass(((Span) listItem.current().getNextNode()).getTagCode())
                                    || CharClassifier2.isSymbolClass(((Span) listItem.current().getNextNode()).getTagCode()))) {
                        listItem.advance();
                    }
                }
                return;
            }
            if (series.current().getDocument().isLocked()) {
                return;
            }
            // An inline-like node is a break point, except inline tab runs in a wide layout and
            // places where kinsoku forbids the boundary. The line ends after it.
            if (series.current().isInlineLike()
                    && (!isLayoutWide(styleData)
                            || !series.current().getLayoutRun().isInlineTabRun())
                    && (kinsoku == null || !kinsoku.checkBoundary(series))) {
                listItem.advanceBy(series.current(),
                        series.currentOffset());
                return;
            }
            if (series.current().getFontAlign() == 4096
                    && !keepSpacing) {
                if (series.current() != indexNode) {
                    series.current();
                    Span prior = NodeCursor.seekForward(
                            (Span) series.current().getPrevNode(), indexNode);
                    if (prior != null) {
                        series.current();
                    }
                    if (prior != null && prior.getFontAlign() != 5121) {
                        listItem.setCurrent(prior);
                    }
                    return;
                }
                return;
            }
            if (series.currentOffset() >= 0
                    && series.currentOffset() >= series.current().getChildCount()
                    && series.current().getChildCount() == 0) {
                series.current().getTagCode();
            }
            // The last symbol element that fitted stays on the line.
            if (series.current() == stop) {
                listItem.moveTo(series.current());
                return;
            }
            if (((series.current().getTagCode() == 11284
                    && isNoWrap(styleData))
                    || (series.current().getTagCode() == 11285
                            && isWrapOk(styleData))
                    || (series.current().getTagCode() == 9217
                            && series.currentChar() == '-'
                            && isNoWrap(styleData)))
                    && (kinsoku == null || !kinsoku.checkLeadingEnd(series))
                    && (!series.current().hasPrecedingMark()
                            || !series.atSpanEnd()
                            || !styleData.isWide())
                    && !series.current().isHidden()) {
                listItem.advanceBy(series.current(),
                        series.currentOffset());
                return;
            }
            if (series.current().getTagCode() == 9752
                    && !hasPrecedingMarker(series.current(), indexNode)) {
                listItem.moveTo(series.current());
                return;
            }
            if (kinsoku != null && kinsoku.shouldSuppress(series)) {
                listItem.advanceBy(series.current(),
                        series.currentOffset());
                return;
            }
            if (series.current().isBlockTag()
                    && (kinsoku == null || !kinsoku.checkLeadingEnd(series))) {
                if (styleData.isWide()) {
                    boolean skip = series.current().hasPrecedingMark()
                            && (series.current().isCollapsible()
                                    || series.current() == indexNode);
                    if (!skip) {
                        listItem.setCurrent(series.current());
                        if (series.current().hasPrecedingMark()) {
                            series.current().isCollapsible();
                            listItem.retreat();
                        }
                        return;
                    }
                } else if (!styleData.isAutoSize()) {
                    listItem.setCurrent(series.current());
                    return;
                }
            }
            // At offset 0 of the first node there is nothing left to scan.
            if (series.currentOffset() == 0
                    && series.current() == indexNode) {
                break;
            }
            series.retreat();
        }
    }

    /**
     * Check whether a span contains breakable content.
     *
     * @param span the span to check
     * @return {@code true} if the span content can be broken
     */
    private static boolean isBreakable(Span span) {
        if (!CharClassifier2.isRenderable(span.getTagCode())) {
            return false;
        }
        if (span instanceof AbstractPageLayout) {
            return false;
        }
        StyleData styleData = span.getState();
        if (span.getDocument().isEditLocked()
                && FontMapper.isCommonFont(
                        span.getDocument().getFontName())
                && !styleData.isWide()
                && styleData.getScaleValue() != 0) {
            return false;
        }
        if (!styleData.isWide()
                && styleData.getStrokeWidth() != 0) {
            Cursor2 widthRef = new Cursor2(0);
            Span next = skipWhitespace(span, widthRef);
            widthRef.getValue();
            if (next.getTagCode() == 21537) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether the span contains a floating-style character.
     *
     * @param span the span to check
     * @return {@code true} if the span has a floating character
     */
    private static boolean hasFloatingChar(Span span) {
        if (((TextStyle2) span.getTableContext()
                .getTextStyle()).isBordered()) {
            return false;
        }
        if (span.getText() == null) {
            return false;
        }
        boolean symbolFont = false;
        if (!span.isMarginCollapsible()) {
            symbolFont = FontMapper.isSymbolFamily(
                    span.getTableContext().getLastItem()
                            .getDocument().getTextValue())
                    || FontMapper.isSymbolFamily(
                            span.getDocument().getTextValue());
        }
        boolean hangul = CharClasses.isHangul(span.getText().charAt(0));
        return symbolFont || hangul;
    }

    /**
     * Check whether a span can be skipped and is not a token run.
     *
     * @param span the span to check
     * @return {@code true} if the span is savable
     */
    private static boolean isSavable(Span span) {
        return RunLayout.isSkippable(span)
                && span.getTagCode() != 12803;
    }

    /**
     * Check whether the span belongs to a row that is measured as a whole: a fit-text run (its
     * float context, a RowLayout fitted to a width) or a fit-text cell.
     *
     * @param span the span to check
     * @return {@code true} if the span is laid out through its row
     */
    private static boolean isSpacingNode(Span span) {
        return span.getState().isLocked()
                && RowLayout.isInlineDisplay(span.getTagCode())
                && !span.getDocument().isLocked()
                && (span.getFloatContext() != null || span.isInCellMarkedAsFitText());
    }

    /**
     * Retrieve or create a line layout for the item.
     *
     * @param span the span
     * @return the line layout
     */
    private static RowLayout getLineItem(Span span) {
        if (span.getFloatContext() == null) {
            RowLayout.apply(span);
        }
        return span.getFloatContext();
    }

    /**
     * Check whether the given node type requires an overflow rule.
     */
    private static boolean isSpecialNodeType(int type) {
        return type == 2 || type == 1024
                || type == 16384
                || type == 4096;
    }

    /**
     * Check whether the current context uses inline style.
     *
     * @return {@code true} if inline style is active
     */
    private boolean isInlineContext() {
        return context.getState().isWide();
    }

    /**
     * Return {@code true} if the context requires a Kinsoku boundary rule.
     */
    private static boolean isOverflowRule(LayoutRun context) {
        if (!((TextStyle2) ((ContainerBox) context.getContainer())
                .getStyle()).isUnderlined()) {
            return false;
        }
        // Punctuation may not hang into a right border that keeps a distance from the text.
        if (context.getLineCache().getTrailingSpace().getSpacing() > 0.0f) {
            return false;
        }
        if (context.isEmptyRun()) {
            return false;
        }
        StyleData styleData = ((ContainerBox) context.getContainer()).getStyleData();
        boolean narrowRule = !styleData.isWide() && !styleData.isStrikeout()
                && ((TextStyle2) ((ContainerBox) context.getContainer())
                        .getStyle())
                        .getAlignmentMode() != 9;
        boolean wideRule = styleData.isWide()
                && ((TextStyle2) ((ContainerBox) context.getContainer())
                        .getStyle())
                        .getAlignmentMode() == 3;
        return narrowRule || wideRule;
    }

    /**
     * Check whether the span has a preceding special marker before {@code nodeObj}.
     *
     * @param span the span to check
     * @param nodeObj the boundary node
     * @return {@code true} if a preceding marker was found
     */
    private static boolean hasPrecedingMarker(Span span, Span nodeObj) {
        Span node = NodeCursor.seekForward(
                (Span) span.getPrevNode(), nodeObj);
        return node != null && node.isSpecialDisplay();
    }

    /**
     * Scan the nodes from {@code start} up to {@code last} for a node with tag 10754.
     */
    private static boolean containsBreak(Span start, Span last) {
        for (Span node = start; node != null;
                node = (Span) node.getNextNode()) {
            if (node.getTagCode() == 10754) {
                return true;
            }
            if (node == last) {
                break;
            }
        }
        return false;
    }

    /**
     * Check for the maximum-width sentinel and end the line if needed.
     *
     * @param widthRef mutable width holder
     * @return the step result
     */
    private Step checkMaxWidth(Cursor2 widthRef) {
        // A width of Integer.MAX_VALUE pushes the node to the next line. If it is the first node,
        // it counts as zero width instead, so the line still advances.
        if (widthRef.getValue() == Integer.MAX_VALUE) {
            if (cursor.current() instanceof CharStyle) {
                Casts.castTo(cursor.current(), CharStyle.class);
            }
            if ((Span) context.getFirstNode() != cursor.current()) {
                cursor.retreat();
                done = true;
                return Step.ADVANCE;
            }
            widthRef.setValue(0);
        }
        return Step.HOLD;
    }

    /**
     * Skip consecutive inline-like nodes starting from the cursor.
     *
     * @param listItem the cursor to advance
     * @return the last node stepped over
     */
    private static Span skipLeadingRun(NodeCursor listItem) {
        Span last;
        do {
            last = listItem.current();
            listItem.moveTo((Span) last.getNextNode());
        } while (listItem.current().isInlineLike());
        return last;
    }

    /**
     * Check whether the container is a simple inline-style node.
     */
    private static boolean isSimpleNode(ContainerBox container) {
        return !((TextStyle2) container.getStyle()).isBordered()
                && FontMapper.isSymbolFamily(
                        container.getLastItem()
                                .getDocument().getTextValue());
    }

    /**
     * Compute the accumulated offset up to the chunk index position.
     *
     * @param chunk the chunk index
     * @return the accumulated width
     */
    private static int computeStartIndex(ChunkIndex2 chunk) {
        if (chunk.isAtEnd()) {
            return chunk.getNode().getWidth();
        }
        int total = 0;
        // The sum is inclusive: index 2 adds starts 0, 1 and 2. A chunk at its end counts the
        // whole node width instead.
        for (int i = 0; i <= chunk.getIndex(); i++) {
            total += chunk.getNode().getStartWithOffset(i);
        }
        return total;
    }

    /**
     * Check whether the style warrants inline (full-width) layout. The scale value is the
     * document's compatibility mode (14 = Word 2010) and strikeout is doNotUseEastAsianBreakRules.
     */
    static boolean isLayoutWide(StyleData styleData) {
        return !styleData.isStrikeout()
                || styleData.getScaleValue() >= 14;
    }

    /**
     * Lay out nodes until the line is full and find where it ends.
     *
     * @param markWrapped whether each visited node is marked as wrapped
     * @param shift extra width added to the limit
     * @return the break found, and the early break before it if there was one
     */
    private CharFormatKey[] layoutLine(boolean markWrapped, int shift) {
        NodeCursor start = cursor;
        if (start != null) {
            start.current();
        }
        LineFlags lineFlags = new LineFlags();
        BreakState breakState = new BreakState(context, cursor);
        // limit is recomputed on every pass, so a widening from keepSpacing does not carry over.
        limit = context.getWidth() + shift;
        keepSpacing = false;
        boolean rowCandidate = RowLayout.isRowCandidate(context);
        boolean canWrap = !rowCandidate;
        boolean shifted = shift > 0;
        Step step = Step.RETRY;
        boolean textOnly = false;
        ChunkIndex2 overflowXl = null;
        CharFormatKey earlyBreak;
        boolean wrapped;
        while (true) {
            // The loop can exit in four ways. Falling through, ADVANCE or break noBreak clears
            // earlyBreak and wrapped. Break chosen keeps earlyBreak with wrapped false. The plain
            // break in the hyphen branch leaves wrapped true and earlyBreak null.
            chosen: {
                noBreak: {
                    // The loop starts with RETRY, so the first iteration always runs. Once any
                    // helper returns ADVANCE, the body is skipped and the loop exits with no early
                    // break and wrapped false.
                    if (step.isHalt()) {
                        if (!rowCandidate) {
                            step = advanceItem();
                            if (Step.isProgress(step)) {
                                continue;
                            }
                        }
                        cursor.current();
                        isSpacingNode(cursor.current());
                        if (markWrapped) {
                            cursor.current().clearCollapse();
                        }
                        lineFlags.update(cursor.current());
                        breakState.noteMarker(cursor.current());
                        int end = computeEnd();
                        boolean metricsChanged = cursor.current().getFontAlign() == 5121
                                && cursor.current().getTagCode() != 12803;
                        boolean inlineFlowNode = CharClassifier2.isRenderable(cursor.current().getTagCode())
                                || (cursor.current().isFloatLike()
                                        && (isSimpleNode(cursor.current().getTableContext())
                                                || context.getState().isWrapped()));
                        // With a document grid, the spare room is scaled by the grid spacing
                        // before its sign is tested.
                        int room = limit - end;
                        if (cursor.current().getDocument().usesDocGrid()) {
                            room = (int) CoordinateCodec.scaleValue(room,
                                    cursor.current().getDocument().getScalePercent());
                        }
                        // In a row-candidate run, a node is placed whatever the room.
                        boolean placed = (inlineFlowNode || lineFlags.isCandidate())
                                && (room >= 0 || rowCandidate);
                        if (!placed) {
                            step = tryWrap(lineFlags.isCandidate(), canWrap, end);
                            if (Step.isProgress(step)) {
                                continue;
                            }
                        }
                        if (shifted) {
                            step = tryCollapse(lineFlags.isDeferred(), breakState.hook);
                            if (Step.isProgress(step)) {
                                continue;
                            }
                        }
                        if (cursor.current().isTextOnly()) {
                            textOnly = true;
                        }
                        // Nodes that fit, deferred nodes, nodes with font align 5121 and tag 10528
                        // are stepped over whole here. Only the rest reach the per-position
                        // measuring below.
                        step = finishSpan(metricsChanged, placed, textOnly,
                                lineFlags.isDeferred());
                        if (Step.isProgress(step)) {
                            continue;
                        }
                        step = handleTabRun();
                        if (Step.isProgress(step)) {
                            continue;
                        }
                        if (!CharClassifier2.isPrivateUseClass(cursor.current().getTagCode())
                                || cursor.current().isFixedLayout()) {
                            if (!cursor.current().isFloatLike()
                                    || (!textOnly && !context.getState().isWrapped()
                                            && !isSimpleNode(cursor.current().getTableContext())
                                            && !lineFlags.isCandidate())) {
                                cursor.current().isFloatLike();
                            }
                            if (textOnly && cursor.current().isInlineLike()) {
                                cursor.retreat();
                            } else {
                                int width = currentNodeWidth();
                                Cursor2 widthRef = new Cursor2(width);
                                step = checkMaxWidth(widthRef);
                                boolean maxReached = Step.isProgress(step);
                                int added = widthRef.getValue();
                                if (maxReached) {
                                    continue;
                                }
                                int reach = offset + added;
                                offset = reach;
                                boolean overflowed;
                                boolean bold;
                                if (cursor.current().getTagCode() == 12803) {
                                    CharStyle tab = (CharStyle) cursor.current();
                                    overflowed = tracker.isOverflowed();
                                    bold = tab.isBold();
                                    // A 12803 node that added no width still counts its tab width
                                    // in reach, so the limit test sees it. Offset itself stays
                                    // without it.
                                    if (added == 0) {
                                        reach += tracker.getTabWidth();
                                    }
                                    // The container's end X widens the limit at most once per
                                    // pass. keepSpacing records this, and moveBackToBreak then
                                    // skips its font align 4096 rule.
                                    if (isInlineContext()
                                            && tracker.isInTabRange()
                                            && tracker.isOverflowed()
                                            && !keepSpacing) {
                                        limit += ((TextStyle2) ((ContainerBox) context.getContainer()).getStyle()).getEndX();
                                        keepSpacing = true;
                                    }
                                } else {
                                    bold = false;
                                    overflowed = false;
                                }
                                if (canWrap
                                        && cursor.current().getFontAlign() != 5121) {
                                    int before = offset - added;
                                    // This applies past an overflowed, non-bold tab stop outside
                                    // inline context. If the preceding inline-like node already
                                    // started at or past the limit, the line ends there. Otherwise
                                    // the cursor steps forward again and wrapping is off for the
                                    // rest of this pass.
                                    if (!isInlineContext() && overflowed && !bold
                                            && reach >= limit) {
                                        if (cursor.retreat()) {
                                            if (cursor.current().isInlineLike()
                                                    && before >= limit) {
                                                done = true;
                                                break noBreak;
                                            }
                                            cursor.advance();
                                        }
                                        canWrap = false;
                                    } else if (tracker.getTabStop() == null
                                            && offset > limit) {
                                        // Cleared so that moveBackToBreak runs after the loop
                                        // unless a helper settles the line end.
                                        done = false;
                                        step = rewind();
                                        if (!Step.isProgress(step)) {
                                            step = decideBreak(breakState.hook);
                                            if (!Step.isProgress(step)) {
                                                // done and overflowXl travel through holders because
                                                // tryPlaceSpan may set them. They are copied back
                                                // before the step is examined.
                                                BoolRef doneRef = new BoolRef(done);
                                                ArrayAccessor<ChunkIndex2> overflowRef = new ArrayAccessor<ChunkIndex2>(overflowXl);
                                                step = breakState.tryPlaceSpan(before, offset,
                                                        limit, lastSpan, doneRef, overflowRef);
                                                done = doneRef.getValue();
                                                overflowXl = overflowRef.get();
                                                if (!Step.isProgress(step)) {
                                                    cursor.retreat();
                                                    if (cursor.current().getFontAlign() == 5121) {
                                                        cursor.advance();
                                                        if (cursor.atSpanEnd()) {
                                                            cursor.advance();
                                                            if (CharClassifier2.isPrivateUseClass(cursor.current().getTagCode())) {
                                                                done = true;
                                                            } else {
                                                                cursor.retreat();
                                                            }
                                                        }
                                                    }
                                                    // With parent spacing 1, a shifted pass never
                                                    // hyphenates. An unshifted pass records the hyphen
                                                    // break as the early break and keeps the break found
                                                    // by moveBackToBreak as the second candidate.
                                                    if (!(context.getParentSpacing() == 1 && shifted)
                                                            && HyphenSplitter.canBreakAt(context, tracker, shift, cursor, before)) {
                                                        if (context.getParentSpacing() == 1) {
                                                            earlyBreak = new CharFormatKey(cursor.current(),
                                                                    cursor.currentOffset(), true, null);
                                                            break chosen;
                                                        }
                                                        done = true;
                                                        earlyBreak = null;
                                                        wrapped = true;
                                                        break;
                                                    }
                                                    break noBreak;
                                                }
                                            }
                                        }
                                        // A handled step either ends the line on the next
                                        // iteration (ADVANCE) or continues from wherever the
                                        // helper left the cursor (RETRY).
                                        continue;
                                    }
                                }
                                // Inside a node, move one position and measure again. At a node
                                // boundary the line ends here.
                                if (!cursor.isAtBoundary()) {
                                    cursor.advance();
                                    continue;
                                }
                            }
                        } else {
                            // A private-use class node that is not fixed layout always ends the
                            // line.
                            done = true;
                        }
                    }
                }
                earlyBreak = null;
            }
            wrapped = false;
            break;
        }
        // placedAt is taken before moveBackToBreak may move the cursor.
        boolean spanPlaced = breakState.isSpanPlaced();
        ChunkIndex2 placedAt = spanPlaced ? new ChunkIndex2(cursor.current(), cursor.currentOffset()) : null;
        if (!done) {
            moveBackToBreak(context, cursor, breakState.hook, keepSpacing, pendingRun);
        }
        // If backtracking kept the fitted position, the stretch is spread over the fitted span.
        // Otherwise the position goes into lastSpan, which makes layoutFrom run one more unshifted
        // pass. In both cases clearing savedNode rules out a shifted pass.
        if (spanPlaced) {
            if (placedAt.isSameAs(cursor.getSpanRef())) {
                ValueDistributor.distribute(breakState.getPendingSpan(), breakState.getShift());
            } else {
                lastSpan = new ChunkIndex2(cursor.current(),
                        cursor.currentOffset());
            }
            savedNode = null;
        }
        CharFormatKey[] breaks = new CharFormatKey[2];
        CharFormatKey lineBreak = new CharFormatKey(cursor.current(),
                cursor.currentOffset(), wrapped, overflowXl);
        if (earlyBreak == null) {
            breaks[0] = lineBreak;
            breaks[1] = null;
        } else {
            breaks[0] = earlyBreak;
            breaks[1] = lineBreak;
            // The cursor is left at the early break, while the later break is still returned as
            // the second entry.
            cursor.seekSpan(earlyBreak.getFont());
        }
        return breaks;
    }

    /**
     * Break rule used for nodes with tag 11285.
     */
    private static boolean isWrapOk(StyleData styleData) {
        return styleData.getScaleValue() != 0 || styleData.isStrikeout()
                || styleData.getStrokeWidth() == 0;
    }

    /**
     * Break rule used for nodes with tag 11284 and for hyphens.
     */
    static boolean isNoWrap(StyleData styleData) {
        return styleData.isWide() || styleData.isStrikeout()
                || styleData.getStrokeWidth() == 0;
    }

    /** Compute the width of the current node (accounting for tab stops). */
    private int currentNodeWidth() {
        if (cursor.current().getTagCode() == 12803) {
            return tracker.layoutTabStop(context, lineIndex,
                    (CharStyle) cursor.current(), offset);
        }
        return cursor.spanLength();
    }

    /** Layout the pending tab stop and move past it. */
    private void layoutTabRun() {
        isTabRunPending();
        offset = tracker.layoutTab(cursor.current(), offset, limit);
        boolean bold = tracker.getTabStop().isBold();
        // A bold tab stop past the run width reopens the end, so backtracking runs.
        if (bold && offset > context.getWidth()) {
            done = false;
        }
        cursor.moveTo((Span) tracker.getTabStop().getNextNode());
        if (cursor.current().getLayoutRun() != null) {
            cursor.current().getSession();
        }
        // The alignment must be read before tracker.reset.
        hasFloat = tracker.getAlignment() == 3;
        tracker.reset();
    }

    /** Return {@code true} if a tab-run is pending at the current position. */
    private boolean isTabRunPending() {
        return tracker.getTabStop() != null
                && (cursor.current().getTagCode() == 12803
                        || CharClassifier2.isPrivateUseClass(cursor.current().getTagCode()));
    }

    /** Lay out a pending tab stop when the cursor reaches its end. */
    private Step handleTabRun() {
        if (!isTabRunPending()) {
            return Step.HOLD;
        }
        layoutTabRun();
        return Step.RETRY;
    }

    /** Place the cursor where an overflowing line may end. */
    private Step rewind() {
        if (!cursor.isInRange()) {
            return Step.HOLD;
        }
        done = true;
        cursor.isInRange();
        cursor.isAtBoundary();
        CharClassifier2.isPrivateUseClass(cursor.current().getTagCode());
        if (cursor.current().isInlineLike()
                && !cursor.current().getState().isWrapped()) {
            isSimpleNode(cursor.current().getTableContext());
        }
        // Read before advancing, since it concerns the node before the step.
        boolean ruled = cursor.current().getTagCode() == 25604
                && ((LayoutNode6) cursor.current()).getWrapper2().hasContent();
        cursor.advance();
        if (CharClassifier2.isPrivateUseClass(cursor.current().getTagCode())) {
            // Outside inline context, a private-use class node after a ruled 25604 node, or a
            // 21514 node, goes to the next line.
            if ((ruled || cursor.current().getTagCode() == 21514)
                    && !isInlineContext()) {
                cursor.retreat();
            }
            return Step.ADVANCE;
        }
        // In inline context, a trailing inline-like run stays on this line. The cursor then steps
        // back unless it is on a private-use class node; a 10528 node is stepped past instead.
        if (isInlineContext()) {
            if (cursor.current().isInlineLike()
                    && !isSimpleNode(cursor.current().getTableContext())) {
                skipLeadingRun(cursor);
            }
            if (cursor.current().getTagCode() != 10528) {
                if (!CharClassifier2.isPrivateUseClass(cursor.current().getTagCode())) {
                    cursor.retreat();
                }
                return Step.ADVANCE;
            }
            cursor.moveToNext();
            CharClassifier2.isPrivateUseClass(cursor.current().getTagCode());
        } else {
            cursor.retreat();
        }
        return Step.ADVANCE;
    }

    /** End the line before the current node, or at a node with tag 10754 found from there. */
    private void finishAtBreakFlag() {
        done = true;
        // At the first position, the line ends where it is.
        if (!cursor.retreat()) {
            return;
        }
        cursor.current();
        Span node = cursor.current();
        // Inside this run the search moves by siblings, otherwise by previous nodes. If no 10754
        // node is found, the end stays at the node before.
        while (node != null
                && node.getTagCode() != 10754) {
            node = (Span) (node.getLayoutRun() == context
                    ? node.getNextSibling()
                    : node.getPrevNode());
        }
        Span end = node != null ? node : cursor.current();
        cursor.setCurrent(end);
    }

    /** Compute the end position after the current node. */
    private int computeEnd() {
        int end;
        if (cursor.current().getTagCode() == 11799) {
            SymbolElement symbol = (SymbolElement) cursor.current();
            end = offset + symbol.computeTotalWidth();
            // pendingRun ends up as the last symbol element whose total width still fits.
            // moveBackToBreak never backtracks past it.
            if (limit >= end) {
                pendingRun = symbol;
            }
        } else {
            int start = offset;
            end = cursor.current().getWidth() + start;
        }
        return end;
    }

    /** Place a whole row at once, or end the line before it if it does not fit. */
    private Step advanceItem() {
        if (!isSpacingNode(cursor.current())) {
            return Step.HOLD;
        }
        RowLayout row = getLineItem(cursor.current());
        Span first = NodeCursor.prevSibling((Span) context.getFirstNode());
        // A row that would overflow ends the line before it, with done false so backtracking can
        // still move the end. A row that starts the line is placed even when too wide, so every
        // line takes at least that row.
        if (offset + row.getTotalWidth() > limit && row.getFirst() != first) {
            cursor.moveTo(row.getFirst());
            cursor.retreat();
            done = false;
            return Step.ADVANCE;
        }
        // The whole row is measured and skipped at once, so its nodes are never broken
        // individually.
        offset += row.getTotalWidth();
        cursor.moveTo((Span) row.getLast().getNextNode());
        return Step.RETRY;
    }

    /** Reset state for a new layout pass. */
    private void reset() {
        cursor = new NodeCursor(
                (Span) context.getFirstNode(), null);
        cursor.advance();
        offset = 0;
        // done starts true, and layoutLine clears it only on overflow paths. lastSpan, hasFloat
        // and the tab tracker keep their state across passes.
        done = true;
        savedNode = null;
        savedOffset = 0;
        context.setPendingFlag(0);
        keepSpacing = false;
        pendingRun = null;
    }

    /**
     * Measure the width from {@code node} up to the chunk index position.
     */
    private static int measureSpan(Span node, ChunkIndex2 chunk,
            boolean hasTab, TabStopLayout tracker, int offset) {
        Span target = chunk.getNode();
        int totalW = 0;
        int lastBreakPos = 0;
        Span lastBreakNode = null;
        // Sums in-flow widths up to the chunk's node, counting CharStyle nodes by their tracked
        // position, and records the width up to the last skippable node. Example: widths 10, 20
        // (skippable) and 15 before a non-skippable target give pos 30, before the tab and offset
        // adjustments.
        while (node != target && node != null) {
            if (node.isInlineLike()) {
                CharStyle tab = Casts.castTo(node, CharStyle.class);
                totalW += tab == null ? node.getWidth()
                        : tracker.getPosition(tab);
                if (RunLayout.isSkippable(node)) {
                    lastBreakNode = node;
                    lastBreakPos = totalW;
                }
            }
            node = (Span) node.getNextNode();
        }
        boolean isTargetSkippable = RunLayout.isSkippable(target);
        // Returns 0 when neither target nor any earlier node is skippable.
        if (lastBreakNode == null && !isTargetSkippable) {
            return 0;
        }
        int pos;
        if (isTargetSkippable) {
            pos = totalW;
            if (CharClassifier2.isRenderable(target.getTagCode())) {
                pos += computeStartIndex(chunk);
            }
        } else {
            pos = lastBreakPos;
        }
        if (hasTab) {
            // With a tab, the start of the element at the break position is taken off again.
            pos -= isTargetSkippable
                    ? target.getStartWithOffset(chunk.getIndex())
                    : lastBreakNode
                            .getStartWithOffset(
                                    lastBreakNode.getChildCount() - 1);
        }
        pos += offset;
        // A 11799 chunk node adds its full symbol width on top.
        if (chunk.getNode().getTagCode()
                == 11799) {
            pos += ((SymbolElement) chunk.getNode())
                    .computeTotalWidth();
        }
        return pos;
    }

    /** Measure the line width up to the break of a candidate. */
    static int measureFor(LayoutRun context,
            CharFormatKey candidate, TabStopLayout tracker) {
        // A hyphenated break (the key's bold flag) adds the hyphen's width ahead of the measured line.
        int offset = candidate.isBold()
                ? Operator.evaluate(context,
                        candidate.getFont().getNode().getDocument())
                : 0;
        return measureSpan((Span) context.getFirstNode(),
                candidate.getFont(), candidate.isItalic(), tracker, offset);
    }

    /** Lay out a single line starting from the first node of the run. */
    final CharFormatKey layoutFrom(boolean markWrapped) {
        reset();
        CharFormatKey[] firstPass = layoutLine(markWrapped, 0);
        CharFormatKey primary = firstPass[0];
        CharFormatKey alt = firstPass[1];
        CharFormatKey result = primary;
        context.setWrapped(primary.isItalic());
        cursor.current();
        // A shifted pass is tried only when a savable node was saved. The line must also not end
        // just before a 12803 node, unless a 10754 node lies between that node and the saved one.
        if (savedNode != null && ((Span) cursor.current().getNextNode() == null
                || ((Span) cursor.current().getNextNode()).getTagCode() != 12803
                || containsBreak((Span) cursor.current().getNextNode(), savedNode))) {
            int shift = RunLayout.measureSegments(
                    ((Span) context.getFirstNode()),
                    savedNode, context.getParentSpacing());
            if (shift > 0) {
                CharFormatKey alternate = breakAt(primary.getFont(), tracker);
                // Lay out again from the saved node when no other break follows the primary one,
                // or when parent spacing is 1. With spacing 1, the shifted result replaces alternate
                // only when both break in the same group.
                if (alternate == null
                        || context.getParentSpacing() == 1) {
                    saveCandidate(savedOffset, savedNode);
                    CharFormatKey[] shiftedPass = layoutLine(markWrapped, shift);
                    if (alternate == null) {
                        alternate = shiftedPass[0];
                    } else {
                        context.getParentSpacing();
                        if (InlineLayout.sameGroup(
                                alternate.getFont().getNode(),
                                shiftedPass[0].getFont().getNode())) {
                            alternate = shiftedPass[0];
                        }
                    }
                }
                // An alternate equal to the first-pass choice is passed as null, so chooseBest
                // sees only real alternatives. The early break becomes the fallback.
                CharFormatKey candidate = alt != null ? alt : primary;
                if (!candidate.sameAs(alternate)) {
                    candidate = alternate;
                } else {
                    candidate = null;
                }
                result = chooseBest(primary, candidate, alt, context,
                        tracker, shift);
            }
        }
        // reset does not clear lastSpan, so in this pass tryPlaceSpan ends the line when a fit
        // lands on that position again.
        if (lastSpan != null) {
            reset();
            CharFormatKey[] lastPass = layoutLine(markWrapped, 0);
            result = lastPass[0];
            context.setWrapped(result.isItalic());
        }
        // Applies the tab stop positions from the last pass to the run.
        tracker.applyPositions(context);
        return result;
    }

    /** Look for another break position after the given chunk. */
    private CharFormatKey breakAt(ChunkIndex2 chunk,
            TabStopLayout tracker) {
        NodeCursor probe = new NodeCursor(chunk.getNode(), null);
        probe.seekSpan(chunk);
        // The search starts one position after the primary break.
        probe.advance();
        ChunkIndex2 found = HyphenSplitter.breakAt(context, probe.getSpanRef(), tracker);
        if (found == null) {
            return null;
        }
        return new CharFormatKey(found.getNode(), found.getIndex(), true, null);
    }

    /**
     * Tracks kinsoku span-placement state during layout of a single line.
     */
    private static final class BreakState {

        /** Result of the last successful fit, or {@code null}. */
        private LevelCounter pendingSpan = null;

        /** Cursor shared with the line builder. */
        private NodeCursor cursor;

        /** Whether a span was placed during this line layout. */
        private boolean spanPlaced;

        /** Width delta applied when the span was placed. */
        private int spanShift;

        /** Created on first use. */
        private TextWrapper2 wrapper;

        /** The kinsoku rule hook used for span placement. */
        KinsokuRules hook;

        /** Whether the stroke width allows stretching. */
        private boolean canStretch;

        /** Whether a wide layout with indent 3 or 4 fits tightly instead. */
        private boolean tightFit;

        /** Whether any visited node is margin-collapsible. */
        private boolean sawMarker;

        private boolean spanEligible;

        private boolean keepFlag;

        BreakState(LayoutRun context, NodeCursor cursor) {
            spanPlaced = false;
            spanShift = 0;
            // The cursor object is shared, so every move here is a move of the builder's cursor.
            this.cursor = cursor;
            hook = KinsokuRules.create(context.getState());
            int indent = RunLayout.computeIndent(context);
            boolean stretchFlag = indent == 3 || indent == 4;
            StyleData styleData = context.getState();
            canStretch = isStretchable(stretchFlag, styleData);
            // tightFit applies only when stretching is not possible.
            tightFit = !canStretch && styleData.isWide() && stretchFlag;
            spanEligible = LineBuilder2
                    .isSpecialNodeType(context.getOwnerSpan()
                            .getNodeType())
                    && LineBuilder2.isOverflowRule(context);
            keepFlag = styleData.isDirty();
        }

        /** Check whether the whitespace stretch and clip conditions are met. */
        private static boolean isStretchable(boolean stretchFlag,
                StyleData styleData) {
            return (!styleData.isWide() || stretchFlag)
                    && (styleData.getStrokeWidth() == 1
                            || styleData.getStrokeWidth() == 2);
        }

        /** Remember whether the node is margin-collapsible. */
        final void noteMarker(Span span) {
            boolean seen = sawMarker;
            sawMarker = span.isMarginCollapsible() | seen;
        }

        /** Return the width shift that was applied when the span was placed. */
        final int getShift() {
            return spanShift;
        }

        /** Return the pending span from the last placed span. */
        final LevelCounter getPendingSpan() {
            return pendingSpan;
        }

        final boolean isSpanPlaced() {
            return spanPlaced;
        }

        /**
         * Try to place a span at the given word-break boundary.
         */
        final Step tryPlaceSpan(int start, int end, int limit,
                ChunkIndex2 remembered, BoolRef doneRef,
                ArrayAccessor<ChunkIndex2> overflowRef) {
            // start is the offset where the node started. A prohibited character hangs past the limit
            // only if its node started within it.
            if (spanEligible
                    && LineBuilder2.isBreakable(cursor.current())
                    && LineBreakRules.isLineBreakProhibited(cursor.current(),
                            cursor.currentChar())
                    && start <= limit) {
                overflowRef.set(new ChunkIndex2(
                        cursor.current(),
                        cursor.currentOffset()));
                // Past that character, further inline-like nodes continue the line. A private-use
                // class node ends the line here, and a 25604 or savable node ends it before that
                // node.
                cursor.advance();
                if (cursor.current().isInlineLike()) {
                    return Step.RETRY;
                }
                if (CharClassifier2.isPrivateUseClass(cursor.current().getTagCode())) {
                    doneRef.set(true);
                    return Step.ADVANCE;
                }
                if (cursor.current().getTagCode() == 25604) {
                    cursor.retreat();
                    doneRef.set(true);
                    return Step.ADVANCE;
                }
                if (LineBuilder2.isSavable(cursor.current())) {
                    cursor.retreat();
                    return Step.ADVANCE;
                }
                return Step.ADVANCE;
            }
            if (sawMarker && hook != null) {
                if (canStretch || tightFit) {
                    LevelCounter fit = null;
                    // avail is the overflow to absorb: offset 530 against limit 500 gives 30,
                    // which is stored as spanShift.
                    int avail = end - limit;
                    if (wrapper == null) {
                        wrapper = new TextWrapper2(
                                cursor);
                    }
                    fit = wrapper.lineFit(
                            cursor.getSpanRef(), avail,
                            spanPlaced, hook, keepFlag,
                            tightFit);
                    if (fit != null) {
                        pendingSpan = fit;
                        spanShift = avail;
                        spanPlaced = true;
                        // When the fit lands on the position kept from an earlier pass, the line
                        // ends there.
                        if (remembered != null) {
                            if (remembered.isSameAs(
                                    cursor.getSpanRef())) {
                                doneRef.set(true);
                                return Step.ADVANCE;
                            }
                        }
                        cursor.advance();
                        return Step.RETRY;
                    }
                }
            }
            return Step.HOLD;
        }
    }

    /** Step result for layout operations. */
    private static final class Step {

        /** Handled; the line ends here. */
        static Step ADVANCE = new Step(1);

        /** Handled; go on with the next node. */
        static Step RETRY = new Step(-1);

        /** Not handled; go on with the current node. */
        static Step HOLD = new Step(0);

        private int code;

        private Step(int code) {
            this.code = code;
        }

        /**
         * Return {@code true} if the step result was handled.
         *
         * @param step the step value
         * @return {@code true} if the result is {@code ADVANCE} or {@code RETRY}
         */
        public static boolean isProgress(Step step) {
            return step.code == -1
                    || step.code == 1;
        }

        /**
         * Whether layout may go on after this result, which is so unless it is
         * {@code ADVANCE}.
         */
        final boolean isHalt() {
            return this.code != 1;
        }
    }

    /**
     * Break flags for floating nodes, updated per node.
     */
    private static final class LineFlags {

        /** Set for a floating node that may break in a wide layout. */
        private boolean hasBreak;

        /** Set for a floating node that may not. */
        private boolean deferred;

        /** Update the flags from a node; they stay set while they are set. */
        final void update(Span span) {
            if (span.isFloatLike()
                    && !LineBuilder2.isSimpleNode(span
                            .getTableContext())
                    && !span.getState().isWrapped()) {
                // Within a run of such nodes the flags keep the value from the first one. Any
                // other node clears both.
                if (!(hasBreak || deferred)) {
                    hasBreak = LineBuilder2.isLayoutWide(span.getState())
                            && span.getLayoutRun().isInlineTabRun();
                    deferred = !hasBreak;
                }
                return;
            }
            hasBreak = false;
            deferred = false;
        }

        /** Return the deferred flag. */
        final boolean isDeferred() {
            return deferred;
        }

        /** Return the break flag. */
        final boolean isCandidate() {
            return hasBreak;
        }
    }
}
