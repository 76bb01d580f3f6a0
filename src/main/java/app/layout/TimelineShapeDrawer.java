/*
 * Draws the folded-corner shape. draw() sizes the fold from the shape's width and its first adjust
 * value. It then builds a five-point outline with one corner cut off and a three-point triangle
 * for the flap. It fills both when the touch handler is non-empty and strokes both when the sizer
 * is non-empty. Finally it draws the base content on top. All drawing happens between one
 * saveState and the matching restoreState.
 */
package app.layout;

import app.font.cff.FillStyle;

/*
 * Draws a rectangle with one folded corner; element.zoom picks the corner
 * (1 bottom right, 2 top right, 3 top left, 4 bottom left).
 */
class TimelineShapeDrawer extends BaseBorder {
	/** The base's shape under this renderer's name. */
	private final BorderStyle2 element;
	/** The base's target under this renderer's name. */
	private final Canvas2 drawTarget;

	/**
	 * The base constructor must run first because both aliases copy fields that it sets.
	 */
	TimelineShapeDrawer(Canvas2 drawTarget, float x, float y, BorderStyle2 style) {
		super(drawTarget, x, y, style);
		this.element = this.shape;
		this.drawTarget = this.target;
	}

	@Override
	void draw() {
		float originX = this.originX;
		float originY = this.originY;
		float width = element.getRawBounds().getWidth();
		float height = element.getRawBounds().getHeight();
		// fold size as a fraction of the width, taken from the first adjust value
		float ratio = 0.17f;
		// With no adjust values the default 0.17 holds, so a width of 100 gives a fold of 17. If
		// the converted first value is 10800, the ratio is 1 - 10800/21600 = 0.5, and a width of
		// 200 gives a fold of 100.
		if (element.adjustments.values.size() > 0) {
			ratio = 1.0f - (AngleMath.toFloat(Integer.valueOf(element.adjustments.values.get(0).getValue())) / 21600.0f);
		}
		FillStyle fill = ShapeTransformer.toFillStyle(element.getSizer());
		float foldSize = ratio * width;
		// The state is saved before the render mode changes, so the restore at the end undoes that
		// mode along with anything changed during drawing.
		GraphicsState savedState = this.drawTarget.saveState();
		this.drawTarget.setRenderMode(4, true);
		Point[] outline = new Point[5];
		Point[] fold = new Point[3];
		// In each case the outline walks the rectangle's corners but replaces the folded corner
		// with the two points that lie foldSize away along its edges. The fold triangle reuses
		// those two points.
		switch (element.zoom) {
			case 1: {
				Point vertex0 = new Point(originX, originY);
				Point vertex1 = new Point(originX + width, originY);
				Point vertex2 = new Point(originX + width, (originY + height) - foldSize);
				Point vertex3 = new Point(originX + width - foldSize, originY + height);
				Point vertex4 = new Point(originX, originY + height);
				// The flap tip sits 0.8 of the fold size in from the cut corner on both axes, so a
				// fold of 20 puts it 16 in from each edge.
				Point innerCorner = new Point(originX + width - (foldSize * 0.8f), (originY + height) - (foldSize * 0.8f));
				outline[0] = vertex0;
				outline[1] = vertex1;
				outline[2] = vertex2;
				outline[3] = vertex3;
				outline[4] = vertex4;
				fold[0] = vertex2;
				fold[1] = vertex3;
				fold[2] = innerCorner;
			}
			break;
			case 2: {
				Point vertex0 = new Point(originX, originY);
				Point vertex1 = new Point((originX + width) - foldSize, originY);
				Point vertex2 = new Point(originX + width, originY + foldSize);
				Point vertex3 = new Point(originX + width, originY + height);
				Point vertex4 = new Point(originX, originY + height);
				Point innerCorner = new Point((originX + width) - (foldSize * 0.8f), originY + (foldSize * 0.8f));
				outline[0] = vertex0;
				outline[1] = vertex1;
				outline[2] = vertex2;
				outline[3] = vertex3;
				outline[4] = vertex4;
				fold[0] = vertex1;
				fold[1] = vertex2;
				fold[2] = innerCorner;
			}
			break;
			case 3: {
				Point vertex0 = new Point(originX + foldSize, originY);
				Point vertex1 = new Point(originX + width, originY);
				Point vertex2 = new Point(originX + width, originY + height);
				Point vertex3 = new Point(originX, originY + height);
				Point vertex4 = new Point(originX, originY + foldSize);
				Point innerCorner = new Point(originX + (foldSize * 0.8f), originY + (foldSize * 0.8f));
				outline[0] = vertex0;
				outline[1] = vertex1;
				outline[2] = vertex2;
				outline[3] = vertex3;
				outline[4] = vertex4;
				fold[0] = vertex0;
				fold[1] = vertex4;
				fold[2] = innerCorner;
			}
			break;
			case 4: {
				Point vertex0 = new Point(originX, originY);
				Point vertex1 = new Point(originX + width, originY);
				Point vertex2 = new Point(originX + width, originY + height);
				Point vertex3 = new Point(originX + foldSize, originY + height);
				Point vertex4 = new Point(originX, (originY + height) - foldSize);
				Point innerCorner = new Point(originX + (foldSize * 0.8f), (originY + height) - (foldSize * 0.8f));
				outline[0] = vertex0;
				outline[1] = vertex1;
				outline[2] = vertex2;
				outline[3] = vertex3;
				outline[4] = vertex4;
				fold[0] = vertex3;
				fold[1] = vertex4;
				fold[2] = innerCorner;
			}
			break;
		}
		// The outline gets its paint first and the flap second, so the flap's shaded paint covers
		// the outline where they overlap.
		if (!element.getTouchHandler().isEmpty()) {
			Path2 path = new Path2();
			path.addPolygon(outline);
			this.drawTarget.fillPolygon(ShapeTransformer.createPaint(element.getTouchHandler(), path),
					outline);
			path = new Path2();
			path.addPolygon(fold);
			this.drawTarget.fillPolygon(ShapeTransformer.createShadedPaint(element.getTouchHandler(), path, 0.8f, 0.0f),
					fold);
		}
		// The sizer's style strokes the outline and then the flap, so the flap's edges are drawn
		// over the outline's.
		if (!element.getSizer().isEmpty()) {
			this.drawTarget.drawPolygon(fill, outline);
			this.drawTarget.drawPolygon(fill, fold);
		}
		// The base content is drawn after the polygons so it appears above them, and before the
		// restore so it uses the same render mode.
		super.drawContent();
		this.drawTarget.restoreState(savedState);
	}
}
