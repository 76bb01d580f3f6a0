/*
 * An ordered list of Action items that can be filled from a DataReader and applied in order to a
 * SpanWriter. populate parses records until numBytes are consumed or the data ends, and it drops
 * null results. applyAll applies each item and reports how far the writer's position moved.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;
import app.core.DataReader;
import app.core.Lists;

final class ProcessorList implements Iterable<Action>
{
	private ArrayList<Action> items;

	ProcessorList()
	{
		this.items = new ArrayList<Action>();
	}

	final Action getItem(int index)
	{
		return this.items.get(index);
	}

	final int applyAll(SpanWriter context)
	{
		long startPosition = context.getState().getPosition();
		for (Action item : this.items) {
			item.apply(context);
		}
		// Example: a position going from 100 to 164 returns 64.
		int bytesWritten = (int)(context.getState().getPosition() - startPosition);
		return bytesWritten;
	}

	final void remove(Action converter)
	{
		this.items.remove(converter);
	}

	final void populate(DataReader reader, int numBytes, EventHandler context)
	{
		// Clamped to the data length: offset 90, numBytes 20 and length 100 stop at 100.
		long endOffset = Math.min(reader.getCursor().getOffset() + numBytes, reader.getCursor().getLength());
		// The loop ends only if each parse call moves the cursor forward.
		while (reader.getCursor().getOffset() < endOffset)
		{
			Action item = OfficeArtRecordFactory.parse(reader, context);
			if (item != null)
				Lists.addAndGetIndex(this.items, item);
		}
	}

	final void add(Action item) {
		Lists.addAndGetIndex(this.items, item);
	}

	final int getCount()
	{
		return this.items.size();
	}

	@Override
	public final Iterator<Action> iterator()
	{
		return this.items.iterator();
	}
}
