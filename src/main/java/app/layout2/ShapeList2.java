/*
 * Holds NumericValue2 entries keyed by their primary rank, and tracks the highest rank, a revision
 * counter bumped on each add, a lazily created attachment list and a name. getCount counts missing
 * ranks, so it can exceed the number of stored entries. copy produces a separate list with copied
 * attachments and elements.
 */
package app.layout2;

import app.core.Casts;
import app.core.IntKeyDictionary;
import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class ShapeList2 extends ListHolder implements Cloneable, Iterable<NumericValue2>
{

	private int level;
	private IntKeyDictionary<NumericValue2> elements;
	/**
	 * -1 means nothing has been added; the value only grows, even when a rank is overwritten.
	 */
	private int maxIndex = -1;
	private int minCount;
	private ArrayList<TextStyleState> attachments;
	private int revision;
	private String name;

	ShapeList2(int i)
	{
		this.level = i;
		this.elements = new IntKeyDictionary<>();
	}

	private Object cloneObject()
	{
		try
		{
			return this.clone();
		} catch (CloneNotSupportedException ce)
		{
			throw new IllegalStateException(ce);
		}
	}

	final String getName()
	{
		return this.name;
	}

	final void setName(String s)
	{
		this.name = s;
	}

	final int getMaxIndex()
	{
		return this.maxIndex;
	}

	final int getCount()
	{
		// Example: ranks 0 and 4 stored with minCount 3 give max(3, 5) = 5, while elementCount is
		// 2.
		return Math.max(this.minCount, this.maxIndex + 1);
	}

	final NumericValue2 getElement(int i)
	{
		return this.elements.get(i);
	}

	final void setMinCount(int i)
	{
		this.minCount = i;
	}

	final void addElement(NumericValue2 value)
	{
		// Null is ignored, and a value whose rank already exists replaces the old one.
		// ValueListNode values get this list as their observer.
		if (value == null)
		{
			return;
		}

		this.elements.set(value.getPrimaryRank(), value);
		if (value.getPrimaryRank() > this.maxIndex)
		{
			this.maxIndex = value.getPrimaryRank();
		}

		this.incrementRevision();
		ValueListNode node = Casts.tryCast(value, ValueListNode.class);
		if (node != null)
		{
			node.setObserver(this);
		}
	}

	final int getRevision()
	{
		return this.revision;
	}

	final ArrayList<TextStyleState> getAttachments()
	{
		if (this.attachments == null)
		{
			this.attachments = new ArrayList<>();
		}

		return this.attachments;
	}

	final void incrementRevision()
	{
		++this.revision;
	}

	final ShapeList2 copy()
	{
		// The clone shares every field, so elements is replaced before the copies are re-added.
		// maxIndex and revision carry over from the clone, and each re-add bumps revision again.
		// Rows are pointed at the copy's attachments, which stay null when the source had none.
		ShapeList2 result = (ShapeList2) this.cloneObject();
		result.elements = new IntKeyDictionary<>();
		if (this.attachments != null)
		{
			result.attachments = new ArrayList<>();
			Iterator<TextStyleState> iterator = this.attachments.iterator();

			while (iterator.hasNext())
			{
				TextStyleState attachment = iterator.next();
				TextStyleState attachmentCopy = attachment.copy();
				Lists.addAndGetIndex(result.attachments, attachmentCopy);
			}
		}

		Iterable<NumericValue2> hashtablevalues = this.elements.getValues();
		Iterator<NumericValue2> iterator1 = hashtablevalues.iterator();

		while (iterator1.hasNext())
		{
			NumericValue2 value = iterator1.next();
			value = value.copy();
			NumericValueRow row = Casts.tryCast(value, NumericValueRow.class);
			if (row != null)
			{
				row.setLabels(result.attachments);
			}

			result.addElement(value);
		}

		result.setItems(this.copyOfItems());
		return result;
	}

	final boolean hasElements()
	{
		// Based on maxIndex, not on the dictionary's count.
		return this.maxIndex >= 0;
	}

	final int elementCount()
	{
		return this.elements.getCount();
	}

	final void fillGaps()
	{
		// Adds a new NumericValue(i, i + 1) through addElement for each i below getCount, so each
		// addition also bumps the revision.
		for (int i = 0; i < this.getCount(); ++i)
		{
			this.addElement(new NumericValue(i, i + 1));
		}
	}

	final int getLevel()
	{
		return this.level;
	}

	@Override
	public final Iterator<NumericValue2> iterator()
	{
		Iterable<NumericValue2> list = this.elements.getValues();
		return list.iterator();
	}
}
