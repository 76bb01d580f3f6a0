/*
 * Only forwards its arguments to BaseBorder; it overrides nothing.
 */
package app.layout;

class PlainShape extends BaseBorder {

	PlainShape(Canvas2 drawTarget, float x, float y, BorderStyle2 shape) {
		super(drawTarget, x, y, shape);
	}
}
