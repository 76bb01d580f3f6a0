package app.layout2;

import app.core.Rectangle;

/**
 * The layer a top-level DmlShape is drawn on: the theme effect its style refers to (effectRef
 * idx, 0 for none) and the crop area the shape's text page is cut to.
 *
 * @see DmlShape#getLayer()
 */
final class DrawingLayer
{
	private final DmlShape shape;

	DrawingLayer(DmlShape shape)
	{
		this.shape = shape;
	}

	/** The index of the theme effect style the shape refers to; 0 when it has no style reference. */
	final int getId()
	{
		StyleSet style = shape.getBody();
		// The effectRef is the StyleSet part named fill (see StyleSet.resolveEffect, ShapeStyleWriter).
		return style == null || style.isEmpty() ? 0 : style.getFill().getPosition();
	}

	/**
	 * The crop area of the shape's text: the bounds of the drawing context, or the shape's own box
	 * when the context has none.
	 */
	final ClipRegion getClipRegion(ListContext context)
	{
		Rectangle bounds = context == null ? null : context.getBounds();
		if (bounds == null)
			bounds = shape.getBounds().getBounds();
		return new ClipRegion(bounds);
	}
}
