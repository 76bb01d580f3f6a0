package app.layout2;

import app.core.Casts;

/**
 * Root chain of layout nodes. It runs per-node layout and numbers lines across its stories.
 */
abstract class ContainerRenderer extends NodeChain {

    abstract int getLayoutKind();

    @Override
    final ContainerRenderer self() {
        return this;
    }

    @Override
    final DocumentLayout getDocumentLayout() {
        return sourceSpec;
    }

    /**
     * The layout options of the document being laid out (SourceData: "the layout options of a
     * document"), reached through the layout's document target.
     */
    final SourceData getOptions() {
        return sourceSpec.getDocumentTarget();
    }

    @Override
    final void releaseAll() {}

    boolean isPassThrough() {
        return true;
    }

    /**
     * Clears cached indices to -1 on blocks inside kind-32 boxes, recursing through nested chains.
     * Other nodes are left as they are.
     */
    private static void resetChildIndices(CellIterable sibling) {
        if (sibling.getKind() == 32) {
            ContainerBox box = (ContainerBox) sibling;
            LayoutRun block = box.getFirstChildBlock();
            for (; block != null; block = Casts.tryCast(block.getNextNode(), LayoutRun.class)) {
                block.setCachedIndex(-1);
            }
        } else if (sibling instanceof NodeChain) {
            NodeChain branch = (NodeChain) sibling;
            CellIterable c = branch.getFirst();
            while (c != null) {
                resetChildIndices(c);
                c = c.getNextSibling();
            }
        }
    }

    /**
     * The first layout entity of the chain: the first child of the first box, in chain order, that
     * lays out entities itself; null for a chain without any.
     */
    final LayoutEntity firstNode() {
        return firstNodeOf(this);
    }

    private static LayoutEntity firstNodeOf(CellIterable node) {
        LayoutEntity own = node.getFirstChild();
        if (own != null) {
            return own;
        }
        if (node instanceof NodeChain) {
            for (CellIterable c = ((NodeChain) node).getFirst(); c != null; c = c.getNextSibling()) {
                LayoutEntity found = firstNodeOf(c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean hasPendingWork() {
        return pendingWork != null && !pendingWork.isEmpty();
    }

    final void layoutChildren(LayoutEntity run) {
        // A null run lays out the whole chain. Otherwise only the node whose next is stopNode ends
        // the walk, which at first is run itself.
        LayoutEntity nodeRun = run == null ? firstNode() : run;
        // Precondition: setContext must be called before each call, because the finally block
        // clears the context.
        LayoutEntity stopNode = run == null ? null : run.getNextNode();

        try {
            beginLayout();
            do {

                LayoutEntity item;
                if (hasPendingWork()) {
                    pendingWork.runAll();
                    // Queued tasks may reshape the chain, so the walk restarts from the first
                    // node.
                    nodeRun = firstNode();
                }

                if (!isActive()) {
                    // loopCount starts at -1, so the first pass counts as 0. The count accumulates
                    // across calls until resetLoopCount.
                    checkIterationLimit(++loopCount);
                    item = nodeRun;
                    boolean lastItem = false;
                    int iterationCount = 0;
                    while (nodeRun != null && !lastItem) {
                        lastItem = stopNode != null && nodeRun.getNextNode() == stopNode;
                        if (!nodeRun.isActive()) {
                            getContext().perform(nodeRun);
                        }
                        if (!nodeRun.isAttached()) {
                            ++iterationCount;
                            checkIterationLimit(iterationCount);
                            // The perform step detached the node, so the walk restarts from the
                            // head. Each restart counts toward the 100000 limit.
                            nodeRun = firstNode();
                            item = nodeRun;
                            lastItem = false;
                        } else {
                            nodeRun = nodeRun.getNextNode();
                        }
                    }
                    if (nodeRun == null) {
                        // Only a walk that reaches the chain's end marks the renderer enabled.
                        // Stopping at stopNode does not.
                        setEnabled(true);
                    }
                    // A further pass starts from where this pass began or last restarted.
                    nodeRun = item;
                }
            } while (hasPendingWork());
        } finally {
            // Runs even when layout throws, so the refresh is requested and the context cleared in
            // every case.
            requestRefresh();
            context = null;
        }

        hasPendingWork();
    }

    @Override
    final int getBoxType() {
        return 1;
    }

    protected final ContainerBox buildBlock(BreakElement2 element) {
        element.getTagCode();
        AbstractStory story = AbstractStory.createStory(getLayoutKind());
        // Appends a new story at the end of the chain holding one new box.
        insertBetween(getLast(), null, story);
        ContainerBox box = new ContainerBox();
        story.insertBetween(null, null, box);
        box.applyStyle(element.getTextStyle());
        return box;
    }

    final int getLoopCount() {

        return loopCount;
    }

    @Override
    final void attachTo(CellIterable sibling) {
        throw new UnsupportedOperationException();
    }

    /**
     * Without multiple parts, all cached indices are cleared. Otherwise each column's left indent
     * is the numbering interval, and a value of 0 or less switches numbering off for that column.
     */
    final void numberLines() {
        if (!isMultiPart()) {
            resetChildIndices(this);
        } else {
            NodeChain lastLine = null;
            int lineNum = -1;
            AbstractStory column = (AbstractStory) getFirst();
            while (column != null) {
                TextColumnLayout columnLayout = (TextColumnLayout) column;
                ParagraphProperties4 pfmtColumn = columnLayout.getParagraphProperties();
                if (pfmtColumn.getLeftIndent() <= 0) {
                    resetChildIndices(column);
                } else {
                    // Numbering restarts at spaceBefore for the first numbered column and for
                    // columns with spaceAfter 1. Otherwise it continues from the previous column.
                    if (lineNum < 0 || pfmtColumn.getSpaceAfter() == 1) {
                        lineNum = pfmtColumn.getSpaceBefore();
                    }
                    CellIterable child = column.getFirst();
                    while (child != null) {
                        ContainerBox body;
                        // Boxes whose style is enabled are cleared instead of numbered.
                        if (child.getKind() == 32 && !((TextStyle2) (body = (ContainerBox) child).getStyle()).isEnabled()) {
                            LayoutRun baseLine = body.getFirstChildBlock();
                            while (baseLine != null) {
                                CellIterable appenderBlock = baseLine.getContainer();
                                // The chain (page story) the line's box lies in.
                                NodeChain currentLine = appenderBlock.getContainer();
                                // With spaceAfter 0, numbering restarts on every new line group.
                                if (lastLine != currentLine && pfmtColumn.getSpaceAfter() == 0) {
                                    lineNum = pfmtColumn.getSpaceBefore();
                                }
                                // Empty lines get a negative index and do not advance the counter.
                                // For example, with spaceBefore 1 and interval 5 the indices are
                                // -1, -2, -3, -4, 5, -6. A line number of 0 stores 0 either way.
                                boolean empty = baseLine.isFirstOnPage() && baseLine.isSpecialLead();
                                Span nonEmpty = baseLine.findRunOfType(true, true);
                                boolean lineNumberable = !CharClassifier2.hasEmojiVariant(nonEmpty.getTagCode());
                                // negative values mark lines that get no visible number
                                int sign =
                                    lineNum % pfmtColumn.getLeftIndent() == 0 && !empty && lineNumberable ?
                                    1 : -1;
                                baseLine.setCachedIndex(sign * lineNum);
                                if (!empty) {
                                    ++lineNum;
                                }
                                lastLine = currentLine;
                                baseLine = Casts.tryCast(baseLine.getNextNode(), LayoutRun.class);
                            }
                        } else {
                            resetChildIndices(child);
                        }
                        child = child.getNextSibling();
                    }
                }
                column = (AbstractStory) column.getNextSibling();
            }
        }
    }

    final OrderedListCursor getCache() {
        if (cache == null) {
            cache = new OrderedListCursor();
        }
        return cache;
    }

    private static void checkIterationLimit(int count) {
        // Guards the layout walk and its restarts against never finishing.
        if (count > 100000) {
            throw new IllegalStateException("Infinite loop detected.");
        }
    }

    final void resetLoopCount() {
        // Leaves the initial -1 in place until the first layout pass.
        if (loopCount > 0) {
            loopCount = 0;
        }
    }

    ContainerBox buildRootBlock(BreakElement2 element) {
        element.getTagCode();
        ContainerBox box = new ContainerBox();
        AbstractStory story;
        // A section root gets a new story at the head of the chain.
        if (isSectionRoot()) {
            story = AbstractStory.createStory(getLayoutKind());
            insertBetween(null, null, story);
            story.insertBetween(null, null, box);
        } else {
            getCache();
            OrderedListCursor cursor = getCache().copyCursor();
            cursor.movePrevious();
            ((BreakElement2) cursor.skipUnlinked()).moveContentTo(element);
            story = (AbstractStory) getLast();
            story.insertBetween(story.getLast(), null, box);
        }
        box.applyStyle(element.getTextStyle());
        if (isMultiPart()) {
            story.applyStyle(element.getStyleSlot());
            applyStyle(element.getLinkSlot());
        }
        return box;
    }

    /**
     * True once a layout walk has reached the end of the chain; layoutChildren then skips the walk
     * until setEnabled(false) asks for a new one.
     */
    final boolean isActive() {
        return laidOut;
    }

    /** Marks the chain as laid out (true) or as needing a new layout walk (false). */
    final void setEnabled(boolean value) {
        laidOut = value;
    }

    /** Starts a layout walk over the chain. */
    final void beginLayout() {
        enterMode(2);
    }

    /** Ends a layout walk or a round of content changes: the renderer goes idle. */
    final void endLayout() {
        enterMode(0);
    }

    /** Sets what the renderer is doing: 0 nothing, 1 taking content changes, 2 laying out. */
    final void enterMode(int value) {
        mode = value;
    }

    /** Whether a layout walk is running (mode 2). */
    final boolean isLayoutActive() {
        return mode == 2;
    }

    /** Ends a layout walk: the renderer goes idle and its boxes count as up to date again. */
    final void requestRefresh() {
        endLayout();
        refresh();
    }

    /** A chain without stories starts its first story with the next root box. */
    boolean isSectionRoot() {
        return isRoot();
    }

    final void setContext(Action2 arg) {
        context = arg;
    }

    Action2 getContext() {
        return context;
    }

    boolean isCollapsible() {
        return false;
    }

    boolean isMultiPart() {
        return false;
    }

    /** True for the main text (layout kind 1), whose boxes are laid out in the page blocks. */
    final boolean isBlockLevel() {
        return getLayoutKind() == 1;
    }

    /** Text box content (layout kind 5) holds no floating objects: its shapes are laid out inline. */
    final boolean supportsFloats() {
        return getLayoutKind() != 5;
    }

    @Override
    final void sendAsync(Object arg, SpanHolder range) {
        if (pendingWork == null) {
            // The queue is created lazily and drained by layoutChildren.
            pendingWork = new TaskQueue();
        }
        range.getStart();
        range.getEnd();
        pendingWork.enqueue(arg, range);
    }

    ContainerRenderer(DocumentLayout layout) {
        sourceSpec = layout;
    }

    private int loopCount = -1;
    private DocumentLayout sourceSpec;
    private Action2 context;
    private TaskQueue pendingWork;
    private OrderedListCursor cache;
    private boolean laidOut;
    private int mode;
    /** Whether the renderer was dropped from the layout; nothing disposes one yet. */
    private boolean disposed;

    /** True for a renderer dropped from the layout, whose chain is no longer walked (DocumentLayout.applyToList). */
    final boolean isDisposed() {
        return disposed;
    }
}
