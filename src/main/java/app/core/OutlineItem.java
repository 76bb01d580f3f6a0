/*
 * Writes a PDF document outline as a tree of indirect objects. The root node emits an /Outlines
 * dictionary. Every other node emits an item dictionary with its title, parent, sibling and child
 * references, a /Count and an optional /Dest. appendChild builds the doubly linked child lists.
 * After each object is written, its children are written in order, so writing the root writes the
 * whole tree.
 */
package app.core;

final class OutlineItem extends PdfIndirectObject
{
	OutlineItem prev;
	OutlineItem next;
	OutlineItem first;
	OutlineItem last;
	OutlineItem parent;
	
	private boolean root;
	private boolean expanded;
	private NamedValue2 title;
	
	OutlineItem(PdfDocument manager, NamedValue2 title, boolean expanded, boolean root)
	{
		super(manager);
		
		this.title = title;
		this.expanded = expanded;
		this.root = root;
	}
	
	private void writeRootEntry(PdfWriter w)
	{
		w.writeEntry("/Type", "/Outlines");
		if (first != null)
		{
			w.writeEntry("/First", first.getReference());
		}
		if (last != null)
		{
			w.writeEntry("/Last", last.getReference());
		}
		if (first != null)
		{
			w.writeIntEntry("/Count", countOpenDescendants());
		}
	}
	
	/**
	 * Counts every child and, recursively, the children of expanded ones. For example, if A is
	 * expanded with 2 children and B is collapsed with 3, the result is 1 + 2 + 1 = 4.
	 */
	private int countOpenDescendants()
	{
		int count = 0;
		
		for (OutlineItem item = first; item != null; item = item.next)
		{
			count++;
			if (item.expanded)
			{
				count += item.countOpenDescendants();
			}
		}
		
		return count;
	}
	
	private void writeItemEntry(PdfWriter w)
	{
		NamedValue2 node = title;
		// A missing or empty title is written as a single space.
		String name = node != null && StringUtils3.isNotEmpty(node.getName()) ? title.getName() : " ";
		w.writeTextEntry("/Title", name);
		// The parent is dereferenced unconditionally, so a non-root item must have been passed to
		// appendChild before it is written.
		w.writeEntry("/Parent", parent.getReference());
		if (prev != null)
		{
			w.writeEntry("/Prev", prev.getReference());
		}
		if (next != null)
		{
			w.writeEntry("/Next", next.getReference());
		}
		if (first != null)
		{
			w.writeEntry("/First", first.getReference());
		}
		if (last != null)
		{
			w.writeEntry("/Last", last.getReference());
		}
		
		if (first != null)
		{
			int count = countOpenDescendants();
			// A collapsed item writes its count as a negative number: a closed item with 3 visible
			// descendants writes -3.
			w.writeIntEntry("/Count", expanded ? count : -count);
		}
		
		if (title != null)
		{
			if (title.getValue() != null)
			{
				w.writeRaw("/Dest");
				title.getValue().write(w);
			}
		}
	}
	
	@Override protected final void writeEntries(PdfWriter writer)
	{
		writer.writeRaw("<<");
		if (root)
		{
			writeRootEntry(writer);
		}
		else
		{
			writeItemEntry(writer);
		}
		
		writer.writeRaw(">>");
	}
	
	@Override protected final void afterWrite(PageWriter w)
	{
		// Outline items are linked by the prev, next, first and last properties.
		// The first and last properties point to the first and last child.
		// The prev and next properties point to the neighbors.
		for (OutlineItem item = first; item != null; item = item.next)
		{
			item.writeObject(w);
		}
	}
	
	final void appendChild(OutlineItem child)
	{
		if (first == null)
		{
			// The child has no siblings.
			first = child;
		}
		else
		{
			last.next = child;
			child.prev = last;
		}
		last = child;
		child.parent = this;
	}
}
