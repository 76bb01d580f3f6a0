/*
 * Emits a layout block and its border parts to a NodeVisitor6, and reports its position shifted by
 * a packed offset. The long offset holds an x shift in its low 32 bits and a y shift in its high
 * 32 bits: (5L << 32) | 3 moves x by 3 and y by 5. Positions are divided by 1000F when reported.
 */
package app.layout2;

import app.core.IntRect;

final class SectionRange extends DetailEvent {

	private long offset = 0;

	private int depth;

	SectionRange(LayoutEntity node, long offset, int depth) {
		super(node);
		this.offset = offset;
		this.depth = depth;
	}

	private static void writeLeaf(NodeVisitor6 visitor,
			CompositeLayoutEntity entry) {
		// Wraps the entry's children between leaveSb and enterSb, in that order, with duration Y /
		// 1000F.
		DetailEvent group = new DetailEvent(entry);
		group.setDuration(entry.getY() / 1000F);
		visitor.leaveSb(group);
		writeChildren(visitor, entry.getFirstChild());
		visitor.enterSb(group);
	}

	private static void writeBranch(NodeVisitor6 visitor,
			DualNodeBlock block) {
		// Null or empty blocks emit nothing. Otherwise the secondary node comes first, then each
		// line, then the primary node only if it still has a parent.
		if (block == null || block.isEmpty()) {
			return;
		}
		DetailEvent group = new DetailEvent(block);
		group.setDuration(block.getY() / 1000F);
		visitor.leaveSb(group);
		writeLeaf(visitor, block.getSecondaryNode());
		LayoutRun line = (LayoutRun) block.getFirstChild();
		while (line != null) {
			writeLeaf(visitor, line);
			line = (LayoutRun) line.getNextSibling();
		}
		if (block.getPrimaryNode() != null) {
			if (block.getPrimaryNode().getParent() != null) {
				writeLeaf(visitor, block.getPrimaryNode());
			}
		}
		visitor.enterSb(group);
	}

	@Override
	final void accept(NodeVisitor6 visitor) {
		// visitZb and leaveZb bracket the children, then the leading border, then the trailing
		// border.
		BlockNode2 block = (BlockNode2) node;
		visitor.visitZb(this);
		writeChildren(visitor, block.getFirstChild());
		writeBranch(visitor, block.getLeadingBorder());
		writeBranch(visitor, block.getTrailingBorder());
		visitor.leaveZb(this);
	}

	@Override
	final float getRelativeStart() {
		return (node.getX() - (int) offset) / 1000F;
	}

	@Override
	final float getRelativeEnd() {
		return (getEndOffset() / 1000F);
	}

	final IntRect computeBounds(LayoutBox2 box) {
		IntRect outer = box.getDefaultOuter().getBounds();
		return new IntRect(outer.getX() - (int) offset, outer.getY()
				- (int) (offset >> 32), outer.getWidth(), outer.getHeight());
	}

	final int getEndOffset() {
		return node.getY() - (int) (offset >> 32);
	}

	final int getDepth() {
		return depth;
	}

	/**
	 * Integer.MIN_VALUE means no indent: the box is collapsed or empty, or its container does not
	 * keep together. The next sibling must be a BlockNode2.
	 */
	final int computeIndent() {
		BlockNode2 last = (BlockNode2) node;
		if (last.isCollapsed() || last.isEmpty()) {
			return Integer.MIN_VALUE;
		}
		if (!((ParagraphProperties4) ((TextColumnLayout) last.getContainer())
				.getProperties()).isKeepTogether()) {
			return Integer.MIN_VALUE;
		}
		// Worked case: X 5000, offset 1000, width 2000 and tab position 400 give start 4000 and
		// spacing 200. The result is 6200 if the box can split, else 3800.
		int start = node.getX() - (int) offset;
		int minSpacing = ((ParagraphProperties4) ((TextColumnLayout) last
				.getContainer()).getProperties()).getTabPositions()[((BlockNode2) last
				.getNextSibling()).indexInGroup()] / 2;
		if (last.canSplit()) {
			return start + node.getWidth() + minSpacing;
		}
		return start - minSpacing;
	}

}
