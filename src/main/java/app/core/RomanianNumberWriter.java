/*
 * Spells numbers in Romanian by filling the NumberSpeller hooks. Both genders share one unit table
 * and one tens table. Special forms cover one, two and eight. The thousand, million and billion
 * scales are named here. A group is built as a hundreds word plus "sută" or "sute", then tens
 * joined to units with "și".
 */
package app.core;

import java.util.ArrayList;

final class RomanianNumberWriter extends NumberSpeller
{
	private static boolean needsPluralForm(long number, boolean feminine) {
		// True only for a non-feminine count above one, so zero, one and negatives keep the base
		// forms.
		return !feminine & number > 1L;
	}

	private static String hundredWord(int count) {
		return count == 1 ? "sut\u0103" : "sute";
	}

	/**
	 * Words for 1 through 19 in order, shared by both genders.
	 */
	private static String unitWords[] = new String[] {
			"unu", "doi", "trei", "patru", "cinci", "\u0219ase", "\u0219apte", "opt", "nou\u0103", "zece", "unsprezece", "doisprezece", "treisprezece", "paisprezece", "cincisprezece", "\u0219aisprezece",
			"\u0219aptesprezece", "optsprezece", "nou\u0103sprezece"
	};

	/**
	 * Tens words from twenty through ninety in order, with no entry for ten, which sits in the
	 * unit table.
	 */
	private static String tensWords[] = new String[] {
			"dou\u0103zeci", "treizeci", "patruzeci", "cincizeci", "\u0219aizeci", "\u0219aptezeci", "optzeci", "nou\u0103zeci"
	};

	@Override
	final String getLanguageCode() {
		return "\u015fi";
	}

	@Override
	protected final String[] getUnitWordsMasculine() {
		return unitWords;
	}

	@Override
	protected final String[] getUnitWordsNeuter() {
		return unitWords;
	}

	@Override
	protected final String[] getTensWordsMasculine() {
		return tensWords;
	}

	@Override
	protected final String[] getTensWordsNeuter() {
		return tensWords;
	}

	@Override
	protected final String getZeroText() {
		return "";
	}

	@Override
	protected final String getHyphen() {
		return " ";
	}

	@Override
	final boolean isOrdinalForm() {
		return true;
	}

	@Override
	final String getZeroWord(boolean feminine) {
		return "zero";
	}

	private String smallNumberWord(int n, boolean feminine, int thousandIndex) {
		switch (n) {
		case 1:
			// Index 0 and 1 give "o", as in "o sută" and "o mie", while millions and above give
			// "un".
			return thousandIndex < 2 ? "o" : "un";
		case 2:
			// Two is always "două" here, whatever the gender flag.
			return "dou\u0103";
		default:
			return getUnitWord(n, feminine);
		}
	}

	// Outside cardinal context, 1 and 8 take the special forms "\u00eent\u00e2i" and "optu".
	private String compoundWord(int n, boolean feminine, boolean cardinal, int thousandIndex, boolean combined) {
		// Any scaled group uses the short forms, so the 1 in 1000 reads "o" and never "întâi".
		if (thousandIndex > 0) return smallNumberWord(n, feminine, thousandIndex);
		else if (cardinal)
			return getUnitWord(n, feminine);
		else if (n != 1 | combined)
			return n == 8 ? "optu" : getUnitWord(n, feminine);
		else return "\u00eent\u00e2i";
	}

	@Override
	final String getMagnitudeSuffix(long number, boolean feminine) {
		// A plural count picks its suffix by size: 5000 takes "lea" and 2000000 takes "ulea".
		if (needsPluralForm(number, feminine)) return number < 1000000L ? "lea" : "ulea";
		else return super.getMagnitudeSuffix(number, feminine);
	}

	@Override
	final String getOrdinalSuffix(long number, boolean feminine) {
		// Plural non-feminine counts take "al "; singular or feminine cases defer to the base
		// class.
		if (needsPluralForm(number, feminine)) return "al ";
		else return super.getOrdinalSuffix(number, feminine);
	}

	@Override
	final String formatScale(int thousandIndex, boolean feminine, int groupValue, ArrayList<Integer> groups) {
		switch (thousandIndex) {
		case 1:
			groupValue %= 100;
			// Only the last two digits pick the form: 1 gives "mie", 2..19 give "mii", and 0
			// or 20..99 give "de mii" (102 → "mii", 21 → "de mii").
			return groupValue == 1 ? "mie" : groupValue != 0 & groupValue < 20 ? "mii" : "de mii";
		case 2:
			return "milion";
		case 3:
			return "miliard";
		default:
			// Index 0 and any index past billions are rejected, so numbers that would need a
			// higher scale fail here.
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: thousandIndex");
		}
	}

	@Override
	final void appendGroup(StringBuilder builder, int hundreds, boolean feminine, boolean combined, boolean followed, boolean cardinal, boolean last, ArrayList<Integer> groups,
			       int thousandIndex)
	{
		// Hundreds use the short form at index 0, so 1 yields "o sută" and 2 yields "două sute".
		appendSuffix(builder, smallNumberWord(hundreds, true, 0), true);
		appendSuffix(builder, hundredWord(hundreds), true);
	}

	@Override
	protected final void appendUnits(StringBuilder builder, int units, int groupValue, boolean feminine, boolean combined, boolean followed, boolean cardinal, ArrayList<Integer> groups,
					 int thousandIndex)
	{
		// A lone 1 in ordinal form, not combined and at index 0, becomes "întâi", and 8 becomes
		// "optu".
		NumberSpeller.appendSegment(builder, compoundWord(units, feminine, cardinal, thousandIndex, combined), true, getWordSeparator());
	}

	@Override
	protected final void appendTensOnly(StringBuilder builder, int tens, int groupValue, boolean feminine, boolean combined, boolean followed, boolean cardinal, ArrayList<Integer> groups,
					    int thousandIndex)
	{
		appendSuffix(builder, getTensWord(tens, feminine), true);
	}

	@Override
	protected final void appendTensAndUnits(StringBuilder builder, int tens, int units, int groupValue, boolean feminine, boolean combined, boolean followed, boolean cardinal,
					     ArrayList<Integer> groups, int thousandIndex) {
		// Combined is forced true and the index set to 0, so a trailing 1 never becomes "întâi",
		// while a trailing 8 in ordinal form still becomes "optu".
		NumberSpeller.appendSegment(builder, getTensWord(tens, feminine) + " \u0219i " + compoundWord(units, feminine, cardinal, 0, true), true, getWordSeparator());
	}
}
