package app.core;

/**
 * GRADIENT_FILL_RECT_H: the colour runs from the rectangle's left edge to its right edge, so the
 * brush's own left-to-right gradient needs no transform.
 */
final class OrderedPairSelector extends AbstractTransform
{
	protected final BoxElement orderedPair(long start, long end, Color2 first, Color2 second)
	{
		float startX = Float.intBitsToFloat((int)start);
		float endX = Float.intBitsToFloat((int)end);
		Rectangle rect = Rectangle.fromFloats(startX, PackedPoint.getY(start), endX, PackedPoint.getY(end));
		// The colour of the vertex on the left starts the gradient, whichever corner it is.
		Color2 left = startX <= endX ? first : second;
		Color2 right = startX <= endX ? second : first;
		return new BoxElement(MathUtil.toBounds(rect), left, right);
	}

	protected final FloatMatrix buildMatrix(Rectangle rect)
	{
		return null;
	}
}
