/*
 * Holds one label's text with its font, x position, visibility, width and height. All values are
 * fixed at construction and only read afterward.
 */
package app.layout2;

final class PositionedLabel
{
	private NodeOwner font;
	private double x;
	private boolean visible;
	private double width;
	private double height;
	private String label;
	
	/**
	 * Takes height before width, the reverse of the field order.
	 */
	PositionedLabel(final NodeOwner font, final double x, final boolean visible, final double height, final double width, final String label)
	{
		this.font = font;
		this.x = x;
		this.visible = visible;
		this.width = width;
		this.height = height;
		this.label = label;
	}
	
	final String getLabel()
	{
		return label;
	}
	
	final double getHeight()
	{
		return height;
	}
	
	final double getWidth()
	{
		return width;
	}
	
	final boolean isVisible()
	{
		return visible;
	}
	
	final double getX()
	{
		return x;
	}
	
	final NodeOwner getFont()
	{
		return font;
	}
}
