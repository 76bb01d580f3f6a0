/*
 * Pairs an integer type with an IntList of values, and equality uses both; next hands out a copy
 * with its own list, while hasNext reports false.
 */
package app.layout2;

import app.core.IntList;
import app.core.ObjectUtils;

class ValueState implements Navigable
{
	private int type;
	private IntList values;

	ValueState()
	{
		values = new IntList();
	}

	ValueState(IntList values)
	{
		this.values = values;
	}

	static boolean isTypeTwo(ValueState dentry)
	{
		return dentry != null && dentry.type == 2;
	}

	final int getType()
	{
		return type;
	}

	final void setType(int value)
	{
		type = value;
	}

	final void setValues(IntList value)
	{
		values = value;
	}

	final IntList getValues()
	{
		return values;
	}

	final int[] getScaledValues()
	{
		int[] items = new int[values.size()];
		for (int i = 0; i < values.size(); i++)
		{
			// Each value is multiplied by 50, so 3 becomes 150; int overflow wraps.
			items[i] = values.get(i) * 50;
		}

		return items;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (ObjectUtils.isSameObject(null, obj))
			return false;

		if (ObjectUtils.isSameObject(this, obj))
			return true;

		// Only arguments whose class is exactly ValueState can compare equal.
		if (obj.getClass() != ValueState.class)
			return false;

		ValueState other = (ValueState)obj;

		return values.equals(other.values) && type == other.type;
	}

	@Override
	public int hashCode()
	{
		// XOR ignores order, which stays consistent with equals since equal states give equal
		// hashes; lists 1,2 and 2,1 collide.
		int hash = type;

		for (int i = 0; i < values.size(); i++)
		{
			hash ^= values.get(i);
		}

		return hash;
	}

	@Override
	public boolean hasNext()
	{
		return false;
	}

	@Override
	public Navigable next()
	{
		IntList values = new IntList(this.values.size());
		values.addAll(this.values);

		ValueState result = new ValueState(values);
		result.type = this.type;
		return result;
	}
}
