package app.layout2;

/** 
 * Defines border and width properties.
 */
final class ShapeProps extends CellProperties implements PropertyAccess
{
	/**
	 * Maps side numbers to the border property keys. copyTo iterates its values, which are only
	 * six of the eight border keys.
	 */
	static app.core.SortedArrayMap<Integer,Integer> keyToValue = new app.core.SortedArrayMap<Integer,Integer>();

	/**
	 * Java runs static initializers in textual order. This field and keyToValue must stay above
	 * the static block, or they are still null when it runs.
	 */
	private static ShapeProps defaults = new ShapeProps();

	static 
	{
		
		// This shared template supplies every value a property does not set itself.
		// getDefaultValue and getDefaults both read it.
		defaults.put(3010, 0);
		defaults.put(3020, PreferredWidth.AUTO);
		defaults.put(3030, 0);
		defaults.put(3040, 0);
		defaults.put(3050, 0);
		defaults.put(3060, 0);
		defaults.put(3070, 0);
		defaults.put(3080, 0);
		defaults.put(3090, 0);
		defaults.put(3100, 0);
		defaults.put(3180,true);
		defaults.put(3220, false);
		defaults.put(3190, false);
		defaults.put(3110, new LineFormat());
		defaults.put(3120, new LineFormat());
		defaults.put(3130, new LineFormat());
		defaults.put(3140, new LineFormat());
		defaults.put(3150, new LineFormat());
		defaults.put(3160, new LineFormat());
		defaults.put(3200, new LineFormat());
		defaults.put(3210, new LineFormat());
		defaults.put(3170, new BorderDescriptor());
		
		defaults.put(3900, 1);
		keyToValue.put(3, 3110);
		keyToValue.put(1, 3120);
		keyToValue.put(0, 3130);
		keyToValue.put(2, 3140);
		keyToValue.put(6, 3150);
		keyToValue.put(7, 3160);
	}

	/**
	 * Lists all eight LineFormat keys, including 3200 and 3210, which keyToValue does not cover.
	 */
	static int[] validKeys = new int[] {
		3120, 3140, 3110, 3130, 3210, 3200, 3150, 3160};

	/** 
	 * Returns the default value for the given property.
	 */
	static Object getDefaultValue(int propertyKey)
	{
		return defaults.getOrDefault(propertyKey);
	}

	/** Whether the shared template holds a default of its own for the property. */
	static boolean hasDefault(int propertyKey)
	{
		return defaults.containsKey(propertyKey);
	}

	/** 
	 * Gets the preferred width.
	 */
	final PreferredWidth getFill()
	{
		return (PreferredWidth)getOrDefault(3020);
	}

	final void setFillValue(PreferredWidth value)
	{
		setValue(3020, value);
	}

	final int getStyleA()
	{
		return (Integer)getOrDefault(3040);
	}

	final void setStyleE(int value)
	{
		setValue(3040, value);
	}

	final int getStyleC()
	{
		return (Integer)getOrDefault(3050);
	}

	final int getStyleD()
	{
		return (Integer)getOrDefault(3100);
	}

	final int getStyleE()
	{
		return (Integer)getOrDefault(3070);
	}

	final int getStyleG()
	{
		return (Integer)getOrDefault(3030);
	}

	final void setStyleG(int value)
	{
		setValue(3030, value);
	}

	/** 
	 * Returns true if StyleA or StyleG is 2.
	 */
	final boolean usesTwoColumns()
	{
		return getStyleA() == 2 || getStyleG() == 2;
	}

	/** 
	 * Sets a default StyleH value when none is set; returns true if it did so.
	 */
	final boolean applyDefaultWidth()
	{
		// Uses getLocal rather than getOrDefault for 3020. A null result falls back to 1440.
		PreferredWidth logicalWidth = (PreferredWidth)getLocal(3020);
		// Applies only when StyleH is not positive and neither StyleA nor StyleG is 2.
		if (getStyleH() <= 0 && !usesTwoColumns())
		{
			int newWidth = logicalWidth != null && logicalWidth.isAbsolute() ? app.core.CoordinateCodec.toTwips(logicalWidth.getValue()) : 1440;

			setStyleH(newWidth);
			return true;
		}
		return false;
	}

	final int getStyleF()
	{
		return (Integer)getOrDefault(3060);
	}

	final void setStyleH(int value)
	{
		setValue(3010, value);
	}

	final int getStyleH()
	{
		return (Integer)getOrDefault(3010);
	}

	final boolean isHidden()
	{
		return (Boolean)getOrDefault(3220);
	}

	final void setHidden(boolean value)
	{
		setValue(3220, value);
	}

	final BorderDescriptor getGeometry()
	{
			return (BorderDescriptor)getLocal(3170);
	}

	/** 
	 * Sets the preferred width and, if it is fixed, also StyleH.
	 */
	final void setFillAndWidth(PreferredWidth newWidth)
	{
		setFillValue(newWidth);
		// StyleH follows the width only for fixed widths; otherwise 3010 keeps its previous value.
		// newWidth must not be null.
		if (newWidth.isAbsolute())
		{
			setStyleH(app.core.CoordinateCodec.toTwips(newWidth.getValue()));
		}
	}

	final void setGeometry(BorderDescriptor value)
	{
		setValue(3170, value);
	}

	final void setStyleF(int value)
	{
		setValue(3060, value);
	}

	final int getSpacing()
	{
		return (Integer)getOrDefault(3080);
	}

	final int getStyleB()
	{
		return (Integer)getOrDefault(3090);
	}

	final boolean isVisible()
	{
		return (Boolean)getOrDefault(3180);
	}

	/** 
	 * Whether the cell is set not to wrap its text (w:noWrap; key 3180 holds the inverse).
	 */
	final boolean hasBreak()
	{
		return !isVisible();
	}

	final boolean isLocked()
	{
			return (Boolean)getOrDefault(3190);
	}

	final LineFormat getImageA()
	{
			return (LineFormat)getLocal( 3210);
	}

	final LineFormat getImageB()
	{
			return (LineFormat)getLocal(3200);
	}

	final LineFormat getImageC()
	{
			return (LineFormat)getLocal(3160);
	}

	final LineFormat getImageD()
	{
			return (LineFormat)getLocal(3150);
	}

	final LineFormat getImageE()
	{
			return (LineFormat)getLocal( 3140);
	}

	final LineFormat getImageF()
	{
			return (LineFormat)getLocal(3120);
	}

	final LineFormat getImageG()
	{
			return (LineFormat)getLocal( 3130);
	}

	final void setImageB(LineFormat value)
	{
		setValue(3120, value);
	}

	final void setImageC(LineFormat value)
	{
		setValue(3130, value);
	}

	final void setImageA(LineFormat value)
	{
		setValue(3110, value);
	}

	final LineFormat getImageH()
	{
			return (LineFormat)getLocal( 3110);
	}

	final int getId()
	{
			return (Integer)getOrDefault(3900);
	}

	final void setImageF(LineFormat value)
	{
		setValue(3160, value);
	}

	final void setImageD(LineFormat value)
	{
		setValue(3150, value);
	}

	final void setImageE(LineFormat value)
	{
		setValue(3140, value);
	}

	/** 
	 * Sets the 3030 value; at a non-zero level it is stored in the revision's properties.
	 */
	final void setIndexedValue(Object newLevel, int level)
	{
		if (level == 0)
		{
			// Before level 0 is overwritten, its current value is copied into the revision
			// properties if they lack 3030, so the earlier value is kept there.
			if (getRevision() != null && ! getRevision().getRevisionProperties().containsKey(3030))
			{
				copyKey(getRevision().getRevisionProperties(), 3030);
			}
			setValue(3030, newLevel);
			return;
		}
		else if (app.core.ObjectUtils.equalsNullSafe(getValueAt(3030, level), newLevel))
		{
			return;
		}
	
		if (getRevision() == null)
		{
			// Creates a revision with an empty author name and the current time.
			setRevision(new RevisionAuthor(new ShapeProps(), "", app.core.CalendarDate.now()));
		}
	
		getRevision().getRevisionProperties().setValue(3030, newLevel);
	}

	/**
	 * The preferred width of the cell (3020, as getFill).
	 */
	final PreferredWidth getPreferredWidth()
	{
		return getFill();
	}

	final void setPreferredWidth(PreferredWidth value)
	{
		setFillValue(value);
	}

	/**
	 * The width of the cell in twips (3010); same as getStyleH.
	 */
	final int getWidth()
	{
		return getStyleH();
	}

	/**
	 * Whether the text of the cell is fitted to its width (w:tcFitText, 3190); same as isLocked.
	 */
	final boolean isFitText()
	{
		return isLocked();
	}

	/**
	 * The left margin of the cell in points (w:tcMar left, 3090, held in twips).
	 */
	final double getLeftPadding()
	{
		return getStyleB() / 20.0;
	}

	/**
	 * The right margin of the cell in points (w:tcMar right, 3100, held in twips).
	 */
	final double getRightPadding()
	{
		return getStyleD() / 20.0;
	}

	/**
	 * The left border the cell sets itself (3120); null when it sets none.
	 */
	final LineFormat getLeftBorder()
	{
		return (LineFormat)getLocal(3120);
	}

	/**
	 * The right border the cell sets itself (3140); null when it sets none.
	 */
	final LineFormat getRightBorder()
	{
		return (LineFormat)getLocal(3140);
	}

	/**
	 * The width of the cell in twips (3010, as getStyleH).
	 */
	final void setWidth(int value)
	{
		setStyleH(value);
	}

	/**
	 * The number of grid columns the cell spans (3900, w:gridSpan); never less than 1.
	 */
	final int getGridSpan()
	{
		return (Integer)getOrDefault(3900);
	}

	final void setGridSpan(int value)
	{
		setValue(3900, value);
	}

	/**
	 * How the cell is merged horizontally (3040, w:hMerge; as getStyleA).
	 */
	final int getHorizontalMerge()
	{
		return getStyleA();
	}

	/**
	 * How the cell is merged vertically (3030, w:vMerge; as getStyleG).
	 */
	final int getVerticalMerge()
	{
		return getStyleG();
	}

	/**
	 * The text direction of the cell (3050, w:textDirection; as getStyleC).
	 */
	final int getOrientation()
	{
		return getStyleC();
	}

	/**
	 * Whether these properties are shared with their owner (they read the owner's writer), so a
	 * change must go to a copy.
	 */
	final boolean isShared()
	{
		return getParentKind() == 2;
	}

	/**
	 * The value of key for a revision variant: variant 0 reads the current value, any other the
	 * value before the tracked change when the revision holds one.
	 */
	final Object getValueAt(int key, int variant)
	{
		if (variant != 0 && hasRevision() && getRevision().getRevisionProperties().containsKey(key))
		{
			return getRevision().getRevisionProperties().getLocal(key);
		}
		return getOrDefault(key);
	}

	/**
	 * Whether the cell holds any property value of its own.
	 */
	final boolean isSet()
	{
		return getCount() > 0;
	}

	/**
	 * Drops the horizontal (3040) and vertical (3030) merge flags, so the cell no longer takes part
	 * in a merge.
	 */
	final void clearFlags()
	{
		delete(3040);
		delete(3030);
	}

	final void setId(int value)
	{
		setValue(3900, value);
	}

	final void copyTo(ShapeProps otherProperties)
	{

		// For each of the six mapped border keys, an own value is copied into a new LineFormat, so
		// neither object shares border instances. A missing value is removed from the target. 3200
		// and 3210 are left as they are.
		for (Integer propertyKey : keyToValue.valueList())
		{
			if (containsKey(propertyKey))
			{
				LineFormat newBorder = new LineFormat();
				newBorder.copyFrom((LineFormat)(getLocal(propertyKey)));
				otherProperties.setValue(propertyKey, newBorder);
			}
			else
			{
				otherProperties.delete(propertyKey);
			}
		}
	}

	@Override
	public final Object getEffectiveItem(int key)
	{
		return getOrDefault(key);
	}

	final ShapeProps ensureWritable()
	{
		// Callers must use the returned object. When shared, this is a clone and the original
		// stays unchanged.
		if (!isShared())
		{
			return this;
		}

		// The copy has no owner, so it is no longer shared.
		return (ShapeProps)copyResolved();
	}

	final ShapeProps ensureOwnCopy()
	{
		if (isShared())
		{
			// When shared, returns the revision's properties and casts them to ShapeProps.
			return (ShapeProps)(getRevision().getRevisionProperties());
		}

		return this;
	}

	@Override
	public final Object getEntry(int key)
	{
		return getLocal(key);
	}

	@Override
	public final void setItem(int key, Object value)
	{
		super.setValue(key, value);
	}

	@Override
	public final Object getItem(int key)
	{
		return getOrDefault(key);
	}

	/** 
	 * Returns the default template to be used.
	 */
	@Override
	protected final PropertySet4 getDefaults()
	{
		return defaults;
	}

	/**
	 * The insertion mark of the cell (key 14, w:cellIns), or null. Written before the deletion
	 * mark when both are set.
	 */
	final CloneableNode getPrimaryMarker()
	{
		return (CloneableNode) get(14);
	}

	/**
	 * The deletion mark of the cell (key 12, w:cellDel), or null.
	 */
	final CloneableNode getSecondaryMarker()
	{
		return (CloneableNode) get(12);
	}

	/** A cell border (keys 3110 to 3160) that is drawn. */
	@Override
	boolean hasBorder()
	{
		return hasVisibleBorderAt(3110, 3120, 3130, 3140, 3150, 3160);
	}

	/** A cell shading (key 3170) that is not empty. */
	@Override
	boolean hasShading()
	{
		return hasShadingAt(3170);
	}
}
