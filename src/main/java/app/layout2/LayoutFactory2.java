/*
 * Shape renderer of mode 1 that supplies a TransformFilter for fills, a ShapeStyleHandler for
 * strokes, and a TableListener built with false and the source's mode for transforms.
 */
package app.layout2;

import app.core.Point3;
import app.core.Vector3;

final class LayoutFactory2 extends ShapeRenderer4 {
	@Override
	protected final PathTransformer createFill() {
		return new TransformFilter();
	}

	@Override
	protected final ShapeRenderer3 createStroke() {
		return new ShapeStyleHandler();
	}

	@Override
	protected final TableListener createTransform(Vector3 vector, Point3 point) {
		return new TableListener(false, vector, point, source.getMode());
	}

	LayoutFactory2(LayoutSettings2 settings) {
		super(settings, 1);
	}
}
