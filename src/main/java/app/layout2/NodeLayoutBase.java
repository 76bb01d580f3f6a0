/*
 * Base for layout passes over one root block box. The constructor stores the root, gathers the
 * root shapes from the box's bottom and top float surfaces, and gathers the line nodes between the
 * last child and the leading line. Subclasses supply layout and read these lists through the
 * getters. The static helpers work on line nodes: they build a horizontal range between neighbours
 * of the same group, sum border heights, detect the last node of a group and pick a fallback
 * entity.
 */
package app.layout2;

import app.core.Casts;
import app.core.IntRect;
import app.core.Lists;
import java.util.ArrayList;

abstract class NodeLayoutBase
{
	abstract void layout();

	final int maxExtentFor(IntRect value)
	{
		int returnValue = 0;
		// The result is the largest default extent among shapes whose outer bounds intersect the
		// given rectangle, or 0 when none intersect.
		for (LayoutBox2 shape: this.getShapes())
		{
			if (value.intersects(shape.getOuterShape(true).getBounds()))
				returnValue = Math.max(returnValue, shape.getDefaultOuter().getExtent());
		}

		return returnValue;
	}

	final boolean isEmpty()
	{
		return this.getRoot().getSection().isLastOnPage();
	}

	final ArrayList<BlockNode2> getNodes()
	{
		return this.nodeList;
	}

	private ArrayList<BlockNode2> nodeList;

	final ArrayList<LayoutBox2> getShapes()
	{
		return this.shapeList;
	}

	private ArrayList<LayoutBox2> shapeList;

	final BlockBox getRoot()
	{
		return this.root;
	}

	private BlockBox root;

	static IntRect makeRange(BlockNode2 rhs, int bottom)
	{
		BlockNode2 groupNode = rhs.getGroupHead();
		int left;
		{
			// The left edge is the right edge of the next node in the same group, or 0 when there
			// is no such node.
			BlockNode2 nextNode = (BlockNode2)rhs.getNextNode();
			if ((nextNode != null) && (nextNode.getGroupHead() == groupNode))
				left = nextNode.getRight();
			else
				left = 0;
		}

		// The last node of a group extends to its parent box's right edge. Other nodes stop at
		// their own right edge.
		int right = (isLastOfGroup(rhs) ? ((BlockBox)rhs.getParent()).getRight() : rhs.getRight());
		// For example, left 100, right 400, y 50 and bottom 200 give a rectangle at (100, 50) with
		// width 300 and height 150.
		return new IntRect(left, rhs.getY(), right - left, bottom - rhs.getY());
	}

	NodeLayoutBase(BlockBox root)
	{
		this.root = root;
		// Shapes are collected before lines; collectShapes reads this.root, so the root must
		// already be set.
		this.shapeList = this.collectShapes();
		this.nodeList = this.getRoot().collectLinesBetween((BlockNode2)this.getRoot().getLastChild(), this.getRoot().getLeadingLine());
	}

	static LayoutEntity pickFallback(LayoutEntity node, LayoutEntity rhs)
	{
		LayoutRun n = Casts.<LayoutRun>cast(node, LayoutRun.class);
		if (n == null)
			return node;

		Span s = (Span)n.getLastChild();
		// The last child of a run is taken as a Span. If its tag code has an emoji variant, rhs is
		// chosen instead of node.
		if (CharClassifier2.hasEmojiVariant(s.getTagCode()))
			return rhs;

		return node;
	}

	private ArrayList<LayoutBox2> collectShapes()
	{
		ArrayList<LayoutBox2> returnValue = new ArrayList<LayoutBox2>();
		addShapes(returnValue, this.root.ensureBottomBox(false));
		addShapes(returnValue, this.root.getTopBox(false));
		return returnValue;
	}

	private static void addShapes(ArrayList<LayoutBox2> sh, FloatSurface shapeView)
	{
		if (shapeView != null)
		{
			for (LayoutBox2 shape: shapeView)
			{
				// Only root shapes are kept, so shapes nested inside others are not counted twice.
				if (shape.isRoot())
					Lists.addAndGetIndex(sh, shape);
			}
		}
	}

	static boolean isSimpleRun(BlockNode2 node)
	{
		// A node counts as simple when it has no leading border, when its section is last on the
		// page, or when its style's right indent is not 1 twip.
		return (node.getLeadingBorder() == null) || node.getSection().isLastOnPage() || (((ParagraphProperties4)((TextColumnLayout)node.getSession()).getStyle()).getIndentRightTwips() != 1);
	}

	static int getBorderHeight(BlockNode2 node)
	{
		int returnValue = 0;
		if (node.getLeadingBorder() != null)
			returnValue += node.getLeadingBorder().getHeight();

		if (node.getTrailingBorder() != null)
			returnValue += node.getTrailingBorder().getHeight();

		return returnValue;
	}

	static boolean isLastOfGroup(BlockNode2 row)
	{
		BlockNode2 nextNode = (BlockNode2)row.getPreviousNode();
		// The walk goes backward over chained nodes of the same group. The node is last of its
		// group when the walk reaches the start or a node of another group.
		while (((nextNode != null) && (nextNode.getGroupHead() == row.getGroupHead())) && nextNode.isChained())
			nextNode = (BlockNode2)nextNode.getPreviousNode();

		return (nextNode == null) || (nextNode.getGroupHead() != row.getGroupHead());
	}
}
