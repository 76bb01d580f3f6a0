package app.layout2;

import app.core.DecodingReader;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.UniqueSet;

/**
 * Reads lines from the decoder; a limited reader (format detection) stops at position 1024. Tabs become four spaces, and
 * CR, CRLF and LF each end a line.
 */
final class LineReader {

	private DecodingReader source;

	private String line;

	private String text;

	private UniqueSet<Integer> previousTokens;

	private UniqueSet<Integer> tokens;

	private int matchCount;

	private int lineNumber;

	/** True for a reader that stops at position 1024, as format detection reads (see hasMore). */
	private final boolean limited;

	/** A reader for loading: it reads the whole input. */
	LineReader(DecodingReader source) {
		this(source, false);
	}

	/** @param limited true to stop at position 1024, as format detection (EraMatcher) reads */
	LineReader(DecodingReader source, boolean limited) {
		this.source = source;
		this.limited = limited;
	}

	private boolean hasMore() {
		// Reading stops at position 1024. At an apparent end, the limit is reset once before no
		// more input is reported.
		if (limited && source.getPosition() >= 1024)
			return false;
		if (!source.hasNextChar()) {
			source.resetLimit();
			if (!source.hasNextChar())
				return false;
		}
		return true;
	}

	static boolean containsBreak(UniqueSet<Integer> tokens) {
		for (int token : tokens)
			if (isSpecialCode(token))
				return true;
		return false;
	}

	private void skipCarriageReturn() {
		// After a CR, a following LF is consumed so that CRLF counts as one break. Any other
		// character is unread for the next line.
		if (hasMore())
			if ('\n' != source.nextChar())
				source.unread();
	}

	private static boolean isSpecialCode(int code) {
		return code == 3 || code == 6;
	}

	final long getRemaining() {
		// Capped at 1024 to match the read limit in hasMore when the reader is limited.
		return limited ? Math.min(source.source().getLength(),
				1024L) : source.source().getLength();
	}

	final TextEncoding getStyle() {
		return source.decoder();
	}

	final boolean isEndOfInput() {
		return !source.hasNextChar();
	}

	final boolean isBlank() {
		// Looks at the line read before the current one, because readLine shifts line into text
		// before reading.
		return StringUtils2.isBlank(text) || containsBreak(previousTokens);
	}

	final String getText() {
		return line;
	}

	/**
	 * Each returned line keeps its terminating newline, with a CR stored as a newline. The result
	 * is false only when no characters were read, so a final line without a break is still
	 * returned.
	 */
	final boolean readLine() {

		// Store information from the previously read line.
		text = line;
		previousTokens = tokens;
		tokens = new UniqueSet<>();

		StringBuilder accumulator = new StringBuilder();
		while (hasMore()) {

			char current = source.nextChar();
			// Count control characters not allowed by the code page.
			if (TextTypeDetector.isControlChar(current)
					&& !TextTypeDetector.isAllowedControl(
							current, getStyle().getCodePage()))
				matchCount++;

			switch (current) {

			case '\t':
				// Replace Tab with Spaces.
				StringBuilders.appendIfNotNull(accumulator,
						StringUtils3.repeat(' ', 4));
				break;

			case '\r':
				accumulator.append('\n');
				// If there is a CR LF, use only the line feed.
				skipCarriageReturn();
				line = accumulator.toString();
				lineNumber++;
				return true;

			case '\n':
				accumulator.append('\n');
				line = accumulator.toString();
				lineNumber++;
				return true;

			default:
				accumulator.append(current);
			}
		}

		line = accumulator.toString();
		if (line.length() == 0) {
			return false;
		}
		lineNumber++;
		return true;
	}

	/**
	 * The number of lines read so far, so the number of the current line counting from 1.
	 */
	/** The stream the lines are decoded from; its position tells how far reading has come. */
	final app.core.ByteSink2 getStream() {
		return this.source.source();
	}

	final int getLineNumber() {
		return lineNumber;
	}

	final int getMatchCount() {
		return matchCount;
	}

	final UniqueSet<Integer> getPreviousTokens() {
		return previousTokens;
	}

	final UniqueSet<Integer> getTokens() {
		return tokens;
	}
}
