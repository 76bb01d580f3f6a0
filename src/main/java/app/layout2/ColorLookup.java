/*
 * Chooses a display color for a number from a semicolon-separated format spec. The value's sign,
 * or NaN, picks a section; the bracketed token in that section is cleaned up and looked up in a
 * fixed name table filled once by the static initializer. Names missing from the table give
 * Color2.TRANSPARENT.
 */
package app.layout2;

import app.core.ChildList;
import app.core.Color2;
import app.core.MathUtil;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringUtils2;

final class ColorLookup {
	
	private static Pattern2 bracketPattern;
	private static ChildList<Color2> colorByName;
	
	/**
	 * Takes the matched bracket text, strips the brackets and all whitespace, then looks it up;
	 * with no match the key is empty. Example: "[Color 10]-0" yields "Color10", which maps to
	 * GREEN.
	 */
	private static Color2 lookupColor(String name) {
		RegexMatcher m = bracketPattern.matcher(name);
		if (m.length()==0) {
			name = "";
		} else {
			String nextToken = m.getGroup();
			nextToken = StringUtils2.stripLeadingChar(nextToken, '[');
			nextToken = StringUtils2.stripTrailingChar(nextToken, ']');
			name = nextToken;
		}
		name = new Pattern2("\\s+").replaceAll(name, "");
		Color2 c = colorByName.get(name);
		if (c!=null) return c;
		return Color2.TRANSPARENT;
	}
	
	/**
	 * NaN takes the third section, or the first if there are fewer than three. A value above zero
	 * takes the first. Zero or below takes the second, or the whole spec when there is only one
	 * section. Example: -3 with "[Red];[Blue]" gives BLUE.
	 */
	static Color2 pickColor(double d,String formatSpec) {
		String[] colors =StringUtils2.splitChar(formatSpec,';');
		if (Double.isNaN(d)) {
			if (colors.length>2) {
				formatSpec = colors[2];
			} else {
				formatSpec = colors[0];
			}
		} else if (d>0) {
			formatSpec = colors[0];
		} else if (colors.length>1) {
			formatSpec = colors[1];
		} else {
			return lookupColor(formatSpec);
		}
		return lookupColor(formatSpec);
	}
	
	static {

		// Lookups remove whitespace but change nothing else, so keys must be written exactly as
		// stored here; several names share one color.
		bracketPattern = new Pattern2("\\[\\w*\\s*\\d*\\]");
		colorByName = new ChildList<Color2>(false);

		colorByName.put("Black",Color2.BLACK);
		colorByName.put("Green",Color2.GREEN);
		colorByName.put("White",Color2.WHITE);
		colorByName.put("Blue",Color2.BLUE);
		colorByName.put("Magenta",Color2.MAGENTA);
		colorByName.put("Yellow",Color2.YELLOW);
		colorByName.put("Cyan",Color2.CYAN);
		colorByName.put("Red",Color2.RED);
		colorByName.put("Color1",Color2.BLACK);
		colorByName.put("Color2",Color2.WHITE);
		colorByName.put("Color3",Color2.RED);
		colorByName.put("Color4",Color2.COLOR_4);
		colorByName.put("Color5",Color2.BLUE);
		colorByName.put("Color6",Color2.YELLOW);
		colorByName.put("Color7",Color2.MAGENTA);
		colorByName.put("Color8",Color2.CYAN);
		colorByName.put("Color9",Color2.COLOR_9);
		colorByName.put("Color10",Color2.GREEN);
		colorByName.put("Color11",Color2.COLOR_11);
		colorByName.put("Color12",Color2.COLOR_12);
		colorByName.put("Color13",Color2.COLOR_13);
		colorByName.put("Color14",Color2.COLOR_14);
		colorByName.put("Color15",Color2.COLOR_15);
		colorByName.put("Color16",Color2.COLOR_16);
		colorByName.put("Color17",new Color2(-6710785));
		colorByName.put("Color18",new Color2(-6737050));
		colorByName.put("Color19",new Color2(-52));
		colorByName.put("Color20",new Color2(-3342337));
		colorByName.put("Color21",new Color2(-10092442));
		colorByName.put("Color22",new Color2(-32640));
		colorByName.put("Color23",new Color2(-16750900));
		colorByName.put("Color24",new Color2(-3355393));
		colorByName.put("Color25",new Color2(-16777088));
		colorByName.put("Color26",Color2.MAGENTA);
		colorByName.put("Color27",Color2.YELLOW);
		colorByName.put("Color28",Color2.CYAN);
		colorByName.put("Color29",Color2.COLOR_13);
		colorByName.put("Color30",Color2.COLOR_9);
		colorByName.put("Color31",Color2.COLOR_14);
		colorByName.put("Color32",Color2.BLUE);
		colorByName.put("Color33",new Color2(-16724737));
		colorByName.put("Color34",new Color2(-3342337));
		colorByName.put("Color35",new Color2(-3342388));
		colorByName.put("Color36",new Color2(-103));
		colorByName.put("Color37",new Color2(-6697729));
		colorByName.put("Color38",new Color2(-26164));
		colorByName.put("Color39",new Color2(-3368449));
		colorByName.put("Color40",new Color2(-13159));
		colorByName.put("Color41",new Color2(-13408513));
		colorByName.put("Color42",new Color2(-13382452));
		colorByName.put("Color43",new Color2(-6697984));
		colorByName.put("Color44",new Color2(-13312));
		colorByName.put("Color45",new Color2(-26368));
		colorByName.put("Color46",new Color2(-39424));
		colorByName.put("Color47",new Color2(-10066279));

		colorByName.put("Color48",new Color2(-6908266));
		colorByName.put("Color49",new Color2(-16764058));
		colorByName.put("Color50",new Color2(-13395610));
		colorByName.put("Color51",new Color2(-16764160));
		colorByName.put("Color52",new Color2(-13421824));
		colorByName.put("Color53",new Color2(-6737152));
		colorByName.put("Color54",new Color2(-6737050));
		colorByName.put("Color55",new Color2(-13421671));
		colorByName.put("Color56",new Color2(-13421773));

	}

}
