package app.layout;

import app.layout.MatchCollection;

/**
 * Formats values for display with a number format.
 */
final class DisplayFormatter {
	static String formatValue(PaletteSource pb, CalendarDate m_date,
							  String text, boolean override) {
		// Only the default date with a date format and no override takes the zero-day path below.
		if (override) {
			return formatWithPattern(pb, m_date, text);
		} else if (!isDefaultDate(m_date)) {
			return formatWithPattern(pb, m_date, text);
		} else if (!isDateFormat(pb, text, m_date)) {
			return formatWithPattern(pb, m_date, text);
		}
		/* Format the following day, then write zeros where the format has day fields */
		String result = formatWithPattern(pb, m_date.addDays(1.0),
					   text);
		// Day field positions come from the format text and are used as indexes into the formatted
		// result. For example, "dd/mm/yyyy" turns "01/01/1900" into "00/01/1900".
		MatchCollection lrSeq = new Regex("d+").matches(text);
		// With no day field, or a last field starting past the end of the result, the result is
		// returned unchanged.
		if (lrSeq.getCount() <= 0 || (lrSeq.get(lrSeq.getCount() -
				1).getIndex() > result.length())) {
			return result;
		}
		StringBuilder builder = new StringBuilder();
		int lastEnd = 0;
		for (int iCtr = 0; iCtr < lrSeq.getCount();
				iCtr++) {
			if (lrSeq.get(iCtr).getIndex() > lastEnd) {
				builder.append(result.substring(lastEnd, lastEnd + lrSeq.get(iCtr).getIndex() - lastEnd));
			}
			for (int iCtr2 = 0; iCtr2 <
					lrSeq.get(iCtr).getValue().length(); iCtr2++) {
				builder.append('0');
			}
			lastEnd = lrSeq.get(iCtr).getIndex() + lrSeq.get(iCtr).getValue().length();
			// The tail after the last day field is appended only if any text remains there.
			if (iCtr == lrSeq.getCount() - 1 && lastEnd <=
					result.length() - 1) {
				builder.append(result.substring(lastEnd, lastEnd + result.length() - lastEnd));
			}
		}
		return BuilderResults.asString(builder);
	}

	/**
	 * Formats a value with a format string; "standard" is treated as "General".
	 *
	 * @param brushes Palette source.
	 * @param currentValue Value to format.
	 * @param formatString Format string.
	 *
	 * @return the formatted text, or an empty string for a null value
	 */
	static String formatWithPattern(PaletteSource brushes,
			Object currentValue, String formatString) {
		if (null == currentValue) {
			return "";
		}
		// An empty format is treated like null.
		if (null != formatString && "".equals(formatString)) {
			formatString = null;
		}
		// "standard" in any letter case maps to "General".
		String pattern = formatString != null && "standard".equals(
				formatString.toLowerCase()) ? "General" : formatString;
		FormattedValue cellFormat = brushes.getFormat(
				pattern, currentValue, false);
		return cellFormat.toText(0, true);
	}

	/**
	 * Whether the date is 31 December 1899.
	 *
	 * @param m_date the m_date
	 * @return true, if is default date
	 */
	private static boolean isDefaultDate(CalendarDate m_date) {
		return m_date.getYear() == 1899 && m_date.getMonth() == 12 &&
				m_date.getDay() == 31;
	}

	/**
	 * Determines if the format string is a date format for the value.
	 *
	 * @return Boolean result of the search.
	 */
	static boolean isDateFormat(PaletteSource formatTransformer, String formatString, Object currentValue) {
		if (null == formatString) {
			return false;
		}
		TokenPart v = formatTransformer.parseFormat(formatString, false);
		// Only format kind 3 counts as a date format here.
		return formatTransformer.getFormatKind(v, currentValue) == 3;
	}
}
