/*
 * Geometry helpers for Shape4 polygons whose points are packed longs, with x in the low 32 bits
 * and y in the high 32 bits. buffer grows a shape by separate amounts per side. Points and
 * two-point lines go to offsetPolygon, which replaces each vertex with offset points chosen from
 * edge angles. Larger polygons go to inflateRectangle, which moves edges one side at a time
 * through shiftEdges. intersectPaths runs both shapes through PolygonClipper and converts any
 * result back, and intersects only tests that result for null.
 */
package app.layout2;

import app.core.DefaultSequence;
import app.core.LongPoint;
import app.core.PointPacker;
import app.core.LongList;
import app.core.PolygonClipper;
import app.core.VfCollection;

final class RegionGeometry
{
	/**
	 * Both angles are first shifted by boundary. The result is true when angle is positive and
	 * testAngle is negative, or when neither of those opposite-sign cases applies and angle is
	 * smaller. A zero on either side gives false. Example with boundary 90: angles 100 and 200
	 * become 10 and 110, and since 10 < 110 the result is true.
	 */
	private static boolean isAngleBetween(double angle, double testAngle, double boundary)
	{
		angle -= boundary;
		testAngle -= boundary;
		boolean result = false;
		if (angle != 0 && testAngle != 0)
		{
			if (angle > 0 && testAngle < 0)
			{
				result = true;
			}
			else if (testAngle > 0 && angle < 0)
			{
				result = false;
			}
			else if (angle < testAngle)
			{
				result = true;
			}
		}
		return result;
	}

	private static Shape4[] toPolygonArray(DefaultSequence polys)
	{
		int n = polys.getCount();
		Shape4[] res = new Shape4[n];
		for (int i = 0; i < n; i++)
		{
			res[i] = toPointSequence(polys.get(i));
		}
		return res;
	}

	/**
	 * Each long is cast to int for x and shifted right by 32 for y.
	 */
	private static VfCollection toPointList(Shape4 poly)
	{
		VfCollection res = new VfCollection();
		for (long pt : poly.toLongArray())
		{
			res.add(new LongPoint((int)pt, (int)(pt >> 32)));
		}
		return res;
	}

	/**
	 * The reverse of toPointList: LongPoint coordinates are narrowed to int before they are
	 * packed.
	 */
	private static Shape4 toPointSequence(VfCollection pts)
	{
		int n = pts.getCount();
		long[] res = new long[n];
		for (int i = 0; i < n; i++)
		{
			res[i] = PointPacker.pack((int)((LongPoint)pts.get(i)).x, (int)((LongPoint)pts.get(i)).y);
		}
		return new Shape4(res);
	}

	/**
	 * For each vertex pt2, the incoming edge from pt1 and, for longer shapes, the next edge to pt3
	 * set four side flags. The branches below then emit one to four offset points around pt2. An
	 * empty shape is returned as it is.
	 */
	private static Shape4 offsetPolygon(Shape4 poly, int left, int top, int right, int bottom)
	{
		poly.getPointCount();
		long[] polyPoints = poly.toLongArray();
		if (polyPoints.length == 0)
		{
			return poly;
		}
		LongList np = new LongList();
		int c = polyPoints.length;
		for (int i = 0; i < c; i++)
		{
			long pt1 = polyPoints[i];
			long pt2 = polyPoints[(i + 1) % c];
			double alfa = 0;
			double beta = 0;
			boolean notLineLeft = true;
			boolean notLineRight = true;
			boolean notLineTop = true;
			boolean notLineBottom = true;
			// With a single point c is 1, so all flags stay true and alfa stays 0. The output is
			// then four points in the order right, bottom, left, top.
			if (c > 1)
			{
				int x1 = (int)pt1;
				int x2 = (int)pt2;
				int y1 = (int)(pt1 >> 32);
				int y2 = (int)(pt2 >> 32);

				// alfa is the direction of the vector from pt2 back to pt1.
				alfa = angle(x1 - x2, y1 - y2);
				// In a two-point line only vertical or horizontal segments clear flags. For
				// example, (0,10) to (0,0) gives notLineTop true and notLineBottom false. A
				// slanted line keeps all four flags.
				if (c == 2)
				{
					// handle line case
					if (x1 == x2) // vertical lines
					{
						notLineTop = y2 < y1;
						notLineBottom = !notLineTop;
					}
					else if (y1 == y2) // horizontal lines
					{
						notLineLeft = x2 < x1;
						notLineRight = !notLineLeft;
					}
				}
				else
				{
					long pt3 = polyPoints[(i + 2) % c];
					if (c > 2) // angle of the following edge
					{
						beta = angle((int)pt3 - x2, (int)(pt3 >> 32) - y2);
					}
					else
					{
						beta = angle(x2 - x1, y2 - y1);
					}

					// Each flag is true when the edge angle pair falls on the open side of that
					// axis direction, as decided by isAngleBetween with boundary 180, 90, 0 or
					// 270.
					notLineLeft = isAngleBetween(alfa, beta, 180);
					notLineTop = isAngleBetween(alfa, beta, 90);
					notLineRight = isAngleBetween(alfa, beta, 0);
					notLineBottom = isAngleBetween(alfa, beta, 270);
				}
			}

			int x = (int)pt2;
			int y = (int)(pt2 >> 32);
			if (notLineLeft)
			{
				if (notLineTop)
				{
					if (notLineRight)
					{
						if (notLineBottom)
						{
							// With every side open, the four offsets start from the side matching
							// alfa's quadrant. For example, alfa 100 starts at top, then right,
							// bottom and left.
							if (alfa < 90.0)
							{
								np.add(PointPacker.pack(x + right, y)); // right
								np.add(PointPacker.pack(x, y + bottom)); // bottom
								np.add(PointPacker.pack(x - left, y)); // left
								np.add(PointPacker.pack(x, y - top)); // top
							}
							else if (alfa < 180.0)
							{
								np.add(PointPacker.pack(x, y - top)); // top
								np.add(PointPacker.pack(x + right, y)); // right
								np.add(PointPacker.pack(x, y + bottom)); // bottom
								np.add(PointPacker.pack(x - left, y)); // left

							}
							else if (alfa < 270.0)
							{
								np.add(PointPacker.pack(x - left, y)); // left
								np.add(PointPacker.pack(x, y - top)); // top
								np.add(PointPacker.pack(x + right, y)); // right
								np.add(PointPacker.pack(x, y + bottom)); // bottom
							}
							else
							{
								np.add(PointPacker.pack(x, y + bottom)); // bottom
								np.add(PointPacker.pack(x - left, y)); // left
								np.add(PointPacker.pack(x, y - top)); // top
								np.add(PointPacker.pack(x + right, y)); // right
							}
						}
						else
						{
							np.add(PointPacker.pack(x - left, y - top)); // left, top
							np.add(PointPacker.pack(x + right, y - top)); // right, top
						}
					}
					else if (notLineBottom)
					{
						np.add(PointPacker.pack(x - left, y + bottom)); // left, bottom
						np.add(PointPacker.pack(x - left, y - top)); // left, top
					}
					else
					{
						np.add(PointPacker.pack(x - left, y - top)); // left, top
					}
				}
				else if (notLineRight)
				{
					if (notLineBottom)
					{
						np.add(PointPacker.pack(x + right, y + bottom)); // right, bottom
						np.add(PointPacker.pack(x - left, y + bottom)); // left, bottom
					}
					else
					{
						// Left and right open with top and bottom closed has no point layout here
						// and raises IllegalStateException, as does top and bottom open without
						// left or right below.
						throw new IllegalStateException();
					}
				}
				else if (notLineBottom)
				{
					np.add(PointPacker.pack(x - left, y + bottom)); // left, bottom
				}
				else
				{
					np.add(PointPacker.pack(x - left, y)); // left
				}
			}
			else if (notLineTop)
			{
				if (notLineRight)
				{
					if (notLineBottom)
					{
						np.add(PointPacker.pack(x + right, y - top)); // right, top
						np.add(PointPacker.pack(x + right, y + bottom)); // right, bottom
					}
					else
					{
						np.add(PointPacker.pack(x + right, y - top)); // right, top
					}
				}
				else if (notLineBottom)
				{
					throw new IllegalStateException();
				}
				else
				{
					np.add(PointPacker.pack(x, y - top)); // top
				}
			}
			else if (notLineRight)
			{
				if (notLineBottom)
				{
					np.add(PointPacker.pack(x + right, y + bottom)); // right, bottom
				}
				else
				{
					np.add(PointPacker.pack(x + right, y)); // right
				}
			}
			else if (notLineBottom)
			{
				np.add(PointPacker.pack(x, y + bottom)); // bottom
			}
			else // no side to offset: keep the point
			{
				np.add(pt2);
			}

		}

		return new Shape4(np);
	}

	/**
	 * Starts from a copy made with translate(0, 0) and shifts edges only for sides whose amount is
	 * positive. Left and top are passed negated, so those edges move toward smaller coordinates.
	 */
	private static Shape4 inflateRectangle(Shape4 poly, int left, int top, int right, int bottom)
	{
		poly.toLongArray();
		Shape4 res = poly.translate(0, 0);
		if (left > 0)
		{
			res = shiftEdges(res, -left, true);
		}
		if (right > 0)
		{
			res = shiftEdges(res, right, true);
		}
		if (top > 0)
		{
			res = shiftEdges(res, -top, false);
		}
		if (bottom > 0)
		{
			res = shiftEdges(res, bottom, false);
		}
		return res;
	}

	public static boolean intersects(Shape4 poly1, Shape4 poly2)
	{
		return intersectPaths(poly1, poly2) != null;
	}

	/**
	 * Moves every packed point by dx and dy in int arithmetic, where overflow wraps.
	 */
	static Shape4 translate(Shape4 poly, int dx, int dy)
	{
		long[] pts = poly.toLongArray();
		for (int i = 0; i < pts.length; i++)
		{
			int x = (int)pts[i];
			int y = (int)(pts[i] >> 32);
			pts[i] = PointPacker.pack(x + dx, y + dy);
		}
		return new Shape4(pts);
	}

	/**
	 * Shapes with fewer than three points are offset point by point; all others are inflated edge
	 * by edge.
	 */
	static Shape4 buffer(Shape4 poly, int left, int top, int right, int bottom)
	{
		if (poly.getPointCount() < 3)
		{
			return offsetPolygon(poly, left, top, right, bottom); // point or line case
		}
		else
		{
			return inflateRectangle(poly, left, top, right, bottom);
		}
	}

	/**
	 * The axis and the sign of dx pick the side: on the vertical axis a negative dx gives 'l' and
	 * a positive one 'r', otherwise 't' or 'b'. A zero dx returns poly unchanged. Output points
	 * are written per edge, so shared vertices can appear twice.
	 */
	private static Shape4 shiftEdges(Shape4 poly, int dx, boolean vertical)
	{
		if (dx == 0)
		{
			return poly;
		}
		char clipType = 'l'; //left
		if (vertical)
		{
			if (dx >= 0)
			{
				clipType = 'r'; //right
			}
		}
		else
		{
			if (dx >= 0)
			{
				clipType = 'b'; //'bottom';
			}
			else
			{
				clipType = 't'; //'top';
			}
		}
		long[] pts = poly.toLongArray();
		LongList newPts = new LongList();
		for (int i = 0; i < pts.length; i++)
		{
			long p1 = pts[i];
			long p2 = pts[(i + 1) % pts.length];
			// An edge facing the chosen side is moved by dx along x (vertical) or y. An edge that
			// has no extent along the other axis is dropped, and every other edge is copied
			// unchanged as its two endpoints.
			if (isBeyond(p1, p2, clipType))
			{
				if (vertical)
				{
					int y1 = (int)(p1 >> 32);
					int y2 = (int)(p2 >> 32);
					if (y1 == y2)
					{
						continue;
					}
					long newP1 = PointPacker.pack((int)p1 + dx, y1);
					long newP2 = PointPacker.pack((int)p2 + dx, y2);
					newPts.add(newP1);
					newPts.add(newP2);
				}
				else
				{
					int x1 = (int)p1;
					int x2 = (int)p2;
					if (x1 == x2)
					{
						continue;
					}
					long newP1 = PointPacker.pack(x1, (int)(p1 >> 32) + dx);
					long newP2 = PointPacker.pack(x2, (int)(p2 >> 32) + dx);
					newPts.add(newP1);
					newPts.add(newP2);
				}
			}
			else
			{
				newPts.add(PointPacker.pack((int)p1, (int)(p1 >> 32)));
				newPts.add(PointPacker.pack((int)p2, (int)(p2 >> 32)));
			}
		}
		return new Shape4(newPts);
	}

	/**
	 * For 'l' and 'r' the edge is classed by comparing the y values of its endpoints, and for 't'
	 * and 'b' by comparing the x values. For example, (0,0) to (0,10) counts for 'r' because y
	 * grows. Any other character throws IllegalArgumentException.
	 */
	private static boolean isBeyond(long p1, long p2, char direction)
	{
		boolean result;
		switch (direction)
		{
			case 'l': // left
				{
					result = (int)(p2 >> 32) < (int)(p1 >> 32);
					break;
				}
			case 'r': // right
				{
					result = (int)(p2 >> 32) > (int)(p1 >> 32);
					break;
				}
			case 't': // top
				{
					result = (int)p2 > (int)p1;
					break;
				}
			case 'b': // bottom
				{
					result = (int)p2 < (int)p1;
					break;
				}
			default:
				{
					throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: direction");
				}
		}
		return result;
	}

	/**
	 * The first shape is added as path type 0 and the second as type 1. When the clipper yields no
	 * polygon the result is null, not an empty array, and intersects depends on this.
	 */
	public static Shape4[] intersectPaths(Shape4 poly1, Shape4 poly2)
	{
		VfCollection arr1 = toPointList(poly1);
		VfCollection arr2 = toPointList(poly2);
		DefaultSequence polys = new DefaultSequence();
		{
			PolygonClipper pc = new PolygonClipper();
			pc.addPath(arr1, 0, true);
			pc.addPath(arr2, 1, true);
			pc.execute(0, polys, 0);
		}
		if (polys.getCount() > 0)
		{
			return toPolygonArray(polys);
		}
		return null;
	}

	/**
	 * Axis directions map exactly: positive x gives 0, negative x 180, positive y 270 and negative
	 * y 90. Elsewhere, with a, b and c all 1, d becomes 90·|y|/sqrt(x²+y²), and this is placed in
	 * the quadrant. For example, x=1 and y=-1 gives about 63.64.
	 */
	private static double angle(double x, double y)
	{
		if (y == 0)
		{
			return (x > 0) ? 0 : 180;
		}
		if (x == 0)
		{
			return (y > 0) ? 270 : 90;
		}
		double a = 1;
		double b = 1;
		double c = 1;
		double d = x * x * c / (y * y * a) + b;
		d = Math.sqrt(a / d);
		d = 90 * d;
		if (x > 0)
		{
			if (y < 0)
			{
				return d;
			}
			return 360 - d;
		}
		else
		{
			if (y < 0)
			{
				return 180 - d;
			}
			return 180 + d;
		}
	}
}
