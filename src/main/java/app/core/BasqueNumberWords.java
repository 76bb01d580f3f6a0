/*
 * Spells numbers as Basque ordinal words for NumberSpeller, using fixed tables for one to
 * nineteen, multiples of twenty, hundreds and scale words. Numbers of twenty and up are built in
 * base twenty: a multiple of twenty, then the remainder joined with "ta ". A written part is
 * followed by "garren" unless the caller flags it as zero, or, for hundreds, as needing a
 * conjunction.
 */
package app.core;

import java.util.ArrayList;

final class BasqueNumberWords extends NumberSpeller {
	private static String[] ones = new String[] { "bat", "bi", "hiru", "lau", "bost", "sei", "zazpi", "zortzi",
			"bederatzi", "hamar", "hamaika", "hamabi", "hamairu", "hamalau", "hamabost", "hamasei", "hamazazpi",
			"hemezortzi", "hemeretzi" };
	private static String[] twenties = new String[] { "hogei", "berrogei", "hirurogei", "laurogei" };
	private static String[] hundreds = new String[] { "ehun", "berrehun", "hirurehun", "laurehun", "bostehun", "seiehun",
			"zazpiehun", "zortziehun", "bederatziehun" };
	private static String[] magnitudes = new String[] { "mila", "milioi", "miliar" };

	BasqueNumberWords() {
	}

	@Override
	final String getLanguageCode() {
		return "koma";
	}

	@Override
	final boolean usesGenderAgreement() {
		return true;
	}

	@Override
	final boolean isOrdinalForm() {
		return true;
	}

	@Override
	protected final String[] getUnitWordsNeuter() {
		// Only the masculine unit table exists; asking for the neuter one throws.
		throw new IllegalStateException();
	}

	@Override
	protected final String[] getUnitWordsMasculine() {
		return ones;
	}

	@Override
	protected final String[] getTensWordsNeuter() {
		// Tens are built from the twenties table in appendNumber, so neither tens table is
		// provided.
		throw new IllegalStateException();
	}

	@Override
	protected final String[] getTensWordsMasculine() {
		throw new IllegalStateException();
	}

	@Override
	protected final String getTensSeparator() {
		return " eta ";
	}

	@Override
	protected final String getWordSeparator() {
		return " ";
	}

	@Override
	protected final String getHyphen() {
		return "ta ";
	}

	@Override
	protected final String getZeroText() {
		return "garren";
	}

	@Override
	final String getZeroWord(boolean isStandalone) {
		if (isStandalone) {
			return "zero";
		} else {
			return "nulua";
		}
	}

	@Override
	final String formatScale(int index, boolean isFinal, int value, ArrayList<Integer> fullGroups) {
		// index is one-based: 1 gives "mila" and 3 gives "miliar", while 0 or anything above 3
		// throws ArrayIndexOutOfBoundsException.
		return magnitudes[index - 1];
	}

	@Override
	final boolean isConjunctionNeeded(boolean isFirst, int digit, ArrayList<Integer> groups, int prefix) {
		return true;
	}

	@Override
	final void appendGroup(StringBuilder sb, int units, boolean isZero, boolean needsConjunction, boolean isFinal,
			boolean canSplitMillions, boolean hasRemainder, ArrayList<Integer> fullGroups, int prefix) {
		// units must be 1 to 9; for example, 3 picks "hirurehun".
		this.appendSuffix(sb, hundreds[units - 1], isFinal);
		if (!isZero && !needsConjunction) {
			this.appendSuffix(sb, "garren", false);
		}
	}

	@Override
	final void appendNumber(StringBuilder sb, int magnitude, int value, boolean isZero, boolean needsConjunction,
			boolean isFinal, boolean canSplitMillions, ArrayList<Integer> fullGroups, int prefix) {
		if (magnitude == 0) {
			return;
		}
		// With a single group, a value of 0 and magnitude 1 not flagged as zero, the word is
		// "lehenengo", with no "garren" after it.
		if (!isZero && magnitude == 1 && value == 0 && fullGroups.size() == 1) {
			this.appendSuffix(sb, "lehenengo", false);
			return;
		}
		// With exactly two groups, the second equal to 1, and prefix 1, nothing is written for
		// this part.
		if (fullGroups.size() == 2 && fullGroups.get(1).intValue() == 1 && prefix == 1) {
			return;
		}
		boolean prepend = value > 0 || fullGroups.size() > 0;
		if (magnitude < 20) {
			NumberSpeller.appendSegment(sb, this.getUnitWord(magnitude, true), prepend, " eta ");
		} else {
			// For example, 57 gives twenty = 2 and remainder 17, so "berrogei" is written, then
			// the unit word for 17 after "ta ". 40 gives "berrogei" alone.
			int twenty = magnitude / 20;
			int remainder = magnitude - twenty * 20;
			NumberSpeller.appendSegment(sb, twenties[twenty - 1], prepend, " eta ");
			if (remainder != 0) {
				NumberSpeller.appendSegment(sb, this.getUnitWord(remainder, true), true, "ta ");
			}
		}

		if (!isZero) {
			this.appendSuffix(sb, "garren", false);
		}
	}
}
