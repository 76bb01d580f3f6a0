/*
 * Renders a diamond whose outline joins the midpoints of the box edges, with its text drawn in the
 * central half of the box.
 */
package app.layout;


class DiamondShape2 extends WidgetRenderer
{

	DiamondShape2(Canvas2 canvas, float x, float y, ShapeLayout item)
	{
		super(canvas, x, y, item);
	}

	@Override
	void renderContent()
	{
		// The text box is inset a quarter on each side, so bounds (0, 0, 200, 100) give (50, 25,
		// 100, 50).
		Rect3 adjustedRect = new Rect3(
		this.shape.getBounds().getX() + (this.shape.getBounds().getWidth() * 0.25f),
		this.shape.getBounds().getY() + (this.shape.getBounds().getHeight() * 0.25f),
		this.shape.getBounds().getWidth() * 0.5f,
		this.shape.getBounds().getHeight() * 0.5f);
		super.drawWidgetText(adjustedRect);
	}

	@Override
	Path2 newAppearance(Rect3 rect)
	{
		Path2 path = new Path2();
		// Only the size of rect is used; the corners are placed from originX and originY, not from
		// the rectangle's own position.
		Point[] points = new Point[]
		{
			new Point(rect.getWidth() / 2.0f + this.originX, this.originY),
			new Point(rect.getWidth() + this.originX, rect.getHeight() / 2.0f + this.originY),
			new Point(rect.getWidth() / 2.0f + this.originX, rect.getHeight() + this.originY),
			new Point(this.originX, rect.getHeight() / 2.0f + this.originY)
		};

		path.addLine(points[0], points[1]);
		path.addLine(points[1], points[2]);
		path.addLine(points[2], points[3]);
		path.addLine(points[3], points[0]);
		path.closeFigure();
		return path;
	}
}
