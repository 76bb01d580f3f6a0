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

                parent.setNextNode((Span) prev.getPreviousNode());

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

            // At the end position, nothing moves when b already is the first child of l.
            if (b.isFirstChild() && b.getParent() == l)

                return;

        } else {

            i++;

            b.getChildAt(i);

            b = NodeCursor.nextSibling((Span) b.getNextNode());
        }

        if (l == b.getParent()) {

            mergeNode(l, b);

            return;
        }

        relinkRange(l, b);
    }

    /**
     * Moves the spans before b into the previous run, creating that run when there is none.
     * Afterwards l starts at b, its start and end runs are cleared, and the previous run is
     * invalidated.
     */
    /** Links the new line r in front of l: same paragraph and parent, r first in the paragraph. */
    private static void insertLineBefore(LayoutRun l, LayoutRun r) {
        r.setSession(l.getContainer());
        r.setParent(l.getParent());
        r.setNextNode(l);
        l.setPreviousNode(r);
        if (l.getContainer().getFirstChild() == l) {
            l.getContainer().setFirstChild(r);
        }
    }

    private static void mergeNode(LayoutRun l, Span b) {

        if (b != (Span) l.getFirstChild())

            b.getParent();

        LayoutRun r = (LayoutRun) l.getPreviousNode();

        if (r == null) {

            r = new LayoutRun();

            // The new line goes in front of l as the first line of l's paragraph.
            insertLineBefore(l, r);
        }

        // An empty previous run takes over l's wrapper.
        if (r.isEmpty()) {

            r.setWrapper(l.getWrapper());

            r.getWrapper().addChild(r);

            l.setWrapper(null);

            LayoutEntity last = l.getLastChild();

            while (true) {

                last.setParent(l);

                if (last == b)

                    break;

                last = last.getPreviousNode();
            }

        } else {

            LayoutEntity last = b.getPreviousNode();

            while (true) {

                last.setParent(r);

                if (last == l.getFirstChild())

                    break;

                last = last.getPreviousNode();
            }
        }

        r.setNextNode((Span) b.getPreviousNode());

        if (r.getFirstChild() == null)

            r.setFirstChild(l.getFirstChild());

        l.setFirstChild(b);

        l.setStartRun(null);

        l.setEndRun(null);

        r.invalidate(3);
    }

    /**
     * Order matters. The mark and indent are set before the first layout. If toggling marks
     * changed anything, layout is redone and b1 refreshed before relinking. The pending mark is
     * removed only after layoutAll.
     */
    private void fixLists(LineBuilder2 r) {

        Span b = NodeCursor.skipTo((Span) run.getLastChild(), null);

        checkInsert(b);

        adjustIndent(b);

        attachFinder();

        CharFormatKey s = r.layoutFrom(true);

        Span b1 = s.getFont().getNode();

        boolean z = run.hasVisibleContentUpTo(b1);

        Span scopeStart, scopeEnd;

        if (z) {

            ChainLayout l = ChainLayout.create((Span) run.getLastChild(), b1);

            scopeStart = l.getFirstRun();

            scopeEnd = l.getLastRun();

        } else {

            scopeStart = (Span) run.getLastChild();

            scopeEnd = b1;
        }

        boolean c = RevisionRangeUtil.toggleMarks(scopeStart, scopeEnd);

        if (c) {

            s = r.layoutFrom(false);

            b1 = s.getFont().getNode();
        }

        relink(run, s.getFont());

        moveAll((Span) run.getLastChild(), z);

        if (s.isBold())

            insertMarker(b1);

        if (z)

            ChainLayout.create((Span) run.getLastChild(), (Span)

                    run.getFirstChild());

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

        LineBuilder2 fb = new LineBuilder2(this.run, this.lineIndex);

        fixLists(fb);

        this.run.beginLayout();

        LayoutEntity.hide(r);
    }
}
