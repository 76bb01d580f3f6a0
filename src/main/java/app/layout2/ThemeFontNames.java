/*
 * Turns a theme font code into its name and throws IllegalArgumentException for unknown codes. A
 * code adds a group (65536 or 131072) to a region (0 to 4): 131073 is 131072 + 1, giving
 * "MinorAscii"; the two mask values have names too.
 */
package app.layout2;

final class ThemeFontNames
{
	static String toFontName(int i)
	{
		switch (i)
		{
		case 65536:
			return "Major";
		case 65537:
			return "MajorAscii";
		case 65538:
			return "MajorBidi";
		case 65539:
			return "MajorEastAsia";
		case 65540:
			return "MajorHAnsi";
		case 65535:
			return "RegionMask";
		case 131072:
			return "Minor";
		case 131073:
			return "MinorAscii";
		case 131074:
			return "MinorBidi";
		case 131075:
			return "MinorEastAsia";
		case 131076:
			return "MinorHAnsi";
		case 16711680:
			return "GroupMask";
		case 0:
			return "None";
		case 1:
			return "Ascii";
		case 2:
			return "Bidi";
		case 3:
			return "EastAsia";
		case 4:
			return "HAnsi";
		default:
			throw new IllegalArgumentException(
				"Specified argument was out of the range of valid values.\r\nParameter name: Unknown ThemeFont value, please update ThemeFontHelper.ToString().");
		}
	}
}
