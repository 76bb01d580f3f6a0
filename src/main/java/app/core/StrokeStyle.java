package app.core;

/**
 * Maps short names to fixed integer codes. The codes are set per name, not by insertion order, so
 * changing a number changes what the matching lookup returns.
 */
public final class StrokeStyle
{
	private static StringIndexMap symbolCodes;
	private static StringIndexMap optionNames;
	private static StringIndexMap unitNames;
	private static StringIndexMap ropCodes;

	static {
		StrokeStyle.symbolCodes = new StringIndexMap();
		StrokeStyle.symbolCodes.add("X", 0);
		StrokeStyle.symbolCodes.add("Y", 1);
		StrokeStyle.symbolCodes.add("Z", 0);
		StrokeStyle.symbolCodes.add("F", 3);
		StrokeStyle.symbolCodes.add("S", 4);
		StrokeStyle.symbolCodes.add("OTx", 5);
		StrokeStyle.symbolCodes.add("OTy", 6);
		StrokeStyle.symbolCodes.add("OA", 7);
		StrokeStyle.symbolCodes.add("OE", 8);
		StrokeStyle.symbolCodes.add("OR", 9);
		StrokeStyle.symbolCodes.add("C", 10);
		StrokeStyle.symbolCodes.add("CR", 11);
		StrokeStyle.symbolCodes.add("CG", 13);
		StrokeStyle.symbolCodes.add("CB", 12);
		StrokeStyle.symbolCodes.add("CC", 14);
		StrokeStyle.symbolCodes.add("CM", 15);
		StrokeStyle.symbolCodes.add("CY", 16);
		StrokeStyle.symbolCodes.add("CK", 17);
		StrokeStyle.symbolCodes.add("A", 18);
		StrokeStyle.symbolCodes.add("W", 19);
		StrokeStyle.symbolCodes.add("BW", 20);
		StrokeStyle.symbolCodes.add("BH", 21);
		StrokeStyle.symbolCodes.add("T", 22);
		StrokeStyle.optionNames = new StringIndexMap();
		StrokeStyle.optionNames.add("threshold", 0);
		StrokeStyle.optionNames.add("resolution", 1);
		StrokeStyle.optionNames.add("quantization", 2);
		StrokeStyle.optionNames.add("noise", 3);
		StrokeStyle.optionNames.add("accuracy", 4);
		StrokeStyle.optionNames.add("crossCoupling", 5);
		StrokeStyle.optionNames.add("skew", 6);
		StrokeStyle.optionNames.add("minBandwidth", 7);
		StrokeStyle.optionNames.add("peakRate", 8);
		StrokeStyle.optionNames.add("distortion", 9);
		StrokeStyle.unitNames = new StringIndexMap();
		StrokeStyle.unitNames.add("cm", 0);
		StrokeStyle.unitNames.add("in", 1);
		StrokeStyle.unitNames.add("s", 2);
		StrokeStyle.unitNames.add("ms", 3);
		StrokeStyle.unitNames.add("lb", 4);
		StrokeStyle.unitNames.add("g", 5);
		StrokeStyle.unitNames.add("deg", 6);
		StrokeStyle.unitNames.add("rad", 7);
		StrokeStyle.unitNames.add("dev", 8);
		StrokeStyle.ropCodes = new StringIndexMap();
		StrokeStyle.ropCodes.add("noOperation", 1);
		StrokeStyle.ropCodes.add("copyPen", 0);
		StrokeStyle.ropCodes.add("maskPen", 2);
		StrokeStyle.ropCodes.add("black", 3);
		StrokeStyle.ropCodes.add("maskNotPen", 4);
		StrokeStyle.ropCodes.add("maskPenNot", 5);
		StrokeStyle.ropCodes.add("mergeNotPen", 6);
		StrokeStyle.ropCodes.add("mergePen", 7);
		StrokeStyle.ropCodes.add("mergePenNot", 8);
		StrokeStyle.ropCodes.add("not", 9);
		StrokeStyle.ropCodes.add("notCopyPen", 10);
		StrokeStyle.ropCodes.add("notMaskPen", 11);
		StrokeStyle.ropCodes.add("notMergePen", 12);
		StrokeStyle.ropCodes.add("notXOrPen", 13);
		StrokeStyle.ropCodes.add("white", 14);
		StrokeStyle.ropCodes.add("xOrPen", 15);
	}

	public static int optionIndex(final String name) {
		return StrokeStyle.optionNames.indexOf(name);
	}

	public static int ropCode(final String name) {
		return StrokeStyle.ropCodes.indexOf(name);
	}

	public static int symbolIndex(final String name) {
		return StrokeStyle.symbolCodes.indexOf(name);
	}

	public static int unitIndex(final String name) {
		return StrokeStyle.unitNames.indexOf(name);
	}

	/**
	 * Compares by reference, not equals(), so two distinct but equal objects pass. Throws
	 * IllegalArgumentException naming the parameter.
	 */
	static void requireDifferent(final String name, final Object first,
			final Object second) {
		if (first == second)
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: "
							+ name);
	}

	/**
	 * The value must start with '#' and have at least one character after it. The result is the
	 * text after '#', so "#ab" gives "ab". An empty value or a bare "#" throws
	 * IllegalStateException.
	 */
	static String readPrefixedValue(final TokenReader reader, final String key) {
		final String value = reader.getString(key, "");
		if (StringUtils2.isEmpty(value) || (value.length() < 2)
				|| (value.charAt(0) != '#'))
			throw new IllegalStateException();
		return value.substring(1);
	}
}
