package app.layout2;

import app.core.MathUtil;

import app.core.ArrayUtils;
import app.core.BoundsCalculator;
import app.core.Casts;
import app.core.FixedMath;
import app.core.FloatList;
import app.core.FloatPacker;
import app.core.LineSegment;
import app.core.Lists;
import app.core.PackedColor;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathSegments;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Iterator;

/**
 * Parses SVG path commands.
 */
final class PathParser
{
	/**
	 * Group 1 is the command letter and group 2 is the run of characters up to the next command
	 * letter. Group 2 is absent when no such characters follow. The letter e is not a command, so
	 * exponents such as 1e-3 stay inside the arguments.
	 */
	private static Pattern2 commandPattern = new Pattern2("(M|m|Z|z|L|l|H|h|V|v|C|c|S|s|Q|q|T|t|A|a)([^MmZzLlHhVvCcSsQqTtAa]+)?");

	/**
	 * Packed point. The low 32 bits hold the float bits of x, and y is read through
	 * PackedPoint.getY.
	 */
	private long currentPoint;
	private Path2 currentPath;
	private PathSegments output;
	private long subpathStart;
	/**
	 * Second control point of the last cubic, which smooth cubics reflect. It is valid only while
	 * hasCubicCtrl is set; otherwise the reflection falls back to the current point.
	 */
	private long lastCubicCtrl;
	private boolean hasCubicCtrl;
	/**
	 * Control point of the last quadratic, which smooth quadratics reflect. It is valid only while
	 * hasQuadCtrl is set.
	 */
	private long lastQuadCtrl;
	private boolean hasQuadCtrl;

	/**
	 * Initializes a new instance of the {@link PathParser} class. 
	 */
	PathParser(PathSegments paths)
	{
		this.lastCubicCtrl = 0;
		this.lastQuadCtrl = 0;
		this.currentPoint = 0;
		this.subpathStart = 0;
		this.output = paths;
	}

	/**
	 * Adds the cubic.
	 * @param sp The start point {@code long value} commaXY.
	 * @param c1 The c1 {@code long value} commaXY.
	 * @param c2 The c2 {@code long value} commaXY.
	 * @param e The e {@code long value} commaXY.
	 */
	private void addCubic(long sp, long c1, long c2, long e)
	{
		// The end point becomes the current point, and c2 becomes the reference for a following
		// smooth cubic.
		Lists.addAndGetIndex(currentPath.getElements(), new PackedColor(sp, c1, c2, e));
		this.currentPoint = e;
		this.lastCubicCtrl = c2;
		this.hasCubicCtrl = true;
	}

	/**
	 * Flushes the path.
	 */
	private void flushPath(Path2 path)
	{
		// A null path is ignored. The first path always goes to the output; later ones go only
		// when the packed size of their glyph bounds is not all zero bits.
		Path2 p = path;
		if (p == null)
		{
			return;
		}
		else if (this.output.segmentCount() == 0)
		{
			Lists.addAndGetIndex(this.output.getSegments(), p);
			return;
		}

		if (!FloatPacker.isZeroBits(BoundsCalculator.getGlyphBounds(p).getSize()))
		{
			Lists.addAndGetIndex(this.output.getSegments(), p);
		}
	}

	/**
	 * Drops the singleton.
	 * @param lineEnd A value indicating whether the previous command was a move.
	 */
	private void dropSingleton(boolean lineEnd)
	{
		LineSegment segment = null;
		// This applies only right after a move. When the first element is a line segment holding
		// at most one point, every element of the path is cleared, so a lone point does not
		// survive.
		if (lineEnd)
		{
			if (currentPath.size() > 0)
			{
				segment = Casts.cast(currentPath.getElements().get(0), LineSegment.class);
				if (segment != null)
				{
					if (segment.getPoints().size() <= 1)
					{
						currentPath.getElements().clear();
					}
				}
			}
		}
	}

	/**
	 * Adds the quad.
	 * @param sp The s p {@code long value} commaXY.
	 * @param c1 The c1 {@code long value} commaXY.
	 * @param e The e {@code long value} commaXY.
	 */
	private void addQuad(long sp, long c1, long e)
	{
		// The end point becomes the current point, and c1 becomes the reference for a following
		// smooth quadratic.
		Lists.addAndGetIndex(currentPath.getElements(), new PackedColor(sp, c1, e));
		this.currentPoint = e;
		this.lastQuadCtrl = c1;
		this.hasQuadCtrl = true;
	}

	/**
	 * Adds an arc.
	 * @param s The s {@code float[]}.
	 * @param absolute A value indicating whether the coordinates are absolute.
	 */
	private void addArc(float[] s, boolean absolute)
	{
		double radiusX = 0;
		double radiusY = 0;
		double rotation = 0;
		int largeArc = 0;
		double sx = 0;
		double sy = 0;
		int sweep = 0;
		// Each arc takes seven numbers: rx, ry, x-axis rotation, large-arc flag, sweep flag, end
		// x, end y. The start is re-read on every pass because lineTo moved the current point to
		// the previous arc's end.
		for (int i = 0; i < s.length; i += 7)
		{
			sx = Float.intBitsToFloat((int)this.currentPoint);
			sy = PackedPoint.getY(this.currentPoint);
			radiusX = (double) s[i];
			radiusY = (double) s[i + 1];
			rotation = s[i + 2];
			// A flag counts as set only when it is approximately 1, so 0.5 counts as 0.
			largeArc = MathUtil.approxEquals(s[i + 3], 1) ? 1 : 0;
			sweep = MathUtil.approxEquals(s[i + 4], 1) ? 1 : 0;
			double gx = (double) s[i + 5];
			double gy = (double) s[i + 6];
			// A relative end point is offset from the start of this arc.
			if (!absolute)
			{
				gx += Float.intBitsToFloat((int)this.currentPoint);
			}
			if (!absolute)
			{
				gy += PackedPoint.getY(this.currentPoint);
			}

			// A non-finite radius stops the whole command, so later arcs in the same list are
			// dropped.
			if (!Double.isFinite(radiusX) || !Double.isFinite(radiusY))
			{
				return;
			}
			// An arc whose end point equals its start point is omitted.
			if (sx == gx && sy == gy)
			{
				continue;
			}

			MutableDouble cx = new MutableDouble(0);
			MutableDouble cy = new MutableDouble(0);
			MutableDouble startAngle = new MutableDouble(0);
			MutableDouble deltaAngle = new MutableDouble(0);
			MutableDouble gcx = new MutableDouble(0);
			MutableDouble gcy = new MutableDouble(0);
			// gcx and gcy receive the radii, enlarged when too small to span the endpoints. These
			// enlarged radii are the ones used to sample the curve.
			computeArcCenter(sx, gx, sy, gy, radiusX, radiusY, rotation, largeArc != 0, sweep != 0, cx, cy, startAngle, deltaAngle, gcx, gcy);
			FloatList points = arcCurves(rotation, sweep != 0, startAngle.get(), deltaAngle.get(), gcx.get(), gcy.get(), cx.get(), cy.get());
			// The arc is flattened into absolute points and stored as a polyline.
			lineTo(points.toArray(), true);
		}
	}

	/**
	 * Adds quadratic curves.
	 * @param g The g {@code float[]}.
	 * @param absolute A value indicating whether the coordinates are absolute.
	 */
	private void quadTo(float[] g, boolean absolute)
	{
		if (!absolute)
		{
			// With a stride of 4, control and end are both relative to the point where that curve
			// starts. From (10,10), relative 1 2 3 4 gives control (11,12) and end (13,14).
			g = absoluteValues(g, this.currentPoint, 4);
		}
		for (int i = 0; i < g.length; i += 4)
		{
			this.addQuad(this.currentPoint, PackedPoint.pack(g[i], g[i + 1]), PackedPoint.pack(g[i + 2], g[i + 3]));
		}
	}

	/**
	 * Adds smooth quadratic curves.
	 * @param g The g {@code float[]}.
	 * @param absolute A value indicating whether the coordinates are absolute.
	 */
	private void smoothQuadTo(float[] g, boolean absolute)
	{
		if (!absolute)
		{
			g = absoluteValues(g, this.currentPoint, 2);
		}
		for (int i = 0; i < g.length; i += 2)
		{
			// Reflects the previous quadratic control across the current point. addQuad updates
			// that reference, so a chain of T commands keeps reflecting.
			long ctrl = this.hasQuadCtrl ? reflectPoint(this.lastQuadCtrl, this.currentPoint) : this.currentPoint;
			this.addQuad(this.currentPoint, ctrl, PackedPoint.pack(g[i], g[i + 1]));
		}
	}

	/**
	 * Adds cubic curves.
	 * @param g The g {@code float[]}.
	 * @param absolute A value indicating whether the coordinates are absolute.
	 */
	private void cubicTo(float[] g, boolean absolute)
	{
		if (!absolute)
		{
			// With a stride of 6, all three points of a curve are relative to that curve's start.
			g = absoluteValues(g, this.currentPoint, 6);
		}
		for (int i = 0; i < g.length; i += 6)
		{
			this.addCubic(this.currentPoint, PackedPoint.pack(g[i], g[i + 1]), PackedPoint.pack(g[i + 2], g[i + 3]), PackedPoint.pack(g[i + 4], g[i + 5]));
		}
	}

	/**
	 * Trims the array to a multiple of the given size.
	 * @param nums The nums {@code float[]}.
	 * @param size The size {@code int value}.
	 * @return The new array.
	 */
	private static float[] trimToMultiple(float[] nums, int size)
	{
		// An exact non-zero multiple is returned as is.
		if (nums.length > 0 && nums.length % size == 0)
		{
			return nums;
		}
		else if (nums.length > size)
		{
			// Trailing numbers that do not fill a group are dropped, so 9 numbers with size 4
			// become 8.
			int length = (nums.length / size) * size;
			float[] trimmed = new float[length];
			System.arraycopy(nums, 0, trimmed, 0, length);
			return trimmed;
		}
		// An empty array or one shorter than a group is returned unchanged, so hasValidArgs
		// rejects it.
		return nums;
	}

	/**
	 * Adds smooth cubic curves.
	 * @param s The s {@code float[]}.
	 * @param absolute A value indicating whether the coordinates are absolute.
	 */
	private void smoothCubicTo(float[] s, boolean absolute)
	{
		if (!absolute)
		{
			s = absoluteValues(s, this.currentPoint, 4);
		}
		for (int i = 0; i < s.length; i += 4)
		{
			// With no previous cubic control, the first control equals the current point.
			long start = this.hasCubicCtrl ? reflectPoint(this.lastCubicCtrl, this.currentPoint) : this.currentPoint;
			this.addCubic(this.currentPoint, start, PackedPoint.pack(s[i], s[i + 1]), PackedPoint.pack(s[i + 2], s[i + 3]));
		}
	}

	/**
	 * Resets the state.
	 * @param last The last {@code char value}.
	 */
	private void resetState(char last)
	{
		// Runs before each command. t and q keep the quadratic reference and clear the cubic one;
		// s and c keep the cubic one and clear the quadratic one. Any other command clears both,
		// so smooth curves reflect only after a curve of their own kind.
		switch (last)
		{
			case 't':
				lastCubicCtrl = 0;
				hasCubicCtrl = false;
				return;
			case 's':
				this.lastQuadCtrl = 0;
				this.hasQuadCtrl = false;
				return;
			case 'q':
				this.lastCubicCtrl = 0;
				this.hasCubicCtrl = false;
				return;
			case 'c':
				this.lastQuadCtrl = 0;
				this.hasQuadCtrl = false;
				return;
		}
		lastCubicCtrl = 0;
		lastQuadCtrl = 0;
		hasCubicCtrl = false;
		hasQuadCtrl = false;
	}

	/**
	 * Adds line segments.
	 * @param lineTo The line to {@code float[]}.
	 * @param absolute A value indicating whether the coordinates are absolute.
	 */
	private void lineTo(float[] lineTo, boolean absolute)
	{
		if (!absolute)
		{
			lineTo = absoluteValues(lineTo, this.currentPoint, 2);
		}
		LineSegment segment = new LineSegment();
		// The start point is added only when it would not repeat the path's last point, so
		// consecutive segments share their joint once.
		if (this.currentPath.size() == 0 || !FixedMath.samePoint(this.currentPath.getLastPoint(), this.currentPoint))
		{
			segment.getPoints().add(this.currentPoint);
		}
		appendPoints(segment, lineTo);
		Lists.addAndGetIndex(this.currentPath.getElements(), segment);
		// The last pair becomes the current point, which needs at least two numbers.
		this.currentPoint = PackedPoint.pack(lineTo[lineTo.length - 2], lineTo[lineTo.length - 1]);
	}

	/**
	 * Validates the command.
	 * @param cmd The command {@code char value}.
	 * @param numb The numb {@code float[]}.
	 * @return {@code true} if valid; otherwise, {@code false}.
	 */
	private static boolean hasValidArgs(char cmd, float[] numb)
	{
		// A null list is rejected for every command, z included.
		if (numb == null)
		{
			return false;
		}
		// Lengths must fill whole groups: 7 per arc, 6 per cubic, 4 per smooth cubic or quadratic,
		// and 2 per line or smooth quadratic. A move needs at least one pair.
		switch (cmd)
		{
			case 'a':
				return numb.length > 0 && numb.length % 7 == 0;
			case 'c':
				return numb.length > 0 && numb.length % 6 == 0;
			case 'h':
			case 'v':
				return numb.length > 0;
			case 's':
			case 'q':
				return numb.length > 0 && numb.length % 4 == 0;
			case 'm':
				return numb.length >= 2;
			case 'l':
			case 't':
				return numb.length > 0 && numb.length % 2 == 0;
			case 'z':
				return true;
			default:
				return true;
		}
	}

	/**
	 * Computes the points approximating the given arc.
	 * @param xAxisRotation The x-axis rotation, in deg.
	 * @param sweepArc The sweep flag of the arc.
	 * @param startAngle The start of the sweep.
	 * @param sweepAngle The sweep, in deg.
	 * @param rx the x radius.
	 * @param ry The y radius.
	 * @param x The center x.
	 * @param y The center y.
	 * @return A list with the points.
	 */
	private static FloatList arcCurves(double xAxisRotation, boolean sweepArc, double startAngle, double sweepAngle, double rx, double ry, double x, double y)
	{
		// The angle is negated because addArcPoint rotates with opposite signs. The net effect is
		// a rotation by the x-axis rotation.
		double xAxisRotationRad = MathUtil.toRadians(-xAxisRotation);
		double cos = Math.cos(xAxisRotationRad);
		double sin = Math.sin(xAxisRotationRad);
		// Samples always run from the lower angle upward in 1-degree steps. With a negative sweep,
		// the range runs from start+sweep to start.
		double theta = sweepArc ? startAngle : (startAngle + sweepAngle);
		FloatList coords = new FloatList();
		double eta = sweepArc ? (startAngle + sweepAngle) : startAngle;
		while (theta < eta)
		{
			addArcPoint(sweepArc, rx, ry, x, y, theta, cos, sin, coords);
			theta += 1;
		}
		// The exact end angle is always added, so the list holds at least one point even when the
		// range is empty.
		addArcPoint(sweepArc, rx, ry, x, y, eta, cos, sin, coords);
		return coords;
	}

	/**
	 * Finds the coordinates of the center.
	 * @param x1 The start x.
	 * @param x2 The end x.
	 * @param y1 The start y.
	 * @param y2 The end y.
	 * @param radiusX The radius x.
	 * @param radiusY The radius y.
	 * @param xAxisRotation The angle, in deg, of the x-axis.
	 * @param largeArc The large arc flag.
	 * @param sweepArc The sweep flag.
	 * @param centerX The center x.
	 * @param centerY The center y.
	 * @param startAngle The start of the sweep, in deg.
	 * @param sweepAngle The sweep, in deg.
	 * @param rx the new rx value, if required, to fit the ellipse to the endpoints.
	 * @param ry the new ry value, if required, to fit the ellipse to the endpoints.
	 */
	private static void computeArcCenter(double x1, double x2, double y1, double y2, double radiusX, double radiusY, double xAxisRotation, boolean largeArc, boolean sweepArc, MutableDouble centerX, MutableDouble centerY, MutableDouble startAngle, MutableDouble sweepAngle, MutableDouble rx, MutableDouble ry)
	{
		// Converts the endpoint form to the center form. Half the chord is rotated into the
		// ellipse's own axes.
		double phi = MathUtil.toRadians(xAxisRotation);
		double x1pr = (x1 - x2) / 2;
		double y1pr = (y1 - y2) / 2;

		double x1p = Math.cos(phi) * x1pr + Math.sin(phi) * y1pr;
		double y1p = -Math.sin(phi) * x1pr + Math.cos(phi) * y1pr;

		rx.set(Math.abs(radiusX));
		ry.set(Math.abs(radiusY));

		double rxsq = rx.get() * rx.get();
		double rysq = ry.get() * ry.get();
		double x1psq = x1p * x1p;
		double y1psq = y1p * y1p;

		// A d above 1 means the radii cannot span both endpoints, so both are scaled by sqrt(d)
		// until the ellipse just reaches them. For example, with rx = ry = 1, endpoints 4 apart on
		// x and no rotation, x1p = 2, d = 4 and the radii become 2.
		double d = (x1psq / rxsq) + (y1psq / rysq);
		if (d > 1)
		{
			rx.set(rx.get() * Math.sqrt(d));
			ry.set(ry.get() * Math.sqrt(d));
			rxsq = rx.get() * rx.get();
			rysq = ry.get() * ry.get();
		}

		double top = (rxsq * rysq) - (rxsq * y1psq) - (rysq * x1psq);
		double bottom = (rxsq * y1psq) + (rysq * x1psq);
		double next = top / bottom;
		// Rounding after scaling can make this slightly negative, and coinciding endpoints give
		// 0/0. Both cases fall back to 0, which puts the center at the chord's midpoint.
		if (next < 0 || Double.isNaN(next) || Double.isInfinite(next))
		{
			next = 0;
		}
		// The sign chooses which of the two possible centers is used.
		double close = (largeArc == sweepArc) ? -1 : 1;
		double sq = Math.sqrt(next);
		double cxp = close * sq * ((rx.get() * y1p) / ry.get());
		double cyp = close * sq * (-((ry.get() * x1p) / rx.get()));

		centerX.set(((x1 + x2) / 2) + ((Math.cos(phi) * cxp) - (Math.sin(phi) * cyp)));
		centerY.set(((y1 + y2) / 2) + ((Math.sin(phi) * cxp) + (Math.cos(phi) * cyp)));

		double ux = (x1p - cxp) / rx.get();
		double uy = (y1p - cyp) / ry.get();
		double vx = (-x1p - cxp) / rx.get();
		double vy = (-y1p - cyp) / ry.get();
		double magu = ux * ux + uy * uy;
		double lenu = Math.sqrt(magu);
		double start = (uy < 0) ? -1 : 1;

		startAngle.set((lenu > 0) ? Math.toDegrees(Math.acos(ux / lenu)) * start : 0);
		startAngle.set(MathUtil.normalizeAngle(startAngle.get()));
		double zed = Math.sqrt(magu * (vx * vx + vy * vy));
		// The sign of the cross product gives the turning direction from the start vector to the
		// end vector.
		double val = (ux * vy - uy * vx < 0) ? -1 : 1;
		sweepAngle.set((zed > 0) ? val * Math.toDegrees(Math.acos((ux * vx + uy * vy) / zed)) : 0);
		sweepAngle.set(MathUtil.normalizeAngle(sweepAngle.get()));

		// Forces the sweep direction to match the flag: flag 0 keeps the sweep at or below 0, and
		// flag 1 keeps it at or above 0. A sweep of 90 with flag 0 becomes -270.
		if (!sweepArc && sweepAngle.get() > 0)
		{
			sweepAngle.set(sweepAngle.get() - 360);
		}
		else if (sweepArc && sweepAngle.get() < 0)
		{
			sweepAngle.set(sweepAngle.get() + 360);
		}
		// Keeps both angles within one turn, so a full 360 becomes 0.
		sweepAngle.set(sweepAngle.get() % 360);
		startAngle.set(startAngle.get() % 360);
	}

	/**
	 * Appends the points.
	 * @param l The l {@code LineSegment}.
	 * @param g The g {@code float[]}.
	 */
	private static void appendPoints(LineSegment l, float[] g)
	{
		int count = g.length / 2;
		for (int i = 0; i < count; i++)
		{
			l.getPoints().add(PackedPoint.pack(g[i * 2], g[(i * 2) + 1]));
		}
	}

	/**
	 * Add the coordinates of arc point.
	 * @param sweepArc If set to {@code true}, the point is appended; otherwise it is prepended.
	 * @param rx The rx.
	 * @param ry The ry.
	 * @param x The x.
	 * @param y The y.
	 * @param ang The ang.
	 * @param cos The cos.
	 * @param sin The sin.
	 * @param coords The coordinates.
	 */
	private static void addArcPoint(boolean sweepArc, double rx, double ry, double x, double y, double ang, double cos, double sin, FloatList coords)
	{
		double angRad = MathUtil.toRadians(ang);
		double rxcos = Math.cos(angRad) * rx;
		double rysin = Math.sin(angRad) * ry;
		double xp = cos * rxcos + sin * rysin + x;
		double yp = -sin * rxcos + rysin * cos + y;
		// Prepending when the sweep flag is off reverses the ascending sampling, so points still
		// run from arc start to arc end. With start 90 and sweep -30, angles 60..90 are computed
		// in that order but stored as 90..60.
		if (sweepArc)
		{
			coords.add((float)xp);
			coords.add((float)yp);
		}
		else
		{
			coords.insert(0, (float)yp);
			coords.insert(0, (float)xp);
		}
	}

	/**
	 * Moves the pen to position.
	 * @param absolute A value indicating whether the coordinates are absolute.
	 * @param gx The coordinates.
	 * @param lineEnd A value indicating whether the previous command was a move.
	 */
	private void moveTo(boolean absolute, float[] gx, boolean lineEnd)
	{
		// Drops a lone point left by a move directly before this one.
		dropSingleton(lineEnd);
		startSubpath(new float[] {gx[0], gx[1]}, absolute);
		// Recorded after conversion so that z returns to the absolute start.
		subpathStart = this.currentPoint;
		// Pairs after the first are implicit line-tos with the same absoluteness.
		if (gx.length - 2 > 0)
		{
			float[] rest = new float[gx.length - 2];
			ArrayUtils.arrayCopyConverting(gx, 2, rest, 0, rest.length);
			this.lineTo(rest, absolute);
		}
	}

	/**
	 * Starts the subpath.
	 * @param s The s {@code float[]}.
	 * @param absolute A value indicating whether the coordinates are absolute.
	 */
	private void startSubpath(float[] s, boolean absolute)
	{
		// An empty path is not flushed but simply replaced.
		if (currentPath.size() > 0)
		{
			flushPath(currentPath);
		}
		currentPath = new Path2();
		if (!absolute)
		{
			// A relative move starts from the current point, which after z is the previous
			// subpath's start.
			s = absoluteValues(s, this.currentPoint, 2);
		}
		this.currentPoint = PackedPoint.pack(s[0], s[1]);
	}

	/**
	 * Normalizes the args.
	 * @param last The cmd.
	 * @param numbs The numbs.
	 * @return a new fixed array.
	 */
	private static float[] normalizeArgs(char last, float[] numbs)
	{
		switch (last)
		{
			case 'm':
				// Too few numbers yield null, so hasValidArgs rejects the command.
				return (numbs.length >= 2) ? numbs : null;
			case 'a':
				return trimToMultiple(numbs, 7);
			case 'l':
			case 't':
				return trimToMultiple(numbs, 2);
			case 's':
			case 'q':
				return trimToMultiple(numbs, 4);
			case 'c':
				return trimToMultiple(numbs, 6);
			case 'h':
			case 'v':
				return (numbs.length > 0) ? numbs : null;
			default:
				return numbs;
		}
	}

	/**
	 * Converts relative values to absolute ones, taking the last absolute point as the base at every nth value.
	 * @param numbs The numbs {@code float[]}.
	 * @param currentPoint The current point {@code long value} commaXY.
	 * @param nth The nth {@code int value}.
	 * @return The new array.
	 */
	private static float[] absoluteValues(float[] numbs, long currentPoint, int nth)
	{
		int count = numbs.length;
		float[] output = new float[count];
		float x = Float.intBitsToFloat((int)currentPoint);
		float y = PackedPoint.getY(currentPoint);
		for (int i = 0; i < count; i++)
		{
			// At each group boundary the base moves to the last absolute pair produced, so every
			// group is relative to the end of the one before. With stride 2 from (0,0), 1 1 2 2
			// becomes (1,1) and then (3,3).
			currentPoint = (i % nth == 0) ? PackedPoint.pack(x, y) : currentPoint;
			if (i % 2 == 0)
			{
				x = Float.intBitsToFloat((int)currentPoint) + numbs[i];
				output[i] = x;
			}
			else
			{
				y = PackedPoint.getY(currentPoint) + numbs[i];
				output[i] = y;
			}
		}
		return output;
	}

	/**
	 * Expands the samples.
	 * @param samples The samples {@code float[]}.
	 * @param absolute A value indicating whether the coordinates are absolute.
	 * @param xOnly A value indicating whether the samples are placed at the odd positions.
	 * @return A larger array with the value at zero ordinal.
	 */
	private float[] expandSamples(float[] samples, boolean absolute, boolean xOnly)
	{
		// Each sample becomes an x,y pair. When absolute, the other coordinate is the current one;
		// when relative, it is 0, so it stays put either way. xOnly puts the samples at odd
		// positions and is passed true for V. Absolute H 5 7 at y = 3 gives 5 3 7 3.
		int count = samples.length * 2;
		float[] ret = new float[count];
		for (int i = 0; i < count; i++)
		{
			float val = 0;
			if (xOnly)
			{
				val = absolute ? Float.intBitsToFloat((int)this.currentPoint) : 0;
				val = (i % 2 != 0) ? samples[i / 2] : val;
				ret[i] = val;
			}
			else
			{
				val = absolute ? PackedPoint.getY(this.currentPoint) : 0;
				val = (i % 2 == 0) ? samples[i / 2] : val;
				ret[i] = val;
			}
		}
		return ret;
	}

	/**
	 * Computes the reflection of a control point for a smooth bezier curve.
	 * @param lastB The last b {@code long value} commaXY.
	 * @param currentPoint The current point {@code long value} commaXY.
	 * @return The refPoint {@code long value} commaXY.
	 */
	private static long reflectPoint(long lastB, long currentPoint)
	{
		// Mirrors lastB through the current point. With last (1,1) and current (3,2), the result
		// is (5,3).
		return PackedPoint.pack((2 * Float.intBitsToFloat((int)currentPoint)) - Float.intBitsToFloat((int)lastB), (2 * PackedPoint.getY(currentPoint)) - PackedPoint.getY(lastB));
	}

	/**
	 * Parses the specified string and adds the resulting paths
	 * to the output of the current {@link PathParser} instance. The given string
	 * may use both lower case and upper case to handle relative and 
	 * absolute movements and coordinates.
	 * @param path The SVG path definition.
	 * @param validation The context that receives the warnings.
	 */
	final void parse(String path, HtmlContext validation)
	{
		// An empty string leaves the output untouched.
		if (!StringUtils3.isNotEmpty(path))
		{
			return;
		}
		boolean moveTo = false;
		Iterator<RegexMatcher> cmds = PathParser.commandPattern.findAll(path).iterator();
		while (cmds.hasNext())
		{
			RegexMatcher match = cmds.next();

			char letter = match.groups().get(1).getGroup().charAt(0);
			char cmd = StringUtils3.toLowerAscii(letter);
			// Lower-case letters are relative and upper-case letters are absolute.
			boolean absolute = (cmd != letter);

			// Make sure we are working with a path.
			if (currentPath == null)
			{
				// z sets the path to null, so the next command starts a new one here.
				currentPath = new Path2();
			}

			// Process the command.
			String args = match.groups().get(2).getGroup();
			float[] numbers = (cmd == 'a') ? NumberListParser.parseFloats(args) : NumberListParser.parseFloatList(args, true);

			// State is reset before validation, so even an ignored command clears the reflection
			// references.
			this.resetState(cmd);
			if (numbers != null)
			{
				numbers = normalizeArgs(cmd, numbers);
			}

			if (!hasValidArgs(cmd, numbers))
			{
				validation.reportError(16777216, StringUtils2.format("Path command '{0}' has incorrect number of parameters and has been ignored.", letter));
				// Skipping here also leaves the move flag unchanged for the next command.
				continue;
			}
			// Carry through the command.
			switch (cmd)
			{
				case 'a':
					this.addArc(numbers, absolute);
					break;
				case 'c':
					this.cubicTo(numbers, absolute);
					break;
				case 'h':
					this.lineTo(this.expandSamples(numbers, absolute, false), absolute);
					break;
				case 's':
					this.smoothCubicTo(numbers, absolute);
					break;
				case 'q':
					this.quadTo(numbers, absolute);
					break;
				case 'v':
					this.lineTo(this.expandSamples(numbers, absolute, true), absolute);
					break;
				case 't':
					this.smoothQuadTo(numbers, absolute);
					break;
				case 'l':
					this.lineTo(numbers, absolute);
					break;
				case 'm':
					this.moveTo(absolute, numbers, moveTo);
					break;
				case 'z':
					// Close the current figure by returning to the starting point of the sub path.
					this.currentPoint = this.subpathStart;
					// The closed path is flushed and dropped, and a following command starts from
					// the subpath start.
					this.currentPath.setClosed(true);
					this.flushPath(this.currentPath);
					currentPath = null;
					break;
				default:
					validation.reportError(16777216, StringUtils2.format("Path command '{0}' is unsupported and has been ignored.", letter));
					break;
			}
			// Only a move directly before the next command counts.
			moveTo = (cmd == 'm');
		}
		// Flushes a path left open at the end. After a trailing z the path is null and is ignored.
		this.flushPath(this.currentPath);
	}

}
