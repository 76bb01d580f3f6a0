package app.layout2;

/** 
 * Caches whether shapes are visible, keyed by <see cref="TripleKey"/>.
 */
final class VisibilityCache
{
	private DocumentContext6 owner;

	public VisibilityCache(DocumentContext6 owner)
	{
		this.owner = owner;
	}

	private static float maxDepth( LayoutNode6 t)
	{
		// Returns the largest minimum width among the first block's children, divided by 20. For
		// example, 2880 gives 144. A missing chain or first block gives 0.
		int width = 0;
	
		NodeChain board = t.createLayoutBox(false);
		if (board == null)
		{
			return 0f;
		}
		LinkResolver hBlock = (LinkResolver) app.core.Casts.tryCast(board.getFirst(), LinkResolver.class);
		if (hBlock == null)
		{
			return 0f;
		}
	
		for (CellIterable blocks = hBlock.getFirst(); blocks != null; blocks = blocks.getNext())
		{
			ContainerBox block = app.core.Casts.tryCast(blocks, ContainerBox.class);
			width = Math.max(block.getMinWidth(), width);
		}
	
		return (float)((double)width / 20D);
	}

	/** 
	 * Calculates the visibility of the given shape.
	 */
	private boolean computeVisible(DmlShape ske)
	{
		// A null shape or owner counts as visible.
		if (ske == null || ske.getOwner() == null)
		{
			return true;
		}
		app.core.Rectangle bounds = ske.getOwner().getPaintState().getBounds();
	
		Document doc = (Document) owner.getTransform().getDocument();
		// A copy of the owner is appended to the last paragraph of the first section. This method
		// removes it before returning.
		ChartPart n = TextBlockBuilder.build(ske.getOwner(), bounds, doc);
		// Laid out inline, in the text of the paragraph.
		n.setWrapType(0);
		doc.getFirstSection().getBody().getLastParagraph().appendChild(n);
		try
		{
	
		// A copy without content, or without a layout node, counts as visible.
		if (!n.hasChildNodes())
		{
			return true;
		}
		else
		{
			LayoutNode6 t = doc.getLayoutStateOrCreate(true).findShapeRecord(n);
			if (t == null)
			{
				return true;
			}
	
			ShapeWrapper ew = new ShapeWrapper(n);
			TextBoxLayout path = new TextBoxLayout(t);
			// The packed long holds the width as float bits in its low 32 bits; highFloat reads
			// the height. The box is the copy's own size.
			long v = app.core.FloatPacker.pack((float) ew.getShape().getWidth(), (float) ew.getShape().getHeight());
			path.setScale(Float.intBitsToFloat((int)v));
			path.setAlpha(app.core.FloatPacker.highFloat(v));
			// Wrapping off: the text keeps the box width; resolve lays it out and measures it.
			path.setEnabled(false);
			path.resolve(n);

			// Visible only when the laid-out height fits the bounding height and maxDepth fits the
			// bounding width.
			return path.getHeight() <= app.core.FloatPacker.highFloat(v) && maxDepth(t) <= Float.intBitsToFloat((int)v);
		}
		}
		finally
		{
			n.remove();
		}
	}

	/** 
	 * Indicates whether the given key has an entry in the cache.
	 */
	public final boolean hasEntry(TripleKey key)
	{
		return cache.containsKey(key);
	}

	/** 
	 * Computes the visibility of the given shape and stores it under the key.
	 */
	public final boolean update(TripleKey key, DmlShape shape)
	{
		boolean visible = computeVisible(shape);

		// Stored as 1 or 0; isCached turns it back into a boolean.
		cache.add(key, visible ? 1 : 0);
		return visible;
	}

	private app.core.IntDictionary<TripleKey> cache = new app.core.IntDictionary<TripleKey>();

	/** 
	 * Returns the cached visibility for the given key.
	 */
	public final boolean isCached(TripleKey key)
	{
		return app.core.Base64Codec3.toBoolean(cache.getValue(key));
	}
}
