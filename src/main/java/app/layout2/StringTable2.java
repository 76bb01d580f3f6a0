/*
 * Append-only table of distinct strings, each addressed by its insertion index; lookups search the
 * list linearly.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils3;

import java.util.ArrayList;

final class StringTable2
{
	private ArrayList<String> entries = new ArrayList<String>();

	final int intern(String value)
	{
		// Values that fail isNotEmpty are refused with a NullPointerException.
		if (!StringUtils3.isNotEmpty(value))
			throw new NullPointerException("editor");

		// A repeated value keeps its first index: intern("a") gives 0, intern("b") gives 1, and
		// intern("a") gives 0 again.
		int index = this.entries.indexOf(value);

		if (index == -1)
			return Lists.addAndGetIndex(this.entries, value);
		else
			return index;
	}

	/** The index of the value, or -1 when the table does not hold it. */
	final int indexOf(String value)
	{
		return this.entries.indexOf(value);
	}

	final String get(int index)
	{
		// Out-of-range indexes, negative ones included, give an empty string instead of throwing.
		return index < this.entries.size() && index >= 0 ? this.entries.get(index) : "";
	}

	final int size()
	{
		return this.entries.size();
	}
}
