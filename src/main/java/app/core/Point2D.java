/*
 * Abstract two-dimensional point whose shared geometry (distances, equality, hashing, cloning) is
 * written against the abstract getX, getY and setLocation. DoublePoint is the nested concrete form
 * and stores the coordinates in public double fields. Equality and hashing look at coordinates
 * only, so points of different subclasses with the same coordinates are equal.
 */
package app.core;

import java.io.Serializable;

public abstract class Point2D implements Cloneable
{
	protected Point2D()
	{
	}

	public static final class DoublePoint extends Point2D implements Serializable
	{
		public double x;
		public double y;

		public DoublePoint()
		{
		}

		public DoublePoint(double x, double y)
		{
			this.x = x;
			this.y = y;
		}

		@Override
		public final void setLocation(double x, double y)
		{
			this.x = x;
			this.y = y;
		}

		@Override
		public final double getX()
		{
			return this.x;
		}

		@Override
		public final double getY()
		{
			return this.y;
		}

		@Override
		public final String toString()
		{
			return "Point2D.Double[" + this.x + ", " + this.y + "]";
		}
	}

	public abstract void setLocation(double x, double y);

	public abstract double getX();

	public abstract double getY();

	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			// Cannot happen, since the class implements Cloneable; the clone is a shallow field
			// copy.
			throw new InternalError();
		}
	}

	public final double distance(Point2D pt)
	{
		double px = pt.getX();
		double py = pt.getY();
		px -= this.getX();
		py -= this.getY();
		return Math.sqrt(px * px + py * py);
	}

	public final double distanceSq(Point2D pt)
	{
		double px = pt.getX();
		double py = pt.getY();
		px -= this.getX();
		py -= this.getY();
		// Skips the square root, e.g. from (0,0) to (3,4) this gives 25 where distance gives 5.
		return px * px + py * py;
	}

	public final double distance(double px, double py)
	{
		px -= this.getX();
		py -= this.getY();
		return Math.sqrt(px * px + py * py);
	}

	@Override
	public int hashCode()
	{
		// Mixes both coordinates' bit patterns, y scaled by 31, then folds the 64 bits into 32 by
		// XORing the high and low halves.
		long bits = Double.doubleToLongBits(this.getX());
		bits ^= Double.doubleToLongBits(this.getY()) * 31;
		return (((int) bits) ^ ((int) (bits >> 32)));
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Point2D)
		{
			final Point2D p2d = (Point2D) obj;
			// Compares with ==, so a point with a NaN coordinate never equals any point, itself
			// included.
			return (this.getX() == p2d.getX()) && (this.getY() == p2d.getY());
		}
		// Identity comparison, which is always false here since obj cannot be this point.
		return super.equals(obj);
	}
}
