/*
 * Holds the four float edges of a rectangle as plain mutable fields and renders them as a labelled
 * list in toString.
 */
package app.layout2;

import app.core.StringUtils2;

final class Bounds2
{
	float left;
	float top;
	float right;
	float bottom;

	Bounds2(float left, float top, float right, float bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	@Override
	public final String toString()
	{
		return StringUtils2.format("left:{0}, top:{1}, right:{2}, bottom:{3}", left, top, right, bottom);
	}
}
