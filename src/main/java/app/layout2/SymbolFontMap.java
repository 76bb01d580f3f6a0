/*
 * Static lookup from a symbol font name and a code to a replacement code. It is filled once at
 * class load for the Wingdings and Symbol fonts.
 */
package app.layout2;

import app.core.MapUtil;
import java.util.HashMap;

 final class SymbolFontMap 
{
	private static HashMap<String, HashMap<Integer, Integer>> symbolMaps;
	

	static int mapSymbolCode(int code, String fontName)
	{
		// Font names must match exactly, case included, as HashMap keys.
		if (symbolMaps.containsKey(fontName) && symbolMaps.get(fontName).containsKey(Integer.valueOf(code)))
		{
			return symbolMaps.get(fontName).get(Integer.valueOf(code)).intValue();
		}
		// 0 means no mapping, returned for an unknown font or an unlisted code.
		return 0;
	}

	static 
	{
		symbolMaps = new HashMap<String, HashMap<Integer, Integer>>();
		HashMap<Integer, Integer> wingdings = new HashMap<Integer, Integer>();
		MapUtil.add(wingdings, 61607, 9642);
		MapUtil.add(wingdings, 61558, 10070);
		MapUtil.add(wingdings, 61656, 10146);
		MapUtil.add(wingdings, 61692, 10003);
		HashMap<Integer, Integer> symbol = new HashMap<Integer, Integer>();
		MapUtil.add(symbol, 61623, 8226);
		MapUtil.add(symbolMaps, "Wingdings", wingdings);
		MapUtil.add(symbolMaps, "Symbol", symbol);
	}
}
