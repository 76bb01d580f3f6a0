package app.layout2;

/** 
 * Implements ItemHolder to hold a set of items, with helper methods.
 */
abstract class ListHolder implements ItemHolder
{
	static app.core.ChildList<DocumentPart> copyItems( app.core.ChildList<DocumentPart> list)
	{
		// A null list gives null, not an empty copy.
		if (list == null)
		{
			return null;
		}

		app.core.ChildList<DocumentPart> copy = new app.core.ChildList<DocumentPart>();
		for (DocumentPart item : list.values())
		{
			// Each item is copied with copy() and keyed by its own name.
			copy.put( item.getName(), item.copy());
		}

		return copy;
	}

	private app.core.ChildList<DocumentPart> items;

	@Override
	public void setItems(app.core.ChildList<DocumentPart> items)
	{
		// Stores the given list itself; copyOfItems is the way to get an independent copy.
		this.items = items;
	}

	@Override
	public app.core.ChildList<DocumentPart> getItems()
	{
		return items;
	}

	/** 
	 * Returns true if items have been set.
	 */
	final boolean hasItems()
	{
		return items != null;
	}

	/** 
	 * Gets a copy of the current items collection.
	 */
	/** 
	 * The extension list (extLst) read into the items; null when there was none.
	 */
	app.core.ChildList<DocumentPart> getExtensions()
	{
		return items;
	}

	protected final app.core.ChildList<DocumentPart> copyOfItems()
	{
		return copyItems(items);
	}
}
