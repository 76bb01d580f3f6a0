/*
 * Converts between names and integer codes for three numbering enumerations: level type, suffix
 * and alignment. The static block fills one FontNameRegistry per enumeration before any method
 * runs. Name lookups fall back to an empty name for unknown codes.
 */
package app.layout2;

import app.core.FontNameRegistry;

final class NumberingEnums
{
	// Lists the level types
	private static FontNameRegistry LEVEL_TYPES;
	private static FontNameRegistry SUFFIXES;
	private static FontNameRegistry ALIGNMENTS;

	static
	{
		NumberingEnums.LEVEL_TYPES = new FontNameRegistry();
		NumberingEnums.SUFFIXES = new FontNameRegistry();
		NumberingEnums.ALIGNMENTS = new FontNameRegistry();
		NumberingEnums.LEVEL_TYPES.register("SingleLevel", 0);
		NumberingEnums.LEVEL_TYPES.register("Multilevel", 1);
		NumberingEnums.LEVEL_TYPES.register("HybridMultilevel", 2);
		NumberingEnums.SUFFIXES.register("Tab", 0);
		NumberingEnums.SUFFIXES.register("Space", 1);
		NumberingEnums.SUFFIXES.register("Nothing", 2);
		NumberingEnums.ALIGNMENTS.register("left", 0);
		NumberingEnums.ALIGNMENTS.register("center", 1);
		NumberingEnums.ALIGNMENTS.register("right", 2);
	}

	static String levelTypeName(final int value)
	{
		return NumberingEnums.LEVEL_TYPES.nameOrDefault(value, "");
	}

	static String suffixName(final int value)
	{
		return NumberingEnums.SUFFIXES.nameOrDefault(value, "");
	}

	static String alignmentName(final int value)
	{
		return NumberingEnums.ALIGNMENTS.nameOrDefault(value, "");
	}

	/**
	 * Unknown names fall back to 2 (HybridMultilevel). For example, "Multilevel" gives 1 and
	 * "Other" gives 2.
	 */
	static int levelTypeCode(final String value)
	{
		return NumberingEnums.LEVEL_TYPES.idOf(value, 2);
	}
	
	/**
	 * Suffix and alignment lookups default to 0, which is Tab and left respectively.
	 */
	static int suffixCode(final String value)
	{
		return NumberingEnums.SUFFIXES.idOf(value, 0);
	}
	
	static int alignmentCode(final String value)
	{
		return NumberingEnums.ALIGNMENTS.idOf(value, 0);
	}
}
