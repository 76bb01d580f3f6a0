/*
 * Turns a glyph's point list into closed paths, negating every y. Points are walked in order. A
 * point flagged isItalic or isDirty adds a LineSegment, and any other point adds a three-point
 * PackedColor ending at the next isItalic point or at an implied midpoint. lastPoint holds the
 * current contour's start. exchangeLast swaps it for a new start and returns the old one, which is
 * dirty, so the return trip is a line. An isBold point ends the contour, and flushPath stores the
 * path closed.
 */
package app.core;

final class OutlinePathBuilder
{

	private StateHolder glyph;

	private GlyphBounds lastPoint;

	private OutlinePathBuilder(StateHolder glyph)
	{
		this.glyph = glyph;
	}

	public final static FloatMatrix fromScale(float scale, int units)
	{
		FloatMatrix result = new FloatMatrix();
		// Scale 12 over 1000 units gives 0.012.
		float fscale = scale / (float) units;
		result.scaleUniform(fscale, 0);
		return result;
	}

	private PathSegments buildPath()
	{

		// With no points there is no start point to read, so an empty result is returned.
		if (glyph.getState().getPointCount() == 0)
		{
			return new PathSegments();
		}
		PathSegments pathData = new PathSegments();

		Path2 path = new Path2();
		lastPoint = glyph.getState().getPoint(0);
		lastPoint.markDirty();
		GlyphBounds lastControl = lastPoint;
		Lists.addAndGetIndex(
		path.getPoints(),
		new LineSegment(
		new float[]
		{
			(float)lastPoint.getOffsetX(),
			(float)lastPoint.getOffsetY() * -1
		}));
		for (int i = 1; i <= glyph.getState().getPointCount(); i++)
		{

			// At the end of the list, or after an isBold point, the contour's saved start comes
			// back instead, and its dirty flag closes the contour with a line.
			GlyphBounds nextPoint =
			i < glyph.getState().getPointCount() && !lastControl.isBold() ?
			glyph.getState().getPoint(i) : exchangeLast(glyph.getState().getPoint(i));

			if (nextPoint.isItalic() || nextPoint.isDirty())
			{
				Lists.addAndGetIndex(
				path.getPoints(),
				new LineSegment(
				new float[]
				{
					(float)nextPoint.getOffsetX(),
					(float)nextPoint.getOffsetY() * -1
				}));

			}
			else
			{

				GlyphBounds nextControl =
				i + 1 < glyph.getState().getPointCount() && !nextPoint.isBold() ?
				glyph.getState().getPoint(i + 1) :
				exchangeLast(glyph.getState().getPoint(i + 1));

				if (nextControl.isItalic())
				{

					Lists.addAndGetIndex(path.getPoints(), new PackedColor(
					PackedPoint.pack(lastControl.getOffsetX(),
					lastControl.getOffsetY() * -1),
					PackedPoint.pack(
					nextPoint.getOffsetX(),
					nextPoint.getOffsetY() * -1),
					PackedPoint.pack(nextControl.getOffsetX(),
					nextControl.getOffsetY() * -1)));

					lastControl = nextPoint;
					// The control point just used is consumed, so the loop skips it.
					++i;
					nextPoint = nextControl;

				}
				else
				{
					// implied point halfway between the two control points
					int dx = MathUtil.round(
					((float)(nextControl.getOffsetX() - nextPoint.getOffsetX()) / 2F));
					int dy = MathUtil.round(
					((float)(nextControl.getOffsetY() - nextPoint.getOffsetY()) / 2F));

					// For x offsets 10 and 20, dx is 5, so the implied point is built at x 15; it
					// then starts the next curve.
					GlyphBounds contolT = new GlyphBounds(
					dx, dy,
					nextPoint.getOffsetX() + dx,
					nextPoint.getOffsetY() + dy, true, false);

					Lists.addAndGetIndex(path.getPoints(), new PackedColor(
					PackedPoint.pack(lastControl.getOffsetX(),
					lastControl.getOffsetY() * -1),
					PackedPoint.pack(
					nextPoint.getOffsetX(),
					nextPoint.getOffsetY() * -1),
					PackedPoint.pack(
					contolT.getOffsetX(), contolT.getOffsetY() * -1)));

					lastControl = nextPoint;
					nextPoint = contolT;
				}
			}

			if (lastControl.isBold())
			{
				flushPath(path, pathData);
				path = new Path2();
				if (i < glyph.getState().getPointCount())
				{
					// A new contour starts at point i, which exchangeLast has just stored and
					// marked dirty.
					lastControl = glyph.getState().getPoint(i);
					continue;
				}
			}
			lastControl = nextPoint;
		}

		if (lastPoint != null)
		{
			if (path.getPoints().size() > 0)
			{
				// back to origin
				Lists.addAndGetIndex(
				path.getPoints(),
				new LineSegment(
				new float[]
				{
					(float)lastPoint.getOffsetX(),
					(float)lastPoint.getOffsetY() * -1
				}));
			}
		}
		if (path.getPoints().size() > 0)
		{
			flushPath(path, pathData);
		}
		return pathData;
	}

	public final static PathSegments  build(StateHolder glyph)
	{
		return new OutlinePathBuilder(glyph).buildPath();
	}

	private GlyphBounds exchangeLast(GlyphBounds newPoint)
	{
		GlyphBounds oldPoint = lastPoint;
		if (newPoint != null)
		{
			lastPoint = newPoint;
			lastPoint.markDirty();
		}
		return oldPoint;
	}

	private final static void flushPath(
	Path2 path, PathSegments segments)
	{
		path.setClosed(true);
		Lists.addAndGetIndex(segments.getSegments(), path);
	}
}
