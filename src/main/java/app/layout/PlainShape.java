package app.layout;

/**
 * Adds no behaviour of its own; everything comes from ShapeBase.
 */
class PlainShape extends BaseBorder {

	PlainShape(Canvas2 drawTarget, float f, float f2, BorderStyle2 borderStyle2) {
		super(drawTarget, f, f2, borderStyle2);
	}
}
