package app.layout2;

import java.util.Iterator;


/**
 * Provides access to individual border properties of an object.
 */
public final class BorderSet2 implements Iterable<LineFormat>
{
	private ObjectSlotStore source;

	BorderSet2(ObjectSlotStore source)
	{
		this.source = source;
	}

	public final void applyToAll()
	{
		for (LineFormat border : this)
			border.reset();
	}

	/**
	 * Gets the border at the given position.
	 */
	public final LineFormat getAt(int index)
	{
		// A position maps through the key list of the counts map. That key is then passed to
		// getBorder.
		return getBorder((Integer)source.getCounts().keyList().get(index));
	}

	/**
	 * Gets the border at index 0.
	 */
	public final LineFormat getStart()
	{
		return getBorder(0);
	}

	/**
	 * Gets or creates a border property specified by <i>index</i>.
	 */
	public final LineFormat getBorder(int index)
	{
		Cursor2 cur = new Cursor2(0);
		boolean notFound = !source.getCounts().containsKey(index);
		if (!notFound)
		{
			cur.set(source.getCounts().get2(index));
		}
		index = cur.get();
		if (notFound)
		{
			throw new IllegalStateException(
					"The requested border is not available for this object.");
		}


		LineFormat b = (LineFormat)source.get(index);

		// A border is created and stored the first time its slot is found empty.
		if (b == null)
		{
			b = new LineFormat(source, index);
			source.put(index, b);
		}

		return b;
	}

	/**
	 * Gets the right border.
	 */
	public final LineFormat getRight()
	{
		// The named accessors use keys top 1, left 2, bottom 3, right 4.
		return getBorder(4);
	}

	/**
	 * Gets the top border.
	 */
	public final LineFormat getTop()
	{
		return getBorder(1);
	}

	/**
	 * Gets the left border.
	 */
	public final LineFormat getLeft()
	{
		return getBorder(2);
	}

	/**
	 * Gets the number of borders.
	 */
	public final int getCount()
	{
		return source.getCounts().getCount();
	}

	/**
	 * Gets the bottom border.
	 */
	public final LineFormat getBottom()
	{
		return getBorder(3);
	}

	/**
	 * Returns false for an empty set.
	 */
	final boolean hasAnyVisible()
	{
		for (LineFormat f : this)
		{
			if (f.isStyled())
				return true;
		}
		return false;
	}

	@Override
	public final Iterator<LineFormat> iterator()
	{
		return new BorderIterator(this);
	}

	/**
	 * hasNext advances the position itself, so each next call must follow exactly one hasNext
	 * call.
	 */
	private final static class BorderIterator implements Iterator
	{

		BorderIterator(BorderSet2 target)
		{
			this.target = target;
			position = -1;
		}

		private BorderSet2 target;
		private int position;

		private LineFormat current()
		{
			try
			{
				return target.getAt(position);
			}
			catch (Exception e)
			{
				// Any exception from getAt is rethrown unchecked, since Iterator methods declare
				// no checked exceptions.
				throw new RuntimeException(e);
			}
		}

		@Override
		public final boolean hasNext()
		{
			if (position >= target.getCount() - 1)
			{
				return false;
			}
			else
			{
				++position;
				return true;
			}
		}

		@Override
		public final Object next()
		{
			return current();
		}

		@Override
		public final void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
}
