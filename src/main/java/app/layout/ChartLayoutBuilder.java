package app.layout;

import java.util.ArrayList;

/**
 * Draws a single shape of kind 34 with one adjust value. That value comes from the first scene
 * item when the item has type 327.
 */
class ChartLayoutBuilder extends ShapeBase {
	static final Point[] timeZoneOffsets = new Point[] {new Point(0, 0), new Point(-2147483648, 0), new Point(-2147483648, 21600), new Point(21600, 21600)};
	static final int[] flagValues = new int[] {3, 32768};
	static final GuideFormula[] defaultRules = new GuideFormula[] {new GuideFormula(8192, 327, 0, 0)};
	static final Point[] emptyZones = new Point[0];
	private int[] offsetSeconds = new int[] {10800};

	ChartLayoutBuilder(Canvas2 canvasView, float width, float height, ShapeLayout context) {
		super(canvasView, width, height, context);
	}

	@Override
	void buildChart() {
		int xPos = (int)this.appContext.getX();
		int yPos = (int)this.appContext.getY();
		int w = (int)this.appContext.getWidth();
		int h = (int)this.appContext.getHeight();
		ArrayList arr = this.appContext.scene.items;
		// Falls back to 10800 when the list is empty or the first item's type is not 327. 10800 is
		// half of the 21600 extent passed to AutoShape. The field is reassigned on every build.
		this.offsetSeconds = new int[] {arr.size() <= 0 || ((AdjustValue)arr.get(0)).getId() != 327 ? 10800 : AngleMath.toInt(Integer.valueOf(((AdjustValue)arr.get(0)).getValue()))};
		AutoShape autoShape = new AutoShape(timeZoneOffsets, flagValues, defaultRules, this.offsetSeconds, null, 21600, 21600, -2147483648, -2147483648, emptyZones);
		Painter2 shapePainter = new Painter2(34, xPos, yPos, w, h, this.appContext.getFillStyle().getForeColor(), this.appContext.getFillStyle().getBackColor(), this.appContext.getLineStyle().getLineWidth(), autoShape);
		shapePainter.setFill(this.appContext.getFillMode());
		shapePainter.setOutline(this.appContext.getOutline());
		shapePainter.setEffect(this.appContext.getEffect());
		Rect3 itemRect = new Rect3(this.touchHandler, this.sizer, this.appContext.getWidth(), this.appContext.getHeight());
		shapePainter.paint(this.kind, this.appContext, itemRect);
	}
}
