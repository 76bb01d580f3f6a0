package app.layout2;

import app.core.Rectangle;

/**
 * The outline a DmlShape is drawn in: its geometry (prstGeom or custGeom) and the box of the
 * shape, from the origin to the shape's width and height.
 *
 * @see DmlShape#getOutline()
 */
final class DmlShapeOutline
{
	private final CustomGeometry geometry;
	private final Rectangle bounds;

	DmlShapeOutline(CustomGeometry geometry, Rectangle bounds)
	{
		this.geometry = geometry;
		this.bounds = bounds;
	}

	/** The geometry whose paths and text rectangle the shape uses. */
	final CustomGeometry getCustomGeometry()
	{
		return geometry;
	}

	/** The shape box; empty when the shape has no width or no height. */
	final Rectangle getBounds()
	{
		return bounds;
	}
}
