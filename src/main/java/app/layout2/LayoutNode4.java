/*
 * Base for nodes linked by parent and next-sibling references, which are set from outside, plus an
 * owner element. propagateLayout walks the tree under an HtmlElement and asks each node to accept
 * the visit, and dump renders the node through appendTo.
 */
package app.layout2;

import app.core.Casts;
import app.core.ObjectUtils;

abstract class LayoutNode4
{
	final HtmlElement getOwner()
	{
		return owner;
	}
	private HtmlElement owner;
	// Walks the element's tree; children of a node that rejects the visit are skipped
	final void propagateLayout()
	{

		// Nodes that are not HtmlElements have nothing to walk.
		HtmlElement source = Casts.castTo(this, HtmlElement.class);
		if (source == null)
			return;
		ItemIterator result = new ItemIterator(source);
		LayoutNode4 lastLeaf = null;
		while (result.advance())
		{

			// Remembers only the first leaf reached while descending; until it is cleared, every
			// accept call is told a leaf has been reached.
			if (result.isDescending() && lastLeaf == null && result.current().isLeaf2())
				lastLeaf = result.current();
			boolean haveLeaf = lastLeaf != null;
			boolean stop = !result.current().accept(result.isDescending(), haveLeaf);
			if (stop)
				result.skipChildren();
			// leaving the first leaf found clears it again
			if (!result.isDescending() || stop)
				if (lastLeaf != null && ObjectUtils.isSameObject(result.current(), lastLeaf))
					lastLeaf = null;

		}
	}

	/**
	 * Each call builds a new NamespaceContext for this node and collects appendTo's output.
	 */
	final String dump()
	{
		NamespaceContext globals = new NamespaceContext(this);
		StringBuilder temp = new StringBuilder();
		this.appendTo(temp, globals);
		return temp.toString();
	}
	protected boolean isLeaf2()
	{
		return false;
	}
	abstract boolean isInline();
	abstract boolean isBlock();
	final void setOwner(HtmlElement value)
	{
		owner = value;
	}
	protected abstract boolean accept(boolean descending, boolean leafReached);
	private LayoutNode4 parent;
	final void setParent(LayoutNode4 value)
	{
		parent = value;
	}
	private LayoutNode4 nextSibling;
	final void setNextSibling(LayoutNode4 value)
	{
		nextSibling = value;
	}
	abstract void appendTo(StringBuilder sb, NamespaceContext globals);
	final LayoutNode4 getParent2()
	{
		return parent;
	}
	final LayoutNode4 getNextSibling()
	{
		return nextSibling;
	}
}
