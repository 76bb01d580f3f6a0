/*
 * Ties a line block to the paragraph block that is its parent, placing it from that block's
 * height, wrap height and indent, and splicing chains of header and footer runs when lines span
 * several stories. getY, getWidth, copyAndInsert and usesAlternate all reach state through the
 * parent cast to BlockNode2, so the parent must be a BlockNode2. relinkCells rewires only links
 * and the first or last child.
 */
package app.layout2;

import app.core.Casts;
import java.util.ArrayList;

final class CellChainLinker extends DualNodeBlock {

	/** The part this border stands in (as GroupLayer.getOwnerNode). */
	final CompositeLayoutEntity getOwnerNode() {
		return getParent();
	}

	/**
	 * The part this border belongs to (the last element its paragraph owns), wrapped so that
	 * ColumnBalancer can measure it, as for the trailing border (ShapeLayout3).
	 */
	final PartWrapper getLayoutNode() {
		return new PartWrapper(((BlockNode2) getParent()).findOwnElement());
	}

	/** How far the border reaches beyond its part: its secondary extent. */
	final int getExtent() {
		return getSecondaryExtent();
	}

	/**
	 * Returns the block's own element, or its next sibling when that element is a type-32 run that
	 * can join the next line and is not a special lead; the result may be null.
	 */
	private static LayoutEntity unwrapWrapper(BlockNode2 bn) {
		LayoutEntity node = bn.findOwnElement();
		if (node!=null&&node.getNodeType()==32) {
			if (((LayoutRun)node).canJoinNextLine()&&!((LayoutRun)node).isSpecialLead()) node = node.getNextSibling();
		}
		return node;
	}
	
	/**
	 * In compatibility mode, with no merge marker and exactly one tab stop, the indent comes from
	 * the style of the flag-2 ancestor of the leading border's owner.
	 */
	private int rightIndentTwips(BlockNode2 bn) {
		TextColumnLayout layout = (TextColumnLayout)bn.getLookup();
		if (!layout.hasMergeMarker()&&getContext().isCompatibilityMode()&&((ParagraphProperties4)layout.getStyle()).getTabStops().length==1) {
			bn = (BlockNode2)BalancedTreeBase.ownerOf(bn.getLeadingBorder().getOwnerNode()).getAncestorWithFlag(2);
			layout = (TextColumnLayout)bn.getLookup();
		}
		return ((ParagraphProperties4)layout.getStyle()).getIndentRightTwips();
	}
	
	/**
	 * For a style with at most one tab stop, the run's metric total is added in compatibility mode
	 * or when the run holds a FootnoteNode run. For example, wrap height 200 plus a total of 40
	 * gives 240. Without a LayoutRun element, the wrap height comes back as is.
	 */
	static int computeOffset(BlockNode2 bn) {
		int i = bn.getWrapHeight();
		LayoutRun node = Casts.castTo(unwrapWrapper(bn),LayoutRun.class);
		if (node==null) return i;
		ParagraphProperties4 props = (ParagraphProperties4)((TextColumnLayout)bn.getLookup()).getStyle();
		if (props.getTabStops().length<=1) {
			boolean b = LayoutRun.hasRunOfClass(node,FootnoteNode.class);
			if (bn.getContext().isCompatibilityMode()||b) i+=node.getMetrics().getTotal();
		}
		return i;
	}
	
	/** The paragraph block whose lines this block lays out: the block that holds it. */
	private BlockNode2 getSourceBlock() {
		return (BlockNode2) getParent();
	}

	/** The first line of this block. */
	private LayoutEntity getHead() {
		return getFirstChild();
	}

	/** The last line of this block. */
	private LayoutEntity getTail() {
		return getLastChild();
	}

	@Override
	final int getY() {
		BlockNode2 bn = (BlockNode2)getSourceBlock();
		// Example: block height 500, this height 100 and offset 300 leave 200 >= 100, so the
		// result is 400. With offset 450 only 50 is left, so the result is 450 unless in
		// compatibility mode.
		if (rightIndentTwips(bn)==1) {
			int i = computeOffset(bn);
			if (getContext().isCompatibilityMode()||(bn.getHeight()-i)>=getHeight()) return bn.getHeight()-getHeight();
			return i;
		}
		return SpacingCalculator2.nodeExtent(bn,true);
	}

	@Override
	final int getWidth() {
		return getSourceBlock().getWidth();
	}

	@Override
	final CompositeLayoutEntity copyAndInsert() {
		BlockNode2 bn = (BlockNode2)getSourceBlock();
		// A right-side source is copied first; otherwise its previous node stands in.
		if (bn.isRightSide()) {
			bn = (BlockNode2) bn.copyAndInsert();
		} else {
			bn = ((BlockNode2)bn.getPreviousNode());
		}
		return ((AbstractSiblingLookup)getParentHandler()).findPath(bn, true);
	}

	@Override
	final int getNodeType() {
		return 256;
	}

	@Override
	protected final boolean usesAlternate() {
		if (getContext().isCompatibilityMode()) return false;

		BlockNode2 bn = (BlockNode2)getSourceBlock();
		if (!ColumnBalancer.isOverlapping(bn)) return false;
		
		// With layout inactive the alternate is used outright; otherwise only when the leading
		// border's owning block shares this block's TextColumnLayout.
		if (!getSourceBlock().getLookup().getParentHandler().isLayoutActive()) return true;
		
		return ((TextColumnLayout)((BlockNode2)BalancedTreeBase.ownerOf(bn.getLeadingBorder().getOwnerNode()).getAncestorWithFlag(2)).getLookup())==(TextColumnLayout)bn.getLookup();
	}

	@Override
	protected final int getPrimaryType() {
		return 14;
	}

	@Override
	protected final int getAlternateType() {
		return 13;
	}

	@Override
	protected final int getDefaultType() {
		return 12;
	}
	
	final void relinkCells(ArrayList<FootnoteNode> nodes) {
	
		if (nodes.size()==0) return;
		
		LayoutRun head = (LayoutRun)getHead();
		LayoutRun foot = (LayoutRun)getTail();
				
		// The neighbours are captured before any rewiring so the inner chain can be rejoined
		// later; the casts require them to be LayoutRun or null.
		LayoutEntity saveHead = (LayoutRun)head.getNextNode();
		LayoutEntity saveFoot = (LayoutRun)foot.getPreviousNode();

		boolean relinked = false;
		
		// Stops at size-1 so i+1 stays in range; pairs already linked leave relinked false.
		for (int i=0;i<nodes.size()-1;i++) {
			
			AbstractStory story,nextStory;

			story = (AbstractStory)nodes.get(i).getStyleSheet();
			nextStory = (AbstractStory)nodes.get(i+1).getStyleSheet();
						
			((LayoutRun)story.getHeaderStory()).refresh();
			((LayoutRun)nextStory.getHeaderStory()).refresh();
			
			// The footer's previous link is pointed at the next story's header, and that header's
			// next link back at the footer.
			if ((LayoutRun)((LayoutRun)story.getFooterStory()).getPreviousNode() != (LayoutRun)nextStory.getHeaderStory()) {
				
				((LayoutRun)story.getFooterStory()).setPreviousNode((LayoutRun)nextStory.getHeaderStory());
				((LayoutRun)nextStory.getHeaderStory()).setNextNode((LayoutRun)story.getFooterStory());
				relinked = true;
			}				
		}
		
		if (!relinked) return;
		
		// The tail becomes the last story's header and is rejoined to the saved neighbour.
		setLastChild((LayoutRun)((AbstractStory)nodes.get(nodes.size()-1).getStyleSheet()).getHeaderStory()); 
		
		getTail().setPreviousNode(saveFoot);
		if (saveFoot!=null) saveFoot.setNextNode(getTail());
		
		FootnoteNode hn = (FootnoteNode)BalancedTreeBase.ownerOf((LayoutRun)getHead());
			
		LayoutRun first = (LayoutRun)((AbstractStory)nodes.get(0).getStyleSheet()).getHeaderStory();
				
		// If the head's owner lies in this source block, the first story's header becomes the
		// head; otherwise it is spliced in after the nearest line at or before the head that
		// belongs to this block.
		if (hn.getAncestorWithFlag(2)==getSourceBlock()) {

			setFirstChild(first);
			getHead().setNextNode(saveHead);
			if (saveHead!=null) saveHead.setPreviousNode(getHead());

		} else {
			
			// walk back from the head to the line belonging to this block
			LayoutEntity node = getHead();
			LayoutRun line;
			while (true) {
				line = (LayoutRun)node;
				if (BalancedTreeBase.ownerOf(line).getAncestorWithFlag(2)==getSourceBlock()) break;
				node = line.getPreviousNode();
			}
			
			LayoutEntity next = (LayoutRun)line.getNextNode();
			next.setPreviousNode(first);
			first.setNextNode(next);
		} 
	}
}
