package app.layout2;

abstract class BalancedTreeBase extends AbstractStory
{
	@Override
	final CompositeLayoutEntity layoutNode(LayoutEntity anchor)
	{
		anchor.getTree();

		switch (anchor.getNodeType())
		{
			case 32:
			case 8:
				// For node types 32 and 8, when this tree has no header story yet, a new line (LayoutRun) is
				// linked in between the previous story's footer and the next story's header. That
				// new line is then returned as the header.
				if (getHeaderStory() == null)
				{
					BalancedTreeBase prev = (BalancedTreeBase) getPrevious();
					BalancedTreeBase next = (BalancedTreeBase) getNext();

					LayoutRun prevFooter = prev != null
						? (LayoutRun) prev.getFooterStory()
						: null;

					LayoutRun nextHeader = next != null
						? (LayoutRun) next.getHeaderStory()
						: null;

					LayoutRun line = new LayoutRun();

					insertBetween(prevFooter, nextHeader, line, true);

					return (CompositeLayoutEntity) getHeaderStory();
				}

				return (CompositeLayoutEntity) getFooterStory();

			case 16384:
				BlockNode2 block = (BlockNode2) getMainStory().getAncestorWithFlag(2);
				DualNodeBlock node1 = ((AbstractSiblingLookup) getRootContainer()).findPath(block, true);
				node1.getTree();
				node1.getParent();
				return node1;

			default:
				throw new IllegalStateException("Unexpected part type.");
		}
	}

	/**
	 * Links line into the chain of lines between prev and next (either may be null) and gives it
	 * to this tree. With onlyLine, the line becomes both the header and the footer of the tree.
	 */
	private void insertBetween(LayoutEntity prev, LayoutEntity next, LayoutEntity line, boolean onlyLine)
	{
		line.setPreviousNode(prev);
		line.setNextNode(next);
		if (prev != null)
		{
			prev.setNextNode(line);
		}
		if (next != null)
		{
			next.setPreviousNode(line);
		}
		line.setSession(this);
		if (onlyLine)
		{
			setHeaderStory(line);
			setFooterStory(line);
		}
	}

	/**
	 * The block the lines of this tree belong under: the one the root container holds for the
	 * block of the main story, as layoutNode finds it for parts of type 16384.
	 */
	private DualNodeBlock findStoryChild(LayoutRun line)
	{
		BlockNode2 block = (BlockNode2) getMainStory().getAncestorWithFlag(2);
		return ((AbstractSiblingLookup) getRootContainer()).findPath(block, true);
	}

	final void clearChildren2()
	{
		// Each pass moves the footer line under the parent of the node after it. The loop ends
		// once header and footer are the same node.
		while (getHeaderStory() != getFooterStory())
		{
			LayoutRun footerStory = (LayoutRun) getFooterStory();

			if (footerStory == (LayoutRun) getHeaderStory())
			{
				break;
			}

			LayoutRun next = (LayoutRun) footerStory.getNextNode();

			DualNodeBlock owner = (DualNodeBlock) next.getParent();
			footerStory.reparent(owner, false);
		}
	}

	final Span getContentRoot()
	{
		return getMainStory();
	}

	static Span ownerOf(LayoutEntity partNode)
	{
		partNode.isAttached();
		partNode.getParentHandler();
		return ((BalancedTreeBase) partNode.getTree().getComponent(2))
			.getMainStory();
	}

	@Override
	final void attachTo(CellIterable visitor)
	{
		super.attachTo(visitor);

		releaseMainStory();

		LayoutRun line2 = (LayoutRun) getHeaderStory();
		// The header is reparented only when it is not already under the owner found for it.
		DualNodeBlock owner = (DualNodeBlock) findStoryChild(line2);

		if (((LayoutRun) getHeaderStory()).getParent() != owner)
		{
			((LayoutRun) getHeaderStory()).reparent(owner, false);
		}
	}

	@Override
	final void removeNode(LayoutEntity partNode)
	{
		// The neighbours are relinked first. The header and footer fallbacks below still read this
		// node's previous and next links, so those links must be cleared only at the end.
		if (partNode.getPreviousNode() != null)
		{
			partNode.getPreviousNode().setNextNode(partNode.getNextNode());
		}

		if (partNode.getNextNode() != null)
		{
			partNode.getNextNode().setPreviousNode(partNode.getPreviousNode());
		}

		if (partNode == getHeaderStory())
		{
			// The header moves back to the previous node only if that node belongs to this tree;
			// otherwise it becomes null. The footer rule below mirrors this.
			setHeaderStory(partNode.getPreviousNode() != null
				&& partNode.getPreviousNode().getTree() == this
				? partNode.getPreviousNode()
				: null);
		}

		if (partNode == getFooterStory())
		{
			setFooterStory(partNode.getNextNode() != null
				&& partNode.getNextNode().getTree() == this
				? partNode.getNextNode()
				: null);
		}

		// Once neither end is left, the main story is released.
		if (getHeaderStory() == null && getFooterStory() == null)
		{
			releaseMainStory();
		}

		partNode.setPreviousNode(null);
		partNode.setNextNode(null);
		partNode.setSession(null);
	}
}
