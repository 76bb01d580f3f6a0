package app.layout2;

import app.core.IntDictionary;

/**
 * The formatting of a table row (the properties a w:trPr and the row-level w:tblPr give), keyed
 * by property id: 4005 style, 4010 alignment, 4020/4300/4320/4310 default cell margins (left, top,
 * right, bottom), 4040 heading row, 4050-4100 borders (top, left, bottom, right, inside
 * horizontal, inside vertical), 4120 height with its rule, 4150/4160 cell spacing left/right,
 * 4170/4190 position, 4180/4200 relative horizontal/vertical alignment of the position,
 * 4210/4220/4270/4280 distance from the surrounding text (left, top, right, bottom), 4230
 * preferred width, 4240 autofit, 4250/4260 width before/after the row, 4330 shading, 4340 left
 * indent, 4350 overlap allowed, 4360 row may break across pages, 4380 right to left, 4500/4510
 * the number of rows/columns in a band of the table style's banding, 5103 the
 * grid, 5104/5105 grid columns before/after the row. Values not set come from a shared set of
 * defaults.
 */
class ParseContext extends CellProperties
{
	/** The border keys, each with the side it is drawn on. */
	static final IntDictionary<Integer> lineFormatKeys = new IntDictionary<Integer>();

	private static final ParseContext DEFAULTS = new ParseContext();

	static
	{
		lineFormatKeys.add(4050, 0);
		lineFormatKeys.add(4060, 1);
		lineFormatKeys.add(4070, 2);
		lineFormatKeys.add(4080, 3);
		lineFormatKeys.add(4090, 4);
		lineFormatKeys.add(4100, 5);

		DEFAULTS.put(4005, 0);
		DEFAULTS.put(4010, 0);
		DEFAULTS.put(4020, 0);
		DEFAULTS.put(4040, false);
		for (int key : lineFormatKeys.keys())
		{
			DEFAULTS.put(key, new LineFormat());
		}
		// Rule 2 is automatic height.
		DEFAULTS.put(4120, new IntPair5(2, 0));
		DEFAULTS.put(4150, 0);
		DEFAULTS.put(4160, 0);
		DEFAULTS.put(4170, 0);
		DEFAULTS.put(4180, 0);
		DEFAULTS.put(4190, 0);
		DEFAULTS.put(4200, 0);
		DEFAULTS.put(4210, 0);
		DEFAULTS.put(4220, 0);
		DEFAULTS.put(4230, PreferredWidth.AUTO);
		DEFAULTS.put(4240, true);
		DEFAULTS.put(4250, 0);
		DEFAULTS.put(4260, 0);
		DEFAULTS.put(4270, 0);
		DEFAULTS.put(4280, 0);
		DEFAULTS.put(4300, 0);
		DEFAULTS.put(4310, 0);
		DEFAULTS.put(4320, 0);
		DEFAULTS.put(4340, 0);
		DEFAULTS.put(4350, true);
		DEFAULTS.put(4360, true);
		DEFAULTS.put(4380, false);
		DEFAULTS.put(4500, 1);
		DEFAULTS.put(4510, 1);
		DEFAULTS.put(5102, 0);
		DEFAULTS.put(5104, 0);
		DEFAULTS.put(5105, 0);
		// The DOC row values of sprmTDxaLeft (5108) and sprmTDxaGapHalf (5109).
		DEFAULTS.put(5108, 0);
		DEFAULTS.put(5109, 0);
	}

	@Override
	protected final PropertySet4 getDefaults()
	{
		return DEFAULTS;
	}

	/**
	 * A row formatting with nothing set.
	 */
	static ParseContext createDefault()
	{
		return new ParseContext();
	}

	/**
	 * The default of a property.
	 */
	static Object resolve(int key)
	{
		return DEFAULTS.get(key);
	}

	/**
	 * The alignment as it reads in a right-to-left row: left (0) and right (2) change places.
	 */
	static int mirrorAlignment(int alignment)
	{
		switch (alignment)
		{
			case 0:
				return 2;
			case 2:
				return 0;
			default:
				return alignment;
		}
	}

	/**
	 * Converts table look flags (4140) between the stored form and the w:tblLook form: both keep
	 * 32 first row, 64 last row, 128 first column and 256 last column, but the stored form sets
	 * 512/1024 when row/column bands are on, where w:tblLook sets them for no bands. The
	 * conversion is its own inverse; for example, the stored 672 is w:tblLook 04A0.
	 */
	static int mapValue(int lookFlags)
	{
		return lookFlags ^ 1536;
	}

	/**
	 * Converts the grfatl flags of a DOC table look (sprmTTlp) to the stored form of 4140: the
	 * first/last row and column bits (32 to 256) and the two no-band bits (512, 1024) are the
	 * w:tblLook ones, which mapValue turns into the stored form; the lower bits (borders, shading,
	 * font, color, best fit of the old AutoFormat) are dropped.
	 */
	static int convertTableLook(short grfatl)
	{
		return mapValue(grfatl & 0x07E0);
	}

	final void setProperty(int key, Object value)
	{
		setValue(key, value);
	}

	/**
	 * Adds delta to an integer property (a width or an indent), starting from its effective value.
	 */
	final void addToProperty(int key, int delta)
	{
		setValue(key, (Integer) getOrDefault(key) + delta);
	}

	/**
	 * The left edge of the row (5102): the first cell boundary of a DOC table definition, from
	 * which the row indent is worked out when the row gives no cell margins.
	 */
	final int getBaseWidth()
	{
		return (Integer) getOrDefault(5102);
	}

	/**
	 * The formatting of each cell of the row (5100), one ShapeProps per cell in cell order, as the
	 * DOC reader collects it from the table definition; null when the row has none.
	 */
	final NodeList4 getCellList()
	{
		return (NodeList4) get(5100);
	}

	/**
	 * The row's table definition gives it no cell (an empty 5100 list); the DOC reader drops such
	 * a row.
	 */
	final boolean isEmptyRow()
	{
		NodeList4 cells = getCellList();
		return cells != null && cells.getCount() == 0;
	}

	final boolean hasProperty(int key)
	{
		return containsKey(key);
	}

	/**
	 * The value set on this row, or null.
	 */
	final Object getValue(int key)
	{
		return get(key);
	}

	final Object getValueFor(int key)
	{
		return get(key);
	}

	final void removeAttribute(int key)
	{
		delete(key);
	}

	/**
	 * The effective value, with the widths and grid columns before and after the row changing
	 * places in a right-to-left row when rtl is not 0.
	 */
	final Object getPropertyValue(int key, int rtl)
	{
		if (rtl != 0)
		{
			switch (key)
			{
				case 4250:
					key = 4260;
					break;
				case 4260:
					key = 4250;
					break;
				case 5104:
					key = 5105;
					break;
				case 5105:
					key = 5104;
					break;
				default:
					break;
			}
		}
		return getOrDefault(key);
	}

	/**
	 * The column widths the table layout last computed for this table (type 1 marks a layout that
	 * must not be reused); null before the first layout. A cache, not a formatting property.
	 */
	private ValueState valueState;

	final ValueState getValueState()
	{
		return this.valueState;
	}

	final void setValueState(ValueState value)
	{
		this.valueState = value;
	}

	final int getStyleIndex()
	{
		return (Integer) getOrDefault(4005);
	}

	final void setStyleIndex(int value)
	{
		setValue(4005, value);
	}

	final int getTableAlignment()
	{
		return (Integer) getOrDefault(4010);
	}

	/** The caption of the table (w:tblCaption), 5000. */
	final void setCaption(String caption)
	{
		setValue(5000, caption);
	}

	/** The description of the table (w:tblDescription), 5010. */
	final void setDescription(String description)
	{
		setValue(5010, description);
	}

	/** The caption of the table (5000), or null. */
	final String getCaption()
	{
		return (String) get(5000);
	}

	/** The description of the table (5010), or null. */
	final String getDescription()
	{
		return (String) get(5010);
	}

	/**
	 * The table look flags (4140) in the stored form that {@link #mapValue(int)} converts; 0 when
	 * the row sets none.
	 */
	final int getLookFlags()
	{
		Object flags = get(4140);
		return flags != null ? (Integer) flags : 0;
	}

	/** The preferred width (4230). */
	private PreferredWidth getPreferredWidthValue()
	{
		return (PreferredWidth) getOrDefault(4230);
	}

	/** True when the preferred width is a positive width in twips. */
	final boolean hasPreferredWidth()
	{
		PreferredWidth width = getPreferredWidthValue();
		return width.isAbsolute() && width.hasPositiveValue();
	}

	/** True when the preferred width is a percentage. */
	final boolean isPercentWidth()
	{
		return getPreferredWidthValue().isPercent();
	}

	/** The stored preferred width: twips, or fiftieths of a percent for a percentage. */
	final int getPreferredWidth()
	{
		return getPreferredWidthValue().getStoredValue();
	}

	/** True when the table may resize to fit its contents (4240). */
	final boolean hasAutoWidth()
	{
		return (Boolean) getOrDefault(4240);
	}

	/**
	 * Starts the direct layout of a table: it resizes to fit its contents (4240 on) unless a
	 * w:tblLayout child read after this says fixed. Stored explicitly, so a table style's fixed
	 * layout does not show through.
	 */
	final void beginLayout()
	{
		setProperty(4240, true);
	}

	/** True when the table has a fixed layout (w:tblLayout fixed): it may not resize to fit (4240 off). */
	final boolean isFixedLayout()
	{
		return !hasAutoWidth();
	}

	final void setTableAlignment(int alignment)
	{
		setValue(4010, alignment);
	}

	private IntPair5 getHeightValue()
	{
		return (IntPair5) getOrDefault(4120);
	}

	/**
	 * The height in twips; 0 with the automatic rule.
	 */
	final int getHeight()
	{
		return getHeightValue().getValue();
	}

	/**
	 * 0 at least the height, 1 exactly the height, 2 automatic.
	 */
	final int getHeightRule()
	{
		return getHeightValue().getMode();
	}

	final void setHeight(int height)
	{
		setValue(4120, new IntPair5(getHeightRule(), height));
	}

	final void setHeightRule(int rule)
	{
		IntPair5 height = new IntPair5(rule, getHeightValue().getValue());
		height.setMode(rule);
		setValue(4120, height);
	}

	/**
	 * The shading of the row (key 4330), or null.
	 */
	final BorderDescriptor getShading()
	{
		return (BorderDescriptor) get(4330);
	}

	final int getLeftMargin()
	{
		return (Integer) getOrDefault(4020);
	}

	final int getTopMargin()
	{
		return (Integer) getOrDefault(4300);
	}

	final int getRightMargin()
	{
		return (Integer) getOrDefault(4320);
	}

	final int getBottomMargin()
	{
		return (Integer) getOrDefault(4310);
	}

	final void setCellMarginLeft(int value)
	{
		setValue(4020, value);
	}

	final void setCellMarginTop(int value)
	{
		setValue(4300, value);
	}

	final void setCellMarginRight(int value)
	{
		setValue(4320, value);
	}

	final void setCellMarginBottom(int value)
	{
		setValue(4310, value);
	}

	final int getWidthBefore()
	{
		return (Integer) getOrDefault(4250);
	}

	/**
	 * The width before the row (4250) as it was before the row's tracked formatting change, or
	 * the current one without such a change.
	 */
	final int getOriginalWidthBefore()
	{
		Object value = getAt(4250, 1);
		return value != null ? (Integer) value : getWidthBefore();
	}

	/** The horizontal anchor of a floating table (4150, w:tblpPr horzAnchor). */
	final int getHorizontalAnchor()
	{
		return (Integer) getOrDefault(4150);
	}

	final void setWidthBefore(int value)
	{
		setValue(4250, value);
	}

	final int getWidthAfter()
	{
		return (Integer) getOrDefault(4260);
	}

	final void setWidthAfter(int value)
	{
		setValue(4260, value);
	}

	/** The left indent of the row (4340). */
	/**
	 * The width of the row in twips: the preferred width (4230) when it is given in twips, else 0.
	 */
	final int getWidth()
	{
		PreferredWidth width = getPreferredWidthValue();
		return width != null && width.getRawType() == 3 ? width.getRawValue() : 0;
	}

	/** Sets the preferred width (4230) of the row to a width in twips. */
	final void setWidth(int twips)
	{
		setValue(4230, PreferredWidth.create(3, twips));
	}

	/** The top border of the table (4050), for the cells of the first row. */
	final LineFormat getRootTopBorder()
	{
		return (LineFormat) getOrDefault(4050);
	}

	/** The bottom border of the table (4070), for the cells of the last row. */
	final LineFormat getRootLeftBorder()
	{
		return (LineFormat) getOrDefault(4070);
	}

	/** The left border of the table (4060), for the first cell of a row. */
	final LineFormat getFirstBorderValue()
	{
		return (LineFormat) getOrDefault(4060);
	}

	/** The right border of the table (4080), for the last cell of a row. */
	final LineFormat getLastBorderValue()
	{
		return (LineFormat) getOrDefault(4080);
	}

	/** The inside horizontal border (4090), between rows. */
	final LineFormat getDefaultBorder()
	{
		return (LineFormat) getOrDefault(4090);
	}

	/** The inside vertical border (4100), between cells. */
	final LineFormat getNoBorder()
	{
		return (LineFormat) getOrDefault(4100);
	}

	final int getIndent()
	{
		return (Integer) getOrDefault(4340);
	}

	final void setIndent(int value)
	{
		setValue(4340, value);
	}

	/** Widens the space after the row's last cell by the given amount. */
	final void addTrailing(int width)
	{
		setWidthAfter(getWidthAfter() + width);
	}

	final int getGridBefore()
	{
		return (Integer) getOrDefault(5104);
	}

	final int getGridAfter()
	{
		return (Integer) getOrDefault(5105);
	}

	final boolean isBidi()
	{
		return (Boolean) getOrDefault(4380);
	}

	/** Makes the row a heading row (4040, w:tblHeader), repeated at the top of each page. */
	final void markAsHeading()
	{
		setValue2(4040, Boolean.TRUE);
	}

	/**
	 * A floating table has a position or a distance from the text of its own.
	 */
	final boolean isFloating()
	{
		return containsAny(4170, 4180, 4190, 4200, 4210, 4220, 4270, 4280);
	}

	/**
	 * Placed at an exact position rather than by a relative alignment.
	 */
	final boolean isAbsolutePositioned()
	{
		return containsAny(4170, 4190);
	}

	/**
	 * The horizontal alignment of a floating table.
	 */
	final int getFloatAlignment()
	{
		return (Integer) getOrDefault(4180);
	}

	/**
	 * The vertical anchor of a floating table (4160, w:tblpPr vertAnchor); 2 anchors it to the
	 * text. TableWidthCorrector drops the vertical alignment of a table anchored to the text.
	 */
	final int getWidthType()
	{
		return (Integer) getOrDefault(4160);
	}

	/**
	 * The vertical alignment of a floating table (4200, w:tblpYSpec), used instead of its
	 * vertical position (4190).
	 */
	final int getWidthValue()
	{
		return (Integer) getOrDefault(4200);
	}

	final int getLeftDistance()
	{
		return (Integer) getOrDefault(4210);
	}

	final int getTopDistance()
	{
		return (Integer) getOrDefault(4220);
	}

	final int getRightDistance()
	{
		return (Integer) getOrDefault(4270);
	}

	final int getBottomDistance()
	{
		return (Integer) getOrDefault(4280);
	}

	/**
	 * How many rows make one band of the table style's row banding.
	 */
	final int getRowBandSize()
	{
		return (Integer) getOrDefault(4500);
	}

	/**
	 * How many columns make one band of the table style's column banding.
	 */
	final int getColumnBandSize()
	{
		return (Integer) getOrDefault(4510);
	}

	final RevisionAuthor getRevisionAuthor()
	{
		return getRevision();
	}

	final void setRevisionAuthor(RevisionAuthor revisionAuthor)
	{
		setRevision(revisionAuthor);
	}

	/**
	 * The row was inserted with change tracking on (key 14).
	 */
	final boolean hasInsertion()
	{
		return containsKey(14);
	}

	final CloneableNode getInsertedContent()
	{
		return (CloneableNode) get(14);
	}

	/**
	 * The row was deleted with change tracking on (key 12).
	 */
	final boolean hasDeletion()
	{
		return containsKey(12);
	}

	final CloneableNode getDeletedContent()
	{
		return (CloneableNode) get(12);
	}

	/**
	 * The row's formatting was changed with change tracking on.
	 */
	final boolean isTrackedChange()
	{
		return hasRevision();
	}

	/**
	 * Drops the tracked insertion, deletion and moves (keys 12 to 15) and the formatting change.
	 */
	final void clearRevisions()
	{
		delete(12);
		delete(13);
		delete(14);
		delete(15);
		setRevision(null);
	}

	/**
	 * A copy of the values set here, and of the tracked change.
	 */
	final ParseContext deepClone()
	{
		ParseContext copy = (ParseContext) copyResolved();
		copy.setRevision(getRevision());
		return copy;
	}

	final ParseContext copy()
	{
		return deepClone();
	}

	/** A row or table border (keys 4050 to 4100) that is drawn. */
	@Override
	boolean hasBorder()
	{
		return hasVisibleBorderAt(4050, 4060, 4070, 4080, 4090, 4100);
	}

	/** A row or table shading (key 4330) that is not empty. */
	@Override
	boolean hasShading()
	{
		return hasShadingAt(4330);
	}

	/** Whether the row is a heading row (4040, w:tblHeader), repeated at the top of each page. */
	final boolean isHeaderRow()
	{
		return (Boolean) getOrDefault(4040);
	}

	/** Whether the row may break across pages (4360; w:cantSplit clears it). */
	final boolean allowsSplit()
	{
		return (Boolean) getOrDefault(4360);
	}

	/** Row properties that replace these when the row is written (TableWriter3); null unless set. */
	private ParseContext override;

	final ParseContext getOverride()
	{
		return this.override;
	}
}
