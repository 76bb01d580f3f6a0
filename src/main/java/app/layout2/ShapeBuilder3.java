/*
 * Builds chart marker outlines as PathElement objects. buildShape picks a marker style, computes
 * bounds around a packed center point and adds one or more path segments for that style. It then
 * attaches a state and, for closed shapes, a clip, both taken from the marker's format and the
 * layout's chart symbol style. drawShape adds the result to a draw command when the render context
 * accepts the center point.
 */
package app.layout2;

final class ShapeBuilder3 {
	/**
	 * Adds one ArcPath segment built from the full rectangle.
	 */
	private static void addRect(app.core.Rectangle r, app.core.PathElement point2d) {
		app.core.Path2 p = new app.core.Path2();
		p.add(new app.core.ArcPath(r));
		app.core.Lists.addAndGetIndex(point2d.getPath().getSegments(), p);
	}

	private static void addRectShape(app.core.Rectangle r, app.core.PathElement point2d) {
		app.core.Path2 p = app.core.Path2.fromRectangle(r);
		app.core.Lists.addAndGetIndex(point2d.getPath().getSegments(), p);
	}

	/**
	 * Adds a rectangle a quarter of r's width and height, centred in r. Example: r = (0, 0, 40,
	 * 20) gives center (20, 10), w 10 and h 5, so the rectangle is (15, 7.5, 10, 5). X is read
	 * back as float bits from the low 32 bits of c.
	 */
	private static void addCircle(app.core.Rectangle r, app.core.PathElement point2d) {
		long c = app.core.PackedPoint.pack((r.getX() + (r.getWidth() / 2)),
				(r.getY() + (r.getHeight() / 2)));

		float w = r.getWidth() / 4f;
		float h = r.getHeight() / 4f;

		app.core.Rectangle b = new app.core.Rectangle(Float.intBitsToFloat((int) c) - (w / 2f),
				app.core.PackedPoint.getY(c) - (h / 2f), w, h);
		addRectShape(b, point2d);
	}

	/**
	 * Same as addCircle but keeping r's full width, giving a band a quarter as tall, centred
	 * vertically. Example: r = (0, 0, 40, 20) gives (0, 7.5, 40, 5).
	 */
	private static void addEllipse(app.core.Rectangle r, app.core.PathElement point2d) {
		long c = app.core.PackedPoint.pack((r.getX() + (r.getWidth() / 2)),
				(r.getY() + (r.getHeight() / 2)));

		float w = r.getWidth();
		float h = r.getHeight() / 4f;

		app.core.Rectangle b = new app.core.Rectangle(Float.intBitsToFloat((int) c) - (w / 2f),
				app.core.PackedPoint.getY(c) - (h / 2f), w, h);
		addRectShape(b, point2d);
	}

	/**
	 * Apex at the top middle, base along the bottom edge.
	 */
	private static void addTriangle(app.core.Rectangle r, app.core.PathElement point2d) {
		app.core.Path2 shape = app.core.Path2.fromPoints(new long[]{app.core.PackedPoint.pack(r.getX()
				 + (r.getWidth() / 2), r.getY()), app.core.PackedPoint.pack(r.getX() + r.getWidth(),
				 r.getY() + r.getHeight()), app.core.PackedPoint.pack(r.getX(),
				 r.getY() + r.getHeight())}, false, true);
		app.core.Lists.addAndGetIndex(point2d.getPath().getSegments(), shape);
	}

	/**
	 * Adds a vertical and a horizontal line through r's center as two separate segments.
	 */
	private static void addCrossLines(app.core.Rectangle r,
			app.core.PathElement point2d) {

		long p1 = app.core.PackedPoint.pack(r.getX() + (r.getWidth() / 2), r.getY());
		long p2 = app.core.PackedPoint.pack(r.getX() + (r.getWidth() / 2),
				r.getY() + r.getHeight());

		app.core.Lists.addAndGetIndex(point2d.getPath().getSegments(), app.core.Path2.fromLine(p1, p2));

		p1 = app.core.PackedPoint.pack(r.getX(), r.getY() + (r.getHeight() / 2));
		p2 = app.core.PackedPoint.pack(r.getX() + r.getWidth(),
				r.getY() + (r.getHeight() / 2));

		app.core.Lists.addAndGetIndex(point2d.getPath().getSegments(), app.core.Path2.fromLine(p1, p2));
	}

	/**
	 * Two diagonals, corner to corner, each added as its own segment.
	 */
	private static void addDiagonalCross(app.core.Rectangle r,
			app.core.PathElement point2d) {
		long p1 = app.core.PackedPoint.pack(r.getX(), r.getY());
		long p2 = app.core.PackedPoint.pack(r.getX() + r.getWidth(),
				r.getY() + r.getHeight());

		long p3 = app.core.PackedPoint.pack(r.getX(), r.getY() + r.getHeight());
		long p4 = app.core.PackedPoint.pack(r.getX() + r.getWidth(), r.getY());

		app.core.Lists.addAndGetIndex(point2d.getPath().getSegments(), app.core.Path2.fromLine(p1, p2));
		app.core.Lists.addAndGetIndex(point2d.getPath().getSegments(), app.core.Path2.fromLine(p3, p4));
	}

	/**
	 * The two diagonals plus the vertical center line, three segments in all.
	 */
	private static void addDoubleLine(app.core.Rectangle r,
			app.core.PathElement point2d) {
		addDiagonalCross(r, point2d);

		long p1 = app.core.PackedPoint.pack(r.getX() + (r.getWidth() / 2), r.getY());
		long p2 = app.core.PackedPoint.pack(r.getX() + (r.getWidth() / 2),
				r.getY() + r.getHeight());

		app.core.Lists.addAndGetIndex(point2d.getPath().getSegments(), app.core.Path2.fromLine(p1, p2));
	}

	/**
	 * Joins the midpoints of the four edges, starting at the top.
	 */
	private static void addDiamondPolygon(app.core.Rectangle r, app.core.PathElement point2d) {
		app.core.Path2 p = app.core.Path2.fromPoints(new long[]{app.core.PackedPoint.pack(r.getX()
				 + (r.getWidth() / 2), r.getY()), app.core.PackedPoint.pack(r.getX() + r.getWidth(),
				 r.getY() + (r.getHeight() / 2)), app.core.PackedPoint.pack(r.getX()
				 + (r.getWidth() / 2), r.getY() + r.getHeight()), app.core.PackedPoint.pack(r.getX(),
				 r.getY() + (r.getHeight() / 2))}, false, true);
		app.core.Lists.addAndGetIndex(point2d.getPath().getSegments(), p);
	}

	private static app.core.PathElement buildShape(long center, ChartMarker dm, int seriesIndex,
			float w, RenderContext renderContext) {
		// Style 0 means the style is looked up from the series index through mod9Lookup.
		int markerStyle;
		if (dm.getMarkerStyle() == 0)
			markerStyle = TableRowLayout2.mod9Lookup(seriesIndex);
		else
			markerStyle = dm.getMarkerStyle();

		// When hasMarkerImage is false, no element is built and null is returned.
		boolean radius_color = dm.hasMarkerImage();
		if (!radius_color)
			return null;

		app.core.Rectangle radius = dm.computeBounds(center, w);
		app.core.PathElement point2d = new app.core.PathElement();

		// Styles 6 and 8 share the full rectangle. A style with no case, such as 5, leaves the
		// element with no segments, but it still gets state and clip.
		switch (markerStyle) {
			case 2 :
				addEllipse(radius, point2d);
				break;
			case 3 :
				addDiamondPolygon(radius, point2d);
				break;
			case 4 :
				addCircle(radius, point2d);
				break;
			case 1 :
				addRect(radius, point2d);
				break;
			case 8 :
			case 6 :
				addRectShape(radius, point2d);
				break;
			case 7 :
				addCrossLines(radius, point2d);
				break;
			case 11 :
				addDiagonalCross(radius, point2d);
				break;
			case 9 :
				addDoubleLine(radius, point2d);
				break;
			case 10 :
				addTriangle(radius, point2d);
				break;
		}

		// The clip is built for every style, including those that later skip setClip.
		app.core.Template scaleTransform = Formats.buildClip(dm.getFormatState(),
				renderContext.getLayout().getChartSymbolStyle(), seriesIndex, point2d);
		point2d.setState(Formats.buildState(dm.getFormatState(),
				renderContext.getLayout().getChartSymbolStyle(), seriesIndex));

		// line-only markers get no clip
		if ((markerStyle != 7) && (markerStyle != 11) && (markerStyle != 9)) {
			point2d.setClip(scaleTransform);
		}

		return point2d;
	}

	private static app.core.PathElement createShapeAt(long center, ChartMarker dm,
			int seriesIndex, RenderContext renderContext) {
		return buildShape(center, dm, seriesIndex, 0f, renderContext);
	}

	/**
	 * Like drawShape's path, but the caller's width goes to computeBounds and there is no canUse
	 * check.
	 */
	static app.core.PathElement createShape(long center, ChartMarker dm, int seriesIndex,
			float w, RenderContext renderContext) {
		return buildShape(center, dm, seriesIndex, w, renderContext);
	}

	private static app.core.PathElement createDefaultShape(long center, ChartMarker dm,
			int seriesIndex, RenderContext renderContext) {
		return createShapeAt(center, dm, seriesIndex, renderContext);
	}

	/**
	 * Builds with width 0 through createDefaultShape. Nothing is added when canUse rejects the
	 * center or no element is built.
	 */
	static void drawShape(long center, ChartMarker dm, int seriesIndex,
			RenderContext renderContext,
			app.core.DrawCommand2 dc) {
		if (!(renderContext.canUse(center))) {
			return;
		}

		app.core.PathElement element = createDefaultShape(center, dm, seriesIndex, renderContext);
		if ((element == null)) {
			return;
		}

		dc.addElement(element);
	}
}
