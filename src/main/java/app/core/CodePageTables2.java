/*
 * Static lookup tables and helpers for choosing a code page. One sparse map turns a charset byte
 * into a code page, a switch turns a numeric id into a fallback code page, and an ordered table of
 * byte order marks is matched against the start of the input. All tables are filled by static
 * initializers when the class loads and are only read afterwards. The array that findBom returns
 * is one of the table's own keys, so it can be passed straight to codePageForBom to get its code
 * page number.
 */
package app.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/* Tables for mapping charset bytes, locale ids and byte order marks to code pages. */
public final class CodePageTables2 {

	/**
	 * True only for 1255 and 1256, the code pages that codePageMap gives for the charset bytes
	 * 0xB1 and 0xB2.
	 */
	public static boolean isHebrewOrArabicCodePage(int codepage) {
		if ((codepage == 1255) || (codepage == 1256)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 177 and 178 are the decimal values of the charset bytes 0xB1 and 0xB2, so this tests the raw
	 * byte, not a code page.
	 */
	public static boolean isMacHebrewOrArabic(final int codepage) {
		return (codepage == 177) || (codepage == 178);
	}

	// charset byte to code page
	private static SparseArray<Integer> codePageMap = new SparseArray<Integer>();
	static {
		// Each key is a charset byte, except the 0xFFFF entry; a key not added here makes
		// codePageOrDefault return the caller's default.
		codePageMap.add(0x00, 1252);
		codePageMap.add(0x4D, 10000); // macRoman
		codePageMap.add(0x4E, 10001); // macJapan
		codePageMap.add(0x4F, 10003); // macKorean
		codePageMap.add(0x50, 10008); // macSimpChinese
		codePageMap.add(0x51, 10002); // macTradChinese
		codePageMap.add(0x53, 10005); // macHebrew
		codePageMap.add(0x54, 10004); // macArabic
		codePageMap.add(0x55, 10006); // macGreek
		codePageMap.add(0x56, 10081); // macTurkish
		codePageMap.add(0x57, 10021); // macThai
		codePageMap.add(0x58, 10029); // macCentralEurope
		codePageMap.add(0x59, 10007); // macCyrillic
		codePageMap.add(0x80, 932);   // shiftJIS
		codePageMap.add(0x81, 949);   // hangul
		codePageMap.add(0x82, 1361);  // Johab
		codePageMap.add(0x86, 936);   // simplifiedChinese
		codePageMap.add(0x88, 950);   // traditionalChinese
		codePageMap.add(0xA1, 1253);  // Greek
		codePageMap.add(0xA2, 1254);  // Turkish
		codePageMap.add(0xA3, 1258);  // Vietnamese
		codePageMap.add(0xB1, 1255);  // Hebrew
		codePageMap.add(0xB2, 1256);  // Arabic
		codePageMap.add(0xBA, 1257);  // Baltic
		codePageMap.add(0xCC, 1251);  // Cyrillic
		codePageMap.add(0xDE, 874);   // Thai
		codePageMap.add(0xEE, 1250);  // Central Europe
		codePageMap.add(0xFE, 437);   // US
		codePageMap.add(0xFF, 850);   // Dos Latin 1
		codePageMap.add(0xFFFF, 1200);
	}

	/**
	 * containsKey guards the unboxing of get; for example key 0xB1 yields 1255, while key 0x52,
	 * never added, yields _default.
	 */
	public static int codePageOrDefault(final int key, final int _default) {
		
		if (codePageMap.containsKey(key)) {
			return codePageMap.get(key);
		} else {
			return _default;
		}
	}

	/**
	 * Ids not listed fall to 1252: 1032 gives 1253, 13 or 1037 gives 1255, 1049 gives 1251, and 42
	 * gives 1252.
	 */
	public static int fallbackCodePage(final int code) {
		switch (code) {
			case 1032:
				return 1253;
			case 13:
			case 1037:
				return 1255;
			case 1049:
				return 1251;
			default:
				return 1252;
		}
	}

	public static byte[] utf8Bom = {
			(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, // UTF-8
	};

	public static byte[] utf16LeBom = {
			(byte) 0xFF, (byte) 0xFE, 
	};

	public static byte[] utf16BeBom = {
			(byte) 0xFE, (byte) 0xFF, 
	};

	public static byte[] utf32LeBom = {
			(byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00,
	};

	public static byte[] utf32BeBom = {
			(byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF,
	};

	/**
	 * Five ASCII bytes used as a marker entry in the BOM table, not a binary mark.
	 */
	public static byte utf7Base64Chars[] = {'+', '/', 'v', '8', '-'};

	/**
	 * A LinkedHashMap keeps insertion order, which decides which mark wins. Because byte[] keys
	 * hash by identity, the map is only iterated here and never looked up by key.
	 */
	private static HashMap<byte[], Integer> bomToCodePage = new LinkedHashMap<byte[], Integer>(6);
	static {
		// The order matters: the four-byte UTF-32 marks come before the two-byte UTF-16 marks that
		// share their first bytes.
		MapUtil.add(bomToCodePage, utf8Bom, 65001);
		MapUtil.add(bomToCodePage, utf7Base64Chars, 65000);
		MapUtil.add(bomToCodePage, utf32LeBom, 12000);
		MapUtil.add(bomToCodePage, utf32BeBom, 12001);
		MapUtil.add(bomToCodePage, utf16LeBom, 1200);
		MapUtil.add(bomToCodePage, utf16BeBom, 1201);
	}

	/**
	 * Entries are tried in insertion order, and the first prefix match wins. FF FE also
	 * begins the four-byte FF FE 00 00 entry. Returns ArrayOps.EMPTY_BYTES, not null, when nothing
	 * matches.
	 */
	public static byte[] findBom(byte[] bytes) {
		// With input FF FE 00 00 41 the utf32LeBom entry is tried first and returned, while FF FE
		// 41 00 fails it and reaches utf16LeBom.
		for (byte[] bom: bomToCodePage.keySet()) {
			if (ArrayOps.prefixEquals(bom, bytes, bom.length)) {
				return bom;
			}
		}
		return ArrayOps.EMPTY_BYTES;
	}

	/**
	 * Compares the argument against each entry over that entry's length, in table order; passing
	 * utf8Bom gives 65001 and utf16BeBom gives 1201.
	 */
	public static int codePageForBom(final byte[] bom) {
		if (ArrayOps.isNotEmpty(bom)) {
			for(Map.Entry<byte[], Integer> entry: bomToCodePage.entrySet()) {
				byte[] bytes = entry.getKey();
				if (ArrayOps.prefixEquals(bom, bytes, bytes.length)) {
					return entry.getValue().intValue();
				}
			}
		}
		// Integer.MIN_VALUE is the no-match result, returned when ArrayOps.isNotEmpty rejects the
		// argument or no entry matches.
		return Integer.MIN_VALUE;
	}

	/**
	 * Code page numbers gathered into one set by the static block below; 1200, 1201 and 65001 from
	 * the BOM table are not among them.
	 */
	private static UniqueSet<Integer> knownCodePages = new UniqueSet<Integer>();
	static {

		knownCodePages.add(37);
		knownCodePages.add(437);
		knownCodePages.add(500);
		knownCodePages.add(708);
		knownCodePages.add(720);
		knownCodePages.add(737);
		knownCodePages.add(775);
		knownCodePages.add(850);
		knownCodePages.add(852);
		knownCodePages.add(855);
		knownCodePages.add(857);
		knownCodePages.add(858);
		knownCodePages.add(860);
		knownCodePages.add(861);
		knownCodePages.add(862);
		knownCodePages.add(863);
		knownCodePages.add(864);
		knownCodePages.add(865);
		knownCodePages.add(866);
		knownCodePages.add(869);
		knownCodePages.add(870);
		knownCodePages.add(874);
		knownCodePages.add(875);
		knownCodePages.add(1026);
		knownCodePages.add(1047);
		knownCodePages.add(1140);
		knownCodePages.add(1141);
		knownCodePages.add(1142);
		knownCodePages.add(1143);
		knownCodePages.add(1144);
		knownCodePages.add(1145);
		knownCodePages.add(1146);
		knownCodePages.add(1147);
		knownCodePages.add(1148);
		knownCodePages.add(1149);
		knownCodePages.add(1250);
		knownCodePages.add(1251);
		knownCodePages.add(1252);
		knownCodePages.add(1253);
		knownCodePages.add(1254);
		knownCodePages.add(1255);
		knownCodePages.add(1256);
		knownCodePages.add(1257);
		knownCodePages.add(1258);
		knownCodePages.add(10000);
		knownCodePages.add(10004);
		knownCodePages.add(10005);
		knownCodePages.add(10006);
		knownCodePages.add(10007);
		knownCodePages.add(10010);
		knownCodePages.add(10017);
		knownCodePages.add(10021);
		knownCodePages.add(10029);
		knownCodePages.add(10079);
		knownCodePages.add(10081);
		knownCodePages.add(10082);
		knownCodePages.add(20105);
		knownCodePages.add(20106);
		knownCodePages.add(20107);
		knownCodePages.add(20108);
		knownCodePages.add(20127);
		knownCodePages.add(20269);
		knownCodePages.add(20273);
		knownCodePages.add(20277);
		knownCodePages.add(20278);
		knownCodePages.add(20280);
		knownCodePages.add(20284);
		knownCodePages.add(20285);
		knownCodePages.add(20290);
		knownCodePages.add(20297);
		knownCodePages.add(20420);
		knownCodePages.add(20423);
		knownCodePages.add(20424);
		knownCodePages.add(20833);
		knownCodePages.add(20838);
		knownCodePages.add(20866);
		knownCodePages.add(20871);
		knownCodePages.add(20880);
		knownCodePages.add(20905);
		knownCodePages.add(20924);
		knownCodePages.add(21025);
		knownCodePages.add(21866);
		knownCodePages.add(28591);
		knownCodePages.add(28592);
		knownCodePages.add(28593);
		knownCodePages.add(28594);
		knownCodePages.add(28595);
		knownCodePages.add(28596);
		knownCodePages.add(28597);
		knownCodePages.add(28598);
		knownCodePages.add(28599);
		knownCodePages.add(28603);
		knownCodePages.add(28605);
		knownCodePages.add(29001);
		knownCodePages.add(38598);
	}

}
