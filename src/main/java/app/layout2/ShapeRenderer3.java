package app.layout2;

import app.core.AffineTransform;
import app.core.DrawCommand;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.StrokeStyle;
import app.core.Template;

/**
 Applies rendering settings to fills, strokes and path elements.
*/
interface ShapeRenderer3
{
	/**
	 Transforms a path element.
	*/
	PathElement transform(PathElement source, DrawCommand destination,
		AffineTransform matrix, Rectangle rect);

	/** Applies settings to the given fill template. */
	void applyToShape(Template quad);
	/** Applies settings to the given stroke. */
	void applyToLayout(StrokeStyle layout);
}
