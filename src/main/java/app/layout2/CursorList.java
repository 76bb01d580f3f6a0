/*
 * Ordered list with a current position that stays -1 until moveTo finds an item. insert places an
 * item before the current one and moves the cursor along so it keeps the same item; addAfter
 * places it after the current one without moving the cursor.
 */
package app.layout2;

import app.core.Lists;

import java.util.ArrayList;

final class CursorList<T> implements Cloneable
{
	private ArrayList<T> items = new ArrayList<T>();
	private int cursor = -1;

	private void checkCursor()
	{
		if (this.cursor < 0 || this.cursor >= this.items.size())
			throw new IllegalStateException("There is no current object.");
	}

	final T get(int index)
	{
		checkCursor();
		return this.items.get(index);
	}

	final int size()
	{
		return this.items.size();
	}

	final int position()
	{
		return this.cursor;
	}

	final void removeCurrent()
	{
		checkCursor();
		T a_current = this.items.get(this.cursor);
		this.items.remove(this.cursor);

		// Removing the last item steps the cursor back one, and removing the only item leaves it
		// at -1.
		if (this.cursor > this.items.size() - 1)
			this.cursor -= 1;
	}

	final boolean moveTo(T a_p)
	{
		int index = this.items.indexOf(a_p);

		if (index == -1)
			return false;

		this.cursor = index;
		return true;
	}

	final void addAfter(T a_p)
	{
		if (this.cursor == this.items.size() - 1)
		{
			Lists.addAndGetIndex(this.items, a_p);
		}
		else
		{
			this.items.add(this.cursor + 1, a_p);
		}
	}

	public final void insert(T a_p)
	{
		// On an empty list the cursor is -1, which equals size - 1, so addAfter appends and the
		// cursor stays -1.
		if (this.items.size() == 0)
		{
			addAfter(a_p);
			return;
		}

		checkCursor();
		this.items.add(this.cursor, a_p);
		this.cursor += 1;
	}
}
