package app.layout2;

/**
 * Static helpers of the chart renderer for text that the chart itself writes (trendline equation
 * labels) and for the measures it rounds and compares.
 */
final class Formats
{
	private Formats()
	{
	}

	/**
	 * Appends text to a chart text: as a run of the first paragraph of rich text, else as the
	 * plain text.
	 */
	static void addText(TextRun8 run, String text)
	{
		ElementGroup paragraph = run.getFirstRun();
		if (paragraph == null)
		{
			String current = run.getRunText();
			run.setText(current == null ? text : current + text);
			return;
		}
		TextPart part = new TextPart();
		part.setText(text);
		paragraph.addChild(part);
	}

	/**
	 * Appends the parts of a text in order. offsets gives each part's baseline shift (0 on the
	 * line, positive raised, as for an exponent); plain text has no baseline, so there the parts
	 * are joined as they stand.
	 */
	static void addLines(TextRun8 run, String[] parts, double[] offsets)
	{
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i] != null)
				addText(run, parts[i]);
		}
	}

	/**
	 * Whether text at this rotation (degrees) runs at a slant: neither horizontal nor vertical.
	 */
	static boolean isAngledText(double rotation)
	{
		double rest = Math.abs(rotation) % 90.0;
		return rest > 1e-9 && 90.0 - rest > 1e-9;
	}

	/**
	 * A measured label extent rounded up to whole units, so labels measured to fit are never cut
	 * by a fraction.
	 */
	static double roundMagnitude(double value)
	{
		return Math.ceil(value);
	}

	/**
	 * The text laid out in place of an empty chart text: a single space, so the box keeps the
	 * height of one line. The kind of the empty text does not change the stand-in.
	 */
	static TextRun8 createPlaceholder(int textKind)
	{
		TextRun8 placeholder = new TextRun8();
		placeholder.setText(" ");
		return placeholder;
	}

	/** The height of one line (ascent plus descent) in the given run formatting. */
	static float measureHeight(StyleProperties font, RenderContext context)
	{
		return app.core.CoordinateCodec.scaleValue(context.getRawSource().convert(font).getFullHeight());
	}

	/**
	 * The total of each category over the series of a plot: the sum of the absolute values at
	 * that point of every series (missing and NaN values count as 0). Percent-stacked series are
	 * drawn as their share of these totals.
	 */
	/**
	 * Whether a value cannot be placed on the axis: not a number, or not positive on a
	 * logarithmic axis.
	 */
	static boolean isInvalidValue(ChartSeries2 axis, double value)
	{
		return Double.isNaN(value) || (axis.isLogarithmic() && value <= 0);
	}

	static double[] computeCategoryTotals(Parent plot)
	{
		double[] totals = new double[plot.getPointCount()];
		for (ChartContext series : plot.getSeriesCollection())
		{
			RouteHandle values = series.getValues();
			if (values == null || values.getCursor() == null)
				continue;
			for (int i = 0; i < totals.length; i++)
			{
				NumericValue2 value = values.getCursor().valueAtIndex(i);
				if (value != null && !Double.isNaN(value.asDouble()))
					totals[i] += Math.abs(value.asDouble());
			}
		}
		return totals;
	}

	/**
	 * The category totals error bars of a percent-stacked plot are divided by; the same totals
	 * computeCategoryTotals gives.
	 */
	static double[] getTotals(Parent plot)
	{
		return computeCategoryTotals(plot);
	}

	/**
	 * Paints a chart shape with the fill and line of a data point's shape properties; what the
	 * point does not set comes from the style entry for index.
	 */
	static void applyStyle(app.core.PathElement shape, LayerOptions point, LayoutBase style, int index)
	{
		shape.setFill(FormatPainter.buildFill(point.getBorder(), style));
		shape.setStroke(FormatPainter.buildStroke(point.getBorder(), style, index));
	}

	/**
	 * Paints a chart shape with a format's fill and line (c:spPr), the line completed from the
	 * style entry for index. The plot is not needed for the paint and may be null.
	 */
	static void applyFill(app.core.PathElement shape, FormatState2 format, Parent plot, LayoutBase style, int index)
	{
		shape.setFill(FormatPainter.buildFill(format, style));
		shape.setStroke(FormatPainter.buildStroke(format, style, index));
	}

	/**
	 * The stroke a line format draws with: its own values, with what it lacks (colour, width)
	 * taken from the style entry for index. The format itself is left unchanged.
	 */
	static app.core.StrokeStyle resolveLine(ChartProperties line, LayoutBase style, int index)
	{
		ChartProperties own = line.copy();
		style.applyFormat(own, index);
		return own.createLayout(style.getListContext(), false);
	}

	/** The stroke of a line drawn for a plot; the same as resolveLine. */
	static app.core.StrokeStyle createStroke(ChartProperties line, Parent plot, LayoutBase style, int index)
	{
		return resolveLine(line, style, index);
	}

	/** The font size (points) of a chart text body's default run properties. */
	static float getFontSize(SectionState2 body, RenderContext context)
	{
		return ChartTextMeasurer.fontOf(body, context).getSize();
	}

	/** Paints a chart shape with a format's fill and line; the same as applyFill. */
	static void applyFormat(app.core.PathElement shape, FormatState2 format, Parent plot, LayoutBase style, int index)
	{
		applyFill(shape, format, plot, style, index);
	}

	/** The stroke of a format's line, completed from the style entry for index. */
	static app.core.StrokeStyle createState(FormatState2 format, LayoutBase style, int index)
	{
		return FormatPainter.buildStroke(format, style, index);
	}

	/**
	 * Whether the box drawn behind a chart text shows at all: it has a fill or a line (the text's
	 * c:spPr set one, or its style entry did).
	 */
	static boolean hasOutline(app.core.PathElement box)
	{
		return box != null && (box.getFill() != null || box.getStroke() != null);
	}

	/**
	 * Adds the box of a chart text to the group the text is drawn in, before the text so the text
	 * lies on top. The box was painted from theme and style when it was built; what it lacks
	 * (a fill the format sets) is completed here.
	 */
	static void drawOutline(app.core.PathElement box, app.core.Options target, FormatState2 theme, LayoutBase style)
	{
		if (box.getFill() == null && theme != null)
			box.setFill(FormatPainter.buildFill(theme, style));
		target.add(box);
	}

	/**
	 * The runs of a line series drawn as separate paths. points holds one point per point index;
	 * indices holds pairs (first point index, point count) of the runs between gaps, as the plane's
	 * getSegmentIndices gives them.
	 */
	static java.util.List<long[]> splitSegments(long[] points, int[] indices)
	{
		java.util.List<long[]> segments = new java.util.ArrayList<long[]>();
		for (int i = 0; i + 1 < indices.length; i += 2)
		{
			int start = indices[i];
			int end = Math.min(start + indices[i + 1], points.length);
			if (start >= 0 && end > start)
				segments.add(java.util.Arrays.copyOfRange(points, start, end));
		}
		return segments;
	}

	/**
	 * The automatic label interval of an axis (every how many categories a label is written): 1
	 * when one line of label text fits the spacing between categories, else the line height over
	 * the spacing rounded up, so labels do not overlap.
	 */
	static int computeLabelInterval(float spacing, SectionState2 labels, RenderContext context)
	{
		return Math.max(1, ChartTextMeasurer.slotsForLine(spacing, labels, context));
	}

	/**
	 * The size of a legend entry's key (the symbol drawn before its text): the font size of the
	 * entry's text, so the key grows with the text.
	 */
	static float measureDepth(SectionState2 body, RenderContext context)
	{
		return getFontSize(body, context);
	}

	/** The height of one line of a chart text body (ascent plus descent). */
	static float measureLine(SectionState2 body, RenderContext context)
	{
		return ChartTextMeasurer.lineHeight(body, context);
	}

	/**
	 * The length a data label's leader measures when its preferred length is unset: one line
	 * height of the label's font.
	 */
	static float measureLabel(SectionState2 font, RenderContext context)
	{
		return ChartTextMeasurer.lineHeight(font, context);
	}

	/**
	 * Whether a label rotation is the default one, horizontal text (0 degrees); labels at any
	 * other angle are measured by laying them out rotated.
	 */
	static boolean isDefaultRotation(double rotation)
	{
		return app.core.MathUtil.isZero(rotation);
	}

	/**
	 * The width of a typical date label in the font of a text body ("00/00/00"), the first guess
	 * of a date axis' label size before the real labels are known.
	 */
	static float measureSampleText(SectionState2 body, RenderContext context)
	{
		return ChartTextMeasurer.measureWidth("00/00/00", body, context);
	}

	/** A chart text holding the given plain text, to be laid out as a label. */
	static TextRun8 parseContent(String text)
	{
		TextRun8 run = new TextRun8();
		run.setText(text);
		return run;
	}

	/** The same as parseContent: a plain chart text for a measured label. */
	static TextRun8 createText(String text)
	{
		return parseContent(text);
	}

	/**
	 * Adds a chart line or area to the group it is drawn in, filled with the format's fill (the
	 * style entry completes what the format leaves unset); the stroke is the one the shape has.
	 */
	static void render(app.core.PathElement shape, app.core.Options target, FormatState2 format, LayoutBase style)
	{
		shape.setFill(FormatPainter.buildFill(format, style));
		target.add(shape);
	}

	/**
	 * Paints a chart shape with a data point's fill and line (see applyStyle) and adds it to the
	 * group it is drawn in.
	 */
	static void applyStyleAndAdd(app.core.PathElement shape, app.core.Options target, LayerOptions point, LayoutBase style, int index)
	{
		applyStyle(shape, point, style, index);
		target.add(shape);
	}

	/**
	 * The line of a series as one path: an open figure per run between gaps (see splitSegments);
	 * a run of one point draws no line.
	 */
	static app.core.PathElement mapOffsets(long[] points, int[] indices)
	{
		app.core.PathElement path = new app.core.PathElement();
		for (long[] segment : splitSegments(points, indices))
		{
			if (segment.length > 1)
				app.core.Lists.addAndGetIndex(path.getPath().getFigures(), app.core.Path2.fromPoints(segment, false, false));
		}
		return path;
	}

	/** The path of a series line; the same as mapOffsets. */
	static app.core.PathElement buildPath(long[] points, int[] indices)
	{
		return mapOffsets(points, indices);
	}

	/**
	 * Draws a series line into the current group with the series' first data point format, what
	 * it leaves unset taken from the line style entry (the flagged cell layout) for the series
	 * index. filled keeps the fill (a filled radar), stroked keeps the line (a line chart whose
	 * style shows lines); the markers are drawn by the series painter, so markers only tells that
	 * a marker-only series (not stroked) still adds nothing here.
	 */
	static void renderFormatted(app.core.PathElement path, RenderContext context, ChartContext series, boolean filled, boolean markers, boolean stroked)
	{
		applyStyle(path, series.getDataPoint(0), context.getLayout().getFlaggedCellLayout(), series.getIndex());
		if (!filled)
			path.setFill(null);
		if (!stroked)
			path.setStroke(null);
		if (path.getFill() != null || path.getStroke() != null)
			context.currentNode().add(path);
	}

	/** Draws a series line or outline; the same as renderFormatted. */
	static void drawPath(app.core.PathElement path, RenderContext context, ChartContext series, boolean filled, boolean markers, boolean stroked)
	{
		renderFormatted(path, context, series, filled, markers, stroked);
	}

	/**
	 * Paints an area outline with a data point's format (see applyStyle) and adds it to the group
	 * it is drawn in; the same as applyStyleAndAdd.
	 */
	static void drawPath(app.core.PathElement shape, app.core.Options target, LayerOptions point, LayoutBase style, int index)
	{
		applyStyleAndAdd(shape, target, point, style, index);
	}

	/**
	 * The box a chart element takes when its c:manualLayout places it. x and y (the third and
	 * fourth values) are fractions of the chart size: in edge mode (0) measured from the chart's
	 * top-left, in factor mode (1) added to the default position. w and h (the second and first
	 * values) are in factor mode the element's size as a fraction of the chart size, in edge mode
	 * the position of its right or bottom edge. What the layout does not set stays as in the
	 * default box; without a layout the default box is returned as it is.
	 */
	static app.core.Rectangle applyManualLayout(app.core.Rectangle defaultBox, Predicate layout, RenderContext context)
	{
		if (layout == null || layout.isEmpty())
			return defaultBox;
		float chartWidth = Float.intBitsToFloat((int) context.getDimensions());
		float chartHeight = app.core.FloatPacker.highFloat(context.getDimensions());
		float x = defaultBox.getX();
		float y = defaultBox.getY();
		float width = defaultBox.getWidth();
		float height = defaultBox.getHeight();
		if (layout.hasThirdValue())
		{
			float offset = (float) (layout.getThirdValue() * chartWidth);
			x = layout.getFourthUnit() == 0 ? offset : x + offset;
		}
		if (layout.hasFourthValue())
		{
			float offset = (float) (layout.getFourthValue() * chartHeight);
			y = layout.getFifthUnit() == 0 ? offset : y + offset;
		}
		if (layout.hasSecondValue())
		{
			float size = (float) (layout.getSecondValue() * chartWidth);
			width = layout.getThirdUnit() == 0 ? size - x : size;
		}
		if (layout.hasFirstValue())
		{
			float size = (float) (layout.getFirstValue() * chartHeight);
			height = layout.getFirstUnit() == 0 ? size - y : size;
		}
		return new app.core.Rectangle(x, y, Math.max(0.0F, width), Math.max(0.0F, height));
	}

	/** The box of a legend: its default box, moved and sized by the legend's manual layout. */
	static app.core.Rectangle createBounds(app.core.Rectangle defaultBox, Predicate layout, RenderContext context)
	{
		return applyManualLayout(defaultBox, layout, context);
	}

	/** The box of a chart title: its default box, moved and sized by the title's manual layout. */
	static app.core.Rectangle fitBounds(app.core.Rectangle defaultBox, Predicate layout, RenderContext context)
	{
		return applyManualLayout(defaultBox, layout, context);
	}

	/** The box of the plot area: the default box, moved and sized by the plot area's manual layout. */
	static app.core.Rectangle computeContentBounds(app.core.Rectangle defaultBox, Predicate layout, RenderContext context)
	{
		return applyManualLayout(defaultBox, layout, context);
	}

	/** Whether the box built for a chart element shows anything (a visible fill or line), so it is drawn. */
	static boolean needsTransform(app.core.PathElement box)
	{
		return box.isVisible();
	}

	/**
	 * The room added to one side of the box behind a text drawn rotated: the descent of the text
	 * body's font, so the box still takes the descenders of the last line.
	 */
	static float measureInset(SectionState2 body, RenderContext context)
	{
		return app.core.CoordinateCodec.scaleValue(ChartTextMeasurer.fontOf(body, context).getDescent());
	}

	/**
	 * The depth of a 3-D plot (c:view3D depthPercent): depthPercent percent of the width of one
	 * category, the 100% default making the plot as deep as a category is wide.
	 */
	static float computeDepthScale(Parent plot, float categoryWidth, int depthPercent)
	{
		return categoryWidth * depthPercent / 100.0F;
	}

	/**
	 * The fill of a data point marker: the marker format's fill, what it leaves unset taken from
	 * the marker style entry. The series index and the marker path do not change the paint.
	 */
	static app.core.Template buildClip(FormatState2 format, LayoutBase style, int index, app.core.PathElement marker)
	{
		return FormatPainter.buildFill(format, style);
	}

	/** The line of a data point marker, completed from the marker style entry for the series index. */
	static app.core.StrokeStyle buildState(FormatState2 format, LayoutBase style, int index)
	{
		return FormatPainter.buildStroke(format, style, index);
	}

	/**
	 * Paints the leader line of a data label: an open path, so only its line is drawn, from the
	 * leader format (c:leaderLines) completed by the line style entry for the series. The plot
	 * does not change the paint and may be null.
	 */
	static void applyPathFormat(app.core.PathElement path, ChartContext series, Parent plot, LayoutBase style, FormatState2 format)
	{
		path.setFill(null);
		path.setStroke(FormatPainter.buildStroke(format != null ? format : new FormatState2(), style, series.getIndex()));
	}

	/**
	 * Whether the font of a text body is a condensed (narrow) face: its zero is narrower than half
	 * the font size, as in the narrow and condensed families; legend keys are then drawn smaller.
	 */
	static boolean isCondensedFont(SectionState2 body, RenderContext context)
	{
		app.core.FontLayout font = ChartTextMeasurer.fontOf(body, context);
		return font.measureWidth("0") < 0.5F * font.getSize();
	}

	/**
	 * Whether a chart title's font is too large for the title to take its usual share of the chart
	 * width: above 72 points (one inch).
	 */
	static boolean isOversized(double fontSize)
	{
		return fontSize > 72.0;
	}

	/** The least width an outer category label gets: one line height of the label font. */
	static float getMinLabelWidth(SectionState2 labels, RenderContext context)
	{
		return ChartTextMeasurer.lineHeight(labels, context);
	}

	/**
	 * The shapes of the chart renderer are plain paths: a DrawingML effect list (shadow, glow,
	 * soft edges) of a data point is not drawn by it, so applying, finishing or clearing the
	 * effects of a shape leaves the shape as it is.
	 */
	static void applyEffects(app.core.PathElement shape)
	{
	}

	/** See applyEffects: the face of a 3-D chart shape carries no effects to finish. */
	static void finish(app.core.PathElement shape)
	{
	}

	/** See applyEffects: a contour face carries no effects to finish. */
	static void finishPath(app.core.PathElement shape)
	{
	}

	/** See applyEffects: a clipped legend line has no effects to drop. */
	static void clearEffects(app.core.PathElement shape)
	{
	}
}
