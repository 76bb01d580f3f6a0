package app.layout;


/**
 * A named measure of a shape's bounds.
 *
 */
class MeasureShape extends ShapeBase2 {

	/** Lower case measure names, in index order */
	private static final AttributeIndex SHAPE_NAMES = new AttributeIndex("pi",
			"left", "top", "right",
			"bottom", "xstretch", "ystretch", "hasstroke",
			"hasfill", "width", "height",
			"logwidth",
			"logheight");

	/** The kind. */
	private int kind;

	/**
	 * Instantiates a new measure shape with the given parent.
	 *
	 * @param wb the target workbook
	 * @param kind The measure type.
	 */
	MeasureShape(ContextHolder wb, int kind) {
		super(wb);
		this.kind = kind;
	}

	/**
	 * Instantiates a new measure shape with the given parent.
	 *
	 * @param wb the target workbook
	 * @param kind The measure name.
	 */
	MeasureShape(ContextHolder wb, String kind) {
		// A null, empty or unknown name gives kind 0, whose measure is always 0.
		this(wb, kindFromName(kind));
	}

	/**
	 * Converts points to millimeters, rounded down to four decimal places.
	 *
	 * @param points the value of the points
	 * @return the rounded value in millimeters
	 */
	static float roundPoints(float points) {
		// For example, 10 points gives 3.5277715 mm, then 35277.715, floored to 35277, then
		// 3.5277. Flooring moves negative values away from zero, so -1 point gives -0.3528.
		float rounded = pointsToMillimeters(points) * 10000f;
		rounded = (float) Math.floor(rounded);
		return rounded / 10000f;
	}

	/**
	 * Translate the string name of the measure name to its integer/index equivalent.
	 *
	 * @param name Measurement name.
	 *
	 * @return Integer

	 */
	static int kindFromName(String name) {
		if (StringUtil.isEmpty(name)) {
			return 0;
		}
		// Kinds 1-13 are the SHAPE_NAMES index plus one. Any other index falls through to 0.
		String comp = name.toLowerCase();
		switch (SHAPE_NAMES.indexOf(comp)) {
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 4;
			case 4:
				return 5;
			case 5:
				return 6;
			case 6:
				return 7;
			case 7:
				return 8;
			case 8:
				return 9;
			case 9:
				return 10;
			case 10:
				return 11;
			case 11:
				return 12;
			case 12:
				return 13;
		}
		return 0;
	}

	/**
	 * Points to millimeters.
	 *
	 * @param points the value in points
	 * @return the value in millimeters
	 */
	static float pointsToMillimeters(float points) {
		/* 1 Point = 1/72 of an inch = 25.4/72 millimeters */
		return points * 0.35277715F;
	}

	/**
	 * Returns the value of the measure.
	 *
	 * @return float computed measure length
	 */
	@Override
	float getMeasure() {
		Rect3 e = this.getContext().bounds;
		// Kinds 6-9 always measure 0.
		switch (this.kind) {
		case 1:
			return (float) Math.PI;
		case 2:
			return e.getLeft();
		case 3:
			return e.getTop();
		case 4:
			return e.getRight();
		case 5:
			return e.getBottom();
		case 6:
		case 7:
		case 8:
		case 9:
			return 0f;
		case 10:
			return e.getWidth();
		case 11:
			return e.getHeight();
		case 12:
		case 13: {
			// Empty bounds fall back to the logical size. Otherwise the value is millimeters times
			// 100, so a width of 10 points gives about 352.77.
			if (Rect3.areEqual(e, Rect3.empty())) {
				return (this.kind == 12 ? this.getContext().logicalWidth :
						this.getContext().logicalHeight);
			}
			return (this.kind == 12 ? MeasureShape.roundPoints(
					e.getWidth()) * 100F : MeasureShape.roundPoints(
					e.getHeight()) * 100F);
		}
		default:
			return 0f;
		}
	}
}
