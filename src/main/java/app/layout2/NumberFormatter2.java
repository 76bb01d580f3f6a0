/*
 * Turns a numbering style code, plus an optional sample text for custom formats, into the style
 * and language codes that NumberFormats renders with, and converts between zero-based column
 * indices and their letters. mapNumberStyle is the common step, with 65280 deferring to
 * getStyleForSample. The language comes from the sample through getLanguageId or, in
 * formatDefault, from the thread's locale. Both sample lookups read the static formatSamples
 * table, so its order fixes the indices they switch on.
 */
package app.layout2;

import app.core.NumberFormats;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.ThreadLocaleRegistry;

final class NumberFormatter2 {
	/**
	 * Indices 0–2 hold zero-padded samples, 3–4 Latin letter samples and 5–6 Greek letter samples;
	 * the switches below rely on this order.
	 */
	private static final StringIndexMap2 formatSamples;

	private static int getStyleForSample(String sample) {
		// Letter samples are classed by the case of their first character, so 'A, Ç, Ĝ, ...' and
		// 'Α, Β, Γ, ...' both give 4. Only samples starting with neither case reach the table,
		// where just the three padded ones pass. An empty sample gives 0.
		if (!StringUtils3.isNotEmpty(sample)) {
			return 0;
		} else {
			char first = sample.charAt(0);
			if (Character.isLowerCase(first)) {
				return 5;
			} else if (Character.isUpperCase(first)) {
				return 4;
			} else {
				int index = formatSamples.indexOf(sample);

				switch(index) {
				case 0:
					return 24;
				case 1:
					return 25;
				case 2:
					return 26;
				default:
					throw new IllegalArgumentException(StringUtils2.format("Unexpected custom number format style: '{0}'", sample));
				}
			}
		}
	}

	private static int getLanguageId(String sample) {
		int index = formatSamples.indexOf(sample);
		switch(index) {
		case 3:
		case 4:
			return 1055;
		case 5:
		case 6:
			return 1032;
		default:
			return 1033;
		}
	}

	static String formatNumber(int value, int style, boolean option) {
		return formatWithLanguage(value, style, "", option);
	}

	/**
	 * The column letters of a zero-based column index, as cell references write them: 0 gives
	 * "A", 25 "Z", 26 "AA". A negative index has none (null).
	 */
	static String formatIndex(int index) {
		if (index < 0) {
			return null;
		}
		StringBuilder letters = new StringBuilder();
		// Bijective base 26 with no zero digit: for index 26, n = 27 yields 'A' and leaves n = 1,
		// which yields the leading 'A'.
		for (int n = index + 1; n > 0; n = (n - 1) / 26) {
			letters.insert(0, (char) ('A' + (n - 1) % 26));
		}
		return letters.toString();
	}

	private static String formatLong(long value, int style, boolean option, int languageId) {
		return formatWithStyle(value, style, "", false, languageId);
	}

	/**
	 * The zero-based column index of column letters (case ignored): "A" gives 0, "AA" 26; the
	 * inverse of formatIndex.
	 */
	static int parseFormatCode(String code) {
		int n = 0;
		for (int i = 0; i < code.length(); i++) {
			// An empty code gives -1.
			n = n * 26 + (Character.toUpperCase(code.charAt(i)) - 'A' + 1);
		}
		return n - 1;
	}

	static String formatWithLanguage(int value, int style, String sample, boolean option) {
		int mappedStyle = mapNumberStyle(style, sample);
		int languageId = getLanguageId(sample);
		return NumberFormats.formatNumber(value, mappedStyle, option, languageId);
	}

	static String formatWithStyle(long value, int style, String sample, boolean option, int languageId) {
		int mappedStyle = mapNumberStyle(style, sample);
		// Letter styles take their language from a non-empty sample. Otherwise the caller's
		// language survives only if it is 1053, so with an empty sample and language 2000, style 3
		// maps to 4 and formats with 1033.
		if (mappedStyle == 5 || mappedStyle == 4) {
			if (StringUtils3.isNotEmpty(sample)) {
				languageId = getLanguageId(sample);
			} else if (languageId != 1053) {
				languageId = 1033;
			}
		}

		return NumberFormats.formatLong(value, mappedStyle, option, languageId);
	}

	// 255 means no numbering, 65280 a custom format given by its sample text.
	private static int mapNumberStyle(int style, String sample) {
		styleLookup:
		switch(style) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
			return 5;
		case 5:
			return 6;
		case 6:
			return 7;
		case 7:
			return 8;
		case 8:
			return 9;
		case 9:
			return 10;
		case 10:
			return 11;
		case 11:
			return 12;
		case 12:
			return 13;
		case 13:
			return 14;
		case 14:
			return 15;
		case 15:
			return 16;
		case 16:
			return 17;
		case 17:
			return 18;
		case 18:
			return 19;
		case 19:
			return 20;
		case 20:
			return 21;
		case 21:
			return 22;
		case 22:
			return 23;
		case 23:
			return 27;
		case 24:
			return 28;
		case 25:
			return 29;
		case 26:
			return 30;
		case 27:
			return 31;
		case 28:
			return 32;
		case 29:
			return 33;
		case 30:
			return 34;
		case 31:
			return 35;
		case 32:
			return 36;
		case 33:
			return 37;
		case 34:
			return 38;
		case 35:
			return 39;
		case 36:
			return 40;
		case 37:
			return 41;
		case 38:
			return 42;
		case 39:
			return 43;
		case 40:
			return 44;
		case 41:
			return 45;
		case 42:
			return 46;
		case 43:
			return 47;
		case 44:
			return 48;
		case 45:
			return 49;
		case 46:
			return 50;
		case 47:
			return 51;
		case 48:
			return 52;
		case 49:
			return 53;
		case 50:
			return 54;
		case 51:
			return 55;
		case 52:
			return 56;
		case 53:
			return 57;
		case 54:
			return 58;
		case 55:
			return 59;
		case 56:
			return 60;
		case 57:
			return 61;
		case 58:
			return 62;
		case 59:
			return 63;
		default:
			switch(style) {
			case 255:
				return 0;
			case 65280:
				return getStyleForSample(sample);
			default:
				break styleLookup;
			}
		}

		throw new IllegalArgumentException(StringUtils2.format("Unexpected number style: '{0}'", style));
	}

	static String formatDefault(long value, int style) {
		// For non-letter styles the thread locale's code is passed through unchanged.
		return formatLong(value, style, false, ThreadLocaleRegistry.getLocale().getLcid());
	}

	static {
		formatSamples = new StringIndexMap2("001, 002, 003, ...", "0001, 0002, 0003, ...", "00001, 00002, 00003, ...", "A, Ç, Ĝ, ...", "a, ç, ĝ, ...", "Α, Β, Γ, ...", "α, β, γ, ...");
	}
}
