/*
 * Static conversions for timeline and slicer styles. The shared name index holds seven timeline
 * element names at positions 0–6, then twelve slicer style names at 7–18. The parse methods turn a
 * name into its position, and the name methods turn it back. Element-type codes 36–42 map to 0–6
 * and back. The class also formats and parses dates, handles months, and finds a sheet by
 * pivot-table name. Invalid input throws FormatException, except in methods that fall back to a
 * default.
 */
package app.layout;

import app.text.codec.DateTimeUtils;

// Conversions between timeline and slicer style values and their names
class TimelineStyles {
	private final static AttributeIndex styleNames = new AttributeIndex("selectionLabel",
			"timeLevel", "periodLabel1", "periodLabel2", "selectedTimeBlock", "unselectedTimeBlock",
			"selectedTimeBlockSpace", "TimeSlicerStyleLight1", "TimeSlicerStyleLight2", "TimeSlicerStyleLight3",
			"TimeSlicerStyleLight4", "TimeSlicerStyleLight5","TimeSlicerStyleLight6",
			"TimeSlicerStyleDark1", "TimeSlicerStyleDark2", "TimeSlicerStyleDark3","TimeSlicerStyleDark4","TimeSlicerStyleDark5","TimeSlicerStyleDark6");

	static CalendarDate lookupColor(String s) {
		// Parses the string as a UTC date-time through DateTimeUtils and returns the result
		// unchanged.
		CalendarDate calendarDate = DateTimeUtils.parseUtc(s);
		return calendarDate;
	}

	// first sheet whose name table holds the first entry's name, else the last sheet (null if none)
	static Sheet findMatchingItem(SeriesConfig config) {

		Workbook2 model = config.getOwnerModel();

		SelectionNode series = config.getSeriesList();

		// Needs at least one entry in the series list. Only the first entry's name is matched.
		String s = series.getEntry(0).getName();

		int sheetIndex = 0;
		Sheet sheet = null;
		int count = model.getCount();
		// sheet keeps the last sheet examined, so without a break the loop ends on the final
		// sheet. With zero sheets it stays null.
		while (sheetIndex < count) {
			sheet = model.get(sheetIndex);
			if (hasPivotTable(sheet, s)) {
				break;
			}
			++sheetIndex;
		}
		return sheet;
	}

	static String periodUnitName(int level) {
		// Any level other than 0–2, including a negative one, falls through to DAYS.
		return switch (level) {
			case 0 -> "YEARS";
			case 1 -> "QUARTERS";
			case 2 -> "MONTHS";
			default -> "DAYS";
		};
	}

	static String formatIsoDate(CalendarDate CalendarDate) {
		CalendarDate date = CalendarDate;
		// The backslash escapes T, so a literal T separates the date from the time.
		return DateTimeUtils.format(date, "yyyy-MM-dd\\THH:mm:ss", CodecRegistry.getDefault());
	}

	static int parseElementType(String s) {
		int k = styleNames.indexOf(s);
		// Positions 0–6 map to themselves. A slicer style name (positions 7–18) or any other index
		// throws.
		return switch (k) {
			case 0 -> 0;
			case 1 -> 1;
			case 2 -> 2;
			case 3 -> 3;
			case 4 -> 4;
			case 5 -> 5;
			case 6 -> 6;
			default -> throw new FormatException(6, "Error TimelineStyleElementType value");
		};
	}

	static String monthAbbreviation(int monthIndex) {
		// Months are 1-based, so 0 and 13 throw.
		String result = switch (monthIndex) {
			case 1 -> "Jan";
			case 2 -> "Feb";
			case 3 -> "Mar";
			case 4 -> "Apr";
			case 5 -> "May";
			case 6 -> "Jun";
			case 7 -> "Jul";
			case 8 -> "Aug";
			case 9 -> "Sep";
			case 10 -> "Oct";
			case 11 -> "Nov";
			case 12 -> "Dec";
			default -> throw new FormatException(6, "Error month value");
		};

		return result;
	}

	static int monthToQuarter(int month) {
		// Each quarter takes three consecutive months; for example, month 8 gives 3.
		int result = switch (month) {
			case 1, 2, 3 -> 1;
			case 4, 5, 6 -> 2;
			case 7, 8, 9 -> 3;
			case 10, 11, 12 -> 4;
			default -> throw new FormatException(6, "Error month value");
		};
		return result;
	}

	static int parseSlicerStyleIndex(String s) {
		int k = styleNames.indexOf(s);
		// Subtracts 7 from the name's position, so "TimeSlicerStyleDark1" at position 13 gives 6.
		// Any other name gives 12, which slicerStyleName turns into "InnerCustom".
		return switch (k) {
			case 7 -> 0;
			case 8 -> 1;
			case 9 -> 2;
			case 10 -> 3;
			case 11 -> 4;
			case 12 -> 5;
			case 13 -> 6;
			case 14 -> 7;
			case 15 -> 8;
			case 16 -> 9;
			case 17 -> 10;
			case 18 -> 11;
			default -> 12;
		};
	}

	static boolean isNotExcludedKind(int i) {
		// Returns false only for 15, 16 and 55.
		return i != 15 && i != 16 && i != 55;
	}

	static int toTimeLevel(int eType) {
		// Keeps 0–2 and folds every other value into 3. toPeriodLevel uses the same mapping.
		switch (eType) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				return 3;
		}
	}

	static int toPeriodLevel(int eType) {
		switch (eType) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				return 3;
		}
	}

	static String timelineElementName(int type) {
		// The inverse of parseElementType over 0–6.
		return switch (type) {
			case 0 -> "selectionLabel";
			case 1 -> "timeLevel";
			case 2 -> "periodLabel1";
			case 3 -> "periodLabel2";
			case 4 -> "selectedTimeBlock";
			case 5 -> "unselectedTimeBlock";
			case 6 -> "selectedTimeBlockSpace";
			default -> throw new FormatException(6, "Error TimelineStyleElementType value");
		};
	}

	static int slicerElementIndex(int type) {
		// Subtracts 36 from codes 36–42; slicerElementType adds it back.
		return switch (type) {
			case 36 -> 0;
			case 37 -> 1;
			case 38 -> 2;
			case 39 -> 3;
			case 40 -> 4;
			case 41 -> 5;
			case 42 -> 6;
			default -> throw new FormatException(6, "Error SlicerStyleElementType value");
		};
	}

	static int slicerElementType(int index) {
		return switch (index) {
			case 0 -> 36;
			case 1 -> 37;
			case 2 -> 38;
			case 3 -> 39;
			case 4 -> 40;
			case 5 -> 41;
			case 6 -> 42;
			default -> throw new FormatException(6, "Error SlicerStyleElementType value");
		};
	}

	static String slicerStyleName(int styleIdx) {
		String name = switch (styleIdx) {
			case 0 -> "TimeSlicerStyleLight1";
			case 1 -> "TimeSlicerStyleLight2";
			case 2 -> "TimeSlicerStyleLight3";
			case 3 -> "TimeSlicerStyleLight4";
			case 4 -> "TimeSlicerStyleLight5";
			case 5 -> "TimeSlicerStyleLight6";
			case 6 -> "TimeSlicerStyleDark1";
			case 7 -> "TimeSlicerStyleDark2";
			case 8 -> "TimeSlicerStyleDark3";
			case 9 -> "TimeSlicerStyleDark4";
			case 10 -> "TimeSlicerStyleDark5";
			case 11 -> "TimeSlicerStyleDark6";
			default -> "InnerCustom";
		};
		return name;
	}

	/** Whether the sheet has a pivot table of that name (case ignored). */
	private static boolean hasPivotTable(Sheet sheet, String name) {
		CellTable tables = sheet.getPivotTables();
		// Stops at the first matching name. An empty table returns false.
		for (int i = 0; i < tables.getCount(); i++) {
			if (StringUtil.sameText(tables.get(i).getName(), name)) {
				return true;
			}
		}
		return false;
	}
}
