/*
 * Holds a glyph's font, style and x/y position as public mutable fields.
 */
package app.layout2;

final class GlyphPosition
{
	public app.layout2.StyleKey style;
	public app.layout2.ValueControl font;

	public double x;
	public double y;
	
	public GlyphPosition(ValueControl font, double x, double glyph, double y, StyleKey style)
	{
		this.font = font;
		this.x = x;
		this.y = y;
		this.style = style;
	}

}
