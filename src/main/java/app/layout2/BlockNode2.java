/*
 * Lays out a multi-column text block. Nodes linked through getNextNode and getPreviousNode that
 * share a groupLeader form one group, and most queries walk that group forward from its leader.
 * createChildren makes one member per tab stop of the paragraph style. layoutChildren places each
 * member from the tab stops and tab positions, copying positions from an earlier group when a
 * member is chained. getAps then builds and caches a drawing from page items, layers, an optional
 * vertical rule and a clip widened by the leading and border offsets. rebindChild moves content
 * into another group by swapping nodes, and invalidate clears the chain flags so the next layout
 * sets them again.
 */
package app.layout2;

import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.Document;
import app.core.IntRect;
import app.core.Lists;
import app.core.PointPacker;
import app.core.Options;
import app.core.PathElement;
import app.core.StrokeStyle;
import app.core.ArrayAccessor;

import java.util.ArrayList;
import java.util.Iterator;

class BlockNode2 extends NodeWalker {
	private CellChainLinker leadingBorder;
	/**
	 * Group membership is always tested by comparing this reference. Group loops walk getNextNode
	 * from the leader and stop at the first node with a different leader, so a member separated
	 * from the rest of its group is never reached.
	 */
	private BlockNode2 groupLeader; // first member of this node's group
	/**
	 * Set only through setChained. When true, layoutChildren copies X and width from the matching
	 * member of the group that findNextInRun(true) returns. invalidate clears the flag through
	 * resetChainFlags.
	 */
	private boolean chained;
	private ShapeLayout3 trailingBorder;
	/**
	 * Created on the first getWrapper call; setWrapper can replace it.
	 */
	private NodeHolder layoutCache;
	/**
	 * Height cache for getLayoutHeight, where Integer.MIN_VALUE (set by resetExtentCache) means
	 * stale. The field starts at 0, so an active node reports 0 until the first reset.
	 */
	private int cachedExtent;

    /**
     * True if any member of this node's group, walked from the leader, holds a leading border;
     * canSplitWith depends on this.
     */
    private boolean groupHasLeadingBorder() {
        for (var member = groupLeader;
             member != null && member.groupLeader == groupLeader;
             member = (BlockNode2) member.getNextNode()) {
            if (member.leadingBorder != null)
                return true;
        }

        return false;
	}

    /**
     * The text story this node lays out (its session); same as getColumnLayout.
     */
    final TextColumnLayout getDocument() {
        return getColumnLayout();
    }

    /**
     * Same as getDocument: the text story this node lays out.
     */
    final TextColumnLayout getLookup() {
        return getColumnLayout();
    }

    /**
     * True when this node's group leads its column layout and the next column layout exists, is
     * mergeable and has paragraph alignment 0. hasTextDirectionAtStart returns false unless this
     * holds.
     */
    private boolean isFirstInGroupWithBlock() {
        getColumnLayout();
        var row = (TextColumnLayout) getColumnLayout();

        var col = (TextColumnLayout) row.getNext();

        return isGroupHeadSibling() && col != null
            && col.isMergeable()
            && ((ParagraphProperties4) col.getStyle()).getAlignment() == 0;
    }

    /**
     * Points each present border's parent back at this node. rebindChild calls this on both
     * nodes right after swapNodes.
     */
    private void detachBorders() {
		if (leadingBorder != null)
            leadingBorder.setParent(this);
        if (trailingBorder != null)
            trailingBorder.setParent(this);
	}

    /**
     * Clears chained on seed and on every node reached forward through getNextNode. It then
     * resumes from whatever findPrevInRun(true) returns for the last node cleared, which can lie
     * in a later column layout, and stops when that returns null.
     */
    static void resetChainFlags(BlockNode2 seed) {
        var current = seed;
        while (current != null) {
            BlockNode2 last = null;
            while (current != null) {
                current.chained = false;
                last = current;
                current = (BlockNode2) current.getNextNode();
            }
            // last is non-null here, because the inner loop runs at least once while current is
            // non-null.
            current = last.findPrevInRun(true);
        }
    }

    /**
     * Space reserved right of the node for the clip in getAps. For the group's last member it is
     * the parent BlockBox width minus the node's right edge. For any other member it is half the
     * tab position at the node's index, so a tab position of 240 gives 120.
     */
    private static int computeBorderOffset(BlockNode2 node) {
		if (node.isLastInGroup()) {
			var box = (BlockBox) node.getParent();

            return box.getWidth() - node.getRight();
		}

        var cell = (TextColumnLayout) node.getColumnLayout();
        var style = (ParagraphProperties4) cell.getStyle();

        return style.getTabPositions()[node.indexInGroup()] / 2;
	}

    /**
     * Space reserved left of the node. The first member of a group uses its own X. Any other
     * member uses half the previous member's tab position, so each gap is shared: the previous
     * member's border offset takes one half and this member's leading offset takes the other.
     */
    private static int computeLeadingOffset(BlockNode2 node) {
		if (node.isFirstInGroup())
            return node.getX();
        else {
            var row = (TextColumnLayout) node.getColumnLayout();
            var style = (ParagraphProperties4) row.getStyle();
            var prev = (BlockNode2) node.getPreviousNode();

            return style.getTabPositions()[prev.indexInGroup()] / 2;
		}
	}

    /**
     * Lowest content point across the whole group. For each non-empty member it uses the first
     * child, or that child's next sibling when the first child is a LayoutRun whose last span has
     * an emoji-variant tag code. It keeps the largest bottom plus position, and returns 0 when no
     * member contributes.
     */
    static int maxGroupExtent(BlockNode2 member) {
        Iterator<BlockNode2> iterator = member.collectGroup().iterator();
        int extent = 0;

        while (iterator.hasNext()) {
            CompositeLayoutEntity node = iterator.next();
            if (node.isEmpty())
                continue;

            LayoutEntity child = node.getFirstChild();

            if (child instanceof LayoutRun
                    && CharClassifier2.hasEmojiVariant(((Span) ((LayoutRun) child).getLastChild()).getTagCode()))
                child = child.getNextSibling();

            if (child == null)
                continue;

            var yOffset = ((ChartItem) child).getPosition();

            extent = Math.max(extent, child.getBottom() + yOffset);
        }

        return extent;
    }

    /**
     * Builds a vertical line at x = -baseX, running from 0 down to the group's content extent,
     * with a default-colour stroke. It returns null for empty members, for a group's first member,
     * and when the paragraph style does not keep together.
     */
    private static PathElement createGroupRule(BlockNode2 owner, int baseX) {
        if (owner.isEmpty() || owner.isFirstInGroup())
            return null;

        var info = (ParagraphProperties4) ((TextColumnLayout) owner.getColumnLayout()).getStyle();
        if (!info.isKeepTogether())
            return null;

        int x = -baseX;
        // Measured from the leader, so every member's rule has the same length.
        int y = maxGroupExtent(owner.groupLeader);

        var rule = PathElement.line(
            CoordinateCodec.toPoint(PointPacker.pack(x, 0)),
            CoordinateCodec.toPoint(PointPacker.pack(x, y))
        );

        rule.setState(new StrokeStyle(Color2.DEFAULT));

        return rule;
    }

    /**
     * Decides from the column before this one. The result is false for a group's first member and
     * when the previous node is chained. Otherwise it steps back over empty nodes until it reaches
     * a group head, and the node found must start with a run (node type 32).
     */
    final boolean isTrailingRule() {
        if (isFirstInGroup())
            return false;

        var prev = (BlockNode2) getPreviousNode();
        if (prev.chained)
            return false;

        while (prev.isEmpty() && !prev.isGroupHead())
            prev = (BlockNode2) prev.getPreviousNode();

        if (prev.isEmpty())
            return false;

        var node = prev.getFirstChild();
        if (node.getNodeType() != 32)
            return false;

        var run = (LayoutRun) prev.getFirstChild();

        // Reads as (tag code other than 21861 and emoji-like) or an inline tab run, because &&
        // binds tighter than ||.
        if (run.findTrailingRun().getTagCode() != 21861
                && CharClassifier2.isEmojiLike(run.findTrailingRun().getTagCode()) || run.isInlineTabRun())
            return true;

        return false;
    }

    /**
     * Allocates a new, unattached group with one node per tab stop, each led by the first node.
     * With no tab stops the array is empty.
     */
    final BlockNode2[] createChildren() {
        var knob = (ParagraphProperties4) ((TextColumnLayout) getColumnLayout()).getStyle();
		int stopCount = knob.getTabStops().length;

        var result = new BlockNode2[stopCount];

        for (int i = 0; i < stopCount; i++) {
            result[i] = new BlockNode2();
            // result[0] is assigned just before this line on the first pass, so the leader points
            // at itself.
            result[i].groupLeader = result[0]; // all will point to the group leader
        }

        return result;
    }

    /**
     * Steps forward: the next node in the chain, else the last child of the next column layout,
     * else null.
     */
    final BlockNode2 findPreviousBlock() {
        if ((BlockNode2) getNextNode() != null)
            return (BlockNode2) getNextNode();

        if (((TextColumnLayout) getColumnLayout()).getNext() != null)
            return (BlockNode2) ((TextColumnLayout) getColumnLayout().getNext()).getLastChild();

        return null;
    }

	@Override
	final Document getAps() {
		// Built once and stored in the superclass; later calls return the stored document.
		if (super.getAps() != null)
			return super.getAps();

        // Collects the page items and the back and fore layers, then merges them through
        // Lists.addAllFrom into the foreground list, which becomes the children.
        var opts = new Options();
        var runs = BoxBuilder.collectPageItems(this);
        ArrayAccessor<ArrayList<Document>> backHolder = new ArrayAccessor<>(null);
        ArrayAccessor<ArrayList<Document>> foreHolder = new ArrayAccessor<>(null);
        BoxBuilder.collectLayers(this, backHolder, foreHolder);
        var back = (ArrayList) backHolder.get();
        var fore = (ArrayList) foreHolder.get();

        Lists.addAllFrom(fore, runs);
        Lists.addAllFrom(fore, back);

        // The clip starts at -minX, so content drawn left of the node's origin stays visible.
        int minX = computeLeadingOffset(this);
        var rule = createGroupRule(this, minX);
        if (rule != null) {
            Lists.addAndGetIndex(fore, rule);
            // The rule is placed at the old -minX first; minX then grows so the clip also covers
            // the line.
            minX += CoordinateCodec.toUnits(2);
        }

        // For example, width 1000, leading offset 50 and border offset 60 give a clip starting at
        // x -50 with width 1110.
        int hw = getWidth()
            + minX
            + computeBorderOffset(this);

		BoxBuilder.addClip(opts, new IntRect(-minX, 0, hw, getHeight()));

		BoxBuilder.setOrigin(opts, getX(), getY());

		opts.setChildren(fore);

		super.setAps(opts);

		return super.getAps();
	}

    final BlockNode2 findNextBlock() {

        if ((BlockNode2) getPreviousNode() != null)
            return (BlockNode2) getPreviousNode();

        if (((TextColumnLayout) getColumnLayout()).getPrevious() != null)
            return (BlockNode2) ((TextColumnLayout) getColumnLayout().getPrevious()).getFirstChild();

        return null;
    }

	@Override
	final int getLayoutHeight() {
		if (!isActive())
			return 0;

		if (cachedExtent == Integer.MIN_VALUE) {
			cachedExtent = 0;

            var last = findContentNode(null);
			// An empty node keeps the cached 0.
			if (!isEmpty())
                cachedExtent = last.getY() + Math.max(last.getHeight(), last.getWrapHeight());
		}

		return cachedExtent;
	}

    /**
     * The content node at or after start, stepping past a matchable node; with no start, the last
     * visible child.
     */
    private LayoutEntity findContentNode(LayoutEntity start) {
        // With null the result is whatever getFirstVisibleChild returns. Otherwise a start that
        // TreeUtil.isMatchable accepts is replaced by findPrevSibling(start).
        if (start == null)
            return getFirstVisibleChild();

        return TreeUtil.isMatchable(start) ? findPrevSibling(start) : start;
    }

    final ShapeLayout3 getTrailingBorder() {
        return trailingBorder;
    }

    final CellChainLinker getLeadingBorder() {
        return leadingBorder;
    }

    /**
     * Walks forward to the member for which isLastInGroup holds, which is the group's final node:
     * from B in group A, B, C it returns C. The walk stops at a node with no next node at the
     * latest.
     */
    final BlockNode2 findFirstInRun() {
        var cursor = this;

        while (cursor != null && !cursor.isLastInGroup())
            cursor = (BlockNode2) cursor.getNextNode();

        return cursor;
    }

    /**
     * True as soon as any member, or a border a member holds, is not active. The check covers the
     * whole group from the leader, not just this node onward.
     */
    final boolean hasUnfinishedPart() {
        for (var member = groupLeader;
             member != null && member.groupLeader == groupLeader;
             member = (BlockNode2) member.getNextNode()) {
            if (!member.isActive())
                return true;

            if (member.leadingBorder != null && !member.leadingBorder.isActive())
                return true;

            if (member.trailingBorder != null && !member.trailingBorder.isActive())
                return true;
        }

        return false;
    }

    /**
     * Members in chain order from the leader, in a new list on each call.
     */
    final ArrayList<BlockNode2> collectGroup() {
        var gathered = new ArrayList<BlockNode2>();

        for (var member = groupLeader;
             member != null && member.groupLeader == groupLeader;
             member = (BlockNode2) member.getNextNode()) {
            Lists.addAndGetIndex(gathered, member);
        }

        return gathered;
    }

	BlockNode2() {}

    /**
     * True only if every member is empty and none has a leading or trailing border.
     * rebindChild removes the node in that case.
     */
    final boolean isGroupUnbordered() {
        for (var member = groupLeader;
             member != null && member.groupLeader == groupLeader;
             member = (BlockNode2) member.getNextNode()) {
            if (!member.isEmpty())
                return false;

            if (member.leadingBorder != null)
                return false;

            if (member.trailingBorder != null)
                return false;
        }

        return true;
    }

    final BlockNode2 getGroupHead() {
        return groupLeader;
    }

    /**
     * Unlike isGroupUnbordered, this ignores borders and tests the child pointers directly instead
     * of isEmpty.
     */
    final boolean isGroupEmpty() {
        for (var member = groupLeader;
             member != null && member.groupLeader == groupLeader;
             member = (BlockNode2) member.getNextNode()) {
            if (member.getLastChild() != null || member.getFirstChild() != null)
                return false;
        }

        return true;
    }

    /**
     * Compares the parent's leading line with this group's leader, so every member of the group
     * gives the same answer.
     */
    final boolean isFirstInParent() {
        getParent();
        var host = (BlockBox) getParent();

        return host.getLeadingLine() == groupLeader;
	}

    /**
     * Like isFirstInParent, tested against the group leader rather than this node.
     */
    final boolean isLastInParent() {
        getParent();
        var host = (BlockBox) getParent();

        return host.getLastChild() == groupLeader;
	}

    /**
     * Scans members whose first child is a run (node type 32). It decides on the first
     * trailing-run tag code that CharClassifier2 classes as other (true) or as emoji or symbol
     * (false). Members matching neither are skipped, and the default is false.
     */
    final boolean hasTextDirectionAtStart() {
        getColumnLayout();

        if (!isFirstInGroupWithBlock())
            return false;

        for (var member = groupLeader;
             member != null && member.groupLeader == groupLeader;
             member = (BlockNode2) member.getNextNode()) {
            if (member.isEmpty() || member.getFirstChild().getNodeType() != 32)
                continue;

            var tail = ((LayoutRun) member.getFirstChild()).findTrailingRun();

            if (CharClassifier2.isOtherClass(tail.getTagCode()))
                return true;

            if (CharClassifier2.isEmojiOrSymbol(tail.getTagCode()))
                return false;
        }

        return false;
	}

    /**
     * Every check must pass: not in a cell layout, getIndentRightTwips exactly 1, and a leading
     * border somewhere in the group. The result is then true unless the root uses legacy layout
     * with exactly one tab stop.
     */
    final boolean canSplitWith() {
        if (getColumnLayout().getLayoutContext().isCellLayout())
            return false;

        var row = (TextColumnLayout) getColumnLayout();
        var knob = (ParagraphProperties4) row.getStyle();
        if (knob.getIndentRightTwips() != 1)
            return false;

        if (!groupHasLeadingBorder())
            return false;

        return !getRoot().getSettings().isLegacyLayout() || knob.getTabStops().length != 1;
	}

    final boolean isGroupHeadSibling() {
        getColumnLayout();
        getColumnLayout();

        // The section's first child is its first page (a BlockBox); its first column leads the group.
        LayoutEntity first = getColumnLayout().getFirstChild();
        if (first instanceof BlockBox) {
            first = ((BlockBox) first).getFirstChild();
        }
        // True when that first node belongs to this node's group.
        return first instanceof BlockNode2 && ((BlockNode2) first).groupLeader == groupLeader;
	}

    @Override
	final boolean canSplit() {
        var zone = (TextColumnLayout) getColumnLayout();
        var knob = (ParagraphProperties4) zone.getStyle();

        return knob.isAutoFit();
    }

    /**
     * Tests whether this node is the parent's last child.
     */
    final boolean isParentFirstChild() {
        var host = (BlockBox) getParent();

        return this == host.getLastChild();
	}

    final boolean isGroupHead() {
        return groupLeader == this;
	}

    @Override
    final CompositeLayoutEntity copyAndInsert() {
        var first = findFirstInRun();
		var tails = createChildren();

        // Insert each new node after the previously inserted one
        var anchor = first;
        for (var tail : tails) {
            ((TextColumnLayout) getColumnLayout()).attachCopy(anchor, null, tail, true);

            anchor = tail;
        }

        // The copy is the new group: its leader (first column) when the group was made.
        return tails.length > 0 ? tails[0] : findPrevInRun(false);
	}

    final boolean hasSecondaryLink() {
        // True when the root's secondary link targets this group's leader.
        return getRoot().getSecondaryLink() != null && getRoot().getSecondaryLink().getTarget() == groupLeader;
    }

    @Override
	final int getWrapHeight() {
		if (isEmpty())
			return 0;

        var node = findContentNode(null);

        if (node != null && node.getNodeType() == 32) {
            var run = (LayoutRun) node;

            if (run.canJoinNextLine() && !run.isSpecialLead()) {
                if (node == getLastChild())
                    return 0;

                node = findContentNode(node.getNextSibling());
			}
		}

        if (node == null)
            return 0;

        return node.getY() + node.getWrapHeight();
	}

    final void layoutChildren() {
        // Sets X, Y, width and height for this node and the rest of its group. span packs two
        // ints: the low 32 bits (right) are the start X for unchained members, and the high 32
        // bits go to WidthCalculator.computeGap.
        long span = ((TextColumnLayout) getColumnLayout()).computeWidth(1, ((BlockBox) getParent()).getQueueIndex());

        int right = (int) span;

        BlockNode2 probe;
        int blockY;
        int gapStart;
        int index;

        // Last line in the parent: members start at the parent's right limit.
        if (isLastInParent()) {
            blockY = ((BlockBox) getParent()).computeRightLimit(true);
            probe = this;
            gapStart = right;
            index = 0;
        } else if (chained) {
            var next = this.findNextInRun(true);

            blockY = next.getY();
            int chainHeight = ((BlockBox) getParent()).computeLeftLimit(false) - blockY;

            index = 0;
            probe = this;

            do {
                probe.setX(next.getX());
                probe.setWidth(next.getWidth());
                probe.setY(blockY);
                probe.setHeight(chainHeight);

                next = (BlockNode2) next.getNextNode();
                gapStart = next.getX();

                index++;
                probe = (BlockNode2) probe.getNextNode();
            } while (probe.chained);
        } else {
            // Not chained: start below the lowest bottom of every node from the preceding group
            // onward, stepping further back while that group is chained.
            var chain = this;
            int tallest = 0;

            do {
                chain = chain.findNextInRun(true);

                for (var member = chain;
                     member != null;
                     member = (BlockNode2) member.getNextNode()) {
                    tallest = Math.max(tallest, member.getBottom());
				}
            } while (chain.chained);

            blockY = tallest;
            probe = this;
            gapStart = right;
            index = 0;
        }

        // Clamped at 0, so a Y past the left limit gives no negative height.
        int tailHeight = Math.max(0, ((BlockBox) getParent()).computeLeftLimit(true) - blockY);
        var stopConfig = ((ParagraphProperties4) ((TextColumnLayout) getColumnLayout()).getStyle()).getTabStops();

        // Places the remaining members. index counts the members already placed, so tab stop i
        // belongs to member i.
        while (probe != null && probe.groupLeader == groupLeader) {
            probe.setX(gapStart);
            probe.setWidth(stopConfig[index]);
            probe.setY(blockY);
            probe.setHeight(tailHeight);

            // Each member starts at the previous member's right edge plus its tab position, so a
            // right edge of 400 with position 40 puts the next member at 440.
            gapStart = probe.getRight() + ((ParagraphProperties4) ((TextColumnLayout) getColumnLayout()).getStyle()).getTabPositions()[index];

            if (canSplit()) {
                // High half of span; the cast at the top kept only the low half in right.
                int leftRight = (int) (span >> 32);
                int ptwServerGap = WidthCalculator.computeGap(probe, right, leftRight);

                probe.setX(ptwServerGap);
            }

            probe = (BlockNode2) probe.getNextNode();

            index++;
		}
	}

    @Override
    final NodeHolder getWrapper() {
        if (this.layoutCache == null)
            this.layoutCache = new NodeHolder(this);

		return this.layoutCache;
	}

	@Override
	final LayoutEntity getNextSibling() {
        getColumnLayout();

        var parent = (BlockBox) getParent();

        if ((BlockNode2) getPreviousNode() != null) {
            if ((BlockBox) ((BlockNode2) getPreviousNode()).getParent() == parent)
                return (BlockNode2) getPreviousNode();

            return null;
        }

        var node = findNextInRun(true);

        if (node != null && (BlockBox) node.getParent() == parent)
            return node.findFirstInRun();

        return null;
	}

	final void resetExtentCache() {
		this.cachedExtent = Integer.MIN_VALUE;
	}

	/** Lays out the pending children of this line now (layoutChildren), so later lookups see them. */
	final void flush() {
		layoutChildren();
	}

	@Override
	final LayoutEntity getPreviousSibling() {
        getColumnLayout();

        var host = (BlockBox) getParent();

        if ((BlockNode2) getNextNode() != null) {
            if ((BlockBox) ((BlockNode2) getNextNode()).getParent() == host)
                return (BlockNode2) getNextNode();

            return null;
        }

        var node = findPrevInRun(true);

        if (node != null && (BlockBox) node.getParent() == host)
            return node;

        return null;
	}

	final boolean isLastInGroup() {
        return (BlockNode2) getNextNode() == null
            || ((BlockNode2) getNextNode()).groupLeader != groupLeader;
	}

	@Override
	final int getNodeType() {
		return 2;
	}

    final boolean isFirstInGroup() {
        return (BlockNode2) getPreviousNode() == null
            || ((BlockNode2) getPreviousNode()).groupLeader != groupLeader;
	}

	/**
	 * Applies value as the height of every member, starting at the leader.
	 */
	final void setGroupOffset(int value) {
		var cursor = groupLeader;

        while (cursor != null && cursor.groupLeader == groupLeader) {
			cursor.setHeight(value);
			cursor = (BlockNode2) cursor.getNextNode();
		}
	}

    @Override
	final boolean invalidate(int flags) {
		if (super.invalidate(flags))
            return true;

        if ((flags & 4) != 0) {
            if (leadingBorder != null)
                leadingBorder.invalidate(flags);
            if (trailingBorder != null)
                trailingBorder.invalidate(flags);
        }

        resetChainFlags(this);

        return false;
	}

	final void setGroupHead(BlockNode2 leader) {
		groupLeader = leader;
	}

	final void setChained(boolean value) {
		this.chained = value;
	}

    /**
     * Finds the leader of the group before this one by stepping back from this group's leader
     * until a node that leads itself. With traverseAncestors and nothing found here, it moves to
     * the nearest previous column layout with a first child and takes that child's leader. A
     * result without a parent restarts the search from it; null ends the search.
     */
    final BlockNode2 findNextInRun(boolean traverseAncestors) {
        var cursor = this;

        while (true) {
            BlockNode2 leader;

            // This block runs exactly once.
            do {
                leader = cursor.groupLeader;

                do {
                    leader = (BlockNode2) leader.getPreviousNode();
                } while (leader != null && leader != leader.groupLeader);
            } while(false);

            if (leader == null && traverseAncestors) {
                if (((TextColumnLayout) cursor.getColumnLayout()).getPrevious() != null) {
                    var row = (TextColumnLayout) cursor.getColumnLayout();

                    do {
                        row = (TextColumnLayout) row.getPrevious();
                    } while (row != null && row.getFirstChild() == null);

                    if (row != null)
                        cursor = ((BlockNode2) row.getFirstChild()).groupLeader;
                    else
                        cursor = leader;
                } else
                    cursor = leader;
            } else
                cursor = leader;

            if (cursor != null && (BlockBox) cursor.getParent() !=null)
                return cursor;

            if (cursor == null)
                break;
        }

        return cursor;
	}

    /**
     * Finds the first node after this node's group by stepping forward past members that share the
     * leader. With traverseAncestors and no such node, it takes the last child of the nearest
     * following column layout that has one. A result without a parent restarts the walk from it;
     * null is returned when nothing is left.
     */
    final BlockNode2 findPrevInRun(boolean traverseAncestors) {
        var cursor = this;

        while (true) {
            var leader = cursor;

            while (leader != null && leader.groupLeader == cursor.groupLeader)
                leader = (BlockNode2) leader.getNextNode();

            if (leader == null && traverseAncestors && cursor.getColumnLayout() != null) {
                var row = (TextColumnLayout) cursor.getColumnLayout();

                do {
                    row = (TextColumnLayout) row.getNext();
                } while (row != null && row.getLastChild() == null);

                if (row != null)
                    cursor = (BlockNode2) row.getLastChild();
                else
                    cursor = leader;
            } else
                cursor = leader;

            if (cursor != null && (BlockBox) cursor.getParent() != null)
                return cursor;

            if (cursor == null)
                break;
        }

        return cursor;
	}

    /**
     * Clears the old border's parent before adopting the new one; passing null simply removes the
     * current border.
     */
    final void setLeadingBorder(CellChainLinker item) {
        if (leadingBorder != null)
            leadingBorder.setParent(null);
        if (item != null)
            item.setParent(this);

        leadingBorder = item;
    }

    /**
     * Same ownership rule as setLeadingBorder.
     */
    final void setTrailingBorder(ShapeLayout3 item) {
        if (trailingBorder != null)
            trailingBorder.setParent(null);
        if (item != null)
            item.setParent(this);

        trailingBorder = item;
    }

    /**
     * Counts the steps from the leader to this node, so the third member gives 2; the tab-stop
     * arrays are indexed with this number. Assumes this node follows its leader in the chain,
     * since the walk has no other end condition.
     */
    final int indexInGroup() {
        LayoutEntity sentinel = groupLeader;

        int offset = 0;

        while (this != sentinel) {
            sentinel = (BlockNode2) sentinel.getNextNode();

            offset++;
        }

        getColumnLayout();

        return offset;
	}

    /**
     * Gathers, in order, every FootnoteNode that ChainWalker yields from this node until it
     * returns null.
     */
    final ArrayList<FootnoteNode> collectAnchors() {
        var anchors = new ArrayList<FootnoteNode>();
        var walker = new ChainWalker(this);
        FootnoteNode cursor;

        while ((cursor = walker.next()) != null) {
            Lists.addAndGetIndex(anchors, cursor);
        }

        return anchors;
	}

    /**
     * Returns the last child of the first node, from this one forward within the same parent, that
     * has a last child; null when none does.
     */
    final ChartItem findOwnElement() {
        ChartItem owned = null;
        var cursor = this;

        while (cursor != null && (BlockBox) cursor.getParent() == (BlockBox) getParent()) {
            owned = (ChartItem) cursor.getLastChild();
            if (owned != null)
                break; // first member that has content
            else
                cursor = (BlockNode2) cursor.getNextNode();
        }

        return owned;
	}

	@Override
	final void setWrapper(NodeHolder value) {
		this.layoutCache = value;
	}

	/** The widest the lines of this block may be laid out; no limit unless ColumnBalancer sets one. */
	private int maxWidth = Integer.MAX_VALUE;

	/** Whether this block stands on the right side of its border group (CellChainLinker); not unless set. */
	private boolean rightSide;

	final void setMaxWidth(int value) {
		this.maxWidth = value;
	}

	final boolean isRightSide() {
		return this.rightSide;
	}

	/** The section block this block belongs to (getSectionAncestor). */
	final BlockBox getSection() {
		return getSectionAncestor();
	}

	final boolean isChained() {
		return this.chained;
	}

    @Override
    final void rebindChild(LayoutEntity node, CompositeLayoutEntity block) {
        // Runs even when block is this node and nothing else happens.
        getRoot().beginUpdate();

        if (block == this)
            return;

        if (block == null)
            block = copyAndInsert();

        var srcBlock = (BlockNode2) block;

        SpanListUtils.pruneIfNeeded(srcBlock);

        if (!ListNodeUtil.isSwappable(this, srcBlock)) {
            super.rebindChild(node, block);
            return;
        }

        // Recorded before the move, so a change in indent caused by it can be detected below.
        int indent = node.getNodeType() == 8
            ? ((Paragraph) node).getIndentLevel()
            : 0;

		// Collected before swapNodes; these children are re-parented to this node after the swap.
		ArrayList<LayoutEntity> dangling = getChildrenBetween(null, node);

        ListNodeUtil.swapNodes(this, block);

        for (var child : dangling)
            child.setParent(this);

        this.detachBorders();
        srcBlock.detachBorders();

        block.setLastChild(node);
        block.setFirstChild(getFirstChild());

        // The last dangling child becomes this node's first child; with none, both child pointers
        // are cleared.
        var tail = dangling.size() <= 0
                ? null
                : (ChartItem) dangling.get(dangling.size() - 1);
        setFirstChild(tail);

        if (tail == null)
            setLastChild(null);

        node.refreshLayout();

        // Only a paragraph whose indent level changed is invalidated, with flags 5.
        if (node.getNodeType() == 8 && indent != ((Paragraph) node).getIndentLevel())
            node.invalidate(5);

        // A group left with no content and no borders is taken out of the tree.
        if (isGroupUnbordered())
            removeFromTree();
    }
}
