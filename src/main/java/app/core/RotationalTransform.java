/*
 * Transform pair whose coordinates come from packed longs, where the low 32 bits hold the x
 * float's raw bits and PackedPoint.getY reads y. orderedPair builds a box with its two colours
 * ordered by the sign of the rectangle's width, and buildMatrix maps a rectangle into a rotated
 * frame.
 */
package app.core;

final class RotationalTransform extends AbstractTransform
{
	protected final BoxElement orderedPair(long start, long end, Color2 first, Color2 second)
	{
		Rectangle rect = Rectangle.fromFloats(Float.intBitsToFloat((int)start), PackedPoint.getY(start), Float.intBitsToFloat((int)end), PackedPoint.getY(end));
		// For example, with a start x of 5 and an end x of 2 the width is not positive, so second
		// becomes the fore colour and first the back colour.
		Color2 fore = rect.getWidth() > 0.0F ? first : second;
		Color2 back = rect.getWidth() > 0.0F ? second : first;
		return new BoxElement(MathUtil.toBounds(rect), fore, back);
	}

	protected final FloatMatrix buildMatrix(Rectangle rect)
	{
		FloatMatrix matrix = new FloatMatrix();
		// Moves the origin to zero, rotates by 90 degrees, shifts by the width, and scales by
		// height/width and width/height before moving back. A rect 4 wide and 2 tall is scaled by
		// 0.5 and 2.
		matrix.translate(-Float.intBitsToFloat((int)rect.getPackedOrigin()), -PackedPoint.getY(rect.getPackedOrigin()), 1);
		matrix.rotate(90.0F, 1);
		matrix.translate(rect.getWidth(), 0.0F, 1);
		matrix.scale(rect.getHeight() / rect.getWidth(), rect.getWidth() / rect.getHeight(), 1);
		matrix.translate(Float.intBitsToFloat((int)rect.getPackedOrigin()), PackedPoint.getY(rect.getPackedOrigin()), 1);
		return matrix;
	}
}
