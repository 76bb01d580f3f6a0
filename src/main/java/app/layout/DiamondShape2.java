package app.layout;


class DiamondShape2 extends ShapeBase
{

	DiamondShape2(Canvas2 canvas, float x, float y, ShapeLayout item)
	{
		super(canvas, x, y, item);
	}

	@Override
	void resetGeometry()
	{
		// Shrinks to the centred half of the item bounds: 100x80 at 0,0 becomes 25,20 with size
		// 50x40.
		Rect3 adjustedRect = new Rect3(
		this.layoutItem.getBounds().getX() + (this.layoutItem.getBounds().getWidth() * 0.25f),
		this.layoutItem.getBounds().getY() + (this.layoutItem.getBounds().getHeight() * 0.25f),
		this.layoutItem.getBounds().getWidth() * 0.5f,
		this.layoutItem.getBounds().getHeight() * 0.5f);
		super.setShapeBounds(adjustedRect);
	}

	@Override
	Path2 createPath(Rect3 rect)
	{
		// Vertices are the edge midpoints: top, right, bottom, left. The rect supplies only the
		// size; the origin is initialX/initialY.
		Path2 path = new Path2();
		Point[] points = new Point[]
		{
			new Point(rect.getWidth() / 2.0f + this.initialX, this.initialY),
			new Point(rect.getWidth() + this.initialX, rect.getHeight() / 2.0f + this.initialY),
			new Point(rect.getWidth() / 2.0f + this.initialX, rect.getHeight() + this.initialY),
			new Point(this.initialX, rect.getHeight() / 2.0f + this.initialY)
		};

		path.addLine(points[0], points[1]);
		path.addLine(points[1], points[2]);
		path.addLine(points[2], points[3]);
		path.addLine(points[3], points[0]);
		path.closeFigure();
		return path;
	}
}
