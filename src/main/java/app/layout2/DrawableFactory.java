/*
 * Builds small drawable previews for a layer and returns each as a ScaledSeries2 holding an
 * Options list of path elements, a width, a height and an integer tag: 0 from createMarker, 1 from
 * build and createSimple, 3 from createBadge, 4 from createLine. create picks the factory from the
 * parent's type and settings, and build joins computeFrame, makeLabelBox and makeLabelLayer.
 * Stroke and fill properties pass through clampMaterial in every factory except createLine, and
 * clampMaterial hands back a copy when it caps anything, so the layer's own formats are left as
 * they were.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Rectangle;

final class DrawableFactory {

	/**
	 * The font size is scaled by 0.35 for a condensed font and by 0.45 otherwise, so a condensed
	 * font of size 20 gives 7.
	 */
	static float computeScale(SectionState2 cell, RenderContext ctx) {
		float scale = Formats.isCondensedFont(cell, ctx) ? 0.35f : 0.45f;
		float scale2 = Formats.getFontSize(cell, ctx);
		return scale * scale2;
	}

	static ScaledSeries2 createPlain(int col, LayerOptions layer, float width,
		double rowHeight, RenderContext ctx) {
		return build(true, true, col, layer, width, rowHeight, ctx);
	}

	/**
	 * The line from makeLabelBox is added whenever useTextContainer is set. If that line is
	 * visible the flag is cleared, which moves the marker to (halfHeight, halfHeight) and makes
	 * the reported width equal to the frame height, so the result is square. With an invisible
	 * line the marker sits at the frame's centre and the full frame width is reported.
	 */
	private static ScaledSeries2 build(boolean useTextContainer, boolean useNormalItem,
		int col, LayerOptions layer, float width, double rowHeight, RenderContext ctx) {

		Rectangle bounds = computeFrame(layer.getBorder().getSecondProps(), width);

		Options drawable = new Options();

		if (useTextContainer) {
			PathElement textContainer = makeLabelBox(layer.getBorder().getSecondProps(), layer.getParent(), bounds, rowHeight, ctx.getLayout().getPlainCellLayout(), col);
			if (textContainer.isVisible()) {
				useTextContainer = false;
			}
			drawable.add(textContainer);
		}

		if (useNormalItem) {
			// Example: a frame 242570 wide and 20 high puts the marker at (121285, 10) while the
			// flag is still set, or at (10, 10) once it has been cleared.
			float halfHeight = bounds.getHeight() / 2.0f;
			long normalItem = useTextContainer
				? PackedPoint.pack(bounds.getWidth() / 2.0f, halfHeight)
				: PackedPoint.pack(halfHeight, halfHeight);
			PathElement secondaryItem = makeLabelLayer(normalItem, layer, col, rowHeight, ctx);
			if (secondaryItem != null) {
				drawable.add(secondaryItem);
			}
		}

		float boundsWidth = bounds.getHeight();
		if (useTextContainer) {
			boundsWidth = bounds.getWidth();
		}

		return new ScaledSeries2(drawable, boundsWidth, bounds.getHeight(), 1);
	}

	/**
	 * Half the row height less one, never below 1: a row height of 10 gives 4 and a row height of
	 * 3 gives 1.
	 */
	private static double clampLimit(double rowHeight) {
		return Math.max(1.0, rowHeight * 0.5 - 1.0);
	}

	/**
	 * Returns null when the marker size, capped at the integer part of 0.6 times the row height,
	 * is zero, and build then adds nothing. A row height of 15 caps the size at 9.
	 */
	private static PathElement makeLabelLayer(long position, LayerOptions layer,
		int col, double rowHeight, RenderContext ctx) {

		ChartMarker marker = layer.getShape();
		float markerSize = marker.getMarkerSize();
		markerSize = Math.min(markerSize, (int)(0.6 * rowHeight));
		if (MathUtil.isZero(markerSize)) {
			return null;
		}

		ChartProperties fmt = clampMaterial(marker.getFormatState().getSecondProps(), ctx.getLayout().getPlainCellLayout(), col, rowHeight);

		// clampMaterial returns the same instance when nothing was capped, so this identity check
		// tells whether the marker must be copied before the capped properties are stored on it.
		if (fmt != marker.getFormatState().getSecondProps()) {
			marker = layer.getShape().copy();
			marker.getFormatState().setSecondProps(fmt);
		}
		return ShapeBuilder3.createShape(position, marker, col, markerSize, ctx);
	}

	/**
	 * Makes an open two-point path across the frame's vertical middle, from x 0 to the frame
	 * width, stroked with the clamped properties. parent is null when called from createSimple.
	 */
	private static PathElement makeLabelBox(ChartProperties fmt, Parent parent, Rectangle bounds,
		double height, LayoutBase layout, int col) {

		float halfHeight = bounds.getHeight() / 2;
		long startPoint = PackedPoint.pack(0, halfHeight);
		long endPoint = PackedPoint.pack(bounds.getWidth(), halfHeight);
		long[] points = {startPoint, endPoint};
		PathElement line = PathElement.fromPoints(points, false, false);
		ChartProperties fmt2 = clampMaterial(fmt, layout, col, height);
		line.setState(Formats.createStroke(fmt2, parent, layout, col));
		return line;
	}

	/**
	 * The frame height is the given size. The width is one of two fixed bases, the larger when the
	 * capacity is non-zero, plus half the opacity value when entry 3 is absent or the index is 0.
	 */
	private static Rectangle computeFrame(ChartProperties fmt, float textHeight) {
		float borderSize = 0f;
		if (!fmt.hasEntry(3) || fmt.getIndex() == 0) {
			borderSize = (float) fmt.getOpacity() / 2f;
		}

		float baseWidth = 242570f;
		if (fmt.getCapacity() != 0) {
			baseWidth = 323850f;
		}

		return new Rectangle(0, 0, baseWidth + borderSize, textHeight);
	}

	/**
	 * The stroke extent is the larger of the resolved line width divided by 12700 and the opacity
	 * value. Above clampLimit the properties are copied and the copy gets scaleX set to the limit.
	 * Example: a row height of 10 gives a limit of 4, so an opacity of 6 yields a copy with scaleX
	 * 4.
	 */
	private static ChartProperties clampMaterial(ChartProperties fmt,
		LayoutBase layout, int col, double rowHeight) {
		double offsetX = Formats.resolveLine(fmt, layout, col).getWidth() / 12700.0;
		double scaleX = Math.max(offsetX, fmt.getOpacity());
		double maxScale = clampLimit(rowHeight);
		if (scaleX > maxScale) {
			fmt = fmt.copy();
			fmt.setScaleX(maxScale);
		}
		return fmt;
	}

	/**
	 * Makes a square of side width filled with the border format. When clamping changed the
	 * properties, a copy of the border format carries them so the layer keeps its own.
	 */
	static ScaledSeries2 createMarker(int col, LayerOptions layer, float width,
		double rowHeight, RenderContext ctx) {

		Rectangle bounds = fixedSize(width);
		Options drawable = new Options();

		PathElement shape = PathElement.fromRect(bounds);

		FormatState2 format = layer.getBorder();
		TableCellLayout table = ctx.getLayout().getPlainCellLayout();
		ChartProperties fmt = clampMaterial(format.getSecondProps(), table, col, rowHeight);
		if (fmt != layer.getBorder().getSecondProps()) {
			format = layer.getBorder().copy();
			format.setSecondProps(fmt);
		}

		Formats.applyFill(shape, format, null, table, col);
		drawable.add(shape);

		return new ScaledSeries2(drawable, bounds.getWidth(), bounds.getHeight(), 0);
	}

	/**
	 * Copies the whole layer, not only its border, before storing clamped properties, because
	 * BadgeShapes.create receives the layer itself.
	 */
	static ScaledSeries2 createBadge(int col, boolean floating, LayerOptions layer,
		float width, double rowHeight, RenderContext ctx) {

		Rectangle bounds = fixedSize(width);

		ChartProperties fmt = clampMaterial(layer.getBorder().getSecondProps(), ctx.getLayout().getPlainCellLayout(), col, rowHeight);
		if (fmt != layer.getBorder().getSecondProps()) {
			layer = layer.copy();
			layer.getBorder().setSecondProps(fmt);
		}

		Options drawable = new Options();
		drawable.add(BadgeShapes.create(col, floating, layer, bounds, ctx));

		return new ScaledSeries2(drawable, bounds.getWidth(), bounds.getHeight(), 3);
	}

	/**
	 * Draws only the line, laid out with the header box, column 0 and no parent, in a frame from
	 * computeFrame.
	 */
	static ScaledSeries2 createSimple(FormatState2 format, float width, double rowHeight, RenderContext ctx) {
		Rectangle bounds = computeFrame(format.getSecondProps(), width);
		PathElement container = makeLabelBox(format.getSecondProps(), null, bounds, rowHeight, ctx.getLayout().getHeaderBox(), 0);
		Options drawable = new Options();
		drawable.add(container);
		return new ScaledSeries2(drawable, bounds.getWidth(), bounds.getHeight(), 1);
	}

	/**
	 * Makes a square of side width filled from the given format without clamping. When clipped is
	 * set, effects and the clip are removed from the shape after it is filled.
	 */
	static ScaledSeries2 createLine(FormatState2 format, int col, float width, boolean clipped, RenderContext ctx) {
		Rectangle bounds = fixedSize(width);

		PathElement shape = PathElement.fromRect(bounds);

		Formats.applyFill(shape, format, null, ctx.getLayout().getPlainCellLayout(), col);
		if (clipped) {
			Formats.clearEffects(shape);
			shape.setClip(null);
		}

		Options drawable = new Options();
		drawable.add(shape);

		return new ScaledSeries2(drawable, bounds.getWidth(), bounds.getHeight(), 4);
	}

	/**
	 * Type 2 draws the line plus a marker when setting 24 is true. Type 5 reads setting 32: 0
	 * gives the filled square, 1 the line with a marker, and any other value the line alone. Type
	 * 6 takes both flags from the table cell, type 15 makes a badge whose floating flag is setting
	 * 18, type 4 always gets line and marker, and every other type falls back to createMarker. The
	 * casts expect those settings to hold a Boolean or an Integer.
	 */
	static ScaledSeries2 create(Parent parent, int col, LayerOptions layer,
		float width, double rowHeight, RenderContext ctx) {

		boolean useTextContainer;
		boolean useNormalItem;

		int type = parent.getType();
		switch (type) {
			case 2:
				useTextContainer = true;
				useNormalItem = ((Boolean)parent.getSettings().get(24)).booleanValue();
				return createWith(useTextContainer, useNormalItem, col, layer, width, rowHeight, ctx);
			case 3: {
				return createMarker(col, layer, width, rowHeight, ctx);
			}
			case 4: {
				return createPlain(col, layer, width, rowHeight, ctx);
			}
			case 5: {
				int value = ((Integer)parent.getSettings().get(32)).intValue();
				boolean useWrappedItem = value == 1;
				boolean useMarkerItem = value == 0;
				if (!useMarkerItem) {
					return createWith(true, useWrappedItem, col, layer, width, rowHeight, ctx);
				}
				return createMarker(col, layer, width, rowHeight, ctx);
			}
			case 6: {
				TableCellRef cmp = (TableCellRef)parent;
				useTextContainer = cmp.isSpanning();
				useNormalItem = cmp.isWrapped();
				return createWith(useTextContainer, useNormalItem, col, layer, width, rowHeight, ctx);
			}
			case 15: {
				boolean value2 = ((Boolean)parent.getSettings().get(18)).booleanValue();
				return createBadge(col, value2, layer, width, rowHeight, ctx);
			}
		}

		return createMarker(col, layer, width, rowHeight, ctx);
	}

	static ScaledSeries2 createWith(boolean hasBase, boolean hasMarker,
		int col, LayerOptions layer, float width, double rowHeight, RenderContext ctx) {
		return build(hasBase, hasMarker, col, layer, width, rowHeight, ctx);
	}

	private static Rectangle fixedSize(float size) {
		return new Rectangle(0.0f, 0.0f, size, size);
	}
}
