/*
 * Holds four corner points of a quadrilateral, each packed in a long with x stored as float bits
 * in the low 32 bits and y read through PackedPoint.getY. The constructor fixes a center, shrink
 * pulls every corner toward it, and toRect turns the corners into a rectangle.
 */
package app.layout2;

import app.core.PackedPoint;
import app.core.Rectangle;

final class QuadBounds
{
	public QuadBounds(long left, long top, long right, long bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// The center is the midpoint of left and right only, and shrink never updates it, so
		// repeated shrinks all pull toward this one point.
		this.center = PackedPoint.pack((Float.intBitsToFloat((int) left) + Float.intBitsToFloat((int) this.right)) / 2f, (PackedPoint.getY(this.left) + PackedPoint.getY(this.right)) / 2f);
	}

	// Moves a packed corner toward the center by the given fraction.
	private long shrinkToward(long corner, float factor)
	{
		// Each coordinate becomes corner - (corner - center) * factor: x 10, center x 4 and factor
		// 0.25 give 10 - 6 * 0.25 = 8.5.
		return PackedPoint.pack(Float.intBitsToFloat((int) corner) - (Float.intBitsToFloat((int) corner) - Float.intBitsToFloat((int) this.center)) * factor, PackedPoint.getY(corner) - (PackedPoint.getY(corner) - PackedPoint.getY(this.center)) * factor);
	}

	public final void shrink(float scalePart)
	{
		this.left = this.shrinkToward(this.left, scalePart);
		this.top = this.shrinkToward(this.top, scalePart);
		this.right = this.shrinkToward(this.right, scalePart);
		this.bottom = this.shrinkToward(this.bottom, scalePart);
	}

	public final long[] toArray()
	{
		return new long[]
		{
			this.left,
			this.top,
			this.right,
			this.bottom
		};
	}

	public final Rectangle toRect()
	{
		// The values passed are averages of corner pairs: x of left and top, y of left and bottom,
		// x of bottom and right, y of top and right.
		return Rectangle.of((Float.intBitsToFloat((int) this.left) + Float.intBitsToFloat((int) this.top)) / 2f, (PackedPoint.getY(this.left) + PackedPoint.getY(this.bottom)) / 2f, (Float.intBitsToFloat((int) this.bottom) + Float.intBitsToFloat((int) this.right)) / 2f, (PackedPoint.getY(this.top) + PackedPoint.getY(this.right)) / 2f);
	}

	public final long getLeft()
	{
		return this.left;
	}

	public final long getTop()
	{
		return this.top;
	}

	public final long getRight()
	{
		return this.right;
	}

	public final long getBottom()
	{
		return this.bottom;
	}

	public final long getCenter()
	{
		return this.center;
	}

	private long left = 0L;

	private long top = 0L;

	private long right = 0L;

	private long bottom = 0L;

	private long center = 0L;
}
