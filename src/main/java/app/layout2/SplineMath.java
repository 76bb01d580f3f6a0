/*
 * Turns a polyline of knots into cubic Bezier form with two control points between neighbouring
 * knots. Each knot is packed in a long, with x the float in the low 32 bits and y read by
 * PackedPoint.getY. For anchored input, smooth runs interpolate, which solves a tridiagonal system
 * per axis for the first control points, then reflectKnots for the second ones, then interleave.
 * Other input goes to expand, which places control points from each knot's neighbours.
 */
package app.layout2;

import app.core.PackedPoint;

final class SplineMath
{
	private static long[] subdivide(long[] path)
	{
		long[] result;
		// Builds the right-hand side of the control-point system: P0 + 2P1 first, 4Pi + 2Pi+1
		// inside, and (8Pn-1 + Pn)/2 last, one entry per segment.
		int new_count = path.length - 1;
		result = new long[new_count];

		for (int i = 1; i < new_count - 1; i++)
		{
			result[i] = PackedPoint.pack(
				Float.intBitsToFloat((int) path[i]) * 4 + Float.intBitsToFloat((int) path[i + 1]) * 2,
				PackedPoint.getY(path[i]) * 4 + PackedPoint.getY(path[i + 1]) * 2
			);
		}

		result[0] = PackedPoint.pack(
			Float.intBitsToFloat((int) path[0]) + Float.intBitsToFloat((int) path[1]) * 2,
			PackedPoint.getY(path[0]) + PackedPoint.getY(path[1]) * 2
		);

		result[new_count - 1] = PackedPoint.pack(
			(Float.intBitsToFloat((int) path[new_count - 1]) * 8 + Float.intBitsToFloat((int) path[new_count])) / 2,
			(PackedPoint.getY(path[new_count - 1]) * 8 + PackedPoint.getY(path[new_count])) / 2
		);

		return result;
	}

	private static long[] interpolate(long[] path)
	{
		long[] result;
		int i;

		int new_count = path.length - 1;
		result = new long[new_count];

		// With one segment the first control point sits a third of the way along, so x 0 and 3
		// give 1.
		if (new_count == 1)
		{
			result[0] = PackedPoint.pack(
				(Float.intBitsToFloat((int) path[0]) * 2 + Float.intBitsToFloat((int) path[1])) / 3,
				(PackedPoint.getY(path[0]) * 2 + PackedPoint.getY(path[1])) / 3
			);
		}
		else
		{
			long[] values = subdivide(path);

			float[] x_values = new float[values.length];
			float[] y_values = new float[values.length];

			for (i = 0; i < values.length; i++)
			{
				x_values[i] = Float.intBitsToFloat((int) values[i]);
				y_values[i] = PackedPoint.getY(values[i]);
			}

			// Each axis is solved on its own; for x knots 0, 1, 2 the right-hand side is 2 and 5,
			// which solves to 1/3 and 4/3.
			x_values = solveTridiagonal(x_values);
			y_values = solveTridiagonal(y_values);

			for (i = 0; i < new_count; i++)
			{
				result[i] = PackedPoint.pack(x_values[i], y_values[i]);
			}
		}
		return result;
	}

	private static long[] refine(long[] path)
	{
		long[] z = interpolate(path);
		long[] r = reflectKnots(path, z);
		return interleave(path, z, r);
	}

	private static long[] expand(long[] path)
	{
		long[] result = new long[path.length * 3 - 2];

		for (int i = 0; i < path.length; i++)
		{
			long knot0 = previousKnot(path, i);
			long knot1 = path[i];
			long knot2 = nextKnot(path, i);

			long[] p = controlPoints(knot0, knot1, knot2);

			if (i == 0)
			{
				// The first knot keeps only its outgoing control point and the last only its
				// incoming one, so the layout matches interleave's.
				result[i] = knot1;
				result[i + 1] = p[1];
			}
			else if (i == path.length - 1)
			{
				result[i * 3 - 1] = p[0];
				result[i * 3] = knot1;
			}
			else
			{
				result[i * 3 - 1] = p[0];
				result[i * 3] = knot1;
				result[i * 3 + 1] = p[1];
			}
		}

		return result;
	}

	// Forward sweep followed by back substitution.
	private static float[] solveTridiagonal(float[] AD)
	{
		int n = AD.length;
		float[] X = new float[n];

		// The matrix has 1 off the diagonal and 2, 4 … 4, 3.5 on it; c keeps the sweep factors the
		// second loop uses to substitute back from the last unknown.
		float b = 2.0f;
		float[] c = new float[n];
		X[0] = AD[0] / b;

		for (int i = 1; i < n; i++)
		{
			c[i] = 1.0f / b;
			b = (i < n - 1 ? 4.0f : 3.5f) - c[i];
			X[i] = (AD[i] - X[i - 1]) / b;
		}

		for (int i = 1; i < n; i++)
		{
			X[n - i - 1] -= c[n - i] * X[n - i];
		}
		return X;
	}

	private static long[] controlPoints(long knot0, long knot1, long knot2)
	{
		double l1 = Math.sqrt(Math.pow(Float.intBitsToFloat((int) knot1) - Float.intBitsToFloat((int) knot0), 2) + Math.pow(PackedPoint.getY(knot1) - PackedPoint.getY(knot0), 2));
		double l2 = Math.sqrt(Math.pow(Float.intBitsToFloat((int) knot2) - Float.intBitsToFloat((int) knot1), 2) + Math.pow(PackedPoint.getY(knot2) - PackedPoint.getY(knot1), 2));

		// Control points sit along the chord from knot0 to knot2, on either side of knot1, at 0.35
		// of it split by the two segment lengths; for evenly spaced x 0, 1, 2 they land at 0.65
		// and 1.35.
		double d1 = -0.35 * l1 / (l1 + l2);
		double d2 = 0.35 * l2 / (l1 + l2);

		float cp1X = extrapolate(Float.intBitsToFloat((int) knot1), Float.intBitsToFloat((int) knot0), Float.intBitsToFloat((int) knot2), d1);
		float cp1Y = extrapolate(PackedPoint.getY(knot1), PackedPoint.getY(knot0), PackedPoint.getY(knot2), d1);
		float cp2X = extrapolate(Float.intBitsToFloat((int) knot1), Float.intBitsToFloat((int) knot0), Float.intBitsToFloat((int) knot2), d2);
		float cp2Y = extrapolate(PackedPoint.getY(knot1), PackedPoint.getY(knot0), PackedPoint.getY(knot2), d2);

		return new long[] { PackedPoint.pack(cp1X, cp1Y), PackedPoint.pack(cp2X, cp2Y) };
	}

	private static long nextKnot(long[] path, int i)
	{
		if (i < 0 || i >= path.length)
			throw new IllegalArgumentException("Index is out of rage.\r\nParameter name: index");

		if (i < path.length - 1)
			return path[i + 1];

		// Past the last knot a point is made with InterpolatedPoint.atX, at an x as far beyond
		// knot1 as knot0 lies before it.
		long knot1 = path[i];
		long knot0 = previousKnot(path, i);
		return InterpolatedPoint.atX(knot0, knot1, Float.intBitsToFloat((int) knot1) + (Float.intBitsToFloat((int) knot1) - Float.intBitsToFloat((int) knot0)));
	}

	private static long previousKnot(long[] path, int i)
	{
		if (i < 0 || i >= path.length)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");

		if (i > 0)
			return path[i - 1];

		// previousKnot and nextKnot call each other only at the ends, so the path needs at least
		// two knots; smooth returns shorter paths before reaching here.
		long knot0 = path[i];
		long knot1 = nextKnot(path, i);
		return InterpolatedPoint.atX(knot0, knot1, Float.intBitsToFloat((int) knot0) - (Float.intBitsToFloat((int) knot1) - Float.intBitsToFloat((int) knot0)));
	}

	// Returns the knots with two control points between each pair of neighbours.
	static long[] smooth(long[] path, boolean anchored)
	{
		java.util.Objects.requireNonNull(path, "knots");
		// Fewer than two knots leave nothing to join, so the array itself is returned.
		if (path.length < 2)
			return path;
		else if (anchored)
			return refine(path);
		else
			return expand(path);
	}

	private static float extrapolate(float pt, float pt0, float pt1, double d)
	{
		float result;
		result = (float) (pt + d * (pt1 - pt0));
		// NaN arises when both segment lengths are zero and d is 0/0; the neighbour coordinate is
		// used then.
		if (Float.isNaN(result))
			return pt0;
		else
			return result;
	}

	private static long[] reflectKnots(long[] path, long[] z)
	{
		long[] result = new long[z.length];

		if (z.length == 1)
		{
			result[0] = PackedPoint.pack(
				Float.intBitsToFloat((int) z[0]) * 2 - Float.intBitsToFloat((int) path[0]),
				PackedPoint.getY(z[0]) * 2 - PackedPoint.getY(path[0])
			);
		}
		else
		{
			for (int i = 0; i < z.length; i++)
			{
				float newX;
				float newY;

				// A second control point mirrors the next segment's first one about the shared
				// knot, 2Pi+1 - zi+1; the last segment takes the midpoint of its end knot and
				// first control point instead. Continuing x 0, 1, 2 gives 2/3 and 5/3.
				if (i < z.length - 1)
				{
					newX = Float.intBitsToFloat((int) path[i + 1]) * 2 - Float.intBitsToFloat((int) z[i + 1]);
					newY = PackedPoint.getY(path[i + 1]) * 2 - PackedPoint.getY(z[i + 1]);
				}
				else
				{
					newX = (Float.intBitsToFloat((int) path[z.length]) + Float.intBitsToFloat((int) z[z.length - 1])) / 2;
					newY = (PackedPoint.getY(path[z.length]) + PackedPoint.getY(z[z.length - 1])) / 2;
				}

				result[i] = PackedPoint.pack(newX, newY);
			}
		}

		return result;
	}

	private static long[] interleave(long[] path, long[] z, long[] r)
	{
		int new_size = path.length * 3 - 2;
		long[] result = new long[new_size];

		for (int i = 0; i < path.length; i++)
		{
			int index = i * 3;
			result[index] = path[i];

			// Output runs knot, control, control, knot and so on, 3n - 2 long; the last knot has
			// no controls after it.
			if (index + 1 < new_size)
			{
				result[index + 1] = z[i];
				result[index + 2] = r[i];
			}
		}
		return result;
	}
}
