/*
 * Sorts diagram layout URNs into groups by their position in a fixed table of 79 URNs. Both
 * lookups first drop a '#' suffix unless the '#' is the first character, then look up the URN's
 * index. Indices 0 to 49 make isLegacyLayout true, and indices 50 to 78 make isModernLayout true.
 * Since those two ranges cover the whole table, isOtherLayout is true exactly when the stripped
 * URN is not in the table.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class SmartArtLayoutRegistry {
	/**
	 * Order matters because an entry's index decides its group. The first group ends with cycle4
	 * at index 49 and the second starts with LinedList at index 50. Adding a URN inside the list
	 * shifts the indices of every entry after it, so the case lists below must be shifted to
	 * match.
	 */
	private static final StringIndexMap2 layoutUrns = new StringIndexMap2(
			"urn:microsoft.com/office/officeart/2005/8/layout/default",
			"urn:microsoft.com/office/officeart/2008/layout/AlternatingHexagons",
			"urn:microsoft.com/office/officeart/2005/8/layout/vList2",
			"urn:microsoft.com/office/officeart/2005/8/layout/list1",
			"urn:diagrams.loki3.com/VaryingWidthList",
			"urn:microsoft.com/office/officeart/2005/8/layout/hList1",
			"urn:microsoft.com/office/officeart/2005/8/layout/lProcess2",
			"urn:microsoft.com/office/officeart/2005/8/layout/vList5",
			"urn:microsoft.com/office/officeart/2005/8/layout/chevron2",
			"urn:microsoft.com/office/officeart/2005/8/layout/vList6",
			"urn:microsoft.com/office/officeart/2005/8/layout/hList6",
			"urn:microsoft.com/office/officeart/2005/8/layout/hList3",
			"urn:microsoft.com/office/officeart/2005/8/layout/pyramid2",
			"urn:microsoft.com/office/officeart/2005/8/layout/target3",
			"urn:microsoft.com/office/officeart/2005/8/layout/process1",
			"urn:microsoft.com/office/officeart/2005/8/layout/process3",
			"urn:microsoft.com/office/officeart/2005/8/layout/hProcess9",
			"urn:microsoft.com/office/officeart/2009/3/layout/IncreasingArrowsProcess",
			"urn:microsoft.com/office/officeart/2011/layout/ConvergingText",
			"urn:microsoft.com/office/officeart/2005/8/layout/hProcess11",
			"urn:microsoft.com/office/officeart/2005/8/layout/chevron1",
			"urn:microsoft.com/office/officeart/2005/8/layout/chevronAccent+Icon",
			"urn:microsoft.com/office/officeart/2005/8/layout/hChevron3",
			"urn:microsoft.com/office/officeart/2005/8/layout/lProcess3",
			"urn:microsoft.com/office/officeart/2005/8/layout/process2",
			"urn:microsoft.com/office/officeart/2005/8/layout/vProcess5",
			"urn:microsoft.com/office/officeart/2005/8/layout/lProcess1",
			"urn:microsoft.com/office/officeart/2005/8/layout/process5",
			"urn:microsoft.com/office/officeart/2005/8/layout/bProcess3",
			"urn:microsoft.com/office/officeart/2005/8/layout/hProcess7",
			"urn:microsoft.com/office/officeart/2005/8/layout/arrow2",
			"urn:microsoft.com/office/officeart/2009/3/layout/DescendingProcess",
			"urn:microsoft.com/office/officeart/2005/8/layout/bProcess2",
			"urn:microsoft.com/office/officeart/2005/8/layout/balance1",
			"urn:microsoft.com/office/officeart/2005/8/layout/funnel1",
			"urn:microsoft.com/office/officeart/2005/8/layout/gear1",
			"urn:microsoft.com/office/officeart/2009/3/layout/PlusandMinus",
			"urn:microsoft.com/office/officeart/2005/8/layout/arrow6",
			"urn:microsoft.com/office/officeart/2005/8/layout/arrow3",
			"urn:microsoft.com/office/officeart/2005/8/layout/arrow4",
			"urn:microsoft.com/office/officeart/2005/8/layout/target2",
			"urn:microsoft.com/office/officeart/2005/8/layout/target1",
			"urn:microsoft.com/office/officeart/2005/8/layout/chart3",
			"urn:microsoft.com/office/officeart/2005/8/layout/venn1",
			"urn:microsoft.com/office/officeart/2005/8/layout/venn2",
			"urn:microsoft.com/office/officeart/2005/8/layout/rings+Icon",
			"urn:microsoft.com/office/officeart/2005/8/layout/matrix3",
			"urn:microsoft.com/office/officeart/2005/8/layout/matrix1",
			"urn:microsoft.com/office/officeart/2005/8/layout/matrix2",
			"urn:microsoft.com/office/officeart/2005/8/layout/cycle4",
			"urn:microsoft.com/office/officeart/2008/layout/LinedList",
			"urn:diagrams.loki3.com/BracketList",
			"urn:microsoft.com/office/officeart/2011/layout/TabList",
			"urn:microsoft.com/office/officeart/2005/8/layout/hList9",
			"urn:microsoft.com/office/officeart/2008/layout/VerticalAccentList",
			"urn:microsoft.com/office/officeart/2008/layout/VerticalCircleList",
			"urn:microsoft.com/office/officeart/2009/3/layout/StepUpProcess",
			"urn:microsoft.com/office/officeart/2005/8/layout/StepDownProcess",
			"urn:microsoft.com/office/officeart/2005/8/layout/hProcess4",
			"urn:microsoft.com/office/officeart/2008/layout/IncreasingCircleProcess",
			"urn:microsoft.com/office/officeart/2009/3/layout/PieProcess",
			"urn:microsoft.com/office/officeart/2011/layout/InterconnectedBlockProcess",
			"urn:microsoft.com/office/officeart/2005/8/layout/hProcess6",
			"urn:microsoft.com/office/officeart/2008/layout/CircleAccentTimeline",
			"urn:microsoft.com/office/officeart/2011/layout/CircleProcess",
			"urn:microsoft.com/office/officeart/2009/3/layout/SubStepProcess",
			"urn:microsoft.com/office/officeart/2009/3/layout/PhasedProcess",
			"urn:microsoft.com/office/officeart/2009/3/layout/RandomtoResultProcess",
			"urn:microsoft.com/office/officeart/2009/layout/CircleArrowProcess",
			"urn:microsoft.com/office/officeart/2005/8/layout/cycle8",
			"urn:microsoft.com/office/officeart/2011/layout/HexagonRadial",
			"urn:microsoft.com/office/officeart/2005/8/layout/hierarchy4",
			"urn:microsoft.com/office/officeart/2005/8/layout/architecture",
			"urn:microsoft.com/office/officeart/2009/3/layout/CircleRelationship",
			"urn:microsoft.com/office/officeart/2009/3/layout/OpposingIdeas",
			"urn:microsoft.com/office/officeart/2005/8/layout/equation1",
			"urn:microsoft.com/office/officeart/2005/8/layout/equation2",
			"urn:microsoft.com/office/officeart/2005/8/layout/venn3",
			"urn:microsoft.com/office/officeart/2005/8/layout/pyramid4");

	/**
	 * Private test for the first 50 entries, from default at index 0 to cycle4 at index 49.
	 */
	private static boolean isLegacyLayout(String urn) {
		int cutIndex;
		// 35 is the char code of '#', so this strips the same way stripFragment does. A '#' at
		// index 0, or no '#' at all, leaves the URN whole.
		int hashIndex = urn.indexOf(35);
		if (hashIndex > 0) {
			cutIndex = hashIndex + 0;
		} else {
			cutIndex = -1;
		}
		if (cutIndex > 0) {
			urn = urn.substring(0, cutIndex);
		}
		// For example, ".../layout/default#x" is cut to ".../layout/default", which is index 0, so
		// the result is true. A URN not in the table matches no case and gives false.
		switch (layoutUrns.indexOf(urn)) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
			return true;
		default:
			return false;
		}
	}

	// Drops a '#' suffix from the layout id, unless it starts the string.
	private static String stripFragment(String value) {
		// For "abc#1" the index is 3 and "abc" is returned. For "#1" the index is 0, so the string
		// is returned unchanged, as it is when no '#' is present.
		int start = value.indexOf('#');
		if (start > 0) {
			start += 0;
		} else {
			start = -1;
		}
		if (start > 0) {
			value = value.substring(0, start);
		}
		return value;
	}

	/**
	 * Public test for the second table group. Because the suffix is stripped the same way as in
	 * isLegacyLayout, both methods agree on which entry a URN names.
	 */
	public static boolean isModernLayout(String value) {
		String key = stripFragment(value);
		// Indices 50 to 78 run from LinedList to pyramid4, the last entry. A URN among the first
		// 50 entries, or one not in the table, gives false.
		switch (layoutUrns.indexOf(key)) {
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Each lookup strips the suffix itself. For example, ".../layout/cycle4#2" strips to index 49
	 * and gives false here, while a URN found nowhere in the table gives true.
	 */
	public static boolean isOtherLayout(String value) {
		return !isLegacyLayout(value) && !isModernLayout(value);
	}
}
