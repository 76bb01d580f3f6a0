/*
 * Positions a titled element by display mode. Mode 2 places it at the left and mode 3 at the
 * right, both centred vertically in the second rectangle. Mode 1 places it at the bottom and any
 * other mode at the top, both centred horizontally. A locked element measures against the first
 * rectangle, otherwise against its own layout box, and each edge is clamped between 0 and the
 * context dimensions.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.Rectangle;

/**
 * {@link ShapeGeometry3} that positions itself relative to given rectangles
 * depending on its display mode.
 */
final class LabelPlacement extends ShapeGeometry3 {

	LabelPlacement(final Titled element,
				   final RenderContext fgStyle,
				   final Rectangle rect) {
		super(element, fgStyle, rect);
	}
	
	private float maxRight(final Rectangle parent) {
		// The low 32 bits of the packed dimensions, read as a float, give the right limit, less
		// getMinHeight.
		final float right = Float.intBitsToFloat((int) super.getContext().getDimensions()) - super.getMinHeight();
		return Math.min(this.isLocked() ? parent.getMaxX() : super.getLayoutBox().getMaxX() - super.getMinHeight(), right);
	}

	private float minLeft(final Rectangle parent) {
		return Math.max(this.isLocked() ? parent.getMinX() - super.getMinHeight() : super.getLayoutBox().getX(), 0);
	}

	private float maxBottom(final Rectangle parent) {
		// The bottom limit is the high float of the same packed value, less getMinWidth.
		final float bottom = FloatPacker.highFloat(super.getContext().getDimensions()) - super.getMinWidth();
		return Math.min(this.isLocked() ? parent.getMaxY() : super.getLayoutBox().getMaxY() - super.getMinWidth(), bottom);
	}

	private float minTop(final Rectangle parent) {
		return Math.max(this.isLocked() ? parent.getMinY() - super.getMinWidth() : super.getLayoutBox().getMinY(), 0);
	}
	
	private float computeCenterX(final Rectangle parent) {
		return parent.getX() + parent.getWidth() / 2f - super.getMinHeight() / 2f;
	}

	private float computeTopOffset(final Rectangle parent) {
		final float top = parent.getY();
		// Centres vertically but never above the top. For example, top 10, height 20 and
		// getMinWidth 30 give max(10, 5) = 10.
		return Math.max(top, top + (parent.getHeight() - super.getMinWidth()) / 2f);
	}

	/**
	 * Arranges the element relative to the given rectangles depending on the
	 * display mode.
	 */
	@Override
	final void layoutChildren(Rectangle parent, Rectangle para) {
		float x = 0;
		float y = 0;

		switch (this.getDisplayMode()) {
			case 2:
				x = this.minLeft(parent);
				y = this.computeTopOffset(para);
				break;
			case 1:
				x = this.computeCenterX(para);
				y = this.maxBottom(parent);
				break;
			case 3:
				x = this.maxRight(parent);
				y = this.computeTopOffset(para);
				break;
			default:
				x = this.computeCenterX(para);
				y = this.minTop(parent);
		}

		// Only one of the four cases sets each coordinate, so the initial zeros are always
		// overwritten.
		super.setPoint(x, y);
	}

}
