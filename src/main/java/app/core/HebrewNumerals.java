/*
 * Converts integers to Hebrew letter numerals. toHebrewNumeral writes hundreds, tens and units
 * from the letter table and uses special spellings for 15 and 16. toHebrewOrdinal counts in steps
 * of 22 letters.
 */
package app.core;

import java.util.ArrayList;

final class HebrewNumerals {
	/**
	 * Rows are units, tens and hundreds; the hundreds row stops at three letters, so larger
	 * hundreds repeat ת.
	 */
	private static char[][] letterTable;

	static {
		HebrewNumerals.letterTable = new char[][] {
				{ 'א', 'ב', 'ג', 'ד', 'ה', 'ו', 'ז', 'ח', 'ט' },
				{ 'י', 'כ', 'ל', 'מ', 'נ', 'ס', 'ע', 'פ', 'צ' }, { 'ק', 'ר', 'ש' }, };
	}

	/**
	 * Returns a two-letter form only at the tens place, when the tens digit is 1 and the units
	 * digit is 5 or 6; otherwise it returns null.
	 */
	private static String specialFifteenSixteen(final ArrayList<Integer> digits,
			final int idx) {
		if (idx == 1 && (digits.get(idx)) == 1) {
			if (digits.get(idx - 1) == 5)
				return "טו";
			if (digits.get(idx - 1) == 6)
				return "טז";
		}
		return null;
	}

	static String toHebrewNumeral(final long value) {
		if (value == 0L)
			return "";
		// Index i is used as the place, with 0 as units; values outside int range make
		// Math.toIntExact throw.
		final ArrayList<Integer> digits = DigitList.digitsOf(Math.toIntExact(value), 1);
		final StringBuilder sb = new StringBuilder();
		for (int i = (digits.size() - 1); i >= 0; --i) {
			final String s = specialFifteenSixteen(digits, i);
			// The special form covers both tens and units, so the result ends here, after any
			// hundreds. Example: 115 gives ק and then טו.
			if (s != null) {
				StringBuilders.appendIfNotNull(sb, s);
				return sb.toString();
			}
			// Places above hundreds are skipped because value / 100 already counts them. Example:
			// 1234 gives 12 hundreds, which is three ת with no remainder letter, then ל and ד.
			if (i > 2)
				continue;
			int ndx = digits.get(i);
			if (i == 2) {
				ndx = Math.toIntExact(value / 100);
				StringBuilders.appendIfNotNull(sb, StringUtils2.repeat('ת', ndx / 4));
				ndx %= 4;
			}
			if (ndx != 0)
				sb.append(letterTable[i][(ndx - 1)]);
		}
		return sb.toString();
	}

	static String toHebrewOrdinal(final long value) {
		final int intVal = Math.toIntExact(value);
		final StringBuilder sb = new StringBuilder();
		// Each full 22 adds one ת, and the remainder picks a letter from the string. Example: 25
		// gives ת followed by the third letter, ג.
		StringBuilders.appendIfNotNull(sb, StringUtils2.repeat('ת', intVal / 22));
		final int i = intVal % 22;
		if (i > 0)
			sb.append("אבגדהוזחטיכלמנסעפצקרש".charAt(i - 1));
		return sb.toString();
	}
}
