/*
 * Splits text into words for dictionary handling through the shared INSTANCE. tokenize either
 * scans every run of letters or takes only the first run of letters and apostrophes. Each word it
 * finds, together with its start offset, goes to appendCased, which ignores empty words.
 * appendCased also passes over all-uppercase words when useDict is set and hands any other word
 * on, lowercased if needed.
 */
package app.layout2;

import java.util.HashMap;

final class WordSplitter {
	static WordSplitter INSTANCE = new WordSplitter();
	private static char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9' };

	/**
	 * splitLetters hands words to primaryDict, and splitPrefix hands them to fallbackDict.
	 */
	private Dictionary primaryDict;
	private Dictionary fallbackDict;

	private WordSplitter() {
		new HashMap<>();
	}

	private static IntArrayHolder buildFromText(String phrase,
			Dictionary dict) {
		splitWithDict(phrase, dict, true, true);
		throw null;
	}

	private static void appendCased(StringBuilder word, Dictionary dict,
			int[] buf, int start, boolean useDict) {
		if (word.length() == 0)
			return;

		boolean allUpper = true;
		boolean allLower = true;

		// Both flags start true and are cleared by any character that fails the test, so an
		// apostrophe or digit clears both.
		for (int i = 0; i < word.length(); i++) {
			allLower = allLower && Character.isLowerCase(word.charAt(i));
			allUpper = allUpper && Character.isUpperCase(word.charAt(i));
		}

		// Only an all-uppercase word with useDict set skips this branch. For example, "ABC" with
		// useDict true is passed over, while "Abc" is lowercased to "abc".
		if (!useDict || !allUpper) {
			String key = word.toString();
			buildFromText(!allLower ? key.toLowerCase() : key, dict);
			throw null;
		}
	}

	private static int[] splitWithDict(String text, Dictionary dict,
			boolean fallback, boolean strict) {
		dict.getEntries();
		throw null;
	}

	private IntArrayHolder splitLetters(String input, boolean useDict) {
		StringBuilder word = new StringBuilder();
		int newStart = 0;
		int[] buffer = new int[input.length()];

		// A word ends at each non-letter or at the last character. For example, "ab,cd" gives "ab"
		// at start 0 and "cd" at start 3.
		for (int i = 0; i < input.length(); i++) {
			char curChar = input.charAt(i);
			boolean letter = Character.isLetter(curChar);

			if (letter) {
				if (word.length() == 0)
					newStart = i;

				word.append(curChar);
			}

			// Checking the last index flushes a word that runs to the end of the input. A trailing
			// non-letter flushes an empty builder, which appendCased ignores.
			if (!letter || i == input.length() - 1) {
				appendCased(word, primaryDict, buffer, newStart, useDict);
				word.setLength(0);
			}
		}

		return new IntArrayHolder(input, buffer);
	}

	private IntArrayHolder splitPrefix(String input, boolean useDict) {
		int[] buffer = new int[input.length()];
		StringBuilder word = new StringBuilder(input.length());
		boolean letterSeen = false;
		int start = 0;

		for (int i = 0; i < input.length(); i++) {
			char curChar = input.charAt(i);

			// Leading non-letters only advance start, and the first non-letter after a letter ends
			// the scan. For example, "  it's ok" yields "it's" with start 2.
			if (Character.isLetter(curChar) || curChar == '\'') {
				word.append(curChar);
				letterSeen = true;
			} else if (letterSeen) {
				break;
			} else {
				start++;
			}
		}

		appendCased(word, fallbackDict, buffer, start, useDict);
		return new IntArrayHolder(input, buffer);
	}

	final IntArrayHolder tokenize(String input, boolean letterBased,
			boolean useDict) {
		// letterBased picks scanning all letter runs over taking just the first word.
		if (letterBased)
			return splitLetters(input, useDict);

		return splitPrefix(input, useDict);
	}

	final boolean isInstance() {
		return this == INSTANCE;
	}

	private static final class Dictionary {
		final HashMap<String, String> getEntries() {
			throw null;
		}
	}
}
