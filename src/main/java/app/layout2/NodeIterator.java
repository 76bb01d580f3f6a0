/*
 * Steps through a sequence node by asking it to resolve the current node and then reading getNode
 * as the next one. hasNext computes next without moving current. next moves current by calling
 * hasNext itself, and count advances by hand the same way.
 */
package app.layout2;

import java.util.Iterator;

/**
 * Represents an enumerator over a node sequence.
 */
final class NodeIterator<T extends Node2> implements Iterator
{
	/**
	 * The node sequence being enumerated.
	 */
	private SequenceNode source;
	/**
	 * The current node.
	 */
	private T current;
	/**
	 * The next node.
	 */
	private T next;
	/**
	 * The previous node.
	 */
	private T previous;

	NodeIterator(SequenceNode source)
	{
		this.source = source;
		init();
	}

	private void init()
	{
		current = (T) source.getSequence();
	}

	public static <T extends Node2> int count(SequenceNode source)
	{
		NodeIterator<T> enumerator = new NodeIterator<T>(source);

		int count = 0;
		while (enumerator.hasNext())
		{
			++count;
			enumerator.current = enumerator.next;
		}

		return count;
	}

	private T currentElement()
	{
		hasNext();
		current = next;

		// Fails when there is no next node or when the next node is the sequence itself.
		if ((current == source.getSequence()) || (current == null))
			throw new IllegalStateException("Invalid position of the enumerator.");

		return current;
	}

	@Override
	public final boolean hasNext()
	{
		if (current == null)
			return false;

		next = current;
		if ((next != source.getSequence()) && (current.getParentNode() == null))
			next = previous;

		if ((next != source.getSequence()) && (next.getParentNode() == null))
			throw new IllegalStateException("Document structure was changed.");

		try
		{
			previous = (T) source.resolveNode(next);

			next = (T) source.getNode();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		return (next != null);
	}

	@Override
	public final Object next()
	{
		return currentElement();
	}

	@Override
	public final void remove()
	{
		throw new UnsupportedOperationException();
	}

}
