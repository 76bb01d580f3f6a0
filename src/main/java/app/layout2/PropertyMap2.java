/*
 * A mutable builder over a PropertySet of declarations, started empty or from a ComputedStyle's
 * properties. Every mutating method first calls ensureWritable, which swaps a frozen set for a
 * copy. A set frozen by snapshot is therefore never changed afterwards.
 */
package app.layout2;

import java.util.Iterator;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class PropertyMap2 implements Iterable<Declaration>
{
	private PropertySet entries;

	PropertyMap2()
	{
		entries = new PropertySet();
	}

	PropertyMap2(ComputedStyle style)
	{
		entries = style.getProperties();
	}

	private void ensureWritable()
	{
		if (entries.isFrozen())
			entries = entries.copy();
	}

	final void add(String propertyName)
	{
		StringUtils3.isNotEmpty(propertyName);
		StringUtils2.equalsNullSafe(propertyName, StringUtils2.toUpperAscii(propertyName));
		ensureWritable();
		entries.remove(propertyName);
	}

	final void put(String propertyName, int priority)
	{
		ensureWritable();
		entries.put(propertyName, priority);
	}

	/**
	 * An incoming declaration replaces the stored one if it is important, or if the stored one is
	 * absent or not important. A plain value never overrides an important one: a stored important
	 * red with an incoming plain blue keeps red. The put with 0 still runs for every declaration,
	 * whether added or not.
	 */
	final void mergeAll(Iterable<Declaration> properties)
	{
		ensureWritable();
		for (Declaration prop : properties)
		{
			boolean shouldAdd = prop.isImportant();
			if (!shouldAdd)
			{
				Declaration existing = entries.get(prop.getName());
				shouldAdd = existing == null || !existing.isImportant();
			}
			if (shouldAdd)
			{
				entries.putEntry(prop.getName(), prop);
			}
			entries.put(prop.getName(), 0);
		}
	}

	/**
	 * Unlike mergeAll, each declaration replaces the stored one regardless of importance.
	 */
	final void replaceAll(Iterable<Declaration> properties)
	{
		ensureWritable();
		for (Declaration prop : properties)
		{
			entries.putEntry(prop.getName(), prop);
			entries.put(prop.getName(), 0);
		}
	}

	final void setAll(Iterable<Declaration> properties)
	{
		ensureWritable();
		entries.addAll(properties);
	}

	final void remove(String propertyName)
	{
		ensureWritable();
		entries.markFlag(propertyName);
	}

	final Declaration get(String propertyName)
	{
		return entries.get(propertyName);
	}

	final int getCount()
	{
		return entries.getCount();
	}

	final int indexOf(String propertyName)
	{
		return entries.getFlags(propertyName);
	}

	final void setEntry(Declaration entry)
	{
		ensureWritable();
		entries.putEntry(entry.getName(), entry);
	}

	@Override
	public final Iterator<Declaration> iterator()
	{
		return entries.iterator();
	}

	final void addEntry(Declaration entry)
	{
		ensureWritable();
		entries.putEntry(entry.getName(), entry);
		entries.put(entry.getName(), 0);
	}

	/**
	 * The set is copied only when something is actually added, so a frozen set stays shared for a
	 * null or already present entry.
	 */
	final void addIfAbsent(Declaration entry)
	{
		if (entry != null && entries.get(entry.getName()) == null)
		{
			ensureWritable();
			entries.add(entry);
		}
	}

	final void copyFrom(String propertyName, ComputedStyle source)
	{
		ensureWritable();
		entries.put(propertyName, source.getPriority(propertyName));
	}

	final void addNonNull(Declaration entry)
	{
		if (entry != null)
		{
			ensureWritable();
			entries.add(entry);
		}
	}

	final void append(Declaration prop)
	{
		ensureWritable();
		entries.add(prop);
	}

	/**
	 * An empty map yields ComputedStyle.DEFAULT without freezing. Otherwise the set is frozen, so
	 * the next mutation here copies it instead of changing the snapshot.
	 */
	final ComputedStyle snapshot()
	{
		if (entries.getCount() != 0)
		{
			entries.freeze();
			return new ComputedStyle(entries);
		}
		return ComputedStyle.DEFAULT;
	}
}
