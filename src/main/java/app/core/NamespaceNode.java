package app.core;

import java.util.BitSet;
import java.util.List;

/**
 * Node holding a qualified name and its index in a collected list; the sentinel
 * has no name and index 0.
 */
public final class NamespaceNode extends BitSetOperation
{
	int index = -1;

	final QualifiedName qname;

	static final NamespaceNode sentinel;

	static
	{
		// The sentinel keeps index 0, and collect never adds it to a list.
		sentinel = new NamespaceNode(null);

		sentinel.index = 0;
	}

	public static NamespaceNode getSentinel()
	{
		return sentinel;
	}

	public NamespaceNode(QualifiedName name)
	{
		this.qname = name;
	}

	@Override
	public final void collect(List<NamespaceNode> l)
	{
		if (this != sentinel)
		{
			// The index is the node's position in the list, and union and intersect use it as the
			// bit number.
			this.index = l.size();
			l.add(this);
		}
	}

	@Override
	public final boolean isReady()
	{
		return false;
	}

	/**
	 * Creates a copy of the node
	 * 
	 * @return copy of node
	 */
	@Override
	public final BitSetOperation copy()
	{
		// The copy starts with index -1 until it is collected.
		return new NamespaceNode(this.qname);
	}

	@Override
	public final void unionAll(BitSet[] out)
	{}

	@Override
	public final void intersect(BitSet out)
	{
		out.set(this.index);
	}

	@Override
	public final void union(BitSet out)
	{
		out.set(this.index);
	}

	@Override
	public final String toString()
	{
		return (this.qname == null) ? "[null]" : this.qname.toString();
	}
}
