/*
 * Builds four fixed name tables once, in the static initializer, before any lookup can run:
 * channel symbols, option names, unit names and raster operation names. The four public lookups
 * only read those tables. Two package helpers check arguments: one throws when the same object is
 * passed twice, and the other reads a '#'-prefixed value from a token reader and gives the text
 * after the '#'.
 */
package app.core;

/**
 * Maps short names to fixed integer codes. The codes are set per name, not by insertion order, so
 * changing a number changes what the matching lookup returns.
 */
public final class ConfigTables
{
	/**
	 * Holds 23 symbol names with codes 0 to 22. Each name's code is given in its add call, so the
	 * listing order does not set the numbers.
	 */
	private static StringIndexMap symbolCodes;
	private static StringIndexMap optionNames;
	/**
	 * Codes 0 (cm) and 1 (in) are the unit codes that Config stores for the brush width and
	 * height.
	 */
	private static StringIndexMap unitNames;
	/**
	 * Here copyPen is 0 and maskPen is 2, the same codes that Config.getRasterOp returns.
	 * noOperation is added first but is given 1.
	 */
	private static StringIndexMap ropCodes;

	static {
		// Each table is filled here, once per class load, so nothing writes to the maps after the
		// lookups become usable.
		ConfigTables.symbolCodes = new StringIndexMap();
		ConfigTables.symbolCodes.add("X", 0);
		ConfigTables.symbolCodes.add("Y", 1);
		ConfigTables.symbolCodes.add("Z", 2);
		ConfigTables.symbolCodes.add("F", 3);
		ConfigTables.symbolCodes.add("S", 4);
		ConfigTables.symbolCodes.add("OTx", 5);
		ConfigTables.symbolCodes.add("OTy", 6);
		ConfigTables.symbolCodes.add("OA", 7);
		ConfigTables.symbolCodes.add("OE", 8);
		ConfigTables.symbolCodes.add("OR", 9);
		ConfigTables.symbolCodes.add("C", 10);
		ConfigTables.symbolCodes.add("CR", 11);
		ConfigTables.symbolCodes.add("CG", 13);
		ConfigTables.symbolCodes.add("CB", 12);
		ConfigTables.symbolCodes.add("CC", 14);
		ConfigTables.symbolCodes.add("CM", 15);
		ConfigTables.symbolCodes.add("CY", 16);
		ConfigTables.symbolCodes.add("CK", 17);
		ConfigTables.symbolCodes.add("A", 18);
		ConfigTables.symbolCodes.add("W", 19);
		ConfigTables.symbolCodes.add("BW", 20);
		ConfigTables.symbolCodes.add("BH", 21);
		ConfigTables.symbolCodes.add("T", 22);
		ConfigTables.optionNames = new StringIndexMap();
		ConfigTables.optionNames.add("threshold", 0);
		ConfigTables.optionNames.add("resolution", 1);
		ConfigTables.optionNames.add("quantization", 2);
		ConfigTables.optionNames.add("noise", 3);
		ConfigTables.optionNames.add("accuracy", 4);
		ConfigTables.optionNames.add("crossCoupling", 5);
		ConfigTables.optionNames.add("skew", 6);
		ConfigTables.optionNames.add("minBandwidth", 7);
		ConfigTables.optionNames.add("peakRate", 8);
		ConfigTables.optionNames.add("distortion", 9);
		ConfigTables.unitNames = new StringIndexMap();
		ConfigTables.unitNames.add("cm", 0);
		ConfigTables.unitNames.add("in", 1);
		ConfigTables.unitNames.add("s", 2);
		ConfigTables.unitNames.add("ms", 3);
		ConfigTables.unitNames.add("lb", 4);
		ConfigTables.unitNames.add("g", 5);
		ConfigTables.unitNames.add("deg", 6);
		ConfigTables.unitNames.add("rad", 7);
		ConfigTables.unitNames.add("dev", 8);
		ConfigTables.ropCodes = new StringIndexMap();
		ConfigTables.ropCodes.add("noOperation", 1);
		ConfigTables.ropCodes.add("copyPen", 0);
		ConfigTables.ropCodes.add("maskPen", 2);
		ConfigTables.ropCodes.add("black", 3);
		ConfigTables.ropCodes.add("maskNotPen", 4);
		ConfigTables.ropCodes.add("maskPenNot", 5);
		ConfigTables.ropCodes.add("mergeNotPen", 6);
		ConfigTables.ropCodes.add("mergePen", 7);
		ConfigTables.ropCodes.add("mergePenNot", 8);
		ConfigTables.ropCodes.add("not", 9);
		ConfigTables.ropCodes.add("notCopyPen", 10);
		ConfigTables.ropCodes.add("notMaskPen", 11);
		ConfigTables.ropCodes.add("notMergePen", 12);
		ConfigTables.ropCodes.add("notXOrPen", 13);
		ConfigTables.ropCodes.add("white", 14);
		ConfigTables.ropCodes.add("xOrPen", 15);
	}

	/**
	 * Each lookup hands the name to one table's indexOf. For example, ropCode("maskPen") returns 2
	 * and unitIndex("in") returns 1.
	 */
	public static int optionIndex(final String name) {
		return ConfigTables.optionNames.indexOf(name);
	}

	public static int ropCode(final String name) {
		return ConfigTables.ropCodes.indexOf(name);
	}

	public static int symbolIndex(final String name) {
		return ConfigTables.symbolCodes.indexOf(name);
	}

	public static int unitIndex(final String name) {
		return ConfigTables.unitNames.indexOf(name);
	}

	/**
	 * Compares by reference, not equals(), so two distinct but equal objects pass. Throws
	 * IllegalArgumentException naming the parameter.
	 */
	static void requireDifferent(final String name, final Object first,
			final Object second) {
		// Two null arguments are the same reference, so they throw too.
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
		// The length test comes before charAt(0), so a one-character value such as "#" is rejected
		// and the returned text is never empty.
		if (StringUtils2.isEmpty(value) || (value.length() < 2)
				|| (value.charAt(0) != '#'))
			throw new IllegalStateException();
		// substring(1) drops only the leading '#', so "##a" gives "#a".
		return value.substring(1);
	}
}
