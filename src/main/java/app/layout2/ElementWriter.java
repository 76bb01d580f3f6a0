package app.layout2;

/** 
 * Holds filters per side and writes them, with a body, to a target.
 */
abstract class ElementWriter
{
	private GridPosition root;

	private int kind;
	/** 
	 * Gets the kind.
	 */
	protected final int getKind()
	{
		return kind;
	}

	protected ElementWriter(GridPosition root, int kind, String name)
	{
		this.root = root;
		this.kind = kind;
		this.name = name;
		// Maps a side number to its filter group; rowFor creates groups on first use.
		rows = new app.core.IntKeyDictionary<CompositeHandler>();
	}

	private String name;
	/** 
	 * Gets the name.
	 */
	final String getName()
	{
		return name;
	}

	/** 
	 * Gets the filter group for the given side, creating it if needed.
	 */
	private CompositeHandler rowFor(int row)
	{
		if (!rows.containsKey(row))
		{
			CompositeHandler filter = new CompositeHandler();
			rows.add(row, filter);
			return filter;
		}
	
		return rows.get(row);
	}

	/** 
	 * Adds a name filter to the root's side.
	 */
	protected final void addText(String filter)
	{
		// addText, addInt and addFlag always target the root's side.
		rowFor(root.getColumn()).addListener(new TextMatcher(filter));
	}

	protected final void addInt(int filter)
	{
		rowFor(root.getColumn()).addListener(new IndexFilter(filter));
	}

	protected final void addFlag(int index)
	{
		rowFor(root.getColumn()).addListener(new IdFilter(index));
	}

	/** 
	 * Adds a filter to the given side; the root's side gets a different filter kind.
	 */
	protected final void addMapping(int type, int filter)
	{
		// Other sides get an IndexMatchRule; the root's own side gets a PageIndexFilter.
		if (type != root.getColumn())
		{
			rowFor(type).addListener(new IndexMatchRule(filter));
		}
		else
		{
			rowFor(type).addListener(new PageIndexFilter(filter));
		}
	}

	protected final void addIndexed(int parentCont, int xfIndex)
	{
		rowFor(parentCont).addListener(new LevelFilter(xfIndex));
	}

	abstract void writeBody( ColumnSet2 info);

	/** 
	 * Determines whether all filters accept the given target.
	 */
	final boolean matchesAll(ColumnSet2 s)
	{
		app.core.IntKeyDictionary<CompositeHandler>.Enumerator enumerator = rows.getEnumerator();
		while (enumerator.moveNext())
		{
			// With no filter groups this returns true. It stops at the first group that rejects.
			RepeatedCellState info = s.getSide(enumerator.getKey());

			if (!enumerator.getValue().accepts(info))
			{
				return false;
			}
		}
		return true;
	}



	protected static void writeHeader( RunSource style)
	{
		// Removes these four style keys; other keys are kept.
		style.removeValue(230);
		style.removeValue(235);
		style.removeValue(240);
		style.removeValue(270);
	}

	
	final GridPosition getRoot()
	{
		return root;
	}

	/** 
	 * Applies the filters and the body to the given target.
	 */
	final void writeTo( ColumnSet2 target)
	{
		// The root's side is selected first. Filters are applied to every side before writeBody
		// runs, so the body sees the applied values.
		target.selectSide(root.getColumn());
		app.core.IntKeyDictionary<CompositeHandler>.Enumerator enumerator = rows.getEnumerator();
		while (enumerator.moveNext())
		{
			RepeatedCellState info = target.getSide(enumerator.getKey());

			enumerator.getValue().apply(info);
		}

		writeBody(target);
	}

	private app.core.IntKeyDictionary<CompositeHandler> rows;

	final boolean isKindTwo()
	{
		return kind == 2;
	}
}
