/*
 * Indexes StyleState entries by their own index in a SparseArray and ignores a second entry with
 * an index already present. Properties are resolved per index and can be merged down a chain
 * through each style's color index; four of them are copied onto a ParseContext.
 */
package app.layout2;

import app.core.SparseArray;

final class ShapeContainer3
{
	private SparseArray<StyleState> shapes = new SparseArray<>();

	static void clearDeletedFlags(ParseContext target)
	{
		// Removes keys 5016 to 5019, the range that applyTo writes into.
		for (int i = 5019; i >= 5016; --i)
		{
			if (target.containsKey(i))
			{
				target.removeAttribute(i);
			}
		}
	}

	private DocumentProperties getOrCreateShape(int i, boolean flag)
	{
		// An unknown index yields a new empty set, which ends any chain. With flag set, the style
		// at getColorIndex is resolved first and this style's own properties are copied over it.
		StyleState style = find(i);
		if (style == null)
		{
			return new DocumentProperties();
		}

		if (flag)
		{
			DocumentProperties props = getOrCreateShape(style.getColorIndex(), true);
			style.getTextProperties().copyAllInto(props);
			return props;
		}

		return style.getTextProperties();
	}

	final int size()
	{
		return this.shapes.size();
	}

	final int getIndex(int i)
	{
		return this.shapes.indexOfKey(i);
	}

	final StyleState getAt(int i)
	{
		return this.shapes.valueAt(i);
	}

	final StyleState find(int i)
	{
		return this.shapes.get(i);
	}

	final void addAll(ShapeContainer3 other)
	{
		// Styles are added as they are, not copied, and add passes this container to setRanges for
		// each new one.
		for (int i = 0; i < other.shapes.size(); i++)
		{
			this.add(other.getAt(i));
		}
	}

	final void applyTo(ParseContext target, int i, boolean flag)
	{
		PropertySet4 merged = new DocumentProperties();
		DocumentProperties props = this.getOrCreateShape(i, flag);
		props.copyAllInto(merged);

		// Maps keys 1592 to 1595 onto 5016 to 5019, so 1593 goes to 5017; null values are skipped.
		for (int j = 1592; j <= 1595; ++j)
		{
			if (merged.get(j) != null)
			{
				target.setProperty((j - 1592) + 5016, merged.get(j));
			}
		}
	}

	final void copyFrom(DocumentProperties source, DocumentProperties target, boolean flag)
	{
		// When attribute 1585 is present it must hold an Integer index.
		Object obj = source.getAttribute(1585);
		if (obj != null)
		{
			this.getOrCreateShape(((Integer) obj).intValue(), flag).copyAllInto(target);
		}
	}

	final void add(StyleState style)
	{
		if (this.shapes.get(style.getIndex()) != null)
		{
			return;
		}

		this.shapes.add(style.getIndex(), style);
		style.setRanges(this);
	}

	final ShapeContainer3 copy()
	{
		ShapeContainer3 result = new ShapeContainer3();

		for (int i = 0; i < this.shapes.size(); ++i)
		{
			StyleState style = this.getAt(i);
			// Each style is copied before it is added, so the new container has its own entries.
			StyleState styleCopy = style.copy();
			result.add(styleCopy);
		}

		return result;
	}
}
