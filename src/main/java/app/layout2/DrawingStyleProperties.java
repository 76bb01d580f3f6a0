package app.layout2;

/**
 * Setters store the given references and getters return them unchanged. Arrays passed to
 * setStrokes or setItems therefore stay shared with the caller.
 */
final class DrawingStyleProperties extends ListHolder
{
	private ShapeBase document;
	private boolean locked;
	private StyleHolder2 styleInfo;
	private boolean enabled;
	private ShapeContext sizeInfo;
	private ShapeProperties[] strokes;
	private StyleBox[] items2;
	private String name;

	final void setDocument(final ShapeBase document)
	{
		this.document = document;
	}

	final void setLocked(final boolean locked)
	{
		this.locked = locked;
	}

	final void setStyleInfo(final StyleHolder2 styleInfo)
	{
		this.styleInfo = styleInfo;
	}

	final void setSizeInfo(final ShapeContext sizeInfo)
	{
		this.sizeInfo = sizeInfo;
	}

	final void setItems(final StyleBox[] items2)
	{
		this.items2 = items2;
	}

	final void setStrokes(final ShapeProperties[] strokes)
	{
		this.strokes = strokes;
	}

	final String getName()
	{
		return this.name;
	}

	final boolean isLocked()
	{
		return this.locked;
	}

	final ShapeContext getSizeInfo()
	{
		return this.sizeInfo;
	}

	final StyleHolder2 getStyleInfo()
	{
		return this.styleInfo;
	}

	final boolean isEnabled()
	{
		return this.enabled;
	}

	final ShapeBase getDocument()
	{
		return this.document;
	}

	final ShapeProperties[] getStrokes()
	{
		return this.strokes;
	}

	final StyleBox[] getItems2() 
	{
		return this.items2;
	}

	/**
	 * Whether the data model was read with its extension list, which holds the relationship id of
	 * its drawing part (dsp:dataModelExt) that the writer points at the new drawing part.
	 */
	final boolean isPersisted()
	{
		return this.hasItems();
	}

	/** The extension list of the data model, by extension URI. */
	final app.core.ChildList<DocumentPart> getExtensionMap()
	{
		return this.getItems();
	}

	/** Whether the default data of a layout definition is used (useDef); stored as locked. */
	final boolean getUseDef()
	{
		return this.locked;
	}
}
