/*
 * Scans text runs for the first visible character that is not whitespace, 0xc or 0xe, and reports
 * an index resolved from the searcher's metrics. After one match, every later find returns -1.
 */
package app.layout2;

final class CharSearch {
	private StyleMatcher searcher;
	private PageRange searchContext;
	private boolean matched;

	CharSearch(StyleMatcher searcher, PageRange searchContext) {
		this.searcher = searcher;
		this.searchContext = searchContext;
		matched = false;
	}

	private int matchIndex;

	private void checkChar(int offset, TextRun2 run, StyledBox box) {
		char c = run.getText().charAt(offset);

		if (!isWordChar(c)) {
			return;
		}

		if (run.getHelper().isHiddenFlag()) {
			return;
		}

		// The index depends only on the run and box, not on the character offset.
		matchIndex = searcher.getMetrics().resolveForSheet(run, box);
		matched = true;
	}

	/**
	 * A run with no matching character returns 0, since matchIndex is set only when a match
	 * occurs.
	 */
	final int find(TextRun2 t, StyledBox line) {
		if (matched) {
			return -1;
		}

		for (int i = 0; i < t.getText().length(); i++) {
			checkChar(i, t, line);

			if (matched)
				break;
		}

		return matchIndex;
	}

	private static boolean isWordChar(char c) {
		if (c == 0xc)
			return false;

		if (c == 0xe)
			return false;

		return !app.core.CharUtils.isWhitespace(c);
	}
}
