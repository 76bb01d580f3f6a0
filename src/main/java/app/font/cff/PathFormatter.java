package app.font.cff;

import app.layout.Point;

/**
 * Formats path coordinates for content streams: plain decimals with at most three digits after
 * the point and no exponent, so 1.5 gives "1.5" and 2.0 gives "2".
 */
public class PathFormatter {

	public static void appendNumber(float value, StringBuilder builder) {
		long thousandths = Math.round(value * 1000.0);
		if (thousandths < 0) {
			builder.append('-');
			thousandths = -thousandths;
		}
		builder.append(thousandths / 1000);
		long fraction = thousandths % 1000;
		if (fraction != 0) {
			String digits = String.valueOf(1000 + fraction).substring(1);
			int end = digits.length();
			while (digits.charAt(end - 1) == '0') {
				end--;
			}
			builder.append('.').append(digits, 0, end);
		}
	}

	public static void appendPoint(Point point, StringBuilder builder) {
		appendNumber(point.getX(), builder);
		builder.append(' ');
		appendNumber(point.getY(), builder);
	}

	/**
	 * The points are separated by single spaces.
	 */
	public static void appendPoints(Point[] points, StringBuilder builder) {
		for (int i = 0; i < points.length; i++) {
			if (i > 0) {
				builder.append(' ');
			}
			appendPoint(points[i], builder);
		}
	}
}
