/*
 * Pairs an index with a priority, and compareTo orders entries by priority alone. Entries with
 * equal priority compare as 0 whatever their index, and comparing with any other type throws
 * ClassCastException.
 */
package app.core;

/** An Entry with priority, ordered by its priority. */
final class PriorityEntry implements Comparable
{
	private int index;
	private int priority;

	PriorityEntry(int index, int priority)
	{
		this.index = index;
		this.priority = priority;
	}

	private int comparePriority(PriorityEntry other)
	{
		return IntComparator.compare(priority, other.priority);
	}

	final int getPriority()
	{
		return priority;
	}

	@Override
	public final int compareTo(Object that)
	{
		return comparePriority((PriorityEntry) that);
	}

	final int getIndex()
	{
		return index;
	}
}
