/*
 * Turns drawing records into Document trees. Shape records build a PathElement and pass it through
 * finishRecord, which sets the brush template as clip, sets the pen state from the context's
 * object table, and splits the element through a decoder. Image records wrap the image in an
 * Options with a matrix mapping the unit-converted source rectangle to the target. Text records
 * place one TextShape per code point, or run a SegmentRenderer layout. Lookups that find no font,
 * region or path return null.
 */
package app.core;

import java.util.ArrayList;

final class RecordBuilder {
	private PlaybackContext ctx;

	public RecordBuilder(PlaybackContext ctx) {
		this.ctx = ctx;
	}

	// removes control characters, except CR and LF
	private static String stripControl(String s) {
		StringBuilder sb = new StringBuilder();
		CodePointIterator it = new CodePointIterator(s);
		it.iterator();
		while (it.hasNext()) {
			int c = it.next().intValue();
			// Each code point becomes either nothing or its own chars; for "a\tb\r\n" the tab is
			// dropped and the result is "ab\r\n".
			StringBuilders.appendIfNotNull(sb, isControlChar(c) ? "" : CodePoints.toChars(c));
		}
		return sb.toString();
	}

	private static boolean isControlChar(int c) {
		// Only codes 0 to 31 count, so DEL (127) is kept, and CR (13) and LF (10) are excluded by
		// name.
		return c != '\r' && c != '\n' && c >= 0 && c <= 31;
	}

	public static Options createGlyphRun(String glyphs, FontLayout font, long[] points, BrushSource brush, int gflags,
                                         FloatMatrix transform) {
		if (transform.isDegenerate()) {
			// we can't invert it, but won't draw anything anyways.
			return null;
		}

		// An empty glyph string yields null before any point is mapped.
		if (!StringUtils3.isNotEmpty(glyphs)) {
			return null;
		}

		Template brushTemplate = brush.getBrush();

		// rotated glyphs: rotate the transform by 90 degrees and shift the points by the font height
		if ((gflags & 2) != 0) {
			transform.rotate(90.0F, 0);
			// This translation moves x by minus the font height and is applied to the points
			// before the inverse transform below.
			FloatMatrix shift = new FloatMatrix(1.0f, 0, 0, 1.0f, -font.getHeight(), 0f);
			shift.mapPackedPoints(points);
		}

		// Points are mapped in place into the local space of the transform, including any rotation
		// added above; the same transform is set on the result, so drawing maps them back.
		transform.invert().mapPackedPoints(points);

		// we need to convert points to local spaces
		LongList newpts = new LongList();
		// With flag value 4 set, only points[0] is read: each glyph takes the current point and
		// the next one is moved right by that glyph's advance, e.g. x 10 with advance 6.5 gives
		// 16.5.
		if ((gflags & 4) != 0) // advances taken from the font
		{
			// relies on a single point object
			long pt = points[0];
			CodePointIterator it = new CodePointIterator(glyphs);
			it.iterator();
			while (it.hasNext()) {
				int gcp = it.next().intValue();
				newpts.add(pt);

				// advance by font of glyph
				float advance = font.getRawAdvance(gcp);
				// The low 32 bits of the packed point hold x as float bits; y is kept.
				pt = PackedPoint.pack(Float.intBitsToFloat((int) pt) + advance, PackedPoint.getY(pt));
			}
		} else {
			CodePointIterator it = new CodePointIterator(glyphs);
			it.iterator();
			int glyphIndx = 0;
			while (it.hasNext()) {
				int gcp = it.next().intValue();
				newpts.add(points[glyphIndx]);
				// points is indexed by UTF-16 position, so a supplementary code point skips two
				// entries; for "a", a supplementary char, then "b" the indexes are 0, 1 and 3.
				glyphIndx += CodePoints.isSupplementary(gcp) ? 2 : 1;
			}
		}

		// Both loops above add one entry per code point, so ptindx stays within newpts.
		int ptindx = 0;
		Options toret = new Options();
		toret.setCurrent(transform);
		CodePointIterator it = new CodePointIterator(glyphs);
		it.iterator();
		while (it.hasNext()) {
			int gcp = it.next().intValue();
			toret.addChild(new TextShape(font, brushTemplate, newpts.get(ptindx++), CodePoints.toChars(gcp)));
		}

		return toret;
	}

	/**
	 * The brush is applied before the pen. With no pen state, a default PenStyle drives decoding.
	 * A null result returns element itself. A single result is unwrapped. Zero or several results are
	 * grouped in an Options.
	 */
	private Document finishRecord(PathElement element, int penId, BrushSource brush) {
		applyBrush(element, brush);
		applyPen(element, penId);
		StrokeStyle penStyle = element.getState() == null ? new StrokeStyle() : element.getState();

		PointOptions pointOptions = new PointOptions(penStyle, false, false, false);
		ArrayList<PathElement> data = DecoderFactory.create(element, pointOptions).split();
		if (data == null) {
			return element;
		} else if (data.size() == 1) {
			return data.get(0);
		} else {
			Options op = new Options();
			for (PathElement part : data)
				op.add(part);
			return op;
		}
	}

	private void applyPen(PathElement element, int penId) {
		// the invalid state
		if (penId == Integer.MAX_VALUE) {
			// Clearing the state makes finishRecord fall back to a default StrokeStyle.
			element.setState(null);
			return;
		}

		FlaggedValue penref = ctx.getObjects().getPen(penId);

		element.setState(penref.getValue());

		// The warning is given once per pen object: markFlagged makes later records with the same
		// pen skip it.
		if (penref.isOptional() && !penref.isFlagged()) {
			ctx.warn("EmfPlusPen object uses unsupported features.");
			penref.markFlagged();
		}
	}

	private static void applyBrush(PathElement element, BrushSource brush) {
		element.setClip(brush == null ? null : brush.getBrush());
	}

	// ////// graphics records //////////////
	public final Document createPath(long[] pathPoints, int penId) {
		// No brush is passed, so the clip is set to null.
		PathSegments segments = PathGeometryFactory.fromLongs(pathPoints);
		PathElement element = new PathElement(segments);
		return finishRecord(element, penId, null);
	}

	public final Options createImageRecord(LazyValue2 imageState, Rectangle src, int uom,
                                           Rectangle dest) {
		// The source rectangle is converted from unit uom first, and the converted rectangle both
		// drives the matrix and is given as a path to setTransform.
		Rectangle img = ctx.getUnitConverter().convert(src, uom);

		Options op = new Options();
		op.addChild(imageState.getValue());

		op.setCurrent(FloatMatrix.fromRectToRect(img, dest));
		op.setTransform(PathSegments.fromRect(img));
		return op;
	}

	public final Options createImageWithMatrix(LazyValue2 imgId, Rectangle src, int uom,
                                               long[] pts) {
		Rectangle img = ctx.getUnitConverter().convert(src, uom);

		Options op = new Options();
		op.addChild(imgId.getValue());
		op.setCurrent(FloatMatrix.fromParallelogram(img, pts));
		op.setTransform(PathSegments.fromRect(img));
		return op;
	}

	public final Options createDrawString(String text, Rectangle bounds, int strFmt,
                                          BrushSource brush, int fontId) {
		SchemeHeader font = ctx.getObjects().getFont(fontId);
		// An unknown font id gives null, while an unknown string format falls back to a default
		// StyleHeader.
		if (font == null)
			return null;

		FontLayout flayout = font.createLayout(ctx);
		StyleHeader fontMet = ctx.getObjects().getStringFormat(strFmt);
		if (fontMet == null) {
			fontMet = new StyleHeader();
		}
		Template brushTemplate = brush.getBrush();

		String stripped = stripControl(text);

		if (fontMet.isRightToLeft()) {
			// Right-to-left text only raises a warning; layout continues with the same request.
			ctx.warnFormat("Right to left direction for '{0}' record is not supported.", "EmfPlusDrawString");
		}

		TextLayoutRequest request = new TextLayoutRequest(stripped, fontMet, brushTemplate, flayout, font.getSize());

		// create layer entry
		Rectangle rect = bounds;
		// Each side falls back to Float.MAX_VALUE on its own when the format is unbounded or that
		// side is undefined, e.g. undefined width and height 20 pack as (MAX_VALUE, 20).
		long maxdp = FloatPacker.pack(fontMet.isUnbounded() || MathUtil.isUndefined(bounds.getWidth()) ? Float.MAX_VALUE : bounds.getWidth(),
				fontMet.isUnbounded() || MathUtil.isUndefined(bounds.getHeight()) ? Float.MAX_VALUE : bounds.getHeight());

		if (fontMet.isVertical()) //
		{
			// swap the packed points, makes the drawing procedure easier.
			maxdp = FloatPacker.pack(FloatPacker.highFloat(maxdp), Float.intBitsToFloat((int) maxdp));
			// Vertical text is laid out in a box with width and height swapped at the same origin;
			// after rendering it is turned 90 degrees about that origin and shifted by the width.
			rect = new Rectangle(bounds.getOrigin(), FloatPacker.pack(bounds.getHeight(), bounds.getWidth()));
		}

		SegmentRenderer renderer = new SegmentRenderer();
		renderer.render(request, new LayerEntry(maxdp, rect, fontMet, ctx.getSettings().getBackend()));
		Options op = renderer.getResult();

		if (fontMet.isVertical()) // vertical
		{
			// The renderer result may have no matrix, so one is created before rotating.
			if (op.getCurrent() == null) {
				op.setCurrent(new FloatMatrix());
			}

			op.getCurrent().rotateAroundPivot(90, bounds.getOrigin(), 0);
			op.getCurrent().translate(bounds.getWidth(), 0, 1);
		}

		// if no_clip, or unbounded strings we can't clip anything..
		if (!fontMet.isNoClip() && !bounds.isEmpty()) {// add clip
			// Wrapping happens unless the format has no-clip set or bounds is empty; the wrapper
			// carries bounds as a path via setTransform.
			Options clipped = new Options();
			clipped.setTransform(PathSegments.fromRect(bounds));
			clipped.addChild(op);
			op = clipped;
		}

		return op;
	}

	public final PathElement createBrushRecord(int region, BrushSource brush) {
		IdList r = ctx.getObjects().getRegion(region);

		// A missing region gives null; region records skip finishRecord, so no pen is applied and
		// nothing is split.
		if (r == null) return null;
		PathElement element = new PathElement(r.getExtentShape());
		applyBrush(element, brush);
		return element;
	}

	public final Document createPenRecord(int path, int flags, BrushSource brush) {
		PathSegments segments = ctx.getObjects().getPath(path);
		if (segments == null) return null;

		PathElement element = new PathElement(segments.copy());
		// The flags value is passed as the pen id, so Integer.MAX_VALUE here clears the pen state;
		// the same holds for the other records that pass flags.
		return finishRecord(element, flags, brush);
	}

	public final Document createRectangle(Rectangle recf, float w_dp, float h_dp, int flags) {
		PathSegments polygon = PathGeometryFactory.moveTo(recf, w_dp, h_dp);
		return finishRecord(new PathElement(polygon), flags, null);
	}

	public final Document createEllipse(Rectangle rect, float w_dp, float h_dp, int flags,
                                        BrushSource brush) {
		PathSegments path = PathGeometryFactory.straightCurve(rect, w_dp, h_dp);
		return finishRecord(new PathElement(path), flags, brush);
	}

	public final Document createPolygon(Rectangle rect, int flags, BrushSource brush) {
		PathElement path = new PathElement(PathGeometryFactory.rect(rect));
		return finishRecord(path, flags, brush);
	}

	public final Document createCurve(long[] points, float tension, int flags,
                                      BrushSource brush) {
		PathElement path = new PathElement(PathGeometryFactory.cardinalSpline(points, tension));
		return finishRecord(path, flags, brush);
	}

	public final Document createPieShape(long[] pts, int angstart, int angsweep, float tension,
                                         int flags) {
		PathElement path = new PathElement(PathGeometryFactory.bezierSpline(pts, angstart, angsweep, tension));
		return finishRecord(path, flags, null);
	}

	public final Document createPolyline(long[] pts, boolean b, int flags, BrushSource brush) {
		PathElement path = new PathElement(PathGeometryFactory.polyline(pts, b));
		return finishRecord(path, flags, brush);
	}

	public final Document createRegion(Rectangle[] recs, int penId, BrushSource brush) {
		PathElement element = new PathElement();
		for (Rectangle rect : recs) {
			// Each rectangle becomes its own segment of one path; an empty array still goes
			// through finishRecord with no segments added.
			Path2 segment = Path2.fromRect(rect);

			Lists.addAndGetIndex(element.getPath().getSegments(), segment);
		}

		return finishRecord(element, penId, brush);
	}

}
