package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.Preconditions;
import app.core.Template;

/**
 * Equality and hash code rest only on the type code from getType(). Two boxes of the same type are
 * therefore always equal.
 */
abstract class LayoutBox3 implements NumericAttributes, Navigable
{
	// The object that owns this one, if any.
	private TextFlowSettings owner;
	private ColumnSource contextOverride; // If this attribute is set, it is returned by resolveContext()

	/**
	 * Type codes 0 to 6 map to fixed subclasses. Any other value throws IllegalArgumentException.
	 */
	static LayoutBox3 createByType(int type)
	{
		switch (type)
		{
			case 0:
				return new PictureChart();
			case 1:
				return new GradientPaint();
			case 2:
				return new NullStyleHandler();
			case 3:
				return new NullPlaceholder();
			case 4:
				return new BorderSpec5();
			case 5:
				return new WrapperNode();
			case 6:
				return new PathCommand();
			default:
				throw new IllegalArgumentException(null + "\r\nParameter name: type\r\nParameter value: " + type);
		}
	}

	/** 
	 Override and return the right object type.
	 
	 @return Object type.
	*/
	abstract int getType();

	/** 
	 Returns no data by default.
	 
	 @return The data, or null.
	*/
	public byte[] getData()
	{
		return null;
	}

	/** 
	 Passes the data to the series data of a picture chart.
	 
	 @param value The data.
	*/
	public final void setData(byte[] value)
	{
		// The cast below relies on type 0 always being a PictureChart, as createByType builds it.
		// Other types silently ignore the data.
		if (getType() == 0)
		{
			PictureChart cp = (PictureChart) this;
			cp.getSeriesData().setData(value);
		}
	}

	/** 
	 Applies the value to the own style, if there is one.
	 
	 @param value The value to apply.
	*/
	public void setOpacity(double value)
	{
		if (ownStyle() != null)
		{
			ownStyle().withAmount(value);
		}
	}

	/** 
	 The width; 0 here (a gradient reports its linear angle).
	 
	 @return Width value.
	*/
	public double getWidth()
	{
		return 0;
	}

	/** 
	 The stroke width of the parent style, or 1 if there is none.
	 
	 @return Height value.
	*/
	public final double getHeight()
	{
		// Falls back to 1 when there is no parent style or the parent style has no stroke
		// modifier.
		if (parentStyle() != null)
		{
			DashedStrokeStyle bi = parentStyle().getModifier();
			if (bi != null)
			{
				return bi.getStrokeWidth();
			}
		}

		return 1;
	}

	/** 
	 The offset; always 0 here.
	 
	 @return Offset value.
	*/
	public final double getOffset()
	{
		return 0;
	}

	/** 
	 The second offset (fill origin y); always 0 here, like getOffset.
	 
	 @return Ratio value.
	*/
	public final double getRatio()
	{
		return 0;
	}

	/** 
	 The index; always 0 here.
	 
	 @return Index value.
	*/
	public final int getIndex()
	{
		return 0;
	}

	/** 
	 Color of the parent style.
	 
	 @return ForeColor value.
	*/
	public final Color2 getHandle()
	{
		// Without a parent style this returns TRANSPARENT, never null.
		return ((parentStyle() != null) ? parentStyle().getColor(resolveContext(), null) : Color2.TRANSPARENT);
	}

	/** 
	 Color of the own style.
	 
	 @return FillColor value.
	*/
	public final Color2 getFallbackHandle()
	{
		return ((ownStyle() != null) ? ownStyle().getColor(resolveContext(), null) : Color2.TRANSPARENT);
	}

	/** 
	 Converts the color and applies it as border.
	 
	 @param value The color.
	*/
	public final void setHandle(Color2 value)
	{
		// Call the corresponding method.
		onBorderApplied(RecordDecoder.fromColor(value));
	}

	/** 
	 When overridden in derived classes, applies the border style.
	 
	 @param shape The style to apply.
	*/
	void onBorderApplied(Color3 shape)
	{
	}

	/** 
	 Gets context for dependent calculations.
	 
	 @return Context value.
	*/
	final ColumnSource resolveContext()
	{
		// A context set through setContext wins. Otherwise the owner's border is used. With
		// neither, the result is null.
		ColumnSource context = contextOverride;
		if (context == null)
		{
			if (owner != null)
			{
				context = owner.getBorder();
			}
		}
		return context;
	}

	/** 
	 The object that owns this one, if applicable.
	 
	 @return Owner object, if applicable, null otherwise.
	*/
	public final TextFlowSettings getOwner()
	{
		return owner;
	}

	public final void setListener(TextFlowSettings value)
	{
		owner = value;
	}

	/** 
	 Toggles the enabled state of the object. 
	 */
	public void setEnabled(boolean value)
	{
		// By default we switch to null object.
		if (value == true || owner == null)
		{
			return;
		}

		owner.setListener(new NullPlaceholder());
	}

	public final void setKind(int value)
	{
	}

	public final boolean isVisible()
	{
		return false;
	}

	public int getFormat()
	{
		return 0;
	}

	/** 
	 Creates the layer for the given context.
	 
	 @param _ctx The context to be used for calculations
	 @return A {@link BorderDescriptor} object
	*/
	public abstract BorderDescriptor createLayer(ListContext _ctx);

	/** 
	 Does nothing by default.
	 
	 @param arg The applied style.
	*/
	public void onFillApplied(Color3 arg)
	{
	}

	/** 
	 When overridden in derived classes, applies the fill style.
	 
	 @param arg The style to apply.
	*/
	void onFillSet(Color3 arg)
	{
	}

	/** 
	 Builds the shape for the given context.
	 
	 @param _ctx Current context parameters.
	 @return The built value.
	*/
	abstract Color2 buildShape(ListContext _ctx);

	/** 
	 Builds and returns a default style for this class.
	 
	 @param _ctx
	 @return
	*/
	Template defaultStyle(ListContext _ctx)
	{
		return Template.create();
	}

	/** 
	 Returns parent style associated with this element.
	 
	 @return Parent style associated with this element
	*/
	Color3 parentStyle()
	{
		return null;
	}

	/** 
	 Returns own style associated with this element.
	 
	 @return Own style associated with this element
	*/
	Color3 ownStyle()
	{
		return null;
	}

	/** 
	 Applies all inherited styles to the element.
	 
	 @param _ctx The current context.
	*/
	void applyInheritedStyles(ColumnSource _ctx)
	{
		// We apply both styles
		Log2 parentBorder = Casts.tryCast(ownStyle(), Log2.class);
		// The own style, when it is a Log2, is resolved and applied as the border. The parent
		// style, when it is a Log2, goes to onFillSet.
		if (parentBorder != null)
		{
			onBorderApplied(parentBorder.resolve(_ctx));
		}

		Log2 ownBorder = Casts.tryCast(parentStyle(), Log2.class);
		if (ownBorder != null)
		{
			onFillSet(ownBorder.resolve(_ctx));
		}
	}

	/** 
	 Gets the object returned by next().
	 
	 @return
	*/
	abstract LayoutBox3 getContainer();

	final void setContext(ColumnSource value)
	{
		contextOverride = value;
	}

	/** 
	 Whether the element is enabled; true by default.
	*/
	public boolean isEnabled()
	{
		return true;
	}

	public boolean isSelected()
	{
		return false;
	}

	public double getAngle()
	{
		return 0;
	}

	/** 
	 Never advances: next returns a copy of this object instead of another element.
	*/
	public final boolean hasNext()
	{
		return false;
	}

	/** 
	 Returns the container object.
	*/
	public Navigable next()
	{
		return getContainer();
	}

	/** 
	 A deep copy of this fill (see {@link #getContainer()}).
	 
	 @return The copy.
	*/
	final LayoutBox3 copy()
	{
		return getContainer();
	}

	/**
	 The fill type code, as getFillType: 3 is no fill (NullPlaceholder).
	*/
	final int getKind()
	{
		return getType();
	}

	/**
	 The horizontal scale the fill draws its content at; 1 unless a tiled picture says otherwise.
	*/
	double getScaleX()
	{
		return 1.0;
	}

	/**
	 The vertical scale the fill draws its content at; 1 unless a tiled picture says otherwise.
	*/
	double getScaleY()
	{
		return 1.0;
	}

	/** 
	 The fill type code (see {@link #getType()} and createByType); 0 is the picture fill.
	 
	 @return The type code.
	*/
	final int getFillType()
	{
		return getType();
	}

	public GradientStop[] getChildren()
	{
		return null;
	}

	/** 
	 The stroke width of the own style, or 1 if there is none.
	*/
	public double getScale()
	{
		if (ownStyle() != null)
		{
			DashedStrokeStyle bi = ownStyle().getModifier();
			if (bi != null)
			{
				return bi.getStrokeWidth();
			}
		}

		return 1;
	}

	/** 
	 Returns a hash code for this instance.
	 
	 @return A hash code for this instance, suitable for use in hashing algorithms and data structures like a hash table. 
	*/
	public int hashCode()
	{
		// The hash is the type code alone, which matches equals comparing only the type.
		return getType();
	}

	/** 
	 Returns a value indicating whether the specified object is equal to the current instance.
	 
	 @param obj An object to compare with this instance.
	 @return {@code true} if the specified object is equal to the current instance; otherwise {@code false}.
	*/
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		// Once the class check passes, equality depends only on getType().
		if (!Preconditions.sameHashAndClass(this, obj))
		{
			return false;
		}

		return ((LayoutBox3) obj).getType() == getType();
	}
}
