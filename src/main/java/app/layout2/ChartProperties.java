/*
 * Holds one chart line's settings in an IndexedCollection keyed 0 to 10, whose own entries sit
 * over fallback stores. The fallbacks are the shared default registry, added at construction, and
 * the properties a context resolves, added through assignFrom. Typed getters and setters read and
 * write single keys, while getRawEntry sees only own entries; equals, hashCode and several
 * geometry checks rely on it. createLayout merges the context defaults, then turns the dash, cap,
 * flip, join, fill, width and arrowhead entries into a StrokeStyle. The geometry under key 9
 * decides enablement and handles, and width changes go through updateLayout to adjust the owning
 * shape.
 */
package app.layout2;

import app.core.Casts;
import app.core.ChildList;
import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.ObjectUtils;
import app.core.Preconditions;
import app.core.StrokeStyle;
import app.core.Template;
import app.core.TypeInfo;

/**
 Line properties kept in an indexed store that falls back to defaults.
 Widths are stored in EMUs (12700 per point).
*/
class ChartProperties extends ListHolder implements DrawTarget
{	
	// Dash stop positions used by applyStops.
	private static float[] stopsThirds = new float[] { 
		0, 0.33333333f, 0.66666666f, 1.0f
	};
	private static float[] stopsEnds = new float[] { 0, 1.0f };
	private static float[] stopsSoft = new float[] { 
		0, 0.6f, 0.8f, 1.0f
	};
	private static float[] stopsLight = new float[] { 0, 0.2f,
		0.4f, 1.0f 
	};
	private static float[] stopsSixths = new float[] { 
		0, 0.16666667f, 0.33333333f, 0.66666666f, 0.83333333f, 1.0f
	};

	/**
	 * Lower bound that computeWidth puts on a width when dup is false; 0.14 goes through
	 * CoordinateCodec.toEmu, so the bound is in the store's width unit.
	 */
	private static double minLineWidth = CoordinateCodec.toEmu(0.14);

	/**
	 * One registry shared by every instance, wrapping the DefaultProperties singleton; each
	 * constructor adds it to a fresh store.
	 */
	private static Chainable defaultRegistry = 
		new CopyableDelegate(DefaultProperties.getInstance());
	/**
	 * Keys: 0 width (EMU), 1 miter limit, 2 dash type, 3 cap type, 4 flip, 5 fill, 6 join type, 7
	 * head end (arrowhead), 8 tail end, 9 geometry, 10 items.
	 */
	private IndexedCollection store;
	/** Every key of the store, as equals and hashCode walk them. */
	private static final int[] ALL_KEYS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	ChartProperties()
	{
		// Each new store gets the default registry as its first added item; copy later replaces
		// this store with a reversed one.
		store = new AttributeMap3();
		store.addItem(defaultRegistry);
	}

	/**
	 Removes the own value stored under key 3.
	*/
	final void clearSlot()
	{
		// Key 3 holds the cap type that getType, getIndex and applyCap read.
		store.remove(3 );
	}

	final LayoutBox3 getGeometry()
	{
		return (LayoutBox3)getEntry(9);
	}

	final void setGeometry(LayoutBox3 value)
	{
		setEntry(9, value);
	}

	final boolean hasKind() { return hasEntry(6); }

	final int getStyle()
	{
		return (Integer)getEntry(6);
	}

	final void setDashType(int value)
	{
		setEntry(2, value);
	}

	/**
	 Builds the fill template from the own geometry, the given properties'
	 geometry or an empty placeholder.
	*/
	private Template resolveTarget(ListContext context, ChartProperties currProp)
	{
		LayoutBox3 type = getGeometry();

		if (type == null && currProp != null)
			type = currProp.getGeometry();
		if (type == null)
			type = new NullPlaceholder();
		return type.defaultStyle(context);
	}

	/**
	 Creates an own geometry of the inherited type when none is stored.
	*/
	private void ensureGeometry()
	{
		if (getRawEntry(9) == null)
		{
			LayoutBox3 data;
			// No own geometry is stored, so getGeometry yields one reached through the fallbacks;
			// if that is null the switch throws NullPointerException. Types 0, 1 and 4 get their
			// matching classes, every other type a WrapperNode.
			switch (getGeometry().getType())
			{
				case 0:
					data = new PictureChart();
					break;
				case 1:
					data = new GradientPaint();
					break;
				case 4:
					data = new BorderSpec5();
					break;
				default:
					data = new WrapperNode();
					break;
			}

			// Runs while key 9 still has no own value, so updateLayout's isText test sees the
			// inherited geometry; the shape is adjusted from 0 to the width in points, e.g. 25400
			// EMU gives 2.0.
			updateLayout(0.0, getWidthValue() / 12700.0);
			data.setListener(getGeometry().getOwner());
			setEntry(9, data);
		}
	}

	final double getWidthValue() { return (Double)getEntry(0); }

	final double getLineWidthValue() { return (Double)getEntry(1); }

	final void setAngle(double value)
	{
		setEntry(1, value);
	}

	final int getAlignRaw()
	{
		return (Integer)getEntry(2);
	}

	final void setStyle(int value)
	{
		setEntry(6, value);
	}

	/**
	 Creates the stroke for these properties, or null when there is nothing to draw.
	*/
	public final StrokeStyle createLayout(ListContext context,
		boolean dup)
	{
		ChartProperties defaultValue = 
			context.getStyleSource().resolveFill(context);
		// The resolved defaults' geometry reports to the same owner as this one; this needs
		// getGeometry to be non-null here.
		defaultValue.getGeometry().setListener(getGeometry().getOwner());

		// Each call adds the resolved defaults as one more fallback store, so repeated calls keep
		// adding stores.
		assignFrom(defaultValue);
		{
			Template fillPattern = resolveTarget(context, defaultValue);
			// A terminal fill template means there is nothing to draw, so no stroke is built.
			if (fillPattern.isTerminal())
				return null;

			double width = computeWidth(defaultValue, dup);
			StrokeStyle renderer = new StrokeStyle(
				fillPattern, (float)width);

			// applyMeasure must come after applyCap: both call setCompositeMode, and the later
			// call, based on the join type, sets the value that stays.
			applyStops(renderer);
			applyCap(renderer);
			applyFlip(renderer);
			applyMeasure(renderer);

			getFillSpec().apply(renderer);
			// Runs after the fill spec is applied and sets the width again, now in points: 12700
			// EMU becomes 1.0.
			renderer.setWidth((float)(width / 12700.0));

			// Key 7 (head end) fills the hint cap and key 8 (tail end) fills the flatness cap.
			if (getGlow() != null)
				applyLineEnd(getGlow(), renderer.getTransform().getHintType(), renderer);
			if (getEffect() != null)
				applyLineEnd(getEffect(), renderer.getTransform().getFlatType(), renderer);

			return renderer;
		}
	}

	/**
	 * Copies an arrowhead (type, length and width codes) into one custom cap of the stroke (the
	 * head end goes to the hint slot, the tail end to the flatness slot) and switches the stroke to
	 * custom caps. A code out of range throws, as in toProperties.
	 */
	private static void applyLineEnd(TableCellSpec end, TypeInfo cap, StrokeStyle renderer)
	{
		TypeInfo codes = end.toProperties();
		cap.setType(codes.getType());
		cap.setLength(codes.getLength());
		cap.setWidth(codes.getWidth());
		renderer.getTransform().setMode(1);
	}

	private void applyFlip(StrokeStyle renderer)
	{
		renderer.setCap(this.isFlipped() ? 1 : 0 );
	}

	private void applyMeasure(StrokeStyle renderer)
	{
		// Join type (key 6) 0 bevel, 1 miter, 2 round; the miter limit (key 1) is stored scaled by
		// 100000, so lim="800000" gives 8.
		renderer.setCompositeMode(NumberChecks.toOrientation(getStyle()));
		if (hasEntry(1))
			renderer.setMiterLimit((float)(getLineWidthValue() / 100000.0));
	}

	@Override
	public final int getStart()
	{
		// DrawTarget's start, count and length read the tail end (key 8); size, height and end
		// read the head end (key 7). Each throws NullPointerException when that end is unset.
		return getEffect().getWidthType();
	}

	private static int toWrapType(int brushType)
	{
		// Maps cap type to a wrap mode: 0 to 2, 1 to 0, 2 to 1. applyCap's own default already
		// rejects any other value before this call.
		switch (brushType)
		{
			case 2 :
				return 1;
			case 1 :
				return 0;
			case 0 :
				return 2;
		}
		throw new IllegalArgumentException(
			"Specified argument was out of the range of valid values.\r\n" +
			"Parameter name: type");
	}

	@Override
	public final int getSize()
	{
		return getGlow().getWidthType();
	}

	final boolean hasWidth() { return hasEntry(0); }

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;

		boolean validInstance = Preconditions.sameHashAndClass(this, obj);
		if (!validInstance)
			return false;

		boolean isEqual = true;
		ChartProperties otherFree = (ChartProperties)obj;
		// Compares only own raw entries over all eleven keys and stops at the first mismatch;
		// values reached through fallbacks play no part.
		for (int index : ALL_KEYS)
		{
			Object n1 = getRawEntry(index);
			Object n2 = otherFree.getRawEntry(index);
			isEqual &= ObjectUtils.equalsNullSafe(n1, n2);
			if (isEqual == false)
				break;
		}
		return isEqual;
	}

	@Override
	public final int getHeight()
	{
		return getGlow().getValueType();
	}

	@Override
	public final void setEnabled(boolean value)
	{
		TextFlowSettings owner;
		if (this.getGeometry() != null)
			owner = this.getGeometry().getOwner();
		else
			owner = null;
		if (value)
		{
			// Enabling only drops an own geometry of type 3; whatever geometry the fallbacks then
			// give gets the old owner as listener.
			if (this.getGeometry() != null && this.getGeometry().getType() == 3)
			{
				store.remove(9);
				if (this.getGeometry() != null)
					this.getGeometry().setListener(owner);
			}
		}
		else
		{
			// Disabling first adjusts the shape from the width in points down to 0, unless the
			// geometry is already type 3. It then stores a NullPlaceholder bound to the same
			// owner.
			if (getGeometry() != null &&
				this.getGeometry().getType() != 3)
			{
				updateLayout(this.getWidthValue() / 12700.0, 0.0);
			}

			setEntry(9, new NullPlaceholder());
			getGeometry().setListener(owner);
		}
	}

	@Override
	public int hashCode()
	{
		int hash = 0;
		// XOR of the own raw entries over the same keys that equals compares, so equal instances
		// hash alike; empty slots add nothing.
		for (int index : ALL_KEYS)
		{
			Object entry = getRawEntry(index);
			if (entry != null)
				hash ^= entry.hashCode();
		}
		return hash;
	}

	@Override
	public final Color2 getPaintSource()
	{
		return getGeometry().getFallbackHandle();
	}

	final void setGlow(TextContentNode value) { setEntry(7, value); }

	final NodeTemplate getFillSpec()
	{
		return (NodeTemplate)getEntry(5);
	}

	final int getType()
	{
		return (Integer)getEntry(3);
	}

	final void setIndexValue(int value)
	{
		setEntry(3, value);
	}

	public final void setIndex(int value)
	{
		setIndexValue(value);
	}

	final boolean isFlipped() { return (Boolean)getEntry(4); }

	/**
	 Returns the own stored value, or null when none is stored.
	*/
	final Object getRawEntry(int key)
	{
		return store.getAt(key);
	}

	@Override
	public void setItems(ChildList<DocumentPart> list)
	{
		setEntry(10, list);
	}

	private void setEntry(int key, Object value)
	{
		store.setAt(key, value);
	}

	final TextContentNode getGlow() { return 
		(TextContentNode)getEntry(7); }

	private Object getEntry(int key)
	{
		return store.removeAt(key);
	}

	final ShadingStyle getEffect()
	{
		return (ShadingStyle)getEntry(8);
	}

	/**
	 Width in EMUs; unless dup is set it is at least minLineWidth.
	*/
	private double computeWidth(ChartProperties other,
		boolean dup)
	{
		double width;
		// Takes other's width, else 9525 EMU (0.75 point); an own width overrides both. With no
		// own width and other holding 19050, the result is 19050.
		if (other.hasEntry(0))
			width = other.getWidthValue();
		else 
			width = 9525.0;

		if (other == null || hasEntry(0))
			width = getWidthValue();
		// Unless dup is set, the width never ends below minLineWidth.
		if (dup == false)
		{
			if (width < minLineWidth)
				width = minLineWidth;
		}
		return width;
	}

	@Override
	public final void setScaleX(double value)
	{
		// Negative values throw; zero is accepted.
		if (value < 0)
		{
			throw new IllegalArgumentException(
				"Specified argument was out of the range of valid values.\r\n" +
				"Parameter name: value");
		}

		// updateLayout runs before storeWidth, so getWidthValue still gives the old width: with
		// 12700 stored and value 3, the shape is adjusted from 1.0 to 3.0.
		if (isEnabled())
		{
			updateLayout(getWidthValue() / 12700.0, value);
		}

		storeWidth(CoordinateCodec.toEmu(value));
	}

	final void updateLayout(double preScale,
		double finalScale)
	{
		if (getGeometry() == null)
			return;
		// Only an owner that is a ChartPart is adjusted; any other owner, or no geometry at all,
		// leaves the shape as it is.
		ShapeBase shape = (ChartPart)Casts.tryCast(
			getGeometry().getOwner(), ChartPart.class);
		if (shape == null)
			return;

		NullPlaceholder placeholder = (NullPlaceholder)DefaultProperties.getInstance().getAt(9);
		// isText holds when the geometry is inherited and is not the default registry's key 9
		// placeholder. The adjustment is skipped only for such a geometry on a word-art shape.
		boolean isText = (getRawEntry(9) == null) &&
			!ObjectUtils.isSameObject(getGeometry(), placeholder);
		if (isText == false || shape.isWordArt() == false)
			LayoutAdjuster.applyAdjustments(shape, preScale, finalScale);
	}

	@Override
	public final int getStride()
	{
		return getAlignRaw();
	}

	@Override
	public final void setStride(int value)
	{
		setDashType(value);
	}

	/**
	 Makes a copy of this property store and returns it.
	*/
	public final ChartProperties copy()
	{
		ChartProperties result = new ChartProperties();
		// Replaces the store the constructor built; the own entries below are then swapped for
		// values made through getContainer, parent, copy and copyOfItems.
		if (store != null)
			result.store = store.reverse();

		if (hasEntry(9))
		{
			LayoutBox3 image = getGeometry().getContainer();
			result.setEntry(9, image);
		}

		if (hasEntry(5))
		{
			NodeTemplate group = getFillSpec().parent();
			result.setEntry(5, group);
		}

		if (hasEntry(7))
		{
			TextContentNode copy = (TextContentNode)getGlow().copy();
			result.setEntry(7, copy);
		}

		if (hasEntry(8))
		{
			ShadingStyle copy = (ShadingStyle)getEffect().copy();
			result.setEntry(8, copy);
		}

		if (hasEntry(10))
		{
			ChildList<DocumentPart> coll = copyOfItems();
			result.setItems(coll);
		}

		return result;
	}

	@Override
	public final int getWidth()
	{
		// DrawTarget's width maps to the join type (key 6), not to the line width; getIndex maps
		// to the cap type and getStride to the dash type.
		return getStyle();
	}

	@Override
	public final void setWidth(int value)
	{
		setStyle(value);
	}

	@Override
	public final int getIndex()
	{
		return getType();
	}

	final void setEffect(ShadingStyle value)
	{
		setEntry(8, value);
	}

	@Override
	public ChildList<DocumentPart> getItems() 
	{
		return (ChildList<DocumentPart>)getEntry(10);
	}

	@Override
	public final int getCount()
	{
		return getEffect().getValueType();
	}

	final void setFillStyle(NodeTemplate fill)
	{
		setEntry(5, fill);
	}

	final void setVisible(boolean value)
	{
		setEntry(4, value);
	}

	@Override
	public final int getOffset()
	{
		// Geometry type 0 gives 2 when its PictureChart fill spec is a TypedValue and 3 otherwise;
		// type 4 gives 1, and any other type 0.
		switch (getGeometry().getType())
		{
			case 0 :
				PictureChart tex = (PictureChart)getGeometry();
				return tex.getFillSpec() instanceof TypedValue ? 2 : 3;

			case 4 :
				return 1;
			default :
				return 0;
		}
	}

	public final void setFill(Color3 value)
	{
		if (getGeometry() != null)
			getGeometry().onFillApplied(value);
	}

	@Override
	public final void setMatrix(Color2 matrix)
	{
		// Gives this instance its own geometry first, so the handle is set on it and not on one
		// reached through the fallbacks.
		ensureGeometry();
		getGeometry().setHandle(matrix);
	}

	@Override
	public final Color2 getMatrix()
	{
		return getGeometry().getHandle();
	}

	@Override
	public final byte[] getBytes()
	{
		return getGeometry().getData();
	}

	/**
	 Returns the stored width in points.
	*/
	@Override
	public final double getOpacity()
	{
		return getWidthValue() / 12700.0;
	}

	@Override
	public final double getScale()
	{
		return getGeometry().getScale();
	}

	@Override
	public final void setOffset(int value)
	{
		// A depth-1 fill is treated as a ColorProperty and its value is set; in every case a new
		// ColorProperty holding value is then stored under key 5.
		if (hasEntry(5) == true && getFillSpec().depth() == 1)
		{
			((ColorProperty)getFillSpec()).setValue(value);
		}
		ColorProperty color = new ColorProperty();
		color.setValue(value);
		setEntry(5, color);
	}

	@Override
	public final int getCapacity()
	{
		// Only a depth-1 fill is read as a ColorProperty; any other depth gives 0.
		return getFillSpec().depth() == 1 ? 
			((ColorProperty )getFillSpec()).getValue() : 0;
	}

	@Override
	public final int getEnd() { return getGlow().getUnitType(); }

	final void storeWidth(double value)
	{
		setEntry(0, value);
	}

	@Override
	public final int getLength() { return getEffect().getUnitType(); }

	@Override
	public final boolean isEnabled()
	{
		// Disabled only when the geometry has type 3; no geometry at all counts as enabled.
		return !(getGeometry() != null && getGeometry().getType() == 3 );
	}

	private void applyCap(StrokeStyle renderer)
	{
		// Cap type 0 sets hints, flatness and join to 2. Type 1 sets them to 1, 1 and 0, and type
		// 2 sets all three to 0. Any other value throws.
		switch (getType())
		{
			case 0 :
				renderer.setHints(2);
				renderer.setFlatness(2);
				renderer.setJoin(2);
				break;
			case 1 :
				renderer.setHints(1);
				renderer.setFlatness(1);
				renderer.setJoin(0);
				break;
			case 2 :
				renderer.setHints(0);
				renderer.setFlatness(0);
				renderer.setJoin(0);
				break;
			default :
				throw new IllegalArgumentException();
		}
		renderer.setCompositeMode(toWrapType(getType()));
	}

	private void applyStops(StrokeStyle renderer)
	{
		// Dash type 0 to 4 selects a stop array, e.g. 1 gives stops at thirds; other values throw.
		switch (getAlignRaw())
		{
			case 0 :
				renderer.setDashes(stopsEnds);
				break;
			case 1 :
				renderer.setDashes(stopsThirds);
				break;
			case 2 :
				renderer.setDashes(stopsSoft);
				break;
			case 3 :
				renderer.setDashes(stopsLight);
				break;
			case 4 :
				renderer.setDashes(stopsSixths);
				break;
			default :
				throw new IllegalArgumentException();
		}
	}

	/**
	 Adds the store of the given properties as a fallback.
	*/
	final void assignFrom(ChartProperties other)
	{
		store.addItem(new CopyableDelegate(other.store));
	}

	final boolean hasEntry(int key)
	{
		return store.hasIndex(key);
	}

	final int getEntryCount()
	{
		return store.getCount();
	}
}
