/*
 * Static helpers that clamp a serial value to a date offset from BASE_DATE, merge a date-only or
 * time-only format into a style, and read two tagged doubles.
 */
package app.layout;


class DateConverters {

	static CalendarDate BASE_DATE = new CalendarDate(2001, 1, 1);

	static CalendarDate dateFromSerial(double value) {
		// Values at or past either bound return the fixed extreme dates.
		if (value >= 252423993600.0D)
			return CalendarDate.MAX_DATE;
		if (value <= -63113904000.0D)
			return CalendarDate.MIN_DATE;
		return BASE_DATE.plusSeconds(value);
	}

	static void applyFormat(CellStyle2 source, CellStyle2 target, int units) {
		StyleDateParts format = new StyleDateParts();
		if (units == 0) {
			format.setShowYear(true);
			format.setShowMonth(true);
			format.setShowDay(true);
		} else if (units == 1) {
			format.setShowHour(true);
			format.setShowMinute(true);
		}
		if (source != null)
			StyleMerger.merge(source, target, format);
	}

	static double[] readDoubles(TokenReader tk) {
		double[] values = new double[2];
		tk.begin();
		RecordHeader2 header = null;
		while (true) {
			header = tk.nextHeader();
			// Id 0 ends the loop; a missing id leaves its slot at 0.0, and a repeated one keeps
			// the last value read.
			if (header.id == 0)
				break;
			switch (header.id) {
			case 1:
				values[0] = tk.readDouble();
				break;
			case 2:
				values[1] = tk.readDouble();
				break;
			default:
				tk.skip(header.length);
			}
		}
		return values;
	}

}
