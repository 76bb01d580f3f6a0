/*
 * Paints a bevelled box. The widget's rectangle is split into an inner rectangle and four
 * trapezoid edges. Each edge is filled with a differently filtered copy of the shape's fill and
 * outlined with the border stroke, and the widget text is drawn inside the inner rectangle.
 * Graphics state is saved first and restored last, so the render mode change stays local to this
 * paint.
 */
package app.layout;

class BoxShape extends WidgetRenderer
{
	
	BoxShape(Canvas2 canvas, float left, float top, ShapeLayout widget)
	{
		super(canvas, left, top, widget);
	}
	
	@Override
	void paintWidget()
	{
		
		GraphicsState state = this.target.saveState();
		this.target.setRenderMode(4, true);
		
		float x = this.x;
		float y = this.y;
		float w = this.shape.getBounds().getWidth();
		float h = this.shape.getBounds().getHeight();
		
		Path2 p = new Path2();
		p.addRectangle(new Rect3(x, y, w, h));
		
		app.font.cff.FillStyle style = PathFactory.createStroke(this.shape.getBorderInfo());
		float dist = w > h ? h : w;
		// Bevel depth is a fraction of the shorter side: 0.125 when there is no first data entry,
		// otherwise that entry divided by 100000. For example, a 40 by 100 box with no entries
		// gets 40 * 0.125 = 5.
		float adjustment = (this.shape.getDataSource() == null || this.shape.getDataSource().entries.size() <= 0) ? 0.125f : AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0f;
		
		adjustment = dist * adjustment;
		
		Point p1 = new Point(x, y);
		Point p2 = new Point(x + w, y);
		Point p3 = new Point(x + w, y + h);
		Point p4 = new Point(x, y + h);
		
		Point p5 = new Point(x + adjustment, y + adjustment);
		Point p6 = new Point(x + w - adjustment, y + adjustment);
		Point p7 = new Point(x + w - adjustment, y + h - adjustment);
		Point p8 = new Point(x + adjustment, y + h - adjustment);
		
		// Each polygon lists its outer corners and then its inner corners in reverse, so
		// neighbouring edges and the center share corner points.
		Point[] top = new Point[] { p1, p2, p6, p5 };
		Point[] right = new Point[] { p2, p3, p7, p6 };
		Point[] bottom = new Point[] { p3, p4, p8, p7 };
		Point[] left = new Point[] { p4, p1, p5, p8 };
		Point[] center = new Point[] { p5, p6, p7, p8 };
		
		ImageResource topFill = PathFactory.applyFilter(PathFactory.createFill(this.shape.getFillInfo(), p), new DarkenFilter());
		ImageResource rightFill = PathFactory.applyFilter(PathFactory.createFill(this.shape.getFillInfo(), p), new ColorDimmer());
		ImageResource bottomFill = PathFactory.applyFilter(PathFactory.createFill(this.shape.getFillInfo(), p), new LightenFilter());
		ImageResource leftFill = PathFactory.applyFilter(PathFactory.createFill(this.shape.getFillInfo(), p), new ShadeFilter());
		ImageResource centerFill = PathFactory.createFill(this.shape.getFillInfo(), p);
		
		if (!this.shape.getFillInfo().isDirty())
		{
			this.target.fillPolygon(topFill, top);
			this.target.fillPolygon(rightFill, right);
			this.target.fillPolygon(bottomFill, bottom);
			this.target.fillPolygon(leftFill, left);
			this.target.fillPolygon(centerFill, center);
		}
		
		if (!this.shape.getBorderInfo().isDirty())
		{
			this.target.drawPolygon(style, top);
			this.target.drawPolygon(style, right);
			this.target.drawPolygon(style, bottom);
			this.target.drawPolygon(style, left);
			
			this.target.drawPolygon(style, center);
		}
		
		// Text is confined to the inner rectangle, inside the bevel.
		super.drawWidgetText(new Rect3(p5.getX(), p5.getY(), p6.getX() - p5.getX(), p8.getY() - p5.getY()));
		this.target.restoreState(state);
	}
	
}
