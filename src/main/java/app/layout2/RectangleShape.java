/*
 * Rectangle geometry that keeps a reference frame (an origin plus a scale width and height) beside
 * its current bounds, and derives its transform from the ratio between the two. captureDefaults
 * records the current bounds as the frame. scale and translate move the frame along with the
 * bounds. getTranslationMatrix maps the frame onto the current bounds, and getFullTransform
 * appends the flip matrix. Packed points carry x as the float whose bits are the low 32 bits of
 * the long.
 */
package app.layout2;

import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.PackedPoint;

class RectangleShape extends ShapeGeometry2 {
	private double scaleHeight;
	private double scaleWidth;
	private double originX;
	private double originY;

	private void setPackedOrigin(long n) {
		originX = Float.intBitsToFloat((int)n);
		originY = PackedPoint.getY(n);
	}

	private void copyTo(RectangleShape target) {
		super.copyTo(target);
		target.scaleHeight = scaleHeight;
		target.scaleWidth = scaleWidth;
		target.originX = originX;
		target.originY = originY;
	}

	private long getPackedOrigin() {
		return PackedPoint.pack(((float)originX), ((float)originY));
	}

	private float scaleXValue() {
		// A zero current width or a zero frame width yields scale 1 instead of a division by zero
		// or a zero scale. Example: width 200 over frame width 100 gives 2.
		if(MathUtil.isZero(this.getWidth()) || MathUtil.isZero(this.scaleWidth)) {
			return 1;
		}

		return ((float)(this.getWidth() / this.scaleWidth));
	}

	private float scaleYValue() {
		if(MathUtil.isZero(this.getHeight()) || MathUtil.isZero(this.scaleHeight)) {
			return 1;
		}

		return ((float)(this.getHeight() / this.scaleHeight));
	}

	@Override
	final void scale(double factorX, double factorY) {
		super.scale(factorX, factorY);
		FloatMatrix matrix = new FloatMatrix();
		// The matrix translates by the negated center, scales, then translates back, so the origin
		// moves as if scaled about the center read after super.scale.
		long center = this.getCenter();
		int order = 1;
		int centerXBits = (int)center;
		matrix.translate(-Float.intBitsToFloat(centerXBits), -PackedPoint.getY(center), order);
		matrix.scale(((float)factorX), ((float)factorY), order);
		matrix.translate(Float.intBitsToFloat(centerXBits), PackedPoint.getY(center), order);
		this.setPackedOrigin(matrix.mapPackedPoint(this.getPackedOrigin()));
		// The frame size is multiplied by the same factors that were passed to super.scale for the
		// bounds.
		this.scaleWidth *= factorX;
		this.scaleHeight *= factorY;
	}

	final void setOriginY(double value) {
		this.originY = value;
	}

	final void setOriginX(double value) {
		this.originX = value;
	}

	final void setScaleHeight(double value) {
		this.scaleHeight = value;
	}

	final void setScaleWidth(double value) {
		this.scaleWidth = value;
	}

	final double getOriginY() {
		return this.originY;
	}

	final double getOriginX() {
		return this.originX;
	}

	final double getScaleHeight() {
		return this.scaleHeight;
	}

	final double getScaleWidth() {
		return this.scaleWidth;
	}

	final void captureDefaults() {
		this.scaleWidth = this.getWidth();
		this.scaleHeight = this.getHeight();
		this.originX = this.getLeft();
		this.originY = this.getTop();
	}

	final long centerPacked() {
		// A zero frame dimension falls back to the current size, so the center is still usable
		// while the frame fields are unset.
		double width = this.scaleWidth == 0 ? this.getWidth() : this.scaleWidth;
		double height = this.scaleHeight == 0 ? this.getHeight() : this.scaleHeight;
		return PackedPoint.pack(((float)(this.originX + width / 2)), ((float)(this.originY + height / 2)));
	}

	/**
	 * Moves the frame's center to the origin, applies the given scale, then moves it to the
	 * shape's current center.
	 */
	final FloatMatrix buildCenterMatrix(double scaleX, double scaleY) {
		FloatMatrix matrix = new FloatMatrix();
		long origin = this.centerPacked();
		long center = this.getCenter();
		matrix.translate(-Float.intBitsToFloat(((int)origin)), -PackedPoint.getY(origin), 1);
		matrix.scale(((float)scaleX), ((float)scaleY), 1);
		matrix.translate(Float.intBitsToFloat(((int)center)), PackedPoint.getY(center), 1);
		return matrix;
	}

	@Override
	final void translate(float dx, float dy) {
		super.translate(dx, dy);
		this.originX += ((double)dx);
		this.originY += ((double)dy);
	}

	@Override
	final ShapeGeometry2 copy() {
		RectangleShape result = new RectangleShape();
		this.copyTo(result);
		return result;
	}

	@Override
	final FloatMatrix getTranslationMatrix() {
		float scaleY = this.scaleYValue();
		float scaleX = this.scaleXValue();
		// The offset makes scale times origin plus offset equal the current top-left. Example:
		// left 30, origin x 10 and scale 2 give an offset of 30 - 20 = 10, so 2 * 10 + 10 = 30.
		float offsetX = ((float)(this.getLeft() - scaleX * this.originX));
		float offsetY = ((float)(this.getTop() - scaleY * this.originY));
		return new FloatMatrix(scaleX, 0, 0, scaleY, offsetX, offsetY);
	}

	@Override
	final FloatMatrix getFullTransform() {
		FloatMatrix matrix = this.getTranslationMatrix();
		matrix.concat(this.getFlipMatrix(), 1);
		return matrix;
	}

	@Override
	final float getScaleX() {
		return this.scaleYValue();
	}

	@Override
	final float getScaleY() {
		return this.scaleXValue();
	}
}
