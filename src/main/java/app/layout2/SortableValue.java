package app.layout2;

import app.core.NumberFormatter;

import java.util.Objects;

/** 
 * Represents a color stop, including the position and color itself.
 */
final class SortableValue implements Comparable
{
	/** 
	 * Compares by value, then by order.
	 */
	private int compareKey( SortableValue obj)
	{
		// A null argument throws NullPointerException with the message "obj".
		Objects.requireNonNull(obj, "obj");
	
		// Order breaks ties only. equals and hashCode ignore it, so compareTo can be non-zero for
		// objects that are equal.
		int i = app.core.DoubleComparator.compare(value, obj.value);

		return i == 0 ? app.core.IntComparator.compare(order, obj.order) : i;
	}

	private int order;

	/** 
	 * Sets the order used when values are equal.
	 */
	final void setOrder(int value)
	{
		order = value;
	}

SortableValue()
{
}

private double value;

	/** 
	 * Gets the value.
	 */
	final double getValue()
	{
		return value;
	}

	final void setValue(double value)
	{
		this.value = value;
	}

	/** 
	 * Gets the color, creating a default one if none is set.
	 */
	final Color3 getFormula()
	{
		if (formula == null)
		{
			// Created lazily, so this never returns null. equals, hashCode and copy all go through
			// it and may create one.
			formula = new RecordDecoder();
		}
		return formula;
	}

	final void setFormula(Color3 value)
	{
		formula = value;
	}

	private Color3 formula;

	SortableValue(double val, Color3 expression)
	{
		this.value = val;
		this.formula = expression;
	}

	final app.core.GradientStop makeShape(float position,  ColumnSource source, ColorTransform colorConverter)
	{
		// Uses the given position; toShape uses this value cast to float.
		return new app.core.GradientStop(getFormula().getColor(source, colorConverter), position);
	}

	@Override
	public final int compareTo(Object post)
	{
		// Any other type throws ClassCastException.
		return compareKey((SortableValue)post);
	}

	/** 
	 * Creates a copy with a copied color and the same value.
	 */
	public final SortableValue copy()
	{
		// The clone's order is not copied and starts at 0.
		SortableValue clone = new SortableValue();
		clone.formula = getFormula().copyColor();
		clone.value = value;
		return clone;
	}

	/** 
	 * Creates a gradient stop at this value's position.
	 */
	final app.core.GradientStop toShape(ColumnSource source, ColorTransform colorConverter)
	{
		return new app.core.GradientStop(getFormula().getColor(source, colorConverter), (float)value);
	}

	@Override
	public final int hashCode()
	{
		return 0 ^ getFormula().hashCode() ^ app.core.NumberFormatter.hash(value);
	}

	@Override
	public final boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
	
		// Hash and class must match before any fields are compared.
		if (!app.core.Preconditions.sameHashAndClass(this, o))
		{
			return false;
		}
	
		SortableValue ac = (SortableValue)o;
	
		return app.core.ObjectUtils.equalsNullSafe(ac.getFormula(), getFormula()) && app.core.MathUtil.areEqual(ac.value, value);
	}
}
