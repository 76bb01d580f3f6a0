/*
 * Renders a widget whose appearance path is only the rectangle r.
 */
package app.layout;


class ContentBuilder extends WidgetRenderer
{
	ContentBuilder(Canvas2 doc,
		float lw, float ww, ShapeLayout b)
	{
		super(doc, lw, ww, b);
	}

	@Override
	Path2 newAppearance(Rect3 r)
	{
		Path2 p = new Path2();

		p.addRectangle(r);

		return p;
	}
}
