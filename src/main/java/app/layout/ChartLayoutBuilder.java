/*
 * Paints a shape by building AutoShape geometry from the static tables and a single adjustment
 * value. It then hands that geometry, together with the shape's integer bounds, fill, outline and
 * effects, to a Painter2 of kind 34. The painter draws into the inherited target at the renderer's
 * origin.
 */
package app.layout;

import java.util.ArrayList;

class ChartLayoutBuilder extends WidgetRenderer {
	static final Point[] timeZoneOffsets = new Point[] {new Point(0, 0), new Point(-2147483648, 0), new Point(-2147483648, 21600), new Point(21600, 21600)};
	static final int[] flagValues = new int[] {3, 32768};
	static final GuideFormula[] defaultRules = new GuideFormula[] {new GuideFormula(8192, 327, 0, 0)};
	static final Point[] emptyZones = new Point[0];
	/**
	 * The default 10800 is half of the 21600 extent passed to AutoShape; paintWidget replaces this
	 * array on every call.
	 */
	private int[] offsetSeconds = new int[] {10800};

	ChartLayoutBuilder(Canvas2 canvasView, float width, float height, ShapeLayout context) {
		super(canvasView, width, height, context);
	}

	@Override
	void paintWidget() {
		// Bounds are truncated to int for Painter2, while itemRect below keeps the float width and
		// height.
		int xPos = (int)this.shape.getLeft();
		int yPos = (int)this.shape.getTop();
		int w = (int)this.shape.getWidth();
		int h = (int)this.shape.getHeight();
		ArrayList arr = this.shape.getAdjustments().getValues();
		// Uses the first adjustment only when the list is non-empty and its id is 327, the same id
		// that defaultRules names. Otherwise, including when the list is empty, it falls back to
		// 10800.
		this.offsetSeconds = new int[] {arr.size() <= 0 || ((AdjustValue)arr.get(0)).getId() != 327 ? 10800 : AngleMath.toInt(Integer.valueOf(((AdjustValue)arr.get(0)).getValue()))};
		AutoShape autoShape = new AutoShape(timeZoneOffsets, flagValues, defaultRules, this.offsetSeconds, null, 21600, 21600, -2147483648, -2147483648, emptyZones);
		Painter2 shapePainter = new Painter2(34, xPos, yPos, w, h, this.shape.getBorderInfo().getFormat(), this.shape.getBorderInfo().getLineWidth(), this.shape.getFillInfo().getFormat(), autoShape);
		shapePainter.setFill(this.shape.getFillInfo());
		shapePainter.setOutline(this.shape.getBorderInfo());
		shapePainter.setEffect(this.shape.context.getEffects());
		Rect3 itemRect = new Rect3(this.originX, this.originY, this.shape.getWidth(), this.shape.getHeight());
		shapePainter.paint(this.target, this.shape, itemRect);
	}
}
