/*
 * Places a packed width and height inside a box using horizontal and vertical alignment codes that
 * fromProperties reads once from form properties; align returns a rectangle of that size at the
 * computed corner.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.PackedPoint;
import app.core.Rectangle;
import app.core.StringKeyedMap;

final class AlignmentHelper {
	private int horizontalAlign;

	private int verticalAlign;

	private AlignmentHelper(int horizontalAlign, int verticalAlign) {
		this.horizontalAlign = horizontalAlign;
		this.verticalAlign = verticalAlign;
	}

	/**
	 * Absent keys default to horizontal code 0 and vertical code 1, which centre the content on
	 * each axis.
	 */
	public static AlignmentHelper fromProperties(StringKeyedMap<String> formProperties) {
		int horizontalAlign = formProperties.containsKey("horzAlign") ? FormatUtil.parseHorzPosNone(formProperties.get("horzAlign")) : 0;
		int verticalAlign = formProperties.containsKey("vertAlign") ? FormatUtil.parseVertPosNone(formProperties.get("vertAlign")) : 1;
		return new AlignmentHelper(horizontalAlign, verticalAlign);
	}

	/**
	 * The low 32 bits of bounds hold the width as float bits and the high half holds the height;
	 * with box x 10, box width 100 and width 40, code 0 gives 10 + 60 / 2 = 40 and code 3 gives
	 * 70.
	 */
	final public Rectangle align(long bounds, Rectangle boxRect) {
		float x;
		switch (horizontalAlign) {
			case 1:
			case 2:
				x = boxRect.getX();
				break;
			case 0:
				x = boxRect.getX() +
						(boxRect.getWidth() - Float.intBitsToFloat((int) bounds)) / 2.0F;
				break;
			case 3:
				x = boxRect.getX() +
						(boxRect.getWidth() - Float.intBitsToFloat((int) bounds));
				break;
			default:
				throw new IllegalStateException("Unexpected alignment.");
		}
		float y;
		switch (verticalAlign) {
			case 0:
				y = boxRect.getY() +
						(boxRect.getHeight() -
						FloatPacker.highFloat(bounds));
				break;
			case 1:
				y = boxRect.getY() +
						(boxRect.getHeight() - FloatPacker.highFloat(bounds)) / 2.0F;
				break;
			case 2:
			case 3:
				y = boxRect.getY();
				break;
			default:
				throw new IllegalStateException("Unexpected alignment.");
		}
		return new Rectangle(PackedPoint.pack(x, y), bounds);
	}
}
