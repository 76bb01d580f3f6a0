/*
 * Models a table style that keeps own table properties, inherited properties, paragraph ShapeProps
 * and conditional overrides keyed by type id, resolved along the base-style chain. Build and apply
 * methods recurse to the root first and copy each level over the last, so the most derived values
 * win. Apply methods then copy the overrides that isOverrideApplicable accepts for a cell, in
 * rightOverrideOrder. Find methods go the other way, from this style to its bases, returning the
 * first non-null value from an applicable override in leftOverrideOrder, or else from the level's
 * own collection. The deprecated interface methods read and write the same three property sets.
 */
package app.layout2;

import app.core.Casts;

public class TableStyleNode extends ElementNode implements ItemSource, ObjectStack, ObjectTable, ObjectSlotStore
{
	private ParseContext ownProps;
	private ParseContext inheritedProps;
	private ShapeProps paraProps;
	private ItemCollection overrides;
	
	/**
	 * The table border keys by side, as getCounts gives them: bottom (0), left (1), right (2),
	 * top (3), inside horizontal (4) and inside vertical (5).
	 */
	static final app.core.SortedArrayMap<Integer, Integer> borderKeys = new app.core.SortedArrayMap<Integer, Integer>();

	static
	{
		borderKeys.put(3, 4050);
		borderKeys.put(1, 4060);
		borderKeys.put(0, 4070);
		borderKeys.put(2, 4080);
		borderKeys.put(4, 4090);
		borderKeys.put(5, 4100);
	}

	/**
	 * leftOverrideOrder lists the four corner types, then the first and last rows and columns,
	 * then the bands; rightOverrideOrder is its exact reverse. Lookups stop at the first hit in
	 * left order, while apply methods copy in right order so later copies overwrite. Either way,
	 * corner overrides win.
	 */
	private static int[] leftOverrideOrder;
	private static int[] rightOverrideOrder;

	

	/**
	 * Recursing before copying lets a derived style's inherited values overwrite those of its
	 * bases.
	 */
	private void applyToInherited(ParseContext target)
	{

		// Apply properties with lower priority first.
		TableStyleNode baseStyle = (TableStyleNode) getBaseStyle();
		if (baseStyle != null)
			baseStyle.applyToInherited(target);


		if (this.inheritedProps != null)
			this.inheritedProps.copyAllInto(target);
	}

	private void applyToOwn(ParseContext target)
	{

		// Apply properties with lower priority first.
		TableStyleNode baseStyle = (TableStyleNode) getBaseStyle();
		if (baseStyle != null)
			baseStyle.applyToOwn(target);


		if (this.ownProps != null)
			this.ownProps.copyAllInto(target);
	}

	/**
	 * Maps the flag used by findAttr: 0 to the run props, 1 to the paragraph props and 2 to
	 * paraProps; other values throw.
	 */
	private CellProperties attrCollection(int flag)
	{
		switch (flag)
		{
			case 0:
			{
				return getRunProps();
			}
			case 1:
			{
				return getParagraphProps();
			}
			case 2:
			{
				return paraProps;
			}
		}
		throw new IllegalStateException("Unexpected AttrCollectionType value.");
	}

	private void applyParaProps(ShapeProps props)
	{
		TableStyleNode baseStyle = (TableStyleNode) getBaseStyle();
		if (baseStyle != null)
			baseStyle.applyParaProps(props);

		if (this.paraProps != null)
			this.paraProps.copyAllInto(props);
	}

	/**
	 * Returns the next override present after prevOverride in leftOverrideOrder, or the first
	 * present one when prevOverride is null, and null once the order runs out. Calling it creates
	 * the overrides collection if it was null.
	 */
	private StyleSet2 nextLeftOverride(StyleSet2 prevOverride)
	{
		int startIndex = 0;
		if (prevOverride != null)
		{
			startIndex = app.core.ArrayUtils.indexOfInt(leftOverrideOrder, prevOverride.getTypeId(), 0, leftOverrideOrder.length);
			startIndex++;
		}

		for (int i = startIndex; i < leftOverrideOrder.length; i++)
		{
			if (getStyleOverrides().containsSlot(leftOverrideOrder[i]))
				return getStyleOverrides().getOrCreate(leftOverrideOrder[i]);
		}
		return null;
	}

	/**
	 * Same walk as nextLeftOverride, over rightOverrideOrder.
	 */
	private StyleSet2 nextRightOverride(StyleSet2 prevOverride)
	{
		int startIndex = 0;
		if (prevOverride != null)
		{
			startIndex = app.core.ArrayUtils.indexOfInt(rightOverrideOrder, prevOverride.getTypeId(), 0, rightOverrideOrder.length);
			startIndex++;
		}

		for (int i = startIndex; i < rightOverrideOrder.length; i++)
		{
			if (getStyleOverrides().containsSlot(rightOverrideOrder[i]))
				return getStyleOverrides().getOrCreate(rightOverrideOrder[i]);
		}
		return null;
	}

	/**
	 * Remaps the property id when the cell is not on the matching edge: odd types 1, 3, 5, 7 test
	 * cell's first/last child, even types 2, 4, 6, 8 test the parent's flags. Types 9 to 12 leave
	 * the id unchanged.
	 */
	private static int resolveParity(int styleType, PropertyElement cell, int prop)
	{
		// Example: type 1 with id 3140 on a cell that is not the last child returns 3200; on the
		// last child, 3140 comes back unchanged.
		switch (styleType)
		{
			case 1:
			case 3:
			case 5:
			case 7:
			{
				if ((prop == 3140 && !cell.isLastChild()) || (prop == 3120 && !cell.isFirstChild()))
					prop = 3200;
				break;
			}
			case 2:
			case 4:
			case 6:
			case 8:
			{
				if ((prop == 3130 && !cell.getParentLayoutNode().isRootFlagged()) || (prop == 3110 && !cell.getParentLayoutNode().isRootChild()))
					prop = 3210;
				break;
			}
		}
		return prop;
	}

	/**
	 * Replaces d's property sets with resolved copies of s's, and rebuilds d's overrides as a new
	 * collection owned by d holding deep copies. A null field in s leaves d's field as it was.
	 */
	static void copyInto(TableStyleNode s, TableStyleNode d)
	{
		if (s.ownProps != null)
			d.ownProps = (ParseContext) s.ownProps.copyResolved();
		if (s.inheritedProps != null)
			d.inheritedProps = (ParseContext) s.inheritedProps.copyResolved();
		if (s.paraProps != null)
			d.paraProps = (ShapeProps) s.paraProps.copyResolved();
		if (s.overrides != null)
		{
			d.overrides = new ItemCollection(d);
			for (StyleSet2 override : s.overrides.values())
				d.getStyleOverrides().put(override.copyDeep());
		}
	}

	private Object findAttr(int id, PropertyElement cell, int flag)
	{
		Object value;
		TableStyleNode style;
		// Each level is checked in full before its base, so a derived style's own collection beats
		// any base override. Within one level, an applicable override beats that level's own
		// collection. The walk stops when the next style is null.
		for (style = this; style != null; style = Casts.<TableStyleNode>cast(style.getBaseStyle(), TableStyleNode.class))
		{
			value = null;
			if (style.hasOverrides())
			{
				StyleSet2 tableStyle = style.nextLeftOverride(null);
				while (tableStyle != null)
				{
					PropertySet4 props = tableStyle.getSetByType(flag);
					if (props != null && style.isOverrideApplicable(cell, tableStyle))
					{
						// The id is remapped per override type before lookup. An override whose
						// set of this type is missing, or that does not apply to the cell, is
						// skipped.
						value = props.get(resolveParity(tableStyle.getTypeId(), cell, id));
						if (value != null)
							return value;
					}
					tableStyle = style.nextLeftOverride(tableStyle);
				}
			}

			PropertySet4 props = style.attrCollection(flag);
			if (props != null)
				value = props.get(id);
			if (value != null)
				return value;
		}
		return null;
	}

	/**
	 * The three property sets start empty; the overrides collection is created on first use of
	 * getStyleOverrides.
	 */
	TableStyleNode()
	{
		super(3);
		this.ownProps = new ParseContext();
		this.inheritedProps = new ParseContext();
		this.paraProps = new ShapeProps();
	}

	/**
	 * Any non-empty set, or an override with attributes, counts as content even when the inherited
	 * node has none.
	 */
	@Override
	final boolean hasContent()
	{
		if (super.hasContent())
			return true;
		if (this.ownProps.getCount() > 0)
			return true;
		if (this.inheritedProps.getCount() > 0)
			return true;
		if (this.paraProps.getCount() > 0)
			return true;
		if (hasOverrides())
			return true;
		return false;
	}

	@Override
	@Deprecated
	public Object getItem3(int key)
	{
		ObjectStack style = Casts.<TableStyleNode>cast(getBaseStyle(), TableStyleNode.class);
		if (style != null)
			return style.peekItem(key);
		return ParseContext.resolve(key);
	}

	final ShapeProps getParaProps()
	{
		return this.paraProps;
	}

	public ItemCollection getStyleOverrides()
	{
		if (this.overrides == null)
			this.overrides = new ItemCollection(this);
		return this.overrides;
	}

	/**
	 * The value the style's own conditional formatting of typeId (0 is the whole table) gives key
	 * in its box set (set type 1), or null when it has none.
	 */
	final Object getOverrideValue(int key, int typeId)
	{
		if (this.overrides == null || !this.overrides.containsSlot(typeId))
			return null;
		PropertySet4 set = this.overrides.getOrCreate(typeId).getSetByType(1);
		return set == null ? null : set.getLocal(key);
	}

	final ParseContext getInheritedProps()
	{
		return this.inheritedProps;
	}

	@Override
	@Deprecated
	public Object getItem(int key)
	{
		ObjectTable style = Casts.<TableStyleNode>cast(getBaseStyle(), TableStyleNode.class);
		if (style != null)
			return style.getRaw(key);
		return ShapeProps.getDefaultValue(key);
	}

	@Override
	final ElementNode copy()
	{
		TableStyleNode dest = (TableStyleNode) super.copy();
		copyInto(this, dest);
		return dest;
	}

	final ParseContext getOwnProps()
	{
		return this.ownProps;
	}

	/** Same as {@link #getOwnProps()}: the table properties (tblPr) of the table style. */
	final ParseContext getTableProperties()
	{
		return this.ownProps;
	}

	@Override
	@Deprecated
	public void setItem3(int key, Object value)
	{
		this.ownProps.setValue(key, value);
	}

	/**
	 * Clears only paraProps; clearAll2 and reset clear the other two sets.
	 */
	@Override
	@Deprecated
	public void clear()
	{
		this.paraProps.clear();
	}

	/**
	 * Keys for which ShapeProps has a default always read as null here.
	 */
	@Override
	@Deprecated
	public Object getEntry(int key)
	{
		if (ShapeProps.hasDefault(key))
			return null;
		return this.paraProps.get(key);
	}

	final Object findRunAttr(int id, PropertyElement cell)
	{
		return findAttr(id, cell, 1);
	}

	@Override
	@Deprecated
	public void clearAll2()
	{
		this.inheritedProps.clear();
		this.ownProps.clear();
	}

	/**
	 * Searches each base style's own properties but never this style's, since remove on this class
	 * only reads ownProps. Falls back to ParseContext.resolve when there is no base.
	 */
	@Override
	@Deprecated
	public Object get(int key)
	{
		ObjectSlotStore root = Casts.<TableStyleNode>cast(getBaseStyle(), TableStyleNode.class);
		if (root != null)
		{
			Object value = root.remove(key);
			if (value != null)
				return value;
			return root.get(key);
		}
		return ParseContext.resolve(key);
	}

	@Override
	@Deprecated
	public void put(int key, Object value)
	{
		this.ownProps.setValue2(key, value);
	}

	/**
	 * The map is static and shared by every instance, so a change to it affects all table styles.
	 */
	@Override
	@Deprecated
	public app.core.SortedArrayMap<Integer, Integer> getCounts()
	{
		return TableStyleNode.borderKeys;
	}

	/**
	 * A type id already present keeps its existing override, and the new entry is ignored.
	 */
	final void addOverride(StyleSet2 entry)
	{
		if (!getStyleOverrides().containsSlot(entry.getTypeId()))
			getStyleOverrides().put(entry);
	}

	final Object findParaAttr(int id, PropertyElement cell)
	{
		return findAttr(id, cell, 0);
	}

	/**
	 * Base styles contribute only their paraProps here. Only this style's own applicable overrides
	 * are applied, after all paraProps.
	 */
	final void applyParaOverrides(PropertyElement cell, ShapeProps target)
	{
		applyParaProps(target);

		StyleSet2 style = null;
		while ((style = nextRightOverride(style)) != null)
		{
			if (style.getShapeProps() != null)
			{
				if (isOverrideApplicable(cell, style))
					style.getShapeProps().copyAllInto(target);
			}
		}
	}

	/**
	 * Reads this level's inherited then own properties, then reaches the base's peekItem through
	 * getItem3. The whole chain is searched before ParseContext.resolve is used at the root.
	 */
	@Override
	@Deprecated
	public Object peekItem(int key)
	{
		Object value = getLocalItem(key);
		if (value != null)
			return value;

		return getItem3(key);
	}

	final void setInheritedProps(ParseContext propSet)
	{
		this.inheritedProps = propSet;
	}

	@Override
	@Deprecated
	public void setItem(int key, Object value)
	{
		this.paraProps.setValue2(key, value);
	}

	@Override
	@Deprecated
	public Object remove(int key)
	{
		return this.ownProps.get(key);
	}

	/**
	 * An override with no attributes does not count, and this check never creates the collection.
	 */
	final boolean hasOverrides()
	{
		if (this.overrides != null)
		{
			for (StyleSet2 style : this.overrides.values())
			{
				if (style.hasAnyAttrs())
					return true;
			}
		}
		return false;
	}

	/**
	 * Set type 1 maps to document props, 0 to style props and 2 to shape props; other values
	 * throw.
	 */
	final CellProperties getOverrideCollection(int typeId, int setType)
	{
		StyleSet2 override = getStyleOverrides().getOrCreate(typeId);
		switch (setType)
		{
			case 1:
				return override.getDocumentProps();
			case 0:
				return override.getStyleProps();
			case 2:
				return override.getShapeProps();
		}
		throw new IllegalStateException("Unknown AttrCollectionType value.");
	}

	/**
	 * Each build method fills a new set through the matching apply chain, root first.
	 */
	final ShapeProps buildParaProps()
	{
		ShapeProps target = new ShapeProps();
		applyParaProps(target);
		return target;
	}

	final void setParaProps(ShapeProps propSet)
	{
		this.paraProps = propSet;
	}

	final ParseContext buildInheritedProps()
	{
		ParseContext target = new ParseContext();
		applyToInherited(target);
		return target;
	}

	final ParseContext buildOwnProps()
	{
		ParseContext target = new ParseContext();
		applyToOwn(target);
		return target;
	}

	final void clearOverrides()
	{
		ItemCollection overrides = this.overrides;
		if (overrides != null)
			overrides.clear();
	}

	final void setOwnProps(ParseContext propSet)
	{
		this.ownProps = propSet;
	}

	/**
	 * Together with getItem, checks paraProps at each level from this style to the root, falling
	 * back to ShapeProps.getDefaultValue.
	 */
	@Override
	@Deprecated
	public Object getRaw(int key)
	{
		Object value = this.paraProps.get(key);
		if (value != null)
			return value;
		return getItem(key);
	}

	@Deprecated
	public Object getLocalItem(int key)
	{
		Object value = this.inheritedProps.get(key);
		if (value != null)
			return value;
		return this.ownProps.get(key);
	}

	/**
	 * Like get, skips the current style: it checks each base's paraProps and ends in
	 * ShapeProps.getDefaultValue.
	 */
	@Override
	@Deprecated
	public Object getItem4(int key)
	{
		TableStyleNode style = Casts.<TableStyleNode>cast(getBaseStyle(), TableStyleNode.class);
		if (style != null)
		{
			Object value = style.paraProps.get(key);
			if (value != null)
				return value;
			return style.getItem4(key);
		}
		return ShapeProps.getDefaultValue(key);
	}

	final Object findTableAttr(int prop, PropertyElement cell)
	{
		return findAttr(prop, cell, 2);
	}

	/**
	 * Unlike applyParaOverrides, the base call also applies the base's overrides. The order is
	 * base run props, base overrides, this style's run props, then its applicable overrides.
	 */
	final void applyBorders(PropertyElement cell, RunSource target)
	{
		TableStyleNode baseStyle = (TableStyleNode) getBaseStyle();
		if (baseStyle != null)
			baseStyle.applyBorders(cell, target);

		getRunProps().copyAllInto(target);

		StyleSet2 style = null;
		while ((style = nextRightOverride(style)) != null)
		{
			if (style.getStyleProps() != null)
			{
				if (isOverrideApplicable(cell, style))
					style.getStyleProps().copyAllInto(target);
			}
		}
	}

	/**
	 * Same order as applyBorders, using the paragraph props and each override's document props.
	 */
	final void applyShading(PropertyElement cell, DocumentProperties target)
	{
		TableStyleNode baseStyle = (TableStyleNode) getBaseStyle();
		if (baseStyle != null)
			baseStyle.applyShading(cell, target);

		getParagraphProps().copyAllInto(target);

		StyleSet2 style = null;
		while ((style = nextRightOverride(style)) != null)
		{
			if (style.getDocumentProps() != null)
			{
				if (isOverrideApplicable(cell, style))
					style.getDocumentProps().copyAllInto(target);
			}
		}
	}

	@Override
	@Deprecated
	public void reset()
	{
		this.inheritedProps.clear();
		this.ownProps.clear();
	}

	/**
	 * Returns false when cell has no parent or the parent has no data. Bits 32 to 1024 of the data
	 * flags enable each override kind. Type ids outside 1 to 12 throw.
	 */
	final boolean isOverrideApplicable(PropertyElement cell, StyleSet2 over)
	{
		LayoutNode row = cell.getParentLayoutNode();
		if (row == null || row.getData() == null)
			return false;

		boolean parentIsRootChild = row.isRootChild() || row.isDescendantOfRoot();
		boolean parentIsRootFlag = row.isRootFlagged();
		boolean firstChild = cell.isFirstChild();
		boolean lastChild = cell.isLastChild();



		boolean rootIsHeading = row.getParentTable().getFirstRow().isHeader();
		boolean applyFirstRow = (row.getData().getLookFlags() & 32) != 0;
		boolean applyLastRow = (row.getData().getLookFlags() & 64) != 0;
		boolean applyFirstColumn = (row.getData().getLookFlags() & 128) != 0;
		boolean applyLastColumn = (row.getData().getLookFlags() & 256) != 0;
		boolean applyBandColumn = (row.getData().getLookFlags() & 512) != 0;
		boolean applyBandRow = (row.getData().getLookFlags() & 1024) != 0;


		// Band sizes come from this style's own properties and count as 1 when not positive.
		int totalColumns = 1;
		if (this.ownProps.getColumnBandSize() > 0)
			totalColumns = this.ownProps.getColumnBandSize();
		int totalRows = 1;
		if (this.ownProps.getRowBandSize() > 0)
			totalRows = this.ownProps.getRowBandSize();


		// With a first-row override and the first row in use (by look flag or header), the column
		// band count starts one position later. A first-column override with its flag shifts row
		// bands the same way.
		int colIndexOffset = (applyFirstRow || rootIsHeading) && getStyleOverrides().containsSlot(1)
				? 1 : 0;
		int rowCompLimit = applyFirstColumn && getStyleOverrides().containsSlot(2)
				? 1 : 0;

		boolean isInBandColumn = false;
		boolean isInBandRow = false;

		switch (over.getTypeId())
		{
			case 5:
			// Band 1 vertical column.
			{
				// Example with band size 2 and no offset: indices 0 to 4 give quotients 0, 1, 1,
				// 2, 2. So index 0 is outside band 1, indices 1 and 2 are in it, and 3 and 4 are
				// out.
				isInBandColumn = app.core.MathUtil.isOdd((row.indexInParent() + (1 - colIndexOffset))
						/ totalColumns);
				break;
			}

			case 7:
			// Band 2 vertical column.
			{
				isInBandColumn = app.core.MathUtil.isOdd((row.indexInParent() + (1 - colIndexOffset)) / totalColumns);
				break;
			}

			case 6:
			// Band 1 horizontal row.
			{
				isInBandRow = app.core.MathUtil
						.isOdd((cell.getChildIndex() + (1 - rowCompLimit))
								/ totalRows);
				break;
			}

			case 8:
			// Band 2 horizontal row.
			{
				isInBandRow = app.core.MathUtil.isOdd((cell.getChildIndex() + (1 - rowCompLimit)) / totalRows);
				break;
			}
		}

		// Vertical band types 5 and 7 also fail on a root-flagged row while the last-row flag is
		// set. Corner types need both look flags and both position tests.
		switch (over.getTypeId())
		{
			case 1:
			// First row.
			{
				return applyFirstRow && parentIsRootChild;
			}
			case 3:
			// Last row.
			{
				return applyLastRow && parentIsRootFlag;
			}
			case 2:
			// First column.
			{
				return applyFirstColumn && firstChild;
			}
			case 9:
			// First row first column.
			{
				return applyFirstRow && applyFirstColumn && parentIsRootChild && firstChild;
			}
			case 4:
			// Last column.
			{
				return applyLastColumn && lastChild;
			}
			case 11:
			// Last row first column.
			{
				return applyLastRow && applyFirstColumn && parentIsRootFlag && firstChild;
			}
			case 10:
			// First row last column.
			{
				return applyFirstRow && applyLastColumn && parentIsRootChild && lastChild;
			}
			case 12:
			// Last row last column.
			{
				return applyLastRow && applyLastColumn && parentIsRootFlag && lastChild;
			}
			case 5:
			// Band 1 vertical column.
			{
				return applyBandColumn && isInBandColumn && (!parentIsRootFlag || applyLastRow == false);
			}
			case 6:
			// Band 1 horizontal row.
			{
				return applyBandRow && isInBandRow;
			}
			case 7:
			// Band 2 vertical column.
			{
				return applyBandColumn && !isInBandColumn && (!parentIsRootFlag || !applyLastRow);
			}
			case 8:
			// Band 2 horizontal row.
			{
				return applyBandRow && !isInBandRow;
			}
		}

		throw new IllegalStateException("Unexpected TableStyleOverrideType value.");
	}

	/**
	 * Builds a fresh merged override from the root down, with later levels overwriting earlier
	 * ones. The result is never an object stored in any overrides collection.
	 */
	final StyleSet2 resolveOverride(int typeId)
	{
		// Recursion to the root lets each level's groups overwrite the result merged from its
		// bases. Each of the five groups is copied only when this level has it.
		TableStyleNode styleNode = (TableStyleNode) getBaseStyle();
		StyleSet2 baseOverride = styleNode != null ? styleNode.resolveOverride(typeId) : null;
		if (baseOverride == null)
			baseOverride = new StyleSet2(typeId);


		if (getStyleOverrides().containsSlot(typeId))
		{
			StyleSet2 tableOver = getStyleOverrides().getOrCreate(typeId);
			if (tableOver.hasStyleProps())
			{
				tableOver.getStyleProps().copyAllInto(baseOverride.getStyleProps());
			}
			if (tableOver.hasShapeProps())
				tableOver.getShapeProps().copyAllInto(baseOverride.getShapeProps());
			if (tableOver.hasDocumentProps())
				tableOver.getDocumentProps().copyAllInto(baseOverride.getDocumentProps());
			if (tableOver.hasFirstParseContext())
				tableOver.getFirstParseContext().copyAllInto(baseOverride.getFirstParseContext());
			if (tableOver.hasSecondParseContext())
				tableOver.getSecondParseContext().copyAllInto(baseOverride.getSecondParseContext());
		}

		return baseOverride;
	}

	@Override
	@Deprecated
	public Object removeItem(int key)
	{
		return getLocalItem(key);
	}

	static
	{
		leftOverrideOrder = new int[]{12, 11, 10, 9, 3, 1, 4, 2, 5, 7, 6, 8};
		rightOverrideOrder = new int[]{8, 6, 7, 5, 2, 4, 1, 3, 9, 10, 11, 12};
	}
}
