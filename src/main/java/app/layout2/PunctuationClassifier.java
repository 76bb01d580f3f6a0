/*
 * Sorts characters into numbered categories using a static map filled once when the class is
 * initialized. Groups 1 to 13, 15 and 16 cover brackets and quotes, dashes, stops, commas, small
 * kana, currency and unit signs, hiragana and katakana. A character outside the map is 17 if it is
 * a CJK ideograph and 0 otherwise. categoryOf applies this to spans by tag code, and two
 * predicates group categories: 1, 2, 4, 5, 6 and 7 are compressible, while 15, 16 and 17 form the
 * mid group.
 */
package app.layout2;

import app.core.Casts;
import app.core.MapUtil;
import java.util.HashMap;

final class PunctuationClassifier {

	/**
	 * Written only by the static initializer and read afterwards; a later put for the same
	 * character replaces its earlier category.
	 */
	private static HashMap<Character, Integer> categoryMap = new HashMap<Character, Integer>();

	/**
	 * K1 to K17 are just the numbers 1 to 17. The map holds 1 to 13, 15 and 16; 14 comes only from
	 * tag 10782, and 17 only from the ideograph check.
	 */
	private static final int K1 = 1;

	private static final int K2 = 2;

	private static final int K3 = 3;

	private static final int K4 = 4;

	private static final int K5 = 5;

	private static final int K6 = 6;

	private static final int K7 = 7;

	private static final int K8 = 8;

	private static final int K9 = 9;

	private static final int K10 = 10;

	private static final int K11 = 11;

	private static final int K12 = 12;

	private static final int K13 = 13;

	private static final int K14 = 14;

	private static final int K15 = 15;

	private static final int K16 = 16;

	private static final int K17 = 17;

	static {
		initCategories();
	}

	/**
	 * Maps every character of the string to the family one at a time, so a character already
	 * present is reassigned and group order decides any overlap.
	 */
	private static void configPunctuation(String style, int family) {
		for (int i = 0; i < style.length(); i++) {
			char ch = style.charAt(i);
			categoryMap.put(ch, family);
		}
	}

	/**
	 * Uses only the first character, so the run text must not be empty (charAt(0) throws
	 * otherwise). A 0 result becomes 25: a run starting with '.' gives 6, and one starting with an
	 * unmapped non-ideograph gives 25.
	 */
	private static int classifyRun(TextRun4 run) {
		char ch = run.getText().charAt(0);
		int res = classifyChar(ch);
		return res == 0 ? 25 : res;
	}

	private static int classifyChar(char ch) {
		Cursor2 res = new Cursor2(0);
		boolean found = MapUtil.applyIntIfPresent(categoryMap, ch, res);
		int fam = res.getValue();
		return found ? fam : PageRef.isCjkIdeograph(ch) ? 17 : 0;
	}

	static boolean isCompressibleChar(char ch) {
		return isCompressibleCategory(classifyChar(ch));
	}

	private static void initCategories() {
		String openQuotes = "";
		openQuotes += '\u2018';
		openQuotes += '\u201C';
		openQuotes += '\uFF08';
		openQuotes += '\u3014';
		openQuotes += '\uFF3B';
		openQuotes += '\uFF5B';
		openQuotes += '\u3008';
		openQuotes += '\u300A';
		openQuotes += '\u300C';
		openQuotes += '\u300E';
		openQuotes += '\u3010';
		openQuotes += '\uFF5F';
		openQuotes += '\u3018';
		openQuotes += '\u3016';
		openQuotes += '\u00AB';
		openQuotes += '\u301D';
		// Opening brackets and quotes, in ASCII-range, full-width and CJK forms, get category 1;
		// the matching closing forms in the next group get 2.
		configPunctuation(openQuotes, K1);
		String closeQuotes = "";
		closeQuotes += '\u2019';
		closeQuotes += '\u201D';
		closeQuotes += '\uFF09';
		closeQuotes += '\u3015';
		closeQuotes += '\uFF3D';
		closeQuotes += '\uFF5D';
		closeQuotes += '\u3009';
		closeQuotes += '\u300B';
		closeQuotes += '\u300D';
		closeQuotes += '\u300F';
		closeQuotes += '\u3011';
		closeQuotes += '\uFF60';
		closeQuotes += '\u3019';
		closeQuotes += '\u3017';
		closeQuotes += '\u00BB';
		closeQuotes += '\u301F';
		configPunctuation(closeQuotes, K2);
		String dash = "";
		dash += '\u2010';
		dash += '\u301C';
		dash += '\u30A0';
		dash += '\u2013';
		// Hyphens, the en dash and the wave dash get category 3.
		configPunctuation(dash, K3);
		String exclamationQuestion = "";
		exclamationQuestion += '\uFF01';
		exclamationQuestion += '\uFF1F';
		exclamationQuestion += '\u203C';
		exclamationQuestion += '\u2047';
		exclamationQuestion += '\u2048';
		exclamationQuestion += '\u2049';
		// Full-width '!' and '?' and the doubled exclamation and question marks get category 4.
		configPunctuation(exclamationQuestion, K4);
		String colon = "";
		colon += '\u30FB';
		colon += '\uFF1A';
		colon += '\uFF1B';
		// The katakana middle dot and the full-width colon and semicolon get category 5.
		configPunctuation(colon, K5);
		String fullStop = "";
		fullStop += '\u3002';
		fullStop += '\uFF0E';
		fullStop += '.';
		// Ideographic and full-width full stops, plus ASCII '.', get category 6; the comma group
		// that follows mirrors this with 7.
		configPunctuation(fullStop, K6);
		String comma = "";
		comma += '\u3001';
		comma += '\uFF0C';
		comma += ',';
		configPunctuation(comma, K7);
		String longDash = "";
		longDash += '\u2014';
		longDash += '\u2026';
		longDash += '\u2025';
		longDash += '\u3033';
		longDash += '\u3034';
		longDash += '\u3035';
		// The em dash, ellipsis, two-dot leader and vertical repeat marks get category 8.
		configPunctuation(longDash, K8);
		String iterationMark = "";
		iterationMark += '\u30FD';
		iterationMark += '\u30FE';
		iterationMark += '\u309D';
		iterationMark += '\u309E';
		iterationMark += '\u3005';
		iterationMark += '\u303B';
		// Kana and ideographic iteration marks get 9; the next group gives the prolonged sound
		// mark alone 10.
		configPunctuation(iterationMark, K9);
		String longVowelMark = "";
		longVowelMark += '\u30FC';
		configPunctuation(longVowelMark, K10);
		String smallKana = "";
		smallKana += '\u3041';
		smallKana += '\u3043';
		smallKana += '\u3045';
		smallKana += '\u3047';
		smallKana += '\u3049';
		smallKana += '\u30A1';
		smallKana += '\u30A3';
		smallKana += '\u30A5';
		smallKana += '\u30A7';
		smallKana += '\u30A9';
		smallKana += '\u3063';
		smallKana += '\u3083';
		smallKana += '\u3085';
		smallKana += '\u3087';
		smallKana += '\u308E';
		smallKana += '\u3095';
		smallKana += '\u3096';
		smallKana += '\u30C3';
		smallKana += '\u30E3';
		smallKana += '\u30E5';
		smallKana += '\u30E7';
		smallKana += '\u30EE';
		smallKana += '\u30F5';
		smallKana += '\u30F6';
		smallKana += '\u31F0';
		smallKana += '\u31F1';
		smallKana += '\u31F2';
		smallKana += '\u31F3';
		smallKana += '\u31F4';
		smallKana += '\u31F5';
		smallKana += '\u31F6';
		smallKana += '\u31F7';
		smallKana += '\u31F8';
		smallKana += '\u31F9';
		smallKana += '\u31FA';
		smallKana += '\u31FB';
		smallKana += '\u31FC';
		smallKana += '\u31FD';
		smallKana += '\u31FE';
		smallKana += '\u31FF';
		smallKana += '\u31F7';
		smallKana += '\u309A';
		configPunctuation(smallKana, K11);
		String dollar = "";
		dollar += '\uFFE5';
		dollar += '\uFF04';
		dollar += '\uFFE1';
		dollar += '\uFF03';
		dollar += '\u20AC';
		dollar += '\u2116';
		// Yen, dollar, pound, number and euro signs and the numero sign get category 12.
		configPunctuation(dollar, K12);
		String degree = "";
		degree += '\u00B0';
		degree += '\u2032';
		degree += '\u2033';
		degree += '\u2103';
		degree += '\uFFE0';
		degree += '\uFF05';
		degree += '\u2030';
		degree += '\u33CB';
		degree += '\u2113';
		degree += '\u3303';
		degree += '\u330D';
		degree += '\u3314';
		degree += '\u3318';
		degree += '\u3322';
		degree += '\u3323';
		degree += '\u3326';
		degree += '\u3327';
		degree += '\u332B';
		degree += '\u3336';
		degree += '\u333B';
		degree += '\u3349';
		degree += '\u334A';
		degree += '\u334D';
		degree += '\u3351';
		degree += '\u3357';
		degree += '\u338E';
		degree += '\u338F';
		degree += '\u339C';
		degree += '\u339D';
		degree += '\u339E';
		degree += '\u33A1';
		degree += '\u33C4';
		// The degree sign, primes, percent and per-mille signs and squared unit symbols get
		// category 13.
		configPunctuation(degree, K13);
		String hiragana = "";
		hiragana += '\u3042';
		hiragana += '\u3044';
		hiragana += '\u3046';
		hiragana += '\u3048';
		hiragana += '\u304A';
		hiragana += '\u304B';
		hiragana += '\u304C';
		hiragana += '\u304D';
		hiragana += '\u304E';
		hiragana += '\u304F';
		hiragana += '\u3050';
		hiragana += '\u3051';
		hiragana += '\u3052';
		hiragana += '\u3053';
		hiragana += '\u3054';
		hiragana += '\u3055';
		hiragana += '\u3056';
		hiragana += '\u3057';
		hiragana += '\u3058';
		hiragana += '\u3059';
		hiragana += '\u305A';
		hiragana += '\u305B';
		hiragana += '\u305C';
		hiragana += '\u305D';
		hiragana += '\u305E';
		hiragana += '\u305F';
		hiragana += '\u3060';
		hiragana += '\u3061';
		hiragana += '\u3062';
		hiragana += '\u3064';
		hiragana += '\u3065';
		hiragana += '\u3066';
		hiragana += '\u3067';
		hiragana += '\u3068';
		hiragana += '\u3069';
		hiragana += '\u306A';
		hiragana += '\u306B';
		hiragana += '\u306C';
		hiragana += '\u306D';
		hiragana += '\u306E';
		hiragana += '\u306F';
		hiragana += '\u3070';
		hiragana += '\u3071';
		hiragana += '\u3072';
		hiragana += '\u3073';
		hiragana += '\u3074';
		hiragana += '\u3075';
		hiragana += '\u3076';
		hiragana += '\u3077';
		hiragana += '\u3078';
		hiragana += '\u3079';
		hiragana += '\u307A';
		hiragana += '\u307B';
		hiragana += '\u307C';
		hiragana += '\u307D';
		hiragana += '\u307E';
		hiragana += '\u307F';
		hiragana += '\u3080';
		hiragana += '\u3081';
		hiragana += '\u3082';
		hiragana += '\u3084';
		hiragana += '\u3086';
		hiragana += '\u3088';
		hiragana += '\u3089';
		hiragana += '\u308A';
		hiragana += '\u308B';
		hiragana += '\u308C';
		hiragana += '\u308D';
		hiragana += '\u308F';
		hiragana += '\u3090';
		hiragana += '\u3091';
		hiragana += '\u3092';
		hiragana += '\u3093';
		hiragana += '\u3094';
		hiragana += '\u304B';
		hiragana += '\u309A';
		hiragana += '\u304D';
		hiragana += '\u309A';
		hiragana += '\u304F';
		hiragana += '\u309A';
		hiragana += '\u3051';
		hiragana += '\u309A';
		hiragana += '\u3053';
		hiragana += '\u309A';
		configPunctuation(hiragana, K15);
		String katakana = "";
		katakana += '\u30A2';
		katakana += '\u30A4';
		katakana += '\u30A6';
		katakana += '\u30A8';
		katakana += '\u30AA';
		katakana += '\u30AB';
		katakana += '\u30AC';
		katakana += '\u30AD';
		katakana += '\u30AE';
		katakana += '\u30AF';
		katakana += '\u30B0';
		katakana += '\u30B1';
		katakana += '\u30B2';
		katakana += '\u30B3';
		katakana += '\u30B4';
		katakana += '\u30B5';
		katakana += '\u30B6';
		katakana += '\u30B7';
		katakana += '\u30B8';
		katakana += '\u30B9';
		katakana += '\u30BA';
		katakana += '\u30BB';
		katakana += '\u30BC';
		katakana += '\u30BD';
		katakana += '\u30BE';
		katakana += '\u30BF';
		katakana += '\u30C0';
		katakana += '\u30C1';
		katakana += '\u30C2';
		katakana += '\u30C4';
		katakana += '\u30C5';
		katakana += '\u30C6';
		katakana += '\u30C7';
		katakana += '\u30C8';
		katakana += '\u30C9';
		katakana += '\u30CA';
		katakana += '\u30CB';
		katakana += '\u30CC';
		katakana += '\u30CD';
		katakana += '\u30CE';
		katakana += '\u30CF';
		katakana += '\u30D0';
		katakana += '\u30D1';
		katakana += '\u30D2';
		katakana += '\u30D3';
		katakana += '\u30D4';
		katakana += '\u30D5';
		katakana += '\u30D6';
		katakana += '\u30D7';
		katakana += '\u30D8';
		katakana += '\u30D9';
		katakana += '\u30DA';
		katakana += '\u30DB';
		katakana += '\u30DC';
		katakana += '\u30DD';
		katakana += '\u30DE';
		katakana += '\u30DF';
		katakana += '\u30E0';
		katakana += '\u30E1';
		katakana += '\u30E2';
		katakana += '\u30E4';
		katakana += '\u30E6';
		katakana += '\u30E8';
		katakana += '\u30E9';
		katakana += '\u30EA';
		katakana += '\u30EB';
		katakana += '\u30EC';
		katakana += '\u30ED';
		katakana += '\u30EF';
		katakana += '\u30F0';
		katakana += '\u30F1';
		katakana += '\u30F2';
		katakana += '\u30F3';
		katakana += '\u30F4';
		katakana += '\u30AB';
		katakana += '\u309A';
		katakana += '\u30AD';
		katakana += '\u309A';
		katakana += '\u30AF';
		katakana += '\u309A';
		katakana += '\u30B1';
		katakana += '\u309A';
		katakana += '\u30B3';
		katakana += '\u309A';
		katakana += '\u30BB';
		katakana += '\u309A';
		katakana += '\u30C4';
		katakana += '\u309A';
		katakana += '\u30C8';
		katakana += '\u309A';
		katakana += '\u30F7';
		katakana += '\u30F8';
		katakana += '\u30F9';
		katakana += '\u30FA';
		configPunctuation(katakana, K16);
	}

	/**
	 * Tag 9217 spans are classified by their text when the cast to TextRun4 succeeds and give 0
	 * when it yields null. Tag 10754 gives 24, tag 10782 gives 14, and any other tag gives 0.
	 */
	static int categoryOf(Span item) {
		int code = item.getTagCode();
		switch (code) {
		case 9217:
			TextRun4 run = Casts.cast(item, TextRun4.class);
			if (run != null) {
				return classifyRun(run);
			}
			return 0;
		case 10754:
			return 24;
		case 10782:
			return K14;
		default:
			return 0;
		}
	}

	/**
	 * True only for the two kana groups (15, 16) and ideographs (17).
	 */
	static boolean isMidCategory(int category) {
		switch (category) {
		case K16:
		case K15:
		case K17:
			return true;
		default:
			return false;
		}
	}

	private static boolean isCompressibleCategory(int category) {
		return category == K1 || category == K2 || category == K4 || category == K5 || category == K6
				|| category == K7;
	}
}
