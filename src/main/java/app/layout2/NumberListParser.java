/*
 * Splits a string of numbers into floats and returns null if any token fails to parse. A token
 * ends at white space, a comma, a sign that does not follow an exponent letter, a second decimal
 * point, or the optional length pattern. Only digits, '.', '-' and 'e'/'E' are kept, so '+' and
 * any other character vanish.
 */
package app.layout2;

import app.core.FloatList;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils3;

final class NumberListParser {

	static float[] parseFloats(String s) {
		// In every group of seven tokens, the fourth and fifth are cut after one character, so "0
		// 0 0 11 2 3" gives 0, 0, 0, 1, 1, 2, 3.
		return parseNumbers(s, new int[] { 0, 0, 0, 1, 1, 0, 0 }, false);
	}

	private static boolean shouldSplit(int[] pattern, int index, int length) {
		if ((pattern == null) || (pattern.length == 0) || (length == 0)) {
			return false;
		}
		int limit = pattern[index % pattern.length];
		if ((limit > 0) && (length >= limit)) {
			return true;
		}
		return false;
	}

	private static boolean appendNumber(boolean convertUnits, FloatList numbers, StringBuilder builder) {
		float value = parseFloat(builder.toString(), convertUnits);
		if (Float.isNaN(value)) {
			return false;
		}
		numbers.add(value);
		return true;
	}

	private static float[] parseNumbers(String s, int[] pattern, boolean convertUnits) {
		FloatList numbers = new FloatList();
		StringBuilder builder = new StringBuilder(s.length());
		boolean pendingExp = false;
		boolean hasDot = false;
		int patternIdx = 0;
		for (int pos = 0; pos < s.length(); pos++) {
			char charAt = s.charAt(pos);
			boolean hasBuilt = builder.length() > 0;
			// A '-' after digits starts a new number, so "1-2" gives 1 and -2. Right after 'e' it
			// stays in the exponent.
			boolean signFlag = ((charAt == '-') || (charAt == '+')) && hasBuilt && (!pendingExp);
			boolean dotFlag = (charAt == '.') && hasDot;
			boolean split = shouldSplit(pattern, patternIdx, builder.length());
			if (hasBuilt
					&& (StringUtils3.isWhitespaceCode(charAt) || (charAt == ',') || signFlag || dotFlag || split)) {
				if (!appendNumber(convertUnits, numbers, builder)) {
					return null;
				}
				builder.setLength(0);
				patternIdx++;
				hasDot = false;
			}
			pendingExp = (charAt == 'e') || (charAt == 'E');
			if (StringUtils3.isDigit(charAt) || charAt == '.' || charAt == '-' || (pendingExp)) {
				builder.append(charAt);
				if (charAt == '.') {
					hasDot = true;
				}
			}
		}
		if (builder.length() > 0) {
			if (!appendNumber(convertUnits, numbers, builder)) {
				return null;
			}
		}
		// Text with no numbers, such as an empty or separator-only string, gives an empty array,
		// not null.
		return numbers.toArray();
	}

	private static float parseFloat(String s, boolean convertUnits) {
		double value = NumberFormatHelper.parseDoubleValue(s);
		if (Double.isNaN(value)) {
			return Float.NaN;
		}
		// SVG user units are CSS pixels (96 per inch); converted ones are returned in points.
		return (float) (convertUnits ? app.core.CoordinateCodec.pixelsToPoints(value) : value);
	}

	static float[] parseFloatList(String s, boolean convertUnits) {
		return parseNumbers(s, null, convertUnits);
	}

}
