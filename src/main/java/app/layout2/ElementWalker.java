/*
 * Walks the children of a container node, laying each out through a BreakFinder and moving the
 * node where the walk stopped into another composite node. walk drives a state machine held in the
 * state field: advance picks nextNode, processQueue handles the float boxes that start at it,
 * stepLayout lays it out, and linkNext moves the remainder once a stop status is set. Float shapes
 * are tracked through a LineCache handler, and resolveList, handleNode and decideOutcome turn its
 * changes into status codes, where 9 ends the walk at once with true. currentNode, nextNode and
 * state are shared by all steps, so each method works on what the previous step left behind.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class ElementWalker {
    /**
     * The node whose children are walked; init sets it for each walk.
     */
    private NodeWalker container;
    /**
     * Position order built by init for the container; canRender asks it whether a child lies
     * before the stored position.
     */
    private NodeOrder cache;
    /**
     * Lays out single nodes; after stepLayout its current node and result become currentNode and
     * state.
     */
    private BreakFinder stack = new BreakFinder();
    /**
     * The limit given to init: stepLayout passes it whole to the stack, advanceStack passes what
     * remains after nextNode's y, and tryReflow passes it to shiftSubtree.
     */
    private int mode;
    /**
     * Strict mode goes to the stack and the flow-content check; it also lets adjustTarget keep a
     * type 2 container's last child and makes tryLayout attach only forcing boxes.
     */
    private boolean strict;
    /**
     * When set (alreadyLinked), advance walks backwards from the last child instead of forwards.
     */
    private boolean checked;
    /**
     * The last node handled; nextPointer, linkNext and getOffset start from it.
     */
    private ChartItem currentNode;
    /**
     * The node about to be laid out; when it becomes null, markDone sets status 2.
     */
    private ChartItem nextNode;
    /**
     * Set once linkNext moves a node; isChanged reports it unless the walk ended with 9.
     */
    private boolean changed;
    /**
     * Cleared through setEnabled to skip LayoutPassRunner in checkComplete.
     */
    private boolean enabled = true;
    /**
     * Walk status: 0 restarts from the first child, 1 continues, 2 means no next child, 3 to 8 end
     * the loop and choose the node nextPointer picks, 9 ends the walk with true.
     */
    private int state;
    /**
     * Integer.MIN_VALUE marks getOffset's cache as empty; init puts it back.
     */
    private int cachedOffset;
    /**
     * Float bookkeeping; it is set only when the parent handler supports floats, and collectSpans
     * and checkComplete test it for null.
     */
    private LineCache handler;

    /**
     * Builds the float box for nextNode and decides whether the queue may go on; a null box means
     * there is nothing to handle.
     */
    private LayoutBox2 findNextCandidate() {
        LayoutBox2 box = LayoutBox2.createFor(this.nextNode);
        if (box == null) {
            return null;
        }

        WrapLayout wrap = Casts.asType(box, WrapLayout.class);
        // A wrap in an earlier block of the same body, or one sharing the paragraph owner of
        // currentNode, stops the queue.
        if (wrap != null && (this.matchesTarget(wrap) || this.isAnchor(wrap))) {
            ChartItem anchor = this.currentNode;
            int result;
            // With nothing handled yet the status is 2; otherwise nextNode steps back to
            // currentNode and the status is 3.
            if (anchor == null) {
                result = 2;
            } else {
                this.nextNode = anchor;
                result = 3;
            }

            this.state = result;
            return null;
        }

        // Only a box that passes these checks is moved into the container before it is reused.
        this.nextNode.moveTo(this.container);
        return LayoutBox2.reuse(box);
    }

    /**
     * Runs only in status 1. For each nextNode that has a float box it checks, in order, an
     * undrawable start (handleRoot), the node step, and for anchored block-level boxes an
     * immediate attach or a handler registration; any status other than 1 stops it before advance
     * moves on.
     */
    private void processQueue() {
        if (this.state != 1) {
            return;
        }

        while (this.nextNode != null) {
            LayoutBox2 box = this.findNextCandidate();
            if (box == null) {
                return;
            }

            if (this.handleRoot(box)) {
                return;
            }

            this.state = stepNode(this.container, box, this.handler);
            // Anchored boxes that are not inline are placed now; when tryLayout returns true it
            // has already attached the box and set status 5.
            if (box.isAnchored() && !box.isInline()) {
                if (this.tryLayout(box)) {
                    return;
                }

                this.handler.register(box, false);
                // Registering can leave work pending; flushing it lets decideOutcome choose the
                // status from the box start and the container type, and with nothing pending the
                // walk goes on.
                if (this.handler.pendingCount() > 0) {
                    this.handler.flush(null);
                    this.state = decideOutcome(box.getStart(), this.container.getNodeType());
                } else {
                    this.state = 1;
                }
            }

            if (this.state != 1) {
                return;
            }

            // Continuing from the box's node makes advance pick the node after it.
            this.currentNode = (ChartItem)box.getNode();
            this.advance();
        }
    }

    /**
     * Status for one float box: 1 when it is removed or needs nothing, 5 for a settled anchored
     * box, decideOutcome's result after a settled box the handler holds is registered and flushed,
     * and handleNode's result for a pending inline wrap; a pending wrap that is not inline is
     * reset and gives 1.
     */
    private static int stepNode(LayoutEntity container, LayoutBox2 candidate, LineCache handler) {
        container.isAttached();
        int type = handler.getRoot().getNodeType();
        if (!candidate.isHidden() || type != 16) {
            candidate.isHidden();
        }

        candidate.isRemoved();
        if (candidate.isRemoved()) {
            return 1;
        } else if (!candidate.isPending()) {
            if (container.getNodeType() == 16) {
                candidate.isHidden();
            }

            candidate.refresh();
            candidate.invalidate();
            if (candidate.isAnchored()) {
                return 5;
            } else if (handler.contains(candidate)) {
                handler.register(candidate, false);
                handler.flush(null);
                return decideOutcome(candidate.getStart(), container.getNodeType());
            } else {
                return 1;
            }
        } else if (candidate.hasWrap()) {
            candidate.refresh();
            if (candidate.isInline()) {
                return handleNode(candidate, handler);
            }

            candidate.reset();
            return 1;
        } else {
            return 1;
        }
    }

    /**
     * Applies the listed float boxes' shapes to the handler. Boxes it does not hold are only
     * invalidated; pending boxes whose shape changed try the new shape, then the default, and are
     * deferred when both are refused; settled boxes add their outer shape, and an anchored one
     * inside its block ends the scan with 9 after being attached.
     */
    private static int resolveList(LayoutEntity container, ArrayList<LayoutBox2> list, LineCache handler) {
        container.isAttached();
        pruneList(list);
        handler.pendingCount();
        ArrayList<LayoutBox2> deferred = new ArrayList<>();
        Iterator<LayoutBox2> iterator = list.iterator();
        boolean updated = false;

        int result;
        while (true) {
            if (!iterator.hasNext()) {
                result = 1;
                break;
            }

            LayoutBox2 candidate = iterator.next();
            candidate.isValid();
            boolean pending = candidate.isPending();
            if (!handler.contains(candidate)) {
                if (!pending) {
                    candidate.invalidate();
                }
                continue;
            }

            if (pending) {
                Shape4 outerShape = candidate.computeOuterShape();
                if (!candidate.getDefaultOuter().isSameShape(outerShape)) {
                    ChartItem floatBox = candidate.getFloatBox();
                    if (!handler.addShape(outerShape, floatBox) && !handler.addShape(candidate.getDefaultOuter(), floatBox)) {
                        Lists.addAndGetIndex(deferred, candidate);
                    }
                }
                continue;
            }

            // One accepted shape is enough to mark the list as updated.
            updated |= handler.addShape(candidate.getOuterShape(true), null);
            if (!candidate.isAnchored()) {
                continue;
            }

            candidate.isRoot();
            candidate.isHidden();
            // The block ancestor (flag 2) of the box start; when it holds the start's parent, the
            // box is attached to that block and the loop stops.
            BlockNode2 box = (BlockNode2)candidate.getStart().getAncestorWithFlag(2);
            if (box.isAncestorOf(candidate.getStart().getParent())) {
                candidate.getFloatSurface().registerOnce(candidate);
                LineCache.attach(box, candidate);
                result = 9;
                break;
            }
        }

        // Each deferred box is registered with true, invalidated and counted as an update.
        for (LayoutBox2 candidate : deferred) {
            handler.register(candidate, true);
            candidate.invalidate();
            updated = true;
        }

        // Any update means a flush, and the status then comes from mapStatus of the container type
        // rather than the loop's result; with none, the handler's pending work is discarded.
        if (updated) {
            handler.flush(null);
            return mapStatus(container.getNodeType());
        } else {
            handler.discard();
            return result;
        }
    }

    /**
     * For a visible box with an outer shape whose recomputed shape differs from the default, tries
     * to add the new shape. If the box is invalid or the shape is refused, it registers and
     * invalidates the box and flushes from the group head of its block, returning 9 when the flush
     * reports work; otherwise the result stays 1.
     */
    private static int handleNode(LayoutBox2 candidate, LineCache handler) {
        candidate.isRoot();
        int result = 1;
        if (candidate.hasOuterShape() && !candidate.isHidden()) {
            Shape4 refreshed = candidate.computeOuterShape();
            if (!candidate.getDefaultOuter().isSameShape(refreshed)) {
                boolean pending = candidate.isValid() && handler.addShape(refreshed, candidate.getFloatBox());
                if (!pending) {
                    handler.register(candidate, true);
                    candidate.invalidate();
                    if (handler.flush(((BlockNode2)candidate.getStart().getAncestorWithFlag(2)).getGroupHead()) > 0) {
                        result = 9;
                    }
                } else {
                    // An accepted shape needs no registration, so pending work is discarded.
                    handler.discard();
                }

                handler.pendingCount();
            }
        }

        return result;
    }

    /**
     * True only when nextNode's block has the same parent as the container's block and is reached
     * by walking back through previous nodes; the walk begins at the node before, so the
     * container's own block never matches.
     */
    private boolean matchesTarget(WrapLayout wrap) {
        if (wrap == null || wrap.isHidden()) {
            return false;
        } else {
            LayoutEntity parent = (BlockNode2)this.container.getAncestorWithFlag(2);
            LayoutEntity block = (BlockNode2)this.nextNode.getAncestorWithFlag(2);
            boolean sameBody = block != null && (BlockBox)parent.getParent() == (BlockBox)block.getParent();
            if (!sameBody) {
                return false;
            } else {
                do {
                    parent = (BlockNode2)parent.getPreviousNode();
                } while(parent != null && parent != block);

                return parent != null;
            }
        }
    }

    /**
     * Walks from the end so a removal does not shift the entries still to be checked.
     */
    private static void pruneList(ArrayList<LayoutBox2> list) {
        for(int i = list.size() - 1; i >= 0; --i) {
            LayoutBox2 box = list.get(i);
            if (box == null || box.isRemoved() || !box.isValid() || box.isDisposed()) {
                list.remove(i);
            }
        }

    }

    /**
     * Runs after the child loop. A locked container gives false, and a blocked handler found by
     * checkComplete gives true; otherwise an attached container is laid out if nested, and unless
     * it is type 16 it is reflowed and, except for types 4096 and 1024, its tree is laid out
     * again.
     */
    private boolean finishLayout() {
        if (this.container.isLocked()) {
            return false;
        } else if (this.checkComplete()) {
            return true;
        } else {
            if (this.container.isAttached()) {
                LayoutPositioner.layoutIfNested(this.container);
                if (this.container.getNodeType() != 16) {
                    this.tryReflow();
                    if (this.container.getNodeType() != 4096 && this.container.getNodeType() != 1024) {
                        LayoutPass2.relayoutTree(this.container);
                    }
                }
            }

            return false;
        }
    }

    /**
     * Turns a container type into a status: 2 gives 9, 16 gives 0 (restart), any other gives 1.
     */
    private static int mapStatus(int container) {
        switch(container) {
        case 2:
            return 9;
        case 16:
            return 0;
        default:
            return 1;
        }
    }

    /**
     * True when currentNode is a paragraph (type 8) whose owner's owner is the same object as
     * nextNode's; a nextNode that is not a paragraph counts as null there.
     */
    private boolean isAnchor(WrapLayout wrap) {
        if (wrap == null) {
            return false;
        } else if (this.currentNode == null) {
            return false;
        } else if (this.currentNode.getNodeType() != 8) {
            return false;
        } else {
            TextBlockNode anchorRef = ((Paragraph) this.currentNode).getOwner().getOwner();
            TextBlockNode wrapRef = this.nextNode instanceof Paragraph ? ((Paragraph) this.nextNode).getOwner().getOwner() : null;
            return anchorRef == wrapRef;
        }
    }

    /**
     * Passes run only when enabled and the container is not type 16.
     */
    private boolean isFlowing() {
        boolean pendingGroup = this.container.getNodeType() == 16;
        return this.enabled && !pendingGroup;
    }

    /**
     * Decides whether nextNode stays, setting it to null when not: type 16 drops nodes canRender
     * rejects, types other than 2 and 16 keep every node, and type 2 keeps renderable nodes and,
     * in strict mode, the last child unless it is empty and not drawable.
     */
    private void adjustTarget() {
        if (this.nextNode == null) {
            return;
        }

        boolean canRender = this.canRender(this.nextNode);
        if (!canRender && this.container.getNodeType() == 16) {
            this.nextNode = null;
            return;
        } else if (this.container.getNodeType() != 2) {
            return;
        }

        // In strict mode a type 2 container with no last child also keeps the node.
        if (canRender || strict && (this.nextNode == this.container.getLastChild() || this.container.getLastChild() == null)) {
            // A direct child that is not flow content is kept without the emptiness check; a
            // flow-content child first clears the block's extent cache.
            if (this.nextNode.getParent() == this.container) {
                BlockNode2 box = (BlockNode2)this.container;
                if (!DisplayModeResolver.isFlowContent(this.nextNode, strict)) {
                    return;
                }

                box.resetExtentCache();
            }

            if (this.nextNode.isEmpty() && !this.nextNode.isDrawable(this.container)) {
                this.nextNode = null;
            }

        } else {
            // A rejected line (type 32) whose type 2 parent is not collapsed is marked before it
            // is dropped.
            if (this.nextNode.getNodeType() == 32 && this.nextNode.getParent().getNodeType() == 2 && !this.nextNode.getParent().isCollapsed()) {
                this.nextNode.setMarked(true);
            }

            this.nextNode = null;
        }
    }

    /**
     * Maps the stop status to the node linkNext moves: none for 1; for 2 the node after
     * currentNode, or the last child when none was handled; for 3 and 4 the node after
     * currentNode; for 5 and 6 currentNode itself, moving currentNode to its next sibling; for 7
     * and 8 the node before the previous one, after currentNode steps back.
     */
    private ChartItem nextPointer() {
        switch(this.state) {
        case 1:
            return null;
        case 2:
            return (ChartItem)(this.currentNode != null ? this.currentNode.getNextNode() : this.container.getLastChild());
        case 3:
        case 4:
            return (ChartItem)this.currentNode.getNextNode();
        case 5:
        case 6:
            ChartItem current = this.currentNode;
            this.currentNode = (ChartItem)current.getNextSibling();
            return current;
        case 7:
        case 8:
            ChartItem previous = (ChartItem)this.currentNode.getPreviousNode();
            if (previous == null) {
                return null;
            }

            this.currentNode = previous;
            if (this.currentNode != null && this.currentNode.getNodeType() == 32) {
                this.currentNode.getParent();
            }

            // A previous node that is not laid out yet is laid out first with no limit
            // (Integer.MAX_VALUE).
            if (!this.currentNode.isLaidOut()) {
                this.stack.startAndFinish(this.currentNode, Integer.MAX_VALUE, true);
            }

            return (ChartItem)this.currentNode.getPreviousNode();
        default:
            // Statuses 0 and 9 do not reach this point: linkNext returns earlier on 0, and walk
            // returns on 9 before calling linkNext.
            throw new IllegalStateException();
        }
    }

    /**
     * Type 1024 never completes here. A handler that blocks the container completes it at once;
     * otherwise currentNode goes back to the first child and passes run when flowing, and if they
     * changed the first child of an attached container the blocked check is repeated.
     */
    private boolean checkComplete() {
        if (this.container.getNodeType() == 1024) {
            return false;
        } else if (this.handler != null && this.handler.isBlocked(this.container)) {
            return true;
        } else {
            this.currentNode = (ChartItem)this.container.getFirstChild();
            if (this.isFlowing()) {
                LayoutPassRunner.runPasses(this.container, this.strict);
            }

            if (this.container.isAttached() && this.currentNode != this.container.getFirstChild()) {
                this.currentNode = (ChartItem)this.container.getFirstChild();
                return this.handler != null && this.handler.isBlocked(this.container);
            } else {
                return false;
            }
        }
    }

    /**
     * Only a splittable container with a current node is shifted: a paragraph (type 8) shifts
     * itself, a split run shifts the paragraph sibling after it, and anything else is left alone.
     */
    private void tryReflow() {
        if (this.container.isSplittable()) {
            if (this.currentNode != null) {
                LayoutEntity target;
                if (this.currentNode.getNodeType() != 8) {
                    LayoutRun run = (LayoutRun)this.currentNode;
                    if (!run.isSplit()) {
                        return;
                    }

                    target = run.getNextSibling();
                    if (target == null || target.getNodeType() != 8) {
                        return;
                    }
                } else {
                    target = this.currentNode;
                }

                LayoutPass2.shiftSubtree((Paragraph)target, this.mode);
            }
        }
    }

    /**
     * Status after a handler flush. Type 1024 always gives 1; for type 2, a block that is not
     * collapsed with a visible node between its parent's last child and itself gives 9; then 0
     * when the item is not laid out or a visible node lies between its parent's last child and it;
     * otherwise 1.
     */
    private static int decideOutcome(LayoutEntity item, int type) {
        if (type != 1024) {
            if (type == 2) {
                if (item != null) {
                    item.getParent();
                }

                BlockNode2 box = (BlockNode2)item.getParent().getAncestorWithFlag(2);
                if (!box.isCollapsed() && NodeWalker.hasVisibleNodeBetween((BlockNode2)((BlockBox)box.getParent()).getLastChild(), box)) {
                    return 9;
                }
            }

            if (!item.isLaidOut() || NodeWalker.hasVisibleNodeBetween(item.getParent().getLastChild(), item)) {
                return 0;
            }
        }

        return 1;
    }

    /**
     * Collects float boxes from spans with tag code 25604, walking back from the last child of
     * left to the node just before right's first child, and resolves them as a list; no handler,
     * an empty handler or no such span gives 1.
     */
    private int collectSpans(LayoutRun left, LayoutRun right) {
        if (this.handler != null && !this.handler.isEmpty()) {
            ArrayList<LayoutBox2> collected = null;
            Span end = (Span)((Span)right.getFirstChild()).getPreviousNode();
            LayoutEntity previous = left.getLastChild();

            while(previous != end) {
                Span span = (Span)previous;
                if (span.getTagCode() == 25604) {
                    LayoutBox2 box = LayoutBox2.createBox(span);
                    if (box != null) {
                        if (collected == null) {
                            collected = new ArrayList<>();
                        }

                        Lists.addAndGetIndex(collected, box);
                    }
                }

                previous = span.getPreviousNode();
            }

            if (collected != null) {
                return resolveList(this.container, collected, this.handler);
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * Only a type 2 container flushes; true when the flush reports at least one item.
     */
    private boolean hasPending() {
        if (this.container.getNodeType() != 2) {
            return false;
        } else {
            return this.handler.flush(null) > 0;
        }
    }

    /**
     * Continues with the node after the stack's current one: if canRender rejects it the status
     * becomes 3; otherwise it joins the container and is laid out with the limit less nextNode's
     * y, e.g. 1000 and y 400 leave 600.
     */
    private void advanceStack() {
        ChartItem next = (ChartItem) this.stack.getCurrentNode().getNextNode();
        if (!this.canRender(next)) {
            this.state = 3;
        } else {
            next.moveTo(this.container);
            this.stack.startAndFinish(next, this.mode - this.nextNode.getY(), this.strict);
        }
    }

    /**
     * True only in status 8 with a line (type 32) current whose trailing run lacks tag code 21779;
     * linkNext then anchors to the block's previous run.
     */
    private boolean isPendingSpan() {
        if (this.state != 8) {
            return false;
        } else if (this.currentNode.getNodeType() != 32) {
            return false;
        } else {
            LayoutRun run = (LayoutRun)this.currentNode;
            Span tail = run.findTrailingRun();
            return 21779 != tail.getTagCode();
        }
    }

    /**
     * Outside strict mode every box gets status 5 and is attached; in strict mode only a forcing
     * box does, and the rest set status 1 and return false.
     */
    private boolean tryLayout(LayoutBox2 box) {
        box.isRoot();
        int result;
        if (this.strict ? box.isForcing() : true) {
            result = 5;
        } else {
            result = 1;
        }

        this.state = result;
        if (result == 5) {
            this.attachBox(box);
            return true;
        }

        return false;
    }

    /**
     * Registers the box once on its float surface, attaches it to the container, and makes its
     * start both currentNode and nextNode.
     */
    private void attachBox(LayoutBox2 box) {
        box.getFloatSurface().registerOnce(box);
        LineCache.attach((BlockNode2)this.container, box);
        this.nextNode = this.currentNode = (ChartItem)box.getStart();
    }

    /**
     * A box whose start is not drawable in its own parent is attached at once with status 6, which
     * ends processQueue.
     */
    private boolean handleRoot(LayoutBox2 box) {
        ChartItem node = (ChartItem)box.getStart();
        node.getParent();
        if (node.isDrawable(node.getParent())) {
            return false;
        }

        this.state = 6;
        this.attachBox(box);
        return true;
    }

    /**
     * For type 2 containers, resolves the floats of the section's top box that start inside node,
     * the node itself excluded; with no top box or no such float the status is 1.
     */
    private int collectSiblings(ChartItem node) {
        if (this.container.getNodeType() != 2) {
            return 1;
        } else {
            FloatSurface floats = this.container.getSectionAncestor().getTopBox(false);
            if (floats == null) {
                return 1;
            } else {
                ArrayList<LayoutBox2> list = null;

                for (LayoutBox2 candidate : floats) {
                    if (node.isAncestorOf(candidate.getStart()) && node != candidate.getStart()) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }

                        Lists.addAndGetIndex(list, candidate);
                    }
                }

                return list != null ? resolveList(this.container, list, this.handler) : 1;
            }
        }
    }

    /**
     * Picks nextNode; status 0 first clears currentNode so the walk restarts. Backwards mode takes
     * the node before currentNode or the last child; forward mode takes the next node or the first
     * child part and accepts only the listed container types. adjustTarget then filters the node
     * and markDone sets 2 when none is left.
     */
    private void advance() {
        if (this.state == 0) {
            this.currentNode = null;
            this.state = 1;
        }

        ChartItem next;
        if (this.checked) {
            next = (ChartItem)(this.currentNode != null ? this.currentNode.getPreviousNode() : this.container.getLastChild());
            this.nextNode = next;
        } else {
            switch(this.container.getNodeType()) {
            case 2:
            case 16:
            case 1024:
            case 2048:
            case 4096:
            case 8192:
            case 16384:
                next = this.currentNode != null ? (ChartItem) this.currentNode.getNextNode() : (ChartItem)TreeUtil.findFirstChildPart(this.container);
                this.nextNode = next;
                break;
            default:
                throw new IllegalStateException();
            }
        }

        this.adjustTarget();
        this.markDone();
    }

    /**
     * Asks the order built by init whether the candidate lies before its position.
     */
    private boolean canRender(ChartItem candidate) {
        return NodeOrder.precedesPosition(this.cache, candidate);
    }

    private void markDone() {
        if (this.nextNode == null) {
            this.state = 2;
        }

    }

    /**
     * Lets floats react before a node moves, except in a locked block: a paragraph returns 9 when
     * the handler has pending work, otherwise resolves its floats; a line resolves the floats
     * between it and current. Only a result other than 1 replaces the status.
     */
    private void applyChild(ChartItem next, ChartItem current) {
        BlockNode2 host = (BlockNode2)this.container.getAncestorWithFlag(2);
        if (host != null && host.isLocked()) {
            return;
        }

        int outcome;
        switch(next.getNodeType()) {
        case 8:
            if (this.hasPending()) {
                outcome = 9;
            } else {
                outcome = this.collectSiblings(next);
            }
            break;
        case 32:
            outcome = this.collectSpans((LayoutRun)next, (LayoutRun)current);
            break;
        default:
            outcome = 1;
        }

        if (outcome != 1) {
            this.state = outcome;
        }

    }

    private void init(NodeWalker container, int limit, boolean strictMode, boolean alreadyLinked) {
        this.container = container;
        this.cache = NodeOrder.forNode(container);
        this.mode = limit;
        this.strict = strictMode;
        this.checked = alreadyLinked;
        // The handler comes from the group layer's link cache for type 16 containers and from the
        // section's border box otherwise.
        if (this.container.getParentHandler().supportsFloats()) {
            this.handler = this.container.getNodeType() == 16 ? ((GroupLayer)this.container).getLinkCache() : this.container.getSectionAncestor().ensureBorderBox();
        }

        this.currentNode = null;
        this.nextNode = null;
        this.changed = false;
        this.cachedOffset = Integer.MIN_VALUE;
        this.state = 0;
    }

    /**
     * Lays out nextNode through the stack within the limit, finishing when start already reports
     * done; a detached node ends the step. The stack's current node and result become currentNode
     * and state: 5 and 6 on a line step back to the first line of its group, and 7 and 8 continue
     * with advanceStack.
     */
    private void stepLayout() {
        if (this.state != 1) {
            return;
        }

        this.nextNode.moveTo(this.container);
        this.stack.start(this.nextNode, this.mode, this.strict);
        if (this.stack.isDone()) {
            this.stack.finish();
        }

        if (!this.nextNode.isAttached()) {
            return;
        }

        this.currentNode = this.stack.getCurrentNode();
        // A paragraph whose layout ended on another node invalidates the container, and at the end
        // nextNode is cleared.
        boolean endedElsewhere = this.nextNode.getNodeType() == 8 && this.currentNode != this.nextNode;
        if (endedElsewhere) {
            this.container.invalidate(3);
        }

        this.state = this.stack.getResult();
        switch(this.state) {
        case 5:
        case 6:
            if (this.currentNode.getNodeType() == 32) {
                this.currentNode = ((LayoutRun)this.currentNode).findFirstInGroup();
            }
            break;
        case 7:
        case 8:
            this.advanceStack();
            break;
        default:
        }

        if (endedElsewhere) {
            this.nextNode = null;
        }
    }

    final NodeWalker getContainer() {
        return this.container;
    }

    /**
     * Each round advances, handles floats, lays out and links: 9 returns true at once, a detached
     * container returns false, and a nextNode detached by layout restarts from status 0. Once the
     * status leaves 0 and 1, finishLayout gives the result.
     */
    private boolean walk(NodeWalker container, int limit, boolean strictMode, boolean alreadyLinked) {
        if (container != null) {
            container.isAttached();
        }

        this.init(container, limit, strictMode, alreadyLinked);

        while(true) {
            while(this.state == 1 || this.state == 0) {
                this.advance();
                this.processQueue();
                this.stepLayout();
                if (this.state == 9) {
                    return true;
                }

                if (!this.container.isAttached()) {
                    return false;
                }

                if (this.nextNode == null || this.nextNode.isAttached()) {
                    if (this.linkNext()) {
                        return true;
                    }

                    MessageHandler.notifyHandler(this.container, 1);
                    InterruptChecker.check();
                } else {
                    this.state = 0;
                    this.nextNode = null;
                }
            }

            return this.finishLayout();
        }
    }

    final boolean start(NodeWalker container, int limit, boolean strictMode, boolean alreadyLinked) {
        return this.walk(container, limit, strictMode, alreadyLinked);
    }

    /**
     * True when linkNext moved a node and the walk did not end with 9.
     */
    final boolean isChanged() {
        return this.state != 9 && this.changed;
    }

    /**
     * Moves the node nextPointer picks out of the container; applyChild first lets floats of a
     * different pending nextNode react, and a 9 from it returns true. Nothing moves for status 1
     * or with no node; the target is a copy of a line's parent (taking the previous line of that
     * parent), the block's previous run for 4, 6 or a pending span, or else the container's next
     * node.
     */
    private boolean linkNext() {
        if (this.state == 0) {
            return false;
        } else {
            ChartItem pointer = this.nextPointer();
            if (this.nextNode != null && this.nextNode != pointer) {
                this.applyChild(this.nextNode, this.currentNode);
                if (this.state == 9) {
                    return true;
                }
            }

            if (this.state == 1 || pointer == null) {
                return false;
            } else {
                CompositeLayoutEntity anchor;
                if (this.container instanceof LayoutRun) {
                    LayoutRun line = (LayoutRun)this.container;
                    LayoutEntity parent = line.getParent();
                    anchor = parent.copyAndInsert();
                    if ((LayoutRun)line.getPreviousNode() != null && ((LayoutRun)line.getPreviousNode()).getParent() == parent) {
                        ((LayoutRun)line.getPreviousNode()).moveInto(anchor);
                    }
                } else if (this.state == 4 || this.state == 6 || this.isPendingSpan()) {
                    anchor = ((BlockNode2)this.container).findPrevInRun(false);
                } else {
                    anchor = (CompositeLayoutEntity)this.container.getNextNode();
                }

                pointer.moveInto(anchor);
                this.changed = true;
                return false;
            }
        }
    }

    /**
     * Bottom of the start node for currentNode, computed once per walk as y plus wrap height, e.g.
     * 120 and 30 give 150; a split line uses its next sibling's start node, and no start node
     * gives 0.
     */
    final int getOffset() {
        if (this.cachedOffset == Integer.MIN_VALUE) {
            LayoutEntity boundary = this.container.getStartNode(this.currentNode);
            if (boundary != null && boundary.getNodeType() == 32) {
                LayoutRun run = (LayoutRun)boundary;
                if (run.isSplit()) {
                    boundary = this.container.getStartNode(run.getNextSibling());
                }
            }

            this.cachedOffset = boundary == null ? 0 : boundary.getY() + boundary.getWrapHeight();
        }

        return this.cachedOffset;
    }

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
