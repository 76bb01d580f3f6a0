/*
 * A mutable holder for a named group. It keeps an ordered list of CounterState items addressed by
 * index, a parent StyledItem, a ParseContext created together with the group, and a level that
 * starts at 1. It is filled through addItem and the setters, and nothing here checks that these
 * fields agree with each other.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class StyleGroup
{
	private String name;
	private StyledItem parent;
	private ArrayList<CounterState> items;
	private ParseContext properties;
	private int level;

	StyleGroup()
	{
		items = new ArrayList<CounterState>();
		properties = new ParseContext();
		level = 1;
	}

	final int size()
	{
		return items.size();
	}

	final ParseContext getProperties()
	{
		return properties;
	}

	final void setName(String name)
	{
		this.name = name;
	}

	final StyledItem getParent()
	{
		return parent;
	}

	final String getName()
	{
		return name;
	}

	final int getLevel()
	{
		return level;
	}

	/**
	 * The index must already exist, because ArrayList.set throws IndexOutOfBoundsException at or
	 * past size(). New items go through addItem.
	 */
	public final void setItem(int index, CounterState value)
	{
		items.set(index, value);
	}

	final void setParent(StyledItem value)
	{
		parent = value;
	}

	final void addItem(CounterState item)
	{
		Lists.addAndGetIndex(items, item);
	}

	final void setLevel(int value)
	{
		level = value;
	}

	/**
	 * Follows the same bounds rule as setItem.
	 */
	public final CounterState getItem(int index)
	{
		return items.get(index);
	}
}
