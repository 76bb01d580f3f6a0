/*
 * Draws a shape whose outline comes from fixed tables on a 21600-unit square plus four adjustable
 * values. draw reads adjustment ids 327 to 330 into labelStyles, builds an AutoShape from the
 * tables and those values, and paints it through a Painter2 with the shape's bounds, colours,
 * stroke width and rotation, all between a canvas state save and restore.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;
import java.util.Iterator;

class ChartLayout2 extends BaseBorder {
	/** The base's shape under this renderer's name. */
	private final BorderStyle2 widget;
	/** The base's target under this renderer's name. */
	private final Canvas2 graphics;



	static final Point[] PATH_POINTS = { 
			new Point(0, 0), 
			new Point(21600, 0), 
			new Point(21600, 21600),
			new Point(0, 21600), 
			new Point(0, 0), 
			new Point(Integer.MIN_VALUE, -0x7fffffff),
			new Point(-0x7ffffffe, -0x7ffffffd) };
	static final int[] PATH_KINDS = {
			4,
			0x6000, 
			0x8000, 
			1,
			0xAA00,
			0x8000 };
	
	/**
	 * Midpoints of the four sides of the 21600 square.
	 */
	static final Point[] SECOND_POINTS = { 
			new Point(10800, 0), 
			new Point(0, 10800), 
			new Point(10800, 21600), 
			new Point(21600, 10800),
			new Point(Integer.MIN_VALUE, -0x7fffffff) };
	
	static final GuideFormula[] PATH_STYLES = { 
			new GuideFormula(0x2000, 327, 0, 0), 
			new GuideFormula(0x2000, 328, 0, 0),
			new GuideFormula(0x2000, 329, 0, 0), 
			new GuideFormula(0x2000, 330, 0, 0),
			new GuideFormula(0x2000, 331, 0, 0), 
			new GuideFormula(0x2000, 332, 0, 0),
			new GuideFormula(0x2000, 333, 0, 0), 
			new GuideFormula(0x2000, 334, 0, 0) };

	static final RangePair[] PATH_BOUNDS = {
			new RangePair(0, 0, 21600, 21600)
	};


	/**
	 * Starts with the same defaults draw uses; it is replaced only when adjustments exist, so a
	 * later draw with no adjustments keeps the last values.
	 */
	private int[] labelStyles = new int[] { -1800, 24300, -1800, 4050 };

	ChartLayout2(Canvas2 graphics, float x, float y, BorderStyle2 widget) {
		super(graphics, x, y, widget);
		this.widget = this.shape;
		this.graphics = this.target;
	}

	@Override
	void draw() {
		int px = (int) widget.getPosX();
		int py = (int) widget.getPosY();
		int width = (int) widget.getWidth();
		int height = (int) widget.getHeight();
		Rect3 rect3 = new Rect3(px,py,width,height);
		GraphicsState savedState = graphics.saveState();
		graphics.setRenderMode(4, true);
		ArrayList<AdjustValue> commandList = widget.adjustments.values;
		// Any of the four ids missing from the list keeps its default; if an id repeats, the last
		// one wins.
		if (commandList.size() > 0) {
			int angle3 = -1800;
			int l = 24300;
			int r = -1800;
			int angle1 = 4050;
			Iterator<AdjustValue> iterator = commandList.iterator();
			while (iterator.hasNext()) {
				AdjustValue next = iterator.next();
				if (next.getId() == 327)
					angle3 = AngleMath.toInt(next.getValue());
				if (next.getId() == 328)
					l = AngleMath.toInt(next.getValue());
				if (next.getId() == 329)
					r = AngleMath.toInt(next.getValue());
				if (next.getId() == 330)
					angle1 = AngleMath.toInt(next.getValue());
			}
			this.labelStyles = new int[] { angle3, l, r, angle1 };
		}
		final AutoShape path = new AutoShape(PATH_POINTS,PATH_KINDS, PATH_STYLES, labelStyles, PATH_BOUNDS, 21600, 21600, Integer.MIN_VALUE,
				Integer.MIN_VALUE,SECOND_POINTS);		
		// Sets the colour on the shape itself, so the change outlasts this draw, and the Painter2
		// below reads the transparent colour.
		if (widget.getTouchHandler().isUnset()) {
			widget.getTouchHandler().setColor(Color2.TRANSPARENT);
		}
		Painter2 layout = new Painter2(180, px, py, width, height,
				widget.getSizer().getColor(), widget.getSizer().getStrokeWidth(), widget
						.getTouchHandler().getColor(), path);
		layout.setRotation(widget.getRotation());
		layout.paint(graphics,widget.adjustments,rect3);
		// The restore comes after finish, so finish runs with the render mode set above still
		// active.
		super.finish();

		graphics.restoreState(savedState);

	}

}
