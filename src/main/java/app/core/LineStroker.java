/*
 * Turns stroked path elements into fill outlines. applyStroke gives a stroker a closed result path
 * and the element's stroke width, then hands it to the element's path through the ValueChecker
 * callbacks. checkPath opens a figure with the source path's closed flag. checkSegment offsets
 * each polyline by half the width on both sides and stores the outlines in that figure. verifyPath
 * appends the figure's points to the result. checkSegment reads currentPath, so it works only
 * after checkPath has created it.
 */
package app.core;

import java.util.ArrayList;

public final class LineStroker implements ValueChecker
{
	private Path2 result;

	private float strokeWidth;

	private Path2 currentPath;

	/**
	 * The low 32 bits hold x as float bits. The result is never 0: it is -1 when A has the larger
	 * x, or an equal x and a smaller y, and 1 otherwise. Callers multiply it into the half-width
	 * to pick the offset side; for example, x 2 against x 1 gives a half-width of -width/2.
	 */
	private static int compareEncodedFloats(long pointA, long pointB)
	{
		float xA = Float.intBitsToFloat((int) pointA);
		float xB = Float.intBitsToFloat((int) pointB);
		if (xA > xB || (xA == xB && PointFactory.getY(pointA) < PointFactory.getY(pointB)))
		{
			return -1;
		}
		else
		{
			return 1;
		}
	}

	/**
	 * The stroke of a path element as a fill outline, as {@link #applyStroke(RenderItem)} makes
	 * it: an element without state comes back unchanged, otherwise the outline of its stroke
	 * with no state and the element's clip.
	 */
	public static PathElement applyStroke(PathElement path)
	{
		if (path.getState() == null)
		{
			return path;
		}
		LineStroker stroker = new LineStroker();
		stroker.result = new Path2();
		stroker.result.setClosed(true);
		stroker.strokeWidth = path.getState().getWidth();
		path.getPath().applyTo(stroker);
		PathSegments outline = new PathSegments();
		Lists.addAndGetIndex(outline.getSegments(), stroker.result);
		PathElement fillPath = new PathElement(outline);
		fillPath.setState(null);
		fillPath.setClip(path.getClip());
		return fillPath;
	}

	/**
	 * Works like the PathElement overload, but wraps the outline path directly in a new
	 * RenderItem.
	 */
	public static RenderItem applyStroke(RenderItem path)
	{
		if (path.getState() == null)
		{
			return path;
		}
		LineStroker stroker = new LineStroker();
		stroker.result = new Path2();
		stroker.result.setClosed(true);
		stroker.strokeWidth = path.getState().getWidth();
		path.getPath().applyTo(stroker);
		RenderItem fillPath = new RenderItem(stroker.result);
		fillPath.setState(null);
		fillPath.setClip(path.getClip());
		return fillPath;
	}

	/**
	 * For each vertex this builds one point on each side, A and B, by intersecting the offset
	 * lines of the incoming and outgoing edges. An open polyline needs at least two points,
	 * because index 1 is read.
	 */
	private ArrayList<LineSegment> offsetPolyline(
			LineSegment polyline,
			boolean isClosed)
	{
		float width = strokeWidth;
		LineSegment resultA = new LineSegment();
		LineSegment resultB = new LineSegment();

		long prevPoint = 0;
		long thisPoint = 0;
		long nextPoint = 0;
		float previousHalfWidth = 0;
		for (int i = 0; i < polyline.getPoints().size(); ++i)
		{
			if (i == 0)
			{
				// At an open end the missing neighbour is the point on the other side, so the two
				// edges there are parallel and the parallel branch below squares off the end.
				prevPoint = isClosed ? polyline.getPoints().get(polyline.getPoints().size() - 1)
						: polyline.getPoints().get(1);
				thisPoint = polyline.getPoints().get(0);
			}
			if (i == polyline.getPoints().size() - 1)
			{
				nextPoint = isClosed ? polyline.getPoints().get(0)
						: polyline.getPoints().get(i - 1);
			}
			else
			{
				nextPoint = polyline.getPoints().get(i + 1);
			}
			// Only closed polylines mark their first and last vertex; open ones are always checked
			// for long miters.
			boolean isEndpoint = isClosed && (i == 0 || i == polyline.getPoints().size() - 1);
			// At the last point of an open polyline, nextPoint mirrors prevPoint, so the side is
			// taken from the incoming edge.
			float halfWidth = (i == polyline.getPoints().size() - 1 && !isClosed ? compareEncodedFloats(prevPoint, thisPoint)
					: compareEncodedFloats(thisPoint, nextPoint)) * width / 2;
			if (i == 0)
			{
				// The first vertex has no earlier step, so its incoming half-width is seeded from
				// the prev-to-this edge.
				previousHalfWidth = compareEncodedFloats(prevPoint, thisPoint) * width / 2;
			}
			Line2 lineBA = new Line2(thisPoint, nextPoint);
			Line2 lineAB = new Line2(prevPoint, thisPoint);
			Line2 offsetA = lineBA.offset(halfWidth);
			Line2 offsetB = lineBA.offset(-halfWidth);

			long[] pointA = new long[1];
			long[] pointB = new long[1];
			// Parallel edges have no usable miter intersection, so both points are placed where
			// the perpendicular through the vertex meets the offset lines.
			if (Line2.isParallel(lineBA, lineAB))
			{
				Line2 offsetLine = lineBA.perpendicularThrough(thisPoint);
				Line2.intersect(
						offsetLine, offsetA, pointA);
				Line2.intersect(
						offsetLine, offsetB, pointB);
			}
			else
			{
				Line2 lineABOffsetA = lineAB.offset(previousHalfWidth);
				Line2 lineABOffsetB = lineAB.offset(-previousHalfWidth);
				Line2.intersect(lineABOffsetA, offsetA, pointA);
				Line2.intersect(lineABOffsetB, offsetB, pointB);
			}
			if (!isEndpoint)
			{
				// cut overly long miter joins
				if (FixedMath.distance(pointB[0], pointA[0]) > 30 * width)
				{
					final Line2 middleline = new Line2(pointB[0], pointA[0]).perpendicularThrough(thisPoint);
					Line2.intersect(middleline, offsetA, pointA);
					Line2.intersect(middleline, offsetB, pointB);
				}
			}
			resultA.getPoints().add(pointA[0]);
			resultB.getPoints().add(pointB[0]);
			// The window slides one vertex, and the outgoing half-width becomes the next vertex's
			// incoming one.
			prevPoint = thisPoint;
			previousHalfWidth = halfWidth;
			thisPoint = nextPoint;
		}
		ArrayList<LineSegment> result = new ArrayList<LineSegment>();
		// A closed polyline yields two outlines, side A and side B reversed. An open one yields a
		// single loop: A outward, then B back.
		if (isClosed)
		{
			Lists.addAndGetIndex(result, resultA);
			resultB.getPoints().reverse();
			Lists.addAndGetIndex(result, resultB);
		}
		else
		{
			resultB.getPoints().reverse();
			resultA.getPoints().addAll(resultB.getPoints());
			Lists.addAndGetIndex(result, resultA);
		}
		return result;
	}

	@Override
	public final boolean checkPath(
			Path2 z)
	{
		currentPath = new Path2();
		currentPath.setClosed(z.isClosed());
		return true;
	}

	@Override
	public final boolean verifyPath(
			Path2 z)
	{
		// Each outline polyline of the figure becomes a node of the one fill path.
		result.getPoints().addAll(currentPath.getPoints());
		return true;
	}

	@Override
	public final boolean checkColor(
			PackedColor quadTo)
	{
		return true;
	}

	@Override
	public final boolean checkSegment(
			LineSegment polyline)
	{
		// Uses the closed flag that checkPath copied from the source path.
		for (LineSegment offsetPolyline : offsetPolyline(polyline, currentPath.isClosed()))
		{
			Lists.addAndGetIndex(currentPath.getPoints(), offsetPolyline);
		}
		return true;
	}
}
