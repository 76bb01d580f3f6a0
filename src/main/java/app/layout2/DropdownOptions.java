/*
 * Holds the ordered strings of a dropdown form field, capped at 25; add and insert share the
 * non-null and count checks, while set replaces an entry without them.
 */
package app.layout2;

import app.core.Preconditions;
import app.core.StringUtils2;
import java.util.ArrayList;
import java.util.Iterator;

/** Specifies items displayed in a dropdown form field. */
public class DropdownOptions implements Navigable, Iterable<String>
{
	private ArrayList<String> options;
	
	/**
	 * Rebuilds the list through add, so the copy passes the same checks as the source.
	 */
	private DropdownOptions copy()
	{
		DropdownOptions copy = new DropdownOptions();
		for (String option : this)
			copy.add(option);

		return copy;
	}

	DropdownOptions() { options = new ArrayList<>(); }
	
	@Override
	@Deprecated
	public boolean hasNext() { return false; }
	
	@Override
	@Deprecated
	public Navigable next() { return copy(); }

	/**
	 * Appends at the current count and returns that position, e.g. 0 for the first item.
	 */
	public int add(String value)
	{
		int index = getCount();
		insert(index, value);

		return index;
	}

	public String get(int index) { return options.get(index); }

	public void insert(int index, String value)
	{
		Preconditions.requireNonNull(value, "value");

		// The maximal number of items is limited to 25.
		if (getCount() >= 25)
		{
			throw new IllegalStateException(
				StringUtils2.format
				(
					"There can be a maximum of {0} items in a dropdown form field.",
					25
				)
			);
		}

		options.add(index, value);
	}

	public void clear()
	{
		options.clear();
	}

	public void set(int index, String value)
	{
		options.set(index, value);
	}

	public int getCount() { return options.size(); }

	@Override
	public Iterator<String> iterator() { return options.iterator(); }
}
