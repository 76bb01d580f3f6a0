package app.layout2;

import app.core.Casts;

final class ListFixer {

    private LayoutRun run;

    private TextStyle2 style;

    private int lineIndex;

    private CharStyle pendingMark;

    private static void moveAll(Span b, boolean collapse) {

        b.getContainer();

        b.getParent();

        while (b != null) {

            if (!b.canCollapseWith(collapse))

                b = (Span) b.getPreviousSibling();
        }
    }

    /**
     * Walks backwards from l's first child, reparenting each span to l until b or the start is
     * reached. parent ends as the run that owned the last span moved. Runs lying between l and
     * that owner are removed. The owner itself is removed when all of its spans moved; otherwise
     * it is cut to end before prev and invalidated.
     */
    private static void relinkRange(LayoutRun l, Span b) {

        LayoutRun parent = l;

        LayoutEntity prev = (Span) l.getFirstChild();

        while (true) {

            Span last = (Span) prev.getPreviousNode();

            if (last == null)

                break;

            parent = (LayoutRun) last.getParent();

            last.setParent(l);

            prev = last;

            if (prev == b)

                break;
        }

        l.setFirstChild(prev);

        if (parent != l) {

            LayoutRun o = (LayoutRun) l.getPreviousNode();

            while (o != parent) {

                LayoutRun last = (LayoutRun) o.getPreviousNode();

                o.removeFromTree();

                o = last;
            }

            if (prev == (Span) parent.getFirstChild()) {

                parent.removeFromTree();

            } else {

                parent.setLastChild((Span) prev.getPreviousNode());

                parent.invalidate(3);
            }
        }
    }

    private void removeMark() {

        if (pendingMark == null)

            return;

        // The run stays locked while the mark is detached. Clearing pendingMark makes a second
        // call a no-op.
        run.setLocked(true);

        run.attachMark(pendingMark, false);

        ((ContainerBox) run.getContainer()).removeNode(pendingMark);

        pendingMark = null;

        run.setLocked(false);
    }

    private void attachFinder() {

        // Only a first child that is an Operator gets a finder attached.
        Operator f = Casts.castTo((Span) run.getFirstChild(), Operator.class);

        if (f == null)

            return;

        run.setLocked(true);

        run.getRoot().getLayoutWalker().addNode(f);

        run.setLocked(false);
    }

    private static void relink(LayoutRun l, ChunkIndex2 xl) {

        Span b = xl.getNode();

        int i = xl.getIndex();

        if (xl.isAtEnd()) {

            // At the end position, nothing moves when b already is the last child of l (the line
            // ends with it; children run in text order).
            if (b.isLastChild() && b.getParent() == l)

                return;

        } else {

            i++;

            // A break inside b ends the line before b, at the span before it in the line, so no
            // word is cut (getChildAt's split-off head has no place in the chain); a span that
            // starts the line stays on it whole.
            if (b.getPreviousNode() != null && b.getPreviousNode().getParent() == l)

                b = (Span) b.getPreviousNode();

            if (b.isLastChild() && b.getParent() == l)

                return;
        }

        if (l == b.getParent()) {

            mergeNode(l, b);

            return;
        }

        relinkRange(l, b);
    }

    /**
     * Moves the spans after b into the next run of l's paragraph, creating that run when there is
     * none. Afterwards l ends at b, its start and end runs are cleared, and the next run is
     * invalidated. (Children and flow links run in text order.)
     */
    /** Links the new line r after l: same paragraph and parent, r last in the paragraph when l was. */
    private static void insertLineAfter(LayoutRun l, LayoutRun r) {
        r.setSession(l.getContainer());
        r.setParent(l.getParent());
        r.setNextNode(l.getNextNode());
        if (l.getNextNode() != null) l.getNextNode().setPreviousNode(r);
        r.setPreviousNode(l);
        l.setNextNode(r);
        if (l.getContainer().getLastChild() == l) {
            l.getContainer().setLastChild(r);
        }
        // A column keeps its last line in the text as firstChild (ChartItem siblings).
        if (l.getParent() != null && l.getParent().getFirstChild() == l) {
            l.getParent().setFirstChild(r);
        }
    }

    private static void mergeNode(LayoutRun l, Span b) {

        if (b != (Span) l.getLastChild())

            b.getParent();

        LayoutRun r = Casts.tryCast(l.getNextNode(), LayoutRun.class);

        if (r == null || r.getContainer() != l.getContainer()) {

            r = new LayoutRun();

            // The new line goes after l as the next line of l's paragraph.
            insertLineAfter(l, r);
        }

        // An empty next run takes over l's wrapper (so l's spans now report r as parent), and the
        // spans up to b are given back to l.
        if (r.isEmpty()) {

            r.setWrapper(l.getWrapper());

            r.getWrapper().addChild(r);

            r.getWrapper().setNode(r);

            l.setWrapper(null);

            LayoutEntity last = l.getFirstChild();

            while (true) {

                last.setParent(l);

                if (last == b)

                    break;

                last = last.getNextNode();
            }

        } else {

            LayoutEntity last = b.getNextNode();

            while (true) {

                last.setParent(r);

                if (last == l.getLastChild())

                    break;

                last = last.getNextNode();
            }
        }

        r.setFirstChild((Span) b.getNextNode());

        if (r.getLastChild() == null)

            r.setLastChild(l.getLastChild());

        l.setLastChild(b);

        l.setStartRun(null);

        l.setEndRun(null);

        r.invalidate(3);
    }

    /**
     * Order matters. The mark and indent are set before the first layout. If toggling marks
     * changed anything, layout is redone and breakSpan refreshed before relinking. The pending mark is
     * removed only after layoutAll.
     */
    private void fixLists(LineBuilder2 r) {

        Span firstSpan = NodeCursor.skipTo((Span) run.getFirstChild(), null);

        checkInsert(firstSpan);

        adjustIndent(firstSpan);

        attachFinder();

        CharFormatKey s = r.layoutFrom(true);

        Span breakSpan = s.getFont().getNode();

        boolean hasVisibleContent = run.hasVisibleContentUpTo(breakSpan);

        Span scopeStart, scopeEnd;

        if (hasVisibleContent) {

            // The chain ends at the break, or at the line's last span when the break lies beyond it.
            ChainLayout l = ChainLayout.create((Span) run.getFirstChild(), breakSpan.getParent() == run ? breakSpan : (Span) run.getLastChild());

            scopeStart = l.getFirstRun();

            scopeEnd = l.getLastRun();

        } else {

            scopeStart = (Span) run.getFirstChild();

            scopeEnd = breakSpan;
        }

        boolean c = RevisionRangeUtil.toggleMarks(scopeStart, scopeEnd);

        if (c) {

            s = r.layoutFrom(false);

            breakSpan = s.getFont().getNode();
        }

        relink(run, s.getFont());

        moveAll((Span) run.getLastChild(), hasVisibleContent);

        if (s.isBold())

            insertMarker(breakSpan);

        if (hasVisibleContent)

            ChainLayout.create((Span) run.getFirstChild(), (Span)

                    run.getLastChild());

        else if (run.hasOwnStartRun())

            ChainLayout.unlinkRun(run);

        if (c)

            RevisionRangeUtil.normalizeMarks(run.getStartRun(), run.getEndRun());

        run.setEnabled(true);

        LayoutPositioner.layoutAll(run);

        removeMark();
    }

    private static int countSpacing(Span b) {

        int i = 0;

        while (b.getTagCode() == 9217 && b.getFontAlign() == 5121) {

            i += b.getWidth();

            b = (Span) b.getPreviousSibling();
        }

        return i;
    }

    /**
     * Applies only to the first visible run with a box value whose mode is not 0. Example: spacing
     * 40, frame stop 500, x 100, box offset 20 gives delta = -40 + 380 = 340; mode 1 halves it to
     * 170 (integer division truncates toward zero), and the width shrinks by 170.
     */
    private void adjustIndent(Span b) {

        if (!this.style.hasBoxValue() || !run.isFirstVisibleRun())

            return;

        if (this.style.getBox().getMode() == 0)

            return;

        int delta = -countSpacing(b);

        if (this.style.getFrame().hasIndex())

            delta += this.style.getFrame().getIds()[this.style.getFrame().getIndex()]

                    - run.getX() - this.style.getBox().getOffset();

        if (this.style.getBox().getMode() == 1)

            delta /= 2;

        run.setWidth(run.getWidth() - delta);

        // x shifts only when the run cannot split.
        if (!run.canSplit())

            run.setX(run.getX() + delta);
    }

    /**
     * Inserts a mark at most once, while pendingMark is null. It needs a single frame stop of kind
     * 3, and it is inserted only when the space left is below that stop. Example: boundary 300,
     * lineIndex 100, stop 250 gives 200 < 250, so the mark is inserted.
     */
    private void checkInsert(Span b) {

        if (pendingMark != null)

            return;

        // Only a paragraph in a table cell whose width may grow to take the stop.
        if (!(run.getContainer().getSession() instanceof LayoutNode5))

            return;

        if (((LayoutNode5) run.getContainer().getSession()).isFixedWidth())

            return;

        if (this.style.getFrame().getIds().length != 1)

            return;

        if (this.style.getFrame().getOffsets()[0] != 3)

            return;

        if (run.findRunOfType(true, false).getTagCode() == 12803)

            return;

        int boundary = run.canSplit() ? (run.getParent().getWidth() - run.getLeft())

                : run.getX();

        if (boundary - lineIndex >= this.style.getFrame().getIds()[0])

            return;

        if (run.getLastChild() instanceof FormulaRow)

            return;

        pendingMark = new CharStyle();

        // The generated mark collapses like a default-aligned one (font align 5121).
        pendingMark.setDefaultFontAlign();

        pendingMark.setDocument(RunStyle.copyOf(b.getCharacterFormat()));

        pendingMark.setPosition(b.getPosition());

        pendingMark.setSession(run.getParentHandler());

        // The mark goes into the story's span list in front of the line's last span.
        OrderedListCursor cursor = run.getParentHandler().getCache();
        cursor.seekRequired((Span) run.getLastChild());
        cursor.insertBeforeCurrent(pendingMark);

        run.insertMarker(pendingMark);
    }

    private void insertMarker(Span b) {

        ((Span) run.getFirstChild()).getTagCode();

        Operator f = new Operator();

        f.setDocument(((Span) run.getFirstChild()).getDocument());

        f.setPosition(b.getPosition());

        f.setSession(run.getParentHandler());

        // The root flag moves from the first child to the new operator through flag eight.
        if (((Span) run.getFirstChild()).hasFlagEight()) {

            ((Span) run.getFirstChild()).setFlagEight(false);

            f.setFlagEight(true);
        }

        run.getRoot().getLayoutWalker().insertNode(run.getParentHandler(), (Span)

                run.getFirstChild(), f);

        run.getRoot().getLayoutWalker().flush();
    }

    final void run(LayoutRun r, int overhang) {

        if (r != null)

            r.beginLayout();

        LayoutEntity.show(r);

        this.run = r;

        this.style = (TextStyle2) ((ContainerBox) r.getContainer()).getTextStyle();

        // Integer.MIN_VALUE means no overhang was given, so the block is laid out first to obtain
        // the line index.
        if (overhang == Integer.MIN_VALUE) {

            LayoutPositioner.layoutBlock(r);

            overhang = r.getLineIndex();
        }

        this.lineIndex = overhang;

        // The line is broken within its parent's width; once broken it gets its height and place.
        this.run.measureWidth();

        LineBuilder2 fb = new LineBuilder2(this.run, this.lineIndex);

        fixLists(fb);

        this.run.measureLine();

        this.run.beginLayout();

        LayoutEntity.hide(r);
    }
}
