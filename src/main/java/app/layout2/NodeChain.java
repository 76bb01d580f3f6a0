package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 A doubly linked chain of nodes that keeps references to its first
 and last node.
*/
abstract class NodeChain extends CellIterable
{
	/**
	 * Both ends are null on an empty chain. insertBetween and removeChild keep them in step with
	 * the links.
	 */
	private CellIterable first;
	private CellIterable last;
	/**
	 Returns true when the chain has no first node.
	*/
	final boolean isRoot() 
	{
		return first == null; 
	}

	@Override
	void unlink()
	{
		getContainer();
		if (getNext() == null)
			return;
		setState(getNext().getState());
		// Takes the next node's state, then clears the target of every node from the first node
		// on.
		ArrayList<CellIterable> list = getNext().collectFrom(null);
		for (int i = 0; i < list.size(); i++)
		{
			list.get(i).setTarget(null);
		}
	}

	/**
	 Returns the last node of list.
	*/
	final CellIterable getLast()
	{
		return last;
	}

	@Override
	void update()
	{
		// Walks the chain backwards twice: first invalidating, then refreshing.
		for (CellIterable node = last; node != null; node = node.getPrevious())
		{
			node.invalidate();
		}
		for (CellIterable node = last; node != null; node = node.getPrevious())
		{
			node.refresh();
		}
	}

	final CellIterable getFirst()
	{
		return first;
	}

	@Override
	void attachTo(CellIterable newList)
	{
		getContainer();
		newList.getContainer();
		getContainer().insertBetween(
			this, null, getPairedNode());

		if (newList.getNext() == null)
			return;

		ArrayList<CellIterable> group = collectFrom(newList.getNext());
		// Clears sources from the last collected node back to the node after newList.
		for (int i = group.size() - 1; i >= 0; i--)
		{
			group.get(i).setSource(null);
		}
	}

	/**
	 Collects the nodes from the given node (or the first node) to the end.
	*/
	@Override
    final ArrayList<CellIterable> collectFrom(CellIterable fromRoot)
	{
		if (fromRoot == null)
			fromRoot = this.first;
		if (fromRoot != null)
			fromRoot.getContainer();
		ArrayList<CellIterable> array = 
			new ArrayList<CellIterable>();
		while (fromRoot != null && fromRoot != null)
		{
			Lists.add(array,
				fromRoot);
			fromRoot = fromRoot.getNext();
		}
		return array;
	}

	/**
	 Removes a node from the list.
	*/
	@Override
	void removeChild(CellIterable child)
	{
		// The ends are moved before the child's links are cut, because the new ends are read
		// through the child.
		if (first == child)
			first = first.getNext();
		if (last == child)
			last = last.getPrevious();

		if (child.getPrevious() != null)
			child.getPrevious().setNext(child.getNext());
		if (child.getNext() != null)
			child.getNext().setPrevious(child.getPrevious());
		child.setPrevious(null);
		child.setNext(null);
		child.setParent(null);

		// onEmptied runs when removing the last remaining node.
		if (first == null)
			onEmptied();
	}

	/**
	 Inserts newItem before nextItem, or after currItem when nextItem is null.
	*/
	@Override
	void insertBetween(CellIterable currItem, CellIterable nextItem, CellIterable newItem)
	{
		newItem.getContainer();
		if (currItem != null)
			currItem.getContainer();
		if (nextItem != null)
			nextItem.getContainer();

		// With no neighbors given, the item goes before the current first node. On an empty chain
		// it becomes both first and last.
		if (nextItem == null && currItem == null && first != null)
			nextItem = first;
		if (nextItem != null)
		{
			newItem.setPrevious(nextItem.getPrevious());
			newItem.setNext(nextItem);
		}
		else if (currItem != null)
		{
			newItem.setPrevious(
				currItem);
			newItem.setNext(
				currItem.getNext());
		}

		if (newItem.getNext() != null)
			newItem.getNext().setPrevious(newItem);
		if (newItem.getPrevious() != null)
			newItem.getPrevious().setNext(newItem);

		// The new item takes over an end when it was linked in front of the old first node or
		// behind the old last node.
		if (first == null || first.getPrevious() == newItem)
			first = newItem;
		if (last == null || last.getNext() == newItem)
			last = newItem;

		newItem.setParent(this);
	}

	final ChartItem createIterator()
	{
		return ChartItem.nodeForSide(first, true);
	}

	/**
	 Takes over the state of the next part of this box (getNext()). The base keeps nothing.
	*/
	void syncWithNext()
	{
	}

	/**
	 Brings the boxes below this one up to date; the base only walks the child chains.
	*/
	void updateTree()
	{
		for (CellIterable child = first; child != null; child = child.getNext())
		{
			if (child instanceof NodeChain)
				((NodeChain)child).updateTree();
		}
	}

	/**
	 Resets the boxes below this one; the base only walks the child chains.
	*/
	void resetTree()
	{
		for (CellIterable child = first; child != null; child = child.getNext())
		{
			if (child instanceof NodeChain)
				((NodeChain)child).resetTree();
		}
	}

	/**
	 Moves this box to the end of target, by default the chain before its own.
	*/
	void moveToPrevious(NodeChain target)
	{
		NodeChain parent = getContainer();
		if (target == null)
			target = (NodeChain)parent.getPrevious();
		parent.removeChild(this);
		target.insertBetween(target.getLast(), null, this);
	}

	/**
	 Moves this box to the start of target, by default the chain after its own.
	*/
	void moveToNext(NodeChain target)
	{
		NodeChain parent = getContainer();
		if (target == null)
			target = (NodeChain)parent.getNext();
		parent.removeChild(this);
		target.insertBetween(null, target.getFirst(), this);
	}

	/**
	 Splits child, a node of this chain, at its current end: its continuation (getPairedNode) is
	 linked in right behind it, so what is laid out next goes into the new part. A continuation
	 already in the chain (child split before) is not linked again: that made it its own neighbour.
	*/
	final void attachChild(CellIterable child)
	{
		if (child.getPairedNode().getParent() != this) insertBetween(child, null, child.getPairedNode());
	}

	/**
	 Appends node at the end of the chain.
	*/
	void addNode(CellIterable node)
	{
		insertBetween(last, null, node);
	}

	/**
	 The table this box is nested in; the base is never nested.
	*/
	TextBlockNode getOuterBlock()
	{
		return null;
	}

	/**
	 Reacts to a layout change posted for this box; the base ignores it.
	*/
	void handleChange(SpanHolder info)
	{
	}
}
