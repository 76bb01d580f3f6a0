/*
 * Pairs an int value with a mode, keeping mode 2 tied to a zero value; each setter calls release
 * first. Equality requires the exact class and equal raw fields.
 */
package app.layout2;

final class IntPair5 extends ResourceHolder implements Navigable, Cloneable
{

	private int value;
	private int mode;

	IntPair5(int i, int i1)
	{
		// The mode is set first so that the value decides the final mode: new IntPair5(1, 0) ends
		// in mode 2.
		this.setMode(i);
		this.setValue(i1);
	}

	private Object cloneInstance()
	{
		try
		{
			return this.clone();
		} catch (CloneNotSupportedException ce)
		{
			throw new IllegalStateException(ce);
		}
	}

	private boolean sameAs(IntPair5 other)
	{
		return this.value == other.value && this.mode == other.mode;
	}

	final int getValue()
	{
		if (this.mode == 2)
		{
			return 0;
		} else
		{
			return this.value;
		}
	}

	@Override
	public final boolean equals(Object obj)
	{
		Class c;
		if (obj != null && (IntPair5.class == (c = obj.getClass())))
		{
			return this.sameAs((IntPair5) obj);
		}

		return false;
	}

	final void setValue(int i)
	{
		this.release();
		// Zero forces mode 2. A nonzero value leaves other modes alone but turns mode 2 into 0, so
		// mode 2 followed by setValue(5) gives mode 0.
		char c = '\002';
		if (i != 0)
		{
			if (this.mode == 2)
			{
				c = 0;
				this.mode = c;
			}
		} else
		{
			this.mode = c;
		}

		this.value = i;
	}

	final void setMode(int i)
	{
		this.release();
		this.mode = i;
		if (i == 2)
		{
			this.value = 0;
		}
	}

	@Override
	public final int hashCode()
	{
		return this.value * 397 ^ this.mode;
	}

	final int getMode()
	{
		return this.mode;
	}

	@Override
	public final boolean hasNext()
	{
		return false;
	}

	@Override
	public final Navigable next()
	{
		// Returns a clone, even though hasNext returns false.
		return (IntPair5) this.cloneInstance();
	}
}
