/*
 * Formats a count followed by a suffix whose style is chosen by pluralFlags. getSuffixType maps
 * each listed flag value to one of ten suffix styles. getSuffix then returns either a fixed string
 * or a suffix computed from the count. Flag values that are not listed fall back to the ordinal
 * style.
 */
package app.core;

final class PluralSuffixes
{
	static String format(long count, int pluralFlags)
	{
		return StringUtils2.format("{0}{1}", count, getSuffix(count, pluralFlags));
	}
	
	private static String getSuffix(long count, int pluralFlags)
	{
		switch (getSuffixType(pluralFlags))
		{
		case 0:
			return getOrdinalSuffix(count);
		case 1:
			return ".";
		case 2:
			return "º";
		case 3:
			return getFlaggedSuffix(count, pluralFlags);
		case 4:
			return "-й";
		case 5:
			return "°";
		case 6:
			return "ο";
		case 7:
			return getTeSuffix(count);
		case 8:
			return getEndingE(count);
		case 9:
			return getNorwegianSuffix(count);
		default:
			throw new IllegalArgumentException();
		}
	}
	
	private static String getTeSuffix(long count)
	{
		if(count == 0)
			return "te";
		// The count is cast to int before the modulo, and its last two digits then pick the
		// suffix: 101 gives "ste", 200 gives "ende" and 7 gives "nde".
		final int digit = (int)Math.abs(count) % 100;
		switch(digit)
		{
		case 0:
			return "ende";
		case 12:
		case 11:
		case 30:
		case 5:
		case 6:
			return "te";
		case 1:
			return "ste";
		case 2:
			return "nden";
		case 3:
			return "dje";
		case 4:
			return "rde";
		default:
			return "nde";
		}
	}
	
	private static String getNorwegianSuffix(long count)
	{
		// This method looks at the whole absolute count rather than its last digits, so 21 gets
		// "è" while 1 gets "r".
		final int absCount = (int)Math.abs(count);
		switch(absCount)
		{
		case 4:
			return "t";
		case 2:
			return "n";
		case 14:
			return "èh";
		case 1:
		case 3:
			return "r";
		default:
			return "è";
		}
	}
	
	private static String getEndingE(long count)
	{
		final int digit = (int)(Math.abs(count) % 100);
		// Last two digits from 10 through 20 always give ":e"; otherwise a last digit of 1 or 2
		// gives ":a", so 21 gives ":a" and 12 gives ":e".
		if(digit < 10  || digit > 20)
		{
			final int digit10 = digit % 10;
			if(digit10 == 1 || digit10 == 2)
				return ":a";
		}
		return ":e";
	}
	
	private static String getOrdinalSuffix(long value)
	{
		int c = (int)(Math.abs(value) % 100);
		int d = c % 10;
		String suffix;
		// The range 4 to 20 covers the teens, so 112 gives "th" because c is 12, while 121 gives
		// "st" and 103 gives "rd".
		if(c >= 4 && c <= 20)
			suffix = "th";
		else if(d == 1)
			suffix = "st";
		 else if(d == 2)
			suffix = "nd";
		  else if(d == 3)
			suffix = "rd";
		  else
			suffix = "th";
		return suffix;
	}
	
	/**
	 * Suffix that depends on the flags and on whether the value is 0 or 1.
	 */
	private static String getFlaggedSuffix(long value, int pluralFlags)
	{
		String suffix = "e";
		final int digits = (int)value;	
		// Primary language 19 (Dutch, the low 10 bits of the LCID) always takes "e". Otherwise
		// ±1 gives "er" and 0 gives no suffix. The check uses the value truncated to int.
		if ((pluralFlags & 0x3FF) == 19)
		{
			suffix = "e";
		}
		else
		{
			if(digits == -1 || digits == 1)
				suffix = "er";
			else if(digits == 0)
				suffix = "";
			else
				suffix = "e";
		}
		return suffix;
	}
	
	/**
	 * Suffix type.
	 */
	private static int getSuffixType(int pluralFlags)
	{
		switch (pluralFlags)
		{
			case 3: case 1027:
				return 9;
			case 5: case 7: case 11: case 14: case 20: case 21: case 26: case 31:
			case 36: case 37: case 45: case 1029: case 1031: case 1035: case 1038:
			case 1044: case 1045: case 1050: case 1055: case 1060: case 1061:
			case 1069: case 2055: case 2068: case 2074: case 3079: case 3098:
			case 4103: case 4122: case 5127: case 5146: case 6170: case 7194:
			case 8218: case 31770:
				return 1;
			case 6: case 1030:
				return 7;
			case 8: case 1032:
				return 6;
			case 10: case 22: case 1034: case 1046: case 2058: case 2070:
			case 3082: case 4106: case 5130: case 6154: case 7178: case 8202:
			case 9226: case 10250: case 11274: case 12298: case 13322: case 14346:
			case 15370: case 16394: case 17418: case 18442: case 19466: case 20490:
				return 2;
			case 12: case 19: case 1036: case 1043: case 2060: case 2067:
			case 3084: case 4108: case 5132: case 6156: case 7180: case 8204:
			case 9228: case 10252: case 11276: case 12300: case 13324: case 14348:
			case 15372:
				return 3;
			case 16: case 1040: case 2064:
				return 5;
			case 25: case 1049: case 2073:
				return 4;
			case 29: case 1053: case 2077:
				return 8;
			default:
				return 0;
		}
	}
	
	/**
	 * Always uses the ordinal style, whatever the flags.
	 */
	static String formatOrdinal(long count)
	{
		return StringUtils2.format("{0}{1}", count, getOrdinalSuffix(count));
	}
}
