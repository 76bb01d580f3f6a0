/*
 * Classifies characters for math layout and maps characters to other code points for a (kind,
 * mapbase) pair. toText uses a map that getMapping builds lazily in layers: alphabet ranges
 * shifted by the offsetTable row, then the pair's mappingTable entries, then dotted-letter entries
 * for the kind, then a fixed symbol map, each layer replacing equal keys from earlier ones.
 * Finished maps are cached in mapCache and shared by all callers, while bracketMap builds a fresh
 * eight-entry table on every call.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.Casts;
import app.core.CodePoints;
import app.core.IntIntHashMap;
import app.core.IntKeyDictionary;
import app.core.StringUtils2;

final class GlyphTables {
	/**
	 * Holds each finished map by packed key; entries are only ever added, so callers must not
	 * change a map they get back.
	 */
	private static IntKeyDictionary<IntIntHashMap> mapCache = new IntKeyDictionary<IntIntHashMap>();

	private static Object lock = new Object();

	/**
	 * Each of these arrays is in ascending order and is searched only through containsChar, so new
	 * entries must keep that order.
	 */
	private static char[] plusMinusChars = new char[] {
		'+', '-', '\u2012', '\u2015'
	};

	private static char[] relationChars = new char[] {
		'<', '=', '>', '\u2020', '\u2021', '\u2219', '\u2236', '\u25b3'
	};

	private static char[] binaryOpChars = new char[] {
		'*', '<', '=', '>', '\u00b1', '\u00d7', '\u00f7', '\u2020', '\u2021',
		'\u25b3'
	};

	/**
	 * isMathOperator uses the first and last entries as range bounds before searching, so they
	 * must stay the smallest and largest values.
	 */
	private static char[] mathSymbolChars = new char[] {
		'\u2208', '\u2209', '\u220b', '\u2213', '\u2214', '\u2215', '\u2216',
		'\u2217', '\u2218', '\u2219', '\u221d', '\u2225', '\u2227', '\u2228',
		'\u2229', '\u222a', '\u2234', '\u2235', '\u2236', '\u2238', '\u223c',
		'\u223d', '\u2240', '\u2243', '\u2244', '\u2247', '\u2248', '\u2249',
		'\u224a', '\u224d', '\u224e', '\u224f', '\u2250', '\u2251', '\u2252',
		'\u2253', '\u2256', '\u2257', '\u225c', '\u225d', '\u2260', '\u2261',
		'\u2262', '\u2264', '\u2265', '\u2266', '\u2267', '\u226a', '\u226b',
		'\u226c', '\u226e', '\u226f', '\u2270', '\u2271', '\u2272', '\u2273',
		'\u2276', '\u2277', '\u227a', '\u227b', '\u227c', '\u227c', '\u227d',
		'\u227d', '\u227e', '\u227f', '\u2282', '\u2283', '\u2286', '\u2286',
		'\u2287', '\u2287', '\u228e', '\u228f', '\u2290', '\u2291', '\u2292',
		'\u2293', '\u2294', '\u2295', '\u2296', '\u2297', '\u2298', '\u2299',
		'\u229a', '\u229b', '\u229d', '\u229e', '\u229f', '\u22a0', '\u22a1',
		'\u22a2', '\u22a3', '\u22a5', '\u22a8', '\u22a9', '\u22aa', '\u22b2',
		'\u22b3', '\u22b4', '\u22b5', '\u22ba', '\u22c4', '\u22c5', '\u22c6',
		'\u22c7', '\u22c8', '\u22c8', '\u22c9', '\u22ca', '\u22cb', '\u22cc',
		'\u22cd', '\u22ce', '\u22cf', '\u22d0', '\u22d1', '\u22d2', '\u22d3',
		'\u22d4', '\u22d6', '\u22d7', '\u22d8', '\u22d9', '\u22da', '\u22db',
		'\u22dc', '\u22dd', '\u22de', '\u22df'
	};

	private static char[] punctuationChars;

	/**
	 * Rows of five offsets keyed by packKey(kind, mapbase), covering kind 0 to 3 with mapbase 0 to
	 * 5; a zero offset maps a character to itself.
	 */
	private static IntKeyDictionary<int[]> offsetTable;

	/**
	 * Optional per-pair overrides laid over the offset-derived entries; pairs without a row get
	 * none.
	 */
	private static IntKeyDictionary<IntIntHashMap> mappingTable;

	static {
		punctuationChars = new char[] { '(', ')', ',', '.', ':', ';', '?', '[', '\\', ']', '{', '}' };
		offsetTable = new IntKeyDictionary<int[]>();
		offsetTable.set(packKey(0, 0), new int[] { 0, 0, 0, 0, 0 });
		offsetTable.set(packKey(
        0, 3), new int[] { 120049, 120055, 0, 0, 120744 });
		offsetTable.set(packKey(0, 2), new int[] { 119997, 120003, 0, 0, 0 });
		offsetTable.set(packKey(
        0, 5), new int[] { 120361, 120367, 0, 0, 120774 });
		offsetTable.set(packKey(
        0, 4), new int[] { 120153, 120159, 0, 0, 120754 });
		offsetTable.set(packKey(0, 1), new int[] { 119893, 119899, 0, 0, 0 });
		offsetTable.set(packKey(
        2, 0), new int[] { 119789, 119795, 119627, 119633, 0 });
		offsetTable.set(packKey(
        2, 3), new int[] { 120049, 120055, 0, 0, 120744 });
		offsetTable.set(packKey(2, 2), new int[] { 119997, 120003, 0, 0, 0 });
		offsetTable.set(packKey(
        2, 5), new int[] { 120361, 120367, 0, 0, 120774 });
		offsetTable.set(packKey(
        2, 4), new int[] { 120257, 120263, 0, 0, 120754 });
		offsetTable.set(packKey(2, 1), new int[] { 119893, 119899, 0, 0, 0 });
		offsetTable.set(packKey(
        1, 0), new int[] { 119737, 119743, 119569, 119575, 120734 });
		offsetTable.set(packKey(
        1, 3), new int[] { 120049, 120055, 0, 0, 120744 });
		offsetTable.set(packKey(1, 2), new int[] { 120101, 120107, 0, 0, 0 });
		offsetTable.set(packKey(
        1, 5), new int[] { 120361, 120367, 0, 0, 120774 });
		offsetTable.set(packKey(
        1, 4), new int[] { 120205, 120211, 119743, 119749, 120764 });
		offsetTable.set(packKey(1, 1), new int[] { 119945, 119951, 0, 0, 0 });
		offsetTable.set(packKey(
        3, 0), new int[] { 119841, 119847, 119685, 119691, 120734 });
		offsetTable.set(packKey(
        3, 3), new int[] { 120049, 120055, 0, 0, 120744 });
		offsetTable.set(packKey(3, 2), new int[] { 120101, 120107, 0, 0, 0 });
		offsetTable.set(packKey(
        3, 5), new int[] { 120361, 120367, 0, 0, 120774 });
		offsetTable.set(packKey(
        3, 4), new int[] { 120309, 120315, 119801, 119807, 120764 });
		offsetTable.set(packKey(3, 1), new int[] { 119945, 119951, 0, 0, 0 });
		mappingTable = new IntKeyDictionary<IntIntHashMap>();
		mappingTable.set(packKey(0, 3), scriptMap());
		mappingTable.set(packKey(0, 2), frakturMap());
		mappingTable.set(packKey(0, 1), doubleStruckMap());
		mappingTable.set(packKey(2, 0), planckMap());
		mappingTable.set(packKey(2, 3), scriptCapMap());
		mappingTable.set(packKey(2, 2), frakturCapMap());
		mappingTable.set(packKey(2, 1), italicLetterMap());
		mappingTable.set(packKey(1, 0), greekVariantMap());
		mappingTable.set(packKey(1, 3), sansMap());
		mappingTable.set(packKey(1, 4), sansGreekMap());
		mappingTable.set(packKey(3, 3), sansBoldMap());
		mappingTable.set(packKey(3, 0), boldGreekMap());
		mappingTable.set(packKey(3, 4), boldDigitMap());
	}

	/**
	 * Each call builds a new map, so shifting one never alters another; '(', '[' and '{' get the
	 * base table, and every other character, not only the closing partners, gets a shifted table.
	 */
	static IntIntHashMap bracketMap(char ch) {
		IntIntHashMap map;
		switch (ch) {
			case '(':
				map = plainBracketMap();
				break;
			case ')':
				map = plainBracketMap();
				shiftMappings(map);
				break;
			case '[':
				map = regularBracketMap();
				break;
			case ']':
				map = regularBracketMap();
				shiftMappings(map);
				break;
			case '{':
				map = boldBracketMap();
				break;
			default:
				map = boldBracketMap();
				shiftMappings(map);
				break;
		}
		return map;
	}

	static boolean isPrime(char ch) {
		return (ch == '\u2032');
	}

	static boolean isRelation(char ch) {
		if (containsChar(relationChars, ch)) {
			return true;
		}
		return false;
	}

	/**
	 * Copies every entry and overwrites equal keys in target; a null source copies nothing.
	 */
	private static void copyMappings(IntIntHashMap source, IntIntHashMap target) {
		if (source == null) {
			return;
		}
		IntIntHashMap.Enumerator en = source.enumerator();
		while (en.moveNext()) {
			target.put(en.getKey(), en.getValue());
		}
	}

	/**
	 * offsets[0] applies to a through z, offsets[1] to A through Z, offsets[2] and offsets[3] to
	 * the next two character ranges, and offsets[4] to 0 through 9; for row (0, 1), 'A' (65) maps
	 * to 119899 + 65 = 119964 and '0' stays 48.
	 */
	private static void fillAlphabetMappings(IntIntHashMap map, int[] offsets) {
		IntIntHashMap intIntHashMap = map;
		for (char ch = 'a'; ch <= 'z'; ch = (char)(ch + '\001')) {
			intIntHashMap.put(ch, offsets[0] + ch);
		}
		for (char ch = 'A'; ch <= 'Z'; ch = (char)(ch + '\001')) {
			intIntHashMap.put(ch, offsets[1] + ch);
		}
		for (char ch = '\u03b1'; ch <= '\u03c9'; ch = (char)(ch + '\001')) {
			intIntHashMap.put(ch, offsets[2] + ch);
		}
		for (char ch = '\u0391'; ch <= '\u03a9'; ch = (char)(ch + '\001')) {
			intIntHashMap.put(ch, offsets[3] + ch);
		}
		for (char ch = '0'; ch <= '9'; ch = (char)(ch + '\001')) {
			intIntHashMap.put(ch, offsets[4] + ch);
		}
	}

	/**
	 * Returns offsets[1] of row (style, 0), for example 119795 for style 2; any other style gives
	 * 0.
	 */
	private static int getItalicOffset(int style) {
		switch (style) {
			case 1:
				return 119743;
			case 2:
				return 119795;
			case 3:
				return 119847;
		}
		return 0;
	}

	/**
	 * Returns offsets[0] of row (style, 0), for example 119737 for style 1; any other style gives
	 * 0.
	 */
	private static int getBoldOffset(int style) {
		switch (style) {
			case 1:
				return 119737;
			case 2:
				return 119789;
			case 3:
				return 119841;
		}
		return 0;
	}

	/**
	 * Maps 8518 to 8521 onto the targets that row (style, 0) gives 'd', 'e', 'i' and 'j', and maps
	 * 8517 onto the target of 'D'; for style 1, 8518 becomes 119737 + 100 = 119837, and style 0
	 * leaves the plain letters.
	 */
	private static IntIntHashMap dottedLetterMap(int style) {
		IntIntHashMap map = new IntIntHashMap();
		int boldOffset = getBoldOffset(style);
		map.put(8518, boldOffset + 100);
		map.put(8519, boldOffset + 101);
		map.put(8520, boldOffset + 105);
		map.put(8521, boldOffset + 106);
		int italicOffset = getItalicOffset(style);
		map.put(8517, italicOffset + 68);
		return map;
	}

	/**
	 * Walks keys 0 to size() - 1, so it assumes contiguous keys from 0, as the bracket tables
	 * have. Values above 4000 gain 1 and the others gain 4, so plain key 0 goes from 4666 to 4667
	 * and key 1 from 3435 to 3439.
	 */
	private static IntIntHashMap shiftMappings(IntIntHashMap map) {
		IntIntHashMap intIntHashMap = map;
		for (int i = 0; i < map.size(); i++) {
			intIntHashMap.put(i, (intIntHashMap.get(i) > 4000) ? (
					intIntHashMap.get(i) + 1) : (
					intIntHashMap.get(i) + 4));
		}
		return map;
	}

	/**
	 * Falls back to the character itself when the map has no entry; for kind 0 and mapbase 0 every
	 * offset is zero, so 'a' looks up 97 and 97 goes to CodePoints.toChars.
	 */
	static String toText(char ch, int kind, int mapbase) {
		IntIntHashMap map = getMapping(kind, mapbase);
		int value = map.get(ch);
		if (IntIntHashMap.isMissing(value)) {
			return StringUtils2.repeat(ch, 1);
		}
		return CodePoints.toChars(value);
	}

	/**
	 * The cache is checked again under the lock, so two threads that both miss do not both build
	 * and store a map. For (2, 1), 'e' (101) first gets 119893 + 101 = 119994 from the offsets and
	 * is then replaced by 8495 from italicLetterMap. kind must be 0 to 3 and mapbase 0 to 5,
	 * because fillAlphabetMappings indexes the offsetTable row without a null check.
	 */
	private static IntIntHashMap getMapping(int kind, int mapbase) {
		IntIntHashMap map;
		int key = packKey(kind, mapbase);
		map = mapCache.get(key);
		if (map == null) {
			synchronized (lock) {
				map = mapCache.get(key);
				if (map == null) {
					map = new IntIntHashMap();
					fillAlphabetMappings(map, offsetTable.get(key));
					IntIntHashMap specialMap = mappingTable.get(key);
					if (specialMap != null) {
						copyMappings(specialMap, map);
					}
					IntIntHashMap dottedMap = dottedLetterMap(kind);
					if (dottedMap != null) {
						copyMappings(dottedMap, map);
					}
					IntIntHashMap symbolMap = primeSymbolMap();
					if (symbolMap != null) {
						copyMappings(symbolMap, map);
					}
					mapCache.set(key, map);
				}
			}
		}

		return map;
	}

	/**
	 * Puts kind in the low 8 bits and mapbase above them, so (3, 4) becomes 3 | 1024 = 1027; a
	 * kind of 256 or more would collide with other pairs.
	 */
	private static int packKey(int kind, int mapbase) {
		return (kind | mapbase << 8);
	}

	/**
	 * Examines the first child of the first child. The result is true when the node from
	 * getNodeOrParent has kind 6 and the child is shorter than its font ascent, or when the child
	 * is a TextElement2 whose text starts with a character in punctuationChars. Missing children
	 * or empty text give false.
	 */
	static boolean startsWithOperator(LayoutNode2 node) {
		if (node.getChildren().size() == 0) {
			return false;
		}
		if (((LayoutNode2)node.getChildren().get(0)).getChildren().size() == 0) {
			return false;
		}
		LayoutNode2 firstChild = ((LayoutNode2)((LayoutNode2)node.getChildren().get(0)).getChildren().get(0));
		if (firstChild.getNodeOrParent().getKind() == '\006' && firstChild
				.getBoundsRect().getHeight() < firstChild.getFontMetrics().getAscent()) {
			return true;
		}
		TextElement2 textElement = Casts.<TextElement2>castTo(firstChild, TextElement2.class);
		if (textElement != null && textElement.getText().length() > 0) {
			return containsChar(punctuationChars, textElement.getText().charAt(0));
		}
		return false;
	}

	/**
	 * Treats any non-negative result of ArrayOps.binarySearchChars over the whole array as found.
	 */
	static boolean containsChar(char[] chars, char value) {
		return (ArrayOps.binarySearchChars(chars, chars.length, value) >= 0);
	}

	static boolean isPlusMinus(char ch) {
		if (containsChar(plusMinusChars, ch)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the sign arrays first, then searches mathSymbolChars only when the character lies
	 * between its first and last entries.
	 */
	static boolean isMathOperator(char ch) {
		if (containsChar(plusMinusChars, ch)) {
			return true;
		}
		if (containsChar(binaryOpChars, ch)) {
			return true;
		}
		if (ch >= mathSymbolChars[0] && ch <= mathSymbolChars[mathSymbolChars.length - 1]) {
			return containsChar(mathSymbolChars, ch);
		}
		return false;
	}

	/**
	 * Several override tables have identical entries (scriptMap, scriptCapMap, sansMap and
	 * sansBoldMap; italicLetterMap and doubleStruckMap; frakturMap and frakturCapMap) but are
	 * separate instances, so editing one leaves the others unchanged.
	 */
	private static IntIntHashMap greekVariantMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(977, 120541);
		map.put(981, 120543);
		map.put(982, 120545);
		map.put(1008, 120542);
		map.put(1009, 120544);
		map.put(1013, 120540);
		return map;
	}

	private static IntIntHashMap italicLetterMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(101, 8495);
		map.put(103, 8458);
		map.put(111, 8500);
		map.put(66, 8492);
		map.put(69, 8496);
		map.put(70, 8497);
		map.put(72, 8459);
		map.put(73, 8464);
		map.put(76, 8466);
		map.put(77, 8499);
		map.put(82, 8475);
		return map;
	}

	private static IntIntHashMap frakturCapMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(67, 8493);
		map.put(72, 8460);
		map.put(73, 8465);
		map.put(82, 8476);
		map.put(90, 8488);
		return map;
	}

	private static IntIntHashMap scriptCapMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(67, 8450);
		map.put(72, 8461);
		map.put(78, 8469);
		map.put(80, 8473);
		map.put(81, 8474);
		map.put(82, 8477);
		map.put(90, 8484);
		return map;
	}

	private static IntIntHashMap planckMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(104, 8462);
		map.put(977, 120599);
		map.put(981, 120601);
		map.put(982, 120603);
		map.put(1008, 120600);
		map.put(1009, 120602);
		map.put(1013, 120598);
		return map;
	}

	private static IntIntHashMap doubleStruckMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(101, 8495);
		map.put(103, 8458);
		map.put(111, 8500);
		map.put(66, 8492);
		map.put(69, 8496);
		map.put(70, 8497);
		map.put(72, 8459);
		map.put(73, 8464);
		map.put(76, 8466);
		map.put(77, 8499);
		map.put(82, 8475);
		return map;
	}

	private static IntIntHashMap frakturMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(67, 8493);
		map.put(72, 8460);
		map.put(73, 8465);
		map.put(82, 8476);
		map.put(90, 8488);
		return map;
	}

	private static IntIntHashMap scriptMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(67, 8450);
		map.put(72, 8461);
		map.put(78, 8469);
		map.put(80, 8473);
		map.put(81, 8474);
		map.put(82, 8477);
		map.put(90, 8484);
		return map;
	}

	/**
	 * Eight entries keyed 0 to 7, with values alternating above and below 4000, which is the
	 * threshold shiftMappings uses to tell the two groups apart.
	 */
	private static IntIntHashMap boldBracketMap(){
		IntIntHashMap map = new IntIntHashMap();
		map.put(0, 4668);
		map.put(1, 3419);
		map.put(2, 4676);
		map.put(3, 3420);
		map.put(4, 4682);
		map.put(5, 3421);
		map.put(6, 4688);
		map.put(7, 3422);
		return map; }
	
	private static IntIntHashMap regularBracketMap(){
		IntIntHashMap map = new IntIntHashMap();
		map.put(0, 4670);
		map.put(1, 3427);
		map.put(2, 4674);
		map.put(3, 3428);
		map.put(4, 4680);
		map.put(5, 3429);
		map.put(6, 4686);
		map.put(7, 3430);
		return map;
	}
	
	private static IntIntHashMap plainBracketMap(){
		IntIntHashMap map = new IntIntHashMap();
		map.put(0, 4666);
		map.put(1, 3435);
		map.put(2, 4672);
		map.put(3, 3436);
		map.put(4, 4678);
		map.put(5, 3437);
		map.put(6, 4684);
		map.put(7, 3438);
		return map;
	}
	
	
	/**
	 * Copied last in getMapping, so these four entries override every earlier layer for every
	 * pair.
	 */
	private static IntIntHashMap primeSymbolMap() {
      IntIntHashMap map = new IntIntHashMap();
      map.put(45, 8213);
      map.put(42, 8727);
      map.put(8289, 32);
      map.put(39, 8242);
      return map;
   }

	private static IntIntHashMap boldDigitMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(977, 120773);
		map.put(981, 120775);
		map.put(982, 120777);
		map.put(1008, 120774);
		map.put(1009, 120776);
		map.put(1013, 120772);
		return map;
	}

	private static IntIntHashMap boldGreekMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(977, 120657);
		map.put(981, 120659);
		map.put(982, 120661);
		map.put(1008, 120658);
		map.put(1009, 120660);
		map.put(1013, 120656);
		return map;
	}

	private static IntIntHashMap sansBoldMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(67, 8450);
		map.put(72, 8461);
		map.put(78, 8469);
		map.put(80, 8473);
		map.put(81, 8474);
		map.put(82, 8477);
		map.put(90, 8484);
		return map;
	}

	private static IntIntHashMap sansGreekMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(977, 120715);
		map.put(981, 120717);
		map.put(982, 120719);
		map.put(1008, 120716);
		map.put(1009, 120718);
		map.put(1013, 120714);
		return map;
	}

	private static IntIntHashMap sansMap() {
		IntIntHashMap map = new IntIntHashMap();
		map.put(67, 8450);
		map.put(72, 8461);
		map.put(78, 8469);
		map.put(80, 8473);
		map.put(81, 8474);
		map.put(82, 8477);
		map.put(90, 8484);
		return map;
	}

	static boolean isCjkBracket(char ch) {
		return (ch == '\u24d8' || (ch >= '\u3008' && ch <= '\u3013') ||
				(ch >= '\u3016' && ch <= '\u301b'));
	}
}
