/*
 * Converts between a shape's stored bounds and an unrotated box. Shapes turned sideways have width
 * and height swapped about their center, both when written and when read. Corner input is ordered
 * and scaled before being written.
 */
package app.layout2;

final class ShapeBounds {
	double left;
	double top;
	double width;
	double height;

	private ShapeBounds(double left, double top, double width, double height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	// Angles in [45, 135) and [225, 315) count as sideways.
	static boolean isSideways(double angle) {
		// Java's % keeps the sign, so -90 stays -90 and then becomes 270, which is sideways; NaN
		// fails every range and reaches the exception.
		double normalized = angle % 360.0;
		if (normalized < 0.0) {
			normalized += 360.0;
		}
		if (normalized >= 0.0 && normalized < 45.0) {
			return false;
		}
		if (normalized >= 45.0 && normalized < 135.0) {
			return true;
		}
		if (normalized >= 135.0 && normalized < 225.0) {
			return false;
		}
		if (normalized >= 225.0 && normalized < 315.0) {
			return true;
		}
		if (normalized >= 315.0) {
			return false;
		}
		throw new IllegalStateException("Unexpected angle.");
	}

	static void setFlippedBounds(ShapeBase shape, double left, double top, double width, double height) {
		ShapeBounds bounds = new ShapeBounds(left, top, width, height);
		if (ShapeBounds.isSideways(shape.getRotation())) {
			bounds.mirror();
		}
		shape.setLeft(bounds.left);
		shape.setTop(bounds.top);
		shape.setHeightRaw(bounds.width);
		shape.setHeightNoScale(bounds.height);
	}

	// Orders the corner coordinates and scales them down by 20.
	static void setBoundsFromCorners(ShapeBase shape, double x1, double x2, double y1, double y2) {
		double right1;
		double bottom1;
		double left;
		double top;
		// Corners may come in either order: x1 400 and x2 200 give left 200 and width 200, which
		// are written as 10 and 10.
		if (x1 > x2) {
			left = x2;
			right1 = x1;
		} else {
			left = x1;
			right1 = x2;
		}
		if (y1 > y2) {
			top = y2;
			bottom1 = y1;
		} else {
			top = y1;
			bottom1 = y2;
		}
		ShapeBounds.setFlippedBounds(shape, left / 20.0, top / 20.0, (right1 - left) / 20.0, (bottom1 - top) / 20.0);
	}

	// Swaps width and height while keeping the center in place.
	private void mirror() {
		// Left 0, width 100 and height 40 become left 30, top shifted by -30, width 40 and height
		// 100. The center x stays at 50, and mirroring twice restores the original box.
		double oldLeft = this.left;
		double oldWidth = this.width;
		double oldHeight = this.height;
		this.left = oldLeft + (oldWidth - oldHeight) / 2.0;
		this.top += (oldHeight - oldWidth) / 2.0;
		this.width = oldHeight;
		this.height = oldWidth;
	}

	static ShapeBounds readBounds(ShapeBase shape) {
		ShapeBounds bounds = new ShapeBounds(shape.getLeft(), shape.getTop(), shape.getWidth(), shape.getHeight());
		if (ShapeBounds.isSideways(shape.getRotation())) {
			bounds.mirror();
		}
		return bounds;
	}
}
