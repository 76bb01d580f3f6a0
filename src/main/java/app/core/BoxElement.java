package app.core;

import java.util.Objects;

/**
 * Box element
 *  
 *
 */

public class BoxElement extends SkinnedShape
{
	/**
	 * X position
	 */
	private Color2 xPosition	= Color2.TRANSPARENT;

	/**
	 * Bounds
	 */
	private Rectangle bounds = Rectangle.EMPTY;

	/**
	 * Y position
	 */
	private Color2 yPosition = Color2.TRANSPARENT;

	/**
	 * Creates a new box element
	 * 
	 * @param bounds
	 *            bounds
	 */
	public BoxElement(Rectangle bounds)
	{
		this(bounds, Color2.TRANSPARENT, Color2.TRANSPARENT);
	}

	/**
	 * Creates a new box element
	 * 
	 * @param bounds
	 *            bounds
	 * @param xpos
	 *            X position
	 * @param ypos
	 *            Y position
	 */
	public BoxElement(Rectangle bounds, Color2 ypos, Color2 xpos)
	{
		super(3);
		// A zero width or height is rejected, and the message names the rectangle.
		if (bounds.getHeight() == 0f || bounds.getWidth() == 0f)
		{
			throw new IllegalArgumentException(StringUtils2.format("Rectangle '{0}' cannot have a width or height equal to 0.", bounds));
		}
		this.bounds = bounds;
		// Note the argument order: the second constructor argument is ypos and the third is xpos.
		this.setYPosition(ypos);
		this.setXPosition(xpos);
	}

	@Override
	public final void apply(Codec visitor)
	{
		// Both positions are converted before the base class visits its own state.
		this.yPosition	= visitor.convert(this.yPosition);
		this.xPosition	= visitor.convert(this.xPosition);
		super.apply(visitor);
	}

	/**
	 * Sets the xPosition
	 * 
	 * @param xpos
	 *            xPosition to set
	 */
	public final void setXPosition(Color2 xpos)
	{
            // Null is rejected with a NullPointerException naming "value".
            Objects.requireNonNull(xpos, "value");

            this.xPosition = xpos;
	}

	/**
	 * Sets the yPosition
	 * 
	 * @param ypos
	 *            yPosition to set
	 */
	public final void setYPosition(Color2 ypos)
	{
            Objects.requireNonNull(ypos, "value");

            this.yPosition = ypos;
	}

	/**
	 * Gets the x position
	 * 
	 * @return the x position
	 */
	public final Color2 getXPosition()
	{
		return this.xPosition;
	}

	/**
	 * Gets the y position
	 * 
	 * @return the y position
	 */
	public final Color2 getYPosition()
	{
		return this.yPosition;
	}

	/**
	 * The gradient's start colour: the first colour given to the constructor (stored as the y
	 * position).
	 */
	public final Color2 getStartColor()
	{
		return this.yPosition;
	}

	/**
	 * The gradient's end colour: the second colour given to the constructor (stored as the x
	 * position).
	 */
	public final Color2 getEndColor()
	{
		return this.xPosition;
	}

	/**
	 * Gets the bounds
	 * 
	 * @return the bounds
	 */
	public final Rectangle getBounds()
	{
		return this.bounds;
	}

	/**
	 * Sets the bounds
	 * 
	 * @param bounds
	 *            bounds
	 */
	public final void setBounds(Rectangle bounds)
	{
		// Unlike the constructor, this applies no zero-size check.
		this.bounds = bounds;
	}
}
