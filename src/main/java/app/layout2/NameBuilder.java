/*
 * Static converters between attribute strings and values: colors, hex numbers, booleans,
 * measurement units, border names, version numbers and placeholder-escaped keys.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.ByteStrings;
import app.core.Color2;
import app.layout2.NumberFormatHelper;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class NameBuilder {

	private static final StringIndexMap2 borderNames = new StringIndexMap2("top", "bottom", "left", "start", "right", "end", "tl2br", "tr2bl", "insideH", "insideV");
	private static char[] separators = { '#' };

	static String intToString(int code) {
		return NumberFormatHelper.formatIntPad8(code);
	}

	static String formatColor(Color2 color) {
		// A transparent color is written as "auto". Any other color keeps the last six of its
		// eight padded characters.
		if (color.isTransparent()) {
			return "auto";
		}
		return NumberFormatHelper.formatIntPad8(color.getArgb()).substring(2);
	}

	/**
	 * Empty text leaves the property unchanged. When cond is set and the text does not name a
	 * theme font, the property's current value is written back, so it also stays as it was.
	 */
	static void applyLinkValue(RunSource properties, int prefCode, String text, boolean cond) {
		if (StringUtils3.isNotEmpty(text)) {
			FontRef link;
			if (cond) {
				link = FontRef.ofThemeIndex(StyleValueNames.parseThemeFont(text));
			} else {
				link = FontRef.ofFontName(text);
			}
			properties.setValue(prefCode, cond && !link.isThemeFont() ? (FontRef) properties.getValue(prefCode) : link);
		}
	}

	static String escapeName(ShapeBase shape) {
		// The result is "_x0000_" followed by "i" for a top-level shape or "s" for any other, then
		// the shape id.
		return StringUtils2.format("_x0000_{0}{1}", shape.isTopLevel() ? "i" : "s", NumberFormatHelper.formatLongC(shape.getShapeId()));
	}

	/**
	 * The input is lowercased, "auto" gives transparent and '#' characters are removed. Six hex
	 * digits are read as RGB, and anything else is looked up as a color name. For example,
	 * "#FF8000" gives red 255, green 128 and blue 0.
	 */
	static Color2 parseColor(String str) {
		str = str.toLowerCase();
		if ("auto".equals(str)) {
			return Color2.TRANSPARENT;
		}
		str = StringUtils2.stripChars(str, separators);
		if (!isHexColor(str)) {
			return ColorNames.parseColor(str);
		}
		return parseRgbHex(str);
	}

	private static boolean isHexColor(String str) {
		if (str.length() != 6) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!StringUtils3.isHexDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static Color2 parseRgbHex(String str) {
		int colorInt = NumberFormatHelper.parseHexValue(str);
		return new Color2((colorInt & 0xff0000) >> 16, (colorInt & 0xff00) >> 8, colorInt & 0xff);
	}

	/**
	 * Shorter input is zero-padded to 10 bytes, and longer input keeps only its first 10.
	 */
	static byte[] toTenBytes(String str) {
		byte[] bytes = StringUtils3.hexToBytes(str);
		if (bytes.length == 10) {
			return bytes;
		}
		byte[] buf = new byte[10];
		System.arraycopy(bytes, 0, buf, 0, Math.min(10, bytes.length));
		return buf;
	}

	/**
	 * The DWORD at offset (stored little-endian, as in a font signature) as eight hex digits, most
	 * significant byte first.
	 */
	static String readString(byte[] bytes, int offset) {
		byte[] dword = { bytes[offset + 3], bytes[offset + 2], bytes[offset + 1], bytes[offset] };
		return StringUtils3.toHex(dword);
	}

	static String joinInts(int[] values) {
		// Each value is followed by a comma. For example, {3, 7} gives "3,7", and an empty array
		// gives an empty string.
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			StringBuilders.appendIfNotNull(buffer, NumberFormatHelper.intToText(values[i]));
			buffer.append(',');
		}
		// drop the trailing separator
		if (buffer.length() > 0) {
			buffer.setLength(buffer.length() - 1);
		}
		return buffer.toString();
	}

	static int parseIntValue(String source) {
		return NumberFormatHelper.parseHexOrMin(source);
	}

	static int hexToInt(String str) {
		return NumberFormatHelper.parseHexValue(str);
	}

	static boolean isBooleanString(String str) {
		return "on".equals(str) || "1".equals(str) || "true".equals(str) || "t".equals(str) || "off".equals(str) || "0".equals(str) || "false".equals(str)
				|| "f".equals(str);
	}

	/**
	 * Only the last eight hex digits are kept, the most that fit 32 bits.
	 */
	static int lastEightHexToInt(String str) {
		if (str.length() > 8) {
			str = str.substring(str.length() - 8);
		}
		return NumberFormatHelper.parseHexValue(str);
	}

	/**
	 * The scan runs back over trailing digits and dots, so "Heading12" parses "12". Null or empty
	 * input gives Integer.MIN_VALUE.
	 */
	static int parseTrailingNumber(String str) {
		if (!StringUtils3.isNotEmpty(str)) {
			return Integer.MIN_VALUE;
		}
		int end = str.length() - 1;
		while (end >= 0) {
			char ch = str.charAt(end);
			if ((ch < '0' || ch > '9') && ch != '.') {
				break;
			}
			end--;
		}
		return IntFormat.parseIntShrinking(str.substring(end + 1));
	}

	static void writeHexBytes(String hex, byte[] bytes, int offset) {
		// writes the hex pairs in reverse order, ending at offset
		int bpos = 0, epos = offset + hex.length() / 2 - 1;
		while (bpos < hex.length()) {
			// For example, "0A0B" at offset 4 sets bytes[5] to 0x0A and bytes[4] to 0x0B. The
			// first pair lands highest, and an even-length string is expected.
			bytes[epos--] = (byte) NumberFormatHelper.parseHexValue(hex.substring(bpos, bpos + 2));
			bpos += 2;
		}
	}

	/**
	 * Each factor is that unit per unit code 2. For example, 4 in code 6 (factor 2) becomes 4 / 2
	 * * 100 = 200 in code 8. Equal codes return at once, so even an unsupported code does not
	 * throw there.
	 */
	static double convertUnits(double source, int fromUnits, int toUnits) {
		if (fromUnits != toUnits) {
			source = source / unitFactor(fromUnits) * unitFactor(toUnits);
		}
		return source;
	}

	private static double unitFactor(int units) {
		switch (units) {
		case 5:
			return 0.035277777777777776;
		case 4:
			return 0.35277777777777775;
		case 3:
			return 1.0 / 72.0;
		case 1:
			return 1.0 / 12.0;
		case 6:
			return 2.0;
		case 7:
			return 20.0;
		case 8:
			return 100.0;
		case 9:
			return 12700.0;
		case 2:
			return 1.0;
		}
		throw new IllegalStateException("Unsupported units.");
	}

	/**
	 * Characters 0 through 8 become "%1" through "%9".
	 */
	static String expandControlChars(String key) {
		for (int i = 0; i < 9; i++) {
			key = key.replace(Character.toString((char) i), percentPlaceholder(i));
		}
		return key;
	}

	/**
	 * The high 16 bits become the major part and the low 16 bits the minor part, so 0x00020003
	 * gives "2.3". parseVersion packs values the same way.
	 */
	static String formatRef(int code) {
		int major = code >> 16;
		int minor = code % 65536;
		return StringUtils2.format("{0}.{1}", NumberFormatHelper.intToText(major), NumberFormatHelper.formatLongC(minor));
	}

	static String formatPairs(Registry2 map) {
		String families = map.getFamilyName();
		int[] weights = map.getWeightArray();
		int[] sharedBytes = map.getSizeArray();
		StringBuilder buffer = new StringBuilder();
		for (int i = 0, chunkCount = 0; i < families.length(); chunkCount++) {
			StringBuilders.appendIfNotNull(buffer, percentPlaceholder(families.charAt(i++)));
			StringBuilders.appendIfNotNull(buffer, ":");
			StringBuilders.appendIfNotNull(buffer, NumberFormatHelper.intToText(weights[chunkCount]));
			StringBuilders.appendIfNotNull(buffer, ":");
			StringBuilders.appendIfNotNull(buffer, NumberFormatHelper.intToText(sharedBytes[chunkCount]));
			StringBuilders.appendIfNotNull(buffer, ":");
			if (i < families.length() && families.charAt(i) > 0x08) {
				buffer.append(families.charAt(i++));
			}
		}
		return buffer.toString();
	}

	private static String percentPlaceholder(int value) {
		return StringUtils2.format("%{0}", value + 1);
	}

	/**
	 * "2.3" gives (2 << 16) | 3, and a missing minor part counts as 0. Null or empty input gives
	 * 0.
	 */
	static int parseVersion(String source) {
		int result = 0;
		if (StringUtils3.isNotEmpty(source)) {
			String[] parts = StringUtils2.splitChar(source, '.');
			int major = NumberFormatHelper.parseIntSafe(parts[0]);
			int minor = 0;
			if (parts.length > 1) {
				minor = NumberFormatHelper.parseIntSafe(parts[1]);
			}
			result = (major << 16) | minor;
		}
		return result;
	}

	static String joinLines(byte[] bytes) {
		return ByteStrings.join(bytes, "\n");
	}

	/**
	 * "left" and "start" share a code, and so do "right" and "end". Any other name throws.
	 */
	static int borderNameToCode(String name) {
		switch (borderNames.indexOf(name)) {
		case 0:
			return 0x0c26;
		case 1:
			return 0x0c3a;
		case 2:
		case 3:
			return 0x0c30;
		case 4:
		case 5:
			return 0x0c44;
		case 6:
			return 0x0c4e;
		case 7:
			return 0x0c58;
		case 8:
			return 0x0c80;
		case 9:
			return 0x0c8a;
		}
		throw new IllegalStateException("Invalid border name.");
	}

	/**
	 * Anything that is not an Integer, including null, gives null.
	 */
	static String toIntegerString(Object obj) {
		if (obj instanceof Integer) {
			return NumberFormatHelper.formatIntPad8(((Integer) obj).intValue());
		}
		return null;
	}

}
