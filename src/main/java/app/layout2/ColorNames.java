/*
 * Two-way table between lower-case color names and Color2 constants, filled once by the static
 * block. parseColor maps a name to its color and passes TRANSPARENT as the default; formatColor
 * maps a color back to its name and passes an empty string as the default.
 */
package app.layout2;

import app.core.BiMap;
import app.core.Color2;

final class ColorNames
{
	private static BiMap<Color2> colorMap = new BiMap<>();

	static Color2 parseColor(String text)
	{
		return colorMap.getValue(text, Color2.TRANSPARENT);
	}

	static String formatColor(Color2 partName)
	{
		return colorMap.getKey(partName, "");
	}

	/**
	 * This block runs after the colorMap initializer because static initializers execute in
	 * textual order, so it must stay below that declaration.
	 */
	static
	{
		ColorNames.colorMap.put("none", Color2.NONE);
		ColorNames.colorMap.put("maroon", Color2.MAROON);
		ColorNames.colorMap.put("red", Color2.RED);
		ColorNames.colorMap.put("yellow", Color2.YELLOW);
		ColorNames.colorMap.put("olive", Color2.OLIVE);
		ColorNames.colorMap.put("purple", Color2.PURPLE);
		ColorNames.colorMap.put("fuchsia", Color2.FUCHSIA);
		ColorNames.colorMap.put("white", Color2.WHITE);
		ColorNames.colorMap.put("lime", Color2.LIME);
		ColorNames.colorMap.put("green", Color2.GREEN);
		ColorNames.colorMap.put("navy", Color2.NAVY);
		ColorNames.colorMap.put("blue", Color2.BLUE);
		ColorNames.colorMap.put("aqua", Color2.AQUA);
		ColorNames.colorMap.put("teal", Color2.TEAL);
		ColorNames.colorMap.put("black", Color2.BLACK);
		ColorNames.colorMap.put("silver", Color2.SILVER);
		ColorNames.colorMap.put("gray", Color2.GRAY);
	}
}
