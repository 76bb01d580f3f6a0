/*
 * Draws a widget as a triangle with two corners at the bounds' y and the apex at the midpoint of
 * the opposite edge, placing its text in a reduced box.
 */
package app.layout;


class TriangleRenderer extends WidgetRenderer {

	TriangleRenderer(Canvas2 paintForm, float f, float g, ShapeLayout layout) {
		super(paintForm, f, g, layout);
	}

	private Rect3 shrinkBounds(Rect3 bounds) {
		// Bounds with x 0, width 80 and height 40 give a text box at x 20 with width 40 and height
		// 20.
		float x = bounds.getX() + bounds.getWidth() / 4.0F;
		float y = bounds.getY();
		return new Rect3(x, y, bounds.getWidth() / 2.0F, bounds.getHeight() / 2.0F);
	}

	@Override
	void drawWidgetText(Rect3 bounds) {
		super.drawWidgetText(shrinkBounds(bounds));
	}

	@Override
	Path2 newAppearance(Rect3 bounds) {
		float x0, y0;
		x0 = bounds.getX();
		y0 = bounds.getY();
		float w = bounds.getWidth();
		float h = bounds.getHeight();
		Point[] pt = { new Point(x0, y0), new Point(x0 + w, y0),new Point(x0 + w / 2.0F, y0 + h) };
		Path2 appearance = new Path2();
		appearance.addPolygon(pt);
		return appearance;
	}

}
