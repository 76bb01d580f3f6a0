/*
 * Lays out a chain of line runs from a start run and decides where a break falls. layoutLine picks
 * a line builder for the context mode, then calls processNode on each run. processNode runs
 * LineLayout3 when inside a table and ListFixer otherwise. It invalidates the next sibling when a
 * run's bottom or last span moved. The outcome is left in resultState and firstNode, which are
 * read through getState and getFirstNode after layout; both are reset at the start of each call.
 */
package app.layout2;

import app.core.Casts;

final class LayoutRunner2 {
    /**
     * The state is 0 after a normal pass, 3 when a breaking pair stops layout and splitting is not
     * allowed, and 5 when a break target was chosen and reparented.
     */
    private int resultState;
    private LayoutRun firstNode;
    private ListFixer queueBuilder;
    private LineLayout3 listBuilder;
    /**
     * This is set per call from the context mode. If the context is neither fixed nor inline, the
     * value from the previous call stays.
     */
    private boolean inTable;

    private LayoutRun processNode(LayoutRun run) {
        // Skipped runs are returned unchanged and are not laid out.
        if (run.isSkipped()) {
            return run;
        }
        // MIN_VALUE marks an unset position or height. The old bottom is recorded only when both
        // are set, so that a change can be detected after layout.
        int lastLineEnd = Integer.MIN_VALUE;
        if (Integer.MIN_VALUE != run.getY() && Integer.MIN_VALUE != run.getHeight()) {
            lastLineEnd = run.getBottom();
        }
        // This is the last span of the group before layout. It is compared afterwards to spot
        // content that moved between runs.
        Span lastSpan = (Span) run.findLastInGroup().getLastChild();
        if (this.inTable) {
            if (this.listBuilder == null) {
                this.listBuilder = new LineLayout3();
            }
            this.listBuilder.layoutParagraph(run);
        } else {
            if (this.queueBuilder == null) {
                this.queueBuilder = new ListFixer();
            }
            this.queueBuilder.run(run, Integer.MIN_VALUE);
        }
        if (!run.isComplete()) {
            return null;
        }
        LayoutRun lastNode = run.findLastInGroup();
        // For example, a bottom that went from 400 to 420, or a different last span in the group's
        // last run, makes the following sibling of that run invalidate(3) if it is active.
        boolean lineEndMoved = run.getBottom() != lastLineEnd || lastSpan != (Span) lastNode.getLastChild();
        if (lineEndMoved) {
            LayoutEntity overlapCandidate = ((NodeWalker) lastNode.getParent()).findNextSibling(lastNode);
            if (overlapCandidate != null && overlapCandidate.isActive()) {
                overlapCandidate.invalidate(3);
            }
        }
        return lastNode;
    }

    private void layoutLine(LayoutRun start, int bottom, boolean allowSplit) {
        if (start != null) {
            start.isComplete();
        }
        int nodeIndex = 0;
        this.resultState = 0;
        LayoutRun result = null;
        this.firstNode = null;
        // In fixed mode the table builder is used when the parent's node type is 16 or the run is
        // not strict. In inline mode only parent type 16 selects it.
        if (start.getLayoutContext().isFixedMode()) {
            this.inTable = start.getParent().getNodeType() == 16 || !LayoutRunChecks.isStrict(start);
        } else if (start.getLayoutContext().isInlineMode()) {
            this.inTable = start.getParent().getNodeType() == 16;
        }
        // The height cap comes from the parent container. It applies only to a top-level row whose
        // height is set, inside a container with positive height; otherwise it is unlimited.
        int maximumHeight = Integer.MAX_VALUE;
        if (Integer.MIN_VALUE != start.getHeight() && start.isTopLevelRow()) {
            CompositeLayoutEntity container = start.getParent();
            if (container != null && container.getHeight() > 0) {
                maximumHeight = container.getHeight();
            }
        }
        // nodeIndex starts counting at the first result that ends below bottom. If the second run
        // overflows, nodeIndex becomes 1, then the third and fourth runs raise it to 2 and 3, and
        // the loop stops. Each next run is taken after the group's last run that processNode
        // returned.
        for (LayoutRun runNode = start; runNode != null && nodeIndex <= 2; runNode = Casts.tryCast(result.getNextNode(), LayoutRun.class)) {
            runNode.setParent(start.getParent());
            if (maximumHeight <= 0 && runNode.getHeight() != Integer.MIN_VALUE) {
                // No room is left: the line is placed right below the previous one and counts as
                // laid out.
                runNode.setY(result.getBottom());
                runNode.setEnabled(true);
                result = runNode;
            } else {
                result = this.processNode(runNode);
                // Once a result's offset exceeds the cap, the cap becomes -1. Later runs with a
                // set height are then only stacked under the previous result.
                if (result.getOffset() > maximumHeight) {
                    maximumHeight = -1;
                }
            }
            if (isBreakingPair(runNode, result)) {
                LayoutRun nextSibling;
                // The break lands on start (first time) or the current run when the context is on
                // its last run, when the owner box's first child block has another parent, or when
                // that block is split. Otherwise it lands on that first child block.
                if (start.getContext().isLastRun() || (nextSibling = ((ContainerBox) start.getOwnerBox()).getFirstChildBlock()).getParent() != start.getParent() || nextSibling.isSplit()) {
                    if (this.firstNode == null) {
                        this.firstNode = start;
                        if (!allowSplit) {
                            // On the first break with splitting off, floating shapes in the start
                            // run are laid out, the state becomes 3 and nothing is reparented.
                            LayoutRunner2.closeOpenFields(start, result);
                            this.resultState = 3;
                            break;
                        }
                    } else {
                        this.firstNode = runNode;
                    }
                } else {
                    this.firstNode = nextSibling;
                }
                this.resultState = 5;
                break;
            }
            if (nodeIndex <= 0) {
                this.firstNode = result;
            }
            if (nodeIndex > 0 || result.getOffset() + result.getHeight() > bottom) {
                ++nodeIndex;
            }
            // Layout also stops early when the trailing run's tag code has an emoji variant
            // according to CharClassifier2.
            if (CharClassifier2.hasEmojiVariant(result.findTrailingRun().getTagCode())) break;
        }
        if (this.resultState == 5) {
            // Only state 5 reparents the break target, under its own parent with the flag true.
            this.firstNode.reparent(this.firstNode.getParent(), true);
        }
    }

    private static void closeOpenFields(LayoutRun run, LayoutRun lastRun) {
        // The stop point is the sibling after the last run's last span. The loop therefore covers
        // every child from the first run's first child through that span, moving across run
        // boundaries with getNextNode.
        Span stopChild = (Span) ((Span) lastRun.getLastChild()).getFollowingSibling();
        for (LayoutEntity cursor = run.getFirstChild(); cursor != stopChild; cursor = cursor.getNextNode()) {
            LayoutBox2 box;
            Span child = (Span) cursor;
            // Only children with tag code 25604 whose created box is float-aligned are touched.
            // Their shape is laid out if it has no inner shape, and each is then marked dirty.
            if (child.getTagCode() == 25604 && (box = LayoutBox2.createBox(child)) != null && box.isFloatAligned()) {
                if (!box.hasInnerShape()) {
                    box.layoutShape();
                }
                box.markDirty();
            }
        }
    }

    private static boolean isBreakingPair(LayoutRun first, LayoutRun last) {
        // Only a paragraph the layout tracks (one with a document position) can hold a breaking pair.
        if (first.getContainer().getDocumentPosition() == null) {
            return false;
        }
        boolean result = false;
        // The result becomes true at the first run from first through last for which
        // NodeOrder.precedes(parent, run) is false, and that ends the loop.
        for (LayoutRun iterator = first; iterator != (LayoutRun) last.getNextNode(); iterator = (LayoutRun) iterator.getNextNode()) {
            if (!(result = !NodeOrder.precedes((NodeWalker) iterator.getParent(), iterator))) continue;
            first.getParent();
            break;
        }
        return result;
    }

    final int getState() {
        return this.resultState;
    }

    final LayoutRun getFirstNode() {
        return this.firstNode;
    }

    final void layout(LayoutRun run, int bottom, boolean allowSplit) {
        this.layoutLine(run, bottom, allowSplit);
    }
}
