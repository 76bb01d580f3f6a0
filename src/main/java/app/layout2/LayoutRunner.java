/*
 * Base for a pass that lays out a DualNodeBlock's lines with a shared ElementWalker. start stores
 * the root and flags, lets a subclass skip the pass, prepares both root nodes, and then runs
 * layoutOnce. layoutOnce asks the subclass to fit a line and report the remaining space, then lays
 * out lines from the bottom upward until space runs out or the walker reports a change. Lines that
 * do not fit move to the area of the following block. Subclasses supply beginPass, fitLine and
 * shouldSkip, and may override handleOverflow.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

abstract class LayoutRunner {
    
    protected boolean allowBreak;
    protected DualNodeBlock root;
    /**
     * The single walker used for the root's nodes and for every line; its changed flag ends line
     * layout and drives isDone.
     */
    private ElementWalker/*!*/ tracker;
    protected boolean forceLayout;
    protected int maxSize;
    /**
     * Holds the root's secondary extent as captured in prepare.
     */
    protected int lastValue;

    LayoutRunner() {
        this.tracker = new ElementWalker();
    }
    /**
     * Both root nodes are started with a fixed limit and with breaks allowed, and the primary node
     * is optional.
     */
    private void prepare() {
        this.tracker.start(this.root.getSecondaryNode(), 1073741823, true, false);
        this.root.getSecondaryNode().setEnabled(true);
        if (this.root.getPrimaryNode() != null) {
            this.tracker.start(this.root.getPrimaryNode(), 1073741823, true, false);
            this.root.getPrimaryNode().setEnabled(true);
        }
        this.lastValue = this.root.getSecondaryExtent();
    }
    // Lays out lines from the last one backwards while space remains; the rest moves to the next block.
    private void layoutLines(int remaining) {

        LayoutRun line;
        for (line = (LayoutRun)this.root.getLastChild(); line != null; line = (LayoutRun)line.getPreviousSibling()) {

            // The last child is always laid out, even with no space left, so at least one line
            // stays in the block.
            if ((remaining > 0) || line.isLastChild()) {
                line.beginLayout();
                this.tracker.start(line, remaining, this.allowBreak, this.forceLayout);
                line.setEnabled(true);
                if (line.isEmpty()) {
                    line.getTree();
                    line.getParent();
                }
                // A change reported by the walker stops the loop before remaining is reduced.
                if (this.tracker.isChanged())
                    break;

                remaining -= line.getHeight();
            }
            else {
                // When the space is used up, this line moves into the next block's area and the
                // walk ends.
                line.moveInto(this.getNextArea());
                return;
            }
        }
    }
    /**
     * The area of the block that follows the root's block (its footnote lines go there), found
     * through the story's sibling lookup; null after the last block.
     */
    private DualNodeBlock getNextArea() {
        BlockNode2 next = ((BlockNode2)this.root.getParent()).findPreviousBlock();
        return next == null ? null : ((AbstractSiblingLookup)this.root.getContainer()).findPath(next, true);
    }
    /**
     * False before any pass, or while the walker reports no change.
     */
    public final boolean isDone() {
        return this.tracker != null && this.tracker.isChanged();
    }
    protected abstract boolean fitLine(Cursor2/*!*/ pos);
    /**
     * Returns null, not an empty list, for an empty root. Otherwise it gives one FootnoteNode per
     * line, taken from the content root of that line's tree, in child order.
     */
    protected final ArrayList<FootnoteNode> collectBoxes() {
        if (this.root.isEmpty())
            return null;

        ArrayList<FootnoteNode> nodes = new ArrayList<>();
        for (LayoutEntity node : this.root.getChildrenBetween(null, null)) {
            LayoutRun line = (LayoutRun)node;
            BalancedTreeBase store = (BalancedTreeBase)line.getTree();
            FootnoteNode box = (FootnoteNode)store.getContentRoot();
            Lists.addAndGetIndex(nodes, box);
        }
        return nodes;
    }
    /**
     * Returns true when fitLine finishes the work or the root ends up empty and is removed from
     * the tree. Otherwise the root is disabled and false is returned so start can try
     * handleOverflow.
     */
    protected final boolean layoutOnce() {
        boolean done;
        this.beginPass();
        Cursor2 pos = new Cursor2(0);
        done = this.fitLine(pos);
        int remaining = pos.getValue();
        if (done)
            return true;

        this.layoutLines(remaining);
        if (this.root.isEmpty()) {
            this.root.removeFromTree();
            return true;
        }
        this.root.setEnabled(false);
        return false;
    }
    protected abstract void beginPass();
    protected abstract boolean shouldSkip();

    final DualNodeBlock getRoot() {
        return root;
    }

    /**
     * The new root is disabled first and re-enabled only if neither layoutOnce nor handleOverflow
     * finishes. forceLayout bypasses shouldSkip.
     */
    final void start(DualNodeBlock newRoot, int maxSize, boolean allowBreak,
            boolean forceLayout) {

        if (newRoot != null)
            newRoot.setEnabled(false);
        root = newRoot;
        this.maxSize = maxSize;
        this.forceLayout = forceLayout;
        this.allowBreak = allowBreak;
        if (!forceLayout && this.shouldSkip())
            return;

        this.prepare();
        if (this.layoutOnce())
            return;

        if (this.handleOverflow())
            return;

        this.root.setEnabled(true);
    }
    /**
     * The default reports no recovery, so start re-enables the root.
     */
    protected boolean handleOverflow() {
        return false;
    }
}
